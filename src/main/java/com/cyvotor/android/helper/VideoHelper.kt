/*
 * Finds the final playable address of a video link over HttpURLConnection and puts it into an
 * EasyVideoPlayer. loadRedirectVideoUrl does the network work on an AsyncTask background thread
 * and reads the first response's Location header without following it. When that header is missing
 * or stays on the same host, it falls back to getRedirectUrl, which can call itself. The result is
 * applied on the main thread in onPostExecute. Every connection asks sessionCookiesFor whether to
 * attach the shared cookie store.
 */
package com.cyvotor.android.helper

import android.annotation.SuppressLint
import android.net.Uri
import android.os.AsyncTask
import android.text.TextUtils
import com.afollestad.easyvideoplayer.EasyVideoPlayer
import com.cyvotor.android.api.QualeVioApi
import java.net.HttpURLConnection
import java.net.URL

/**
 * The suppression covers the anonymous AsyncTask below, which keeps videoView until the task ends.
 */
@SuppressLint("StaticFieldLeak")
class VideoHelper {
    val TAG = "VideoHelper"
    fun loadRedirectVideoUrl(urlString: String, videoView: EasyVideoPlayer) {
        object : AsyncTask<Void, Void, String?>() {
            /**
             * Written on the background thread and read in onPostExecute; stays null when nothing
             * resolves, so the player is left as it was.
             */
            var secondUrl: String? = null

            override fun doInBackground(vararg params: Void): String? {
                try {
                    val url = URL(urlString)
                    val ucon = url.openConnection() as HttpURLConnection
                    // With redirects off, this response's Location header can be read instead of
                    // being followed; getHeaderField sends the request.
                    ucon.instanceFollowRedirects = false
                    // Session cookies go only to the scheme and host of the configured base URL.
                    sessionCookiesFor(ucon.url)?.let { ucon.setRequestProperty("Cookie", it) }
                    var secondUrlLocal = ucon.getHeaderField("Location")
                    // A missing Location, or one on the same host as the request, counts as
                    // unresolved and goes to getRedirectUrl.
                    if (secondUrlLocal == null || URL(secondUrlLocal).getHost() == URL(urlString).getHost()) {
                        secondUrlLocal = getRedirectUrl(urlString, videoView)
                    }
                    secondUrl = secondUrlLocal
                    Logger.i(TAG, String.format("secondUrl: %s", secondUrl))
                } catch (e: Exception) {
                    // As in getRedirectUrl: no URL is resolved and the player keeps its source
                    e.printStackTrace()
                }
                // The return value is unused; the result reaches onPostExecute through secondUrl.
                return null
            }

            override fun onPostExecute(result: String?) {
                super.onPostExecute(result)
                if (secondUrl != null) {
                    // The player is reset before the resolved source is set.
                    videoView.reset()
                    videoView.setSource(Uri.parse(secondUrl))
                }
            }

        }.execute()
    }

    /**
     * Sends one request with the default redirect handling and treats only 301, 302 and 303 as a
     * redirect. With any other status it returns null, and on an exception it returns what it
     * found so far.
     */
    fun getRedirectUrl(url: String, videoView: EasyVideoPlayer): String? {
        var redirectURL: String? = null
        try {
            val conn = URL(url).openConnection() as HttpURLConnection
            conn.readTimeout = 60000
            conn.addRequestProperty("Accept-Language", "en-US,en;q=0.8")
            conn.addRequestProperty("User-Agent", "Mozilla")
            sessionCookiesFor(conn.url)?.let { conn.setRequestProperty("Cookie", it) }
            conn.addRequestProperty("Referer", "qualevio.com")
            conn.connectTimeout = 60000

            Logger.i(TAG, "Request URL ... " + url)

            var redirect = false
            // normally, 3xx is redirect
            val status = conn.responseCode
            if (status != HttpURLConnection.HTTP_OK) {
                if (status == HttpURLConnection.HTTP_MOVED_TEMP
                        || status == HttpURLConnection.HTTP_MOVED_PERM
                        || status == HttpURLConnection.HTTP_SEE_OTHER)
                    redirect = true
            }

            Logger.i(TAG, "Response Code ... $status")

            if (redirect) {

                // get redirect url from "location" header field
                val newUrl = conn.getHeaderField("Location")

                // get the cookie if need, for login
                val cookies = conn.getHeaderField("Set-Cookie")

                // open the new connnection again
                val redirectConnection = URL(newUrl).openConnection() as HttpURLConnection
                redirectConnection.setRequestProperty("Cookie", cookies)
                redirectConnection.addRequestProperty("Accept-Language", "en-US,en;q=0.8")
                redirectConnection.addRequestProperty("User-Agent", "Mozilla")
                redirectConnection.addRequestProperty("Referer", "google.com")

                Logger.i(TAG, "Redirect to URL : $newUrl")

                // Only the Location value is kept as the result.
                redirectURL = newUrl
            }

            // Null when there was no redirect; it is read only inside the branch below, which
            // needs a non-null redirectURL.
            val isHTTPS = redirectURL?.contains("https://")

            if (redirectURL?.replace("https://", "http://") == url) {
                if (isHTTPS!!) {
                    redirectURL = redirectURL!!.replace("http://", "https://")
                }
                val ucon = URL(redirectURL).openConnection() as HttpURLConnection
                ucon.instanceFollowRedirects = false
                sessionCookiesFor(ucon.url)?.let { ucon.setRequestProperty("Cookie", it) }
                var secondUrl = ucon.getHeaderField("Location")
                if (secondUrl == null || URL(secondUrl).getHost() == URL(redirectURL).getHost()) {
                    // Recurses with the secure address as the new request; each level takes the
                    // same steps.
                    secondUrl = getRedirectUrl(redirectURL!!, videoView)
                }

                // The earlier redirect is kept when the deeper lookup finds nothing.
                if (secondUrl != null) {
                    redirectURL = secondUrl
                }

                Logger.i(TAG, String.format("secondUrl: %s", secondUrl))
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }

        return redirectURL
    }

    /**
     * Joins the shared cookie store with ";". It returns null when the base URL has no parsable,
     * non-empty host or the target host or scheme differs, ignoring case.
     */
    private fun sessionCookiesFor(target: URL): String? {
        // An unparsable base URL becomes null here, so no cookies are sent.
        val baseUrl = try {
            URL(URLHelper.getBaseUrl())
        } catch (e: Exception) {
            null
        }
        if (baseUrl == null || baseUrl.host.isNullOrEmpty() || !target.host.equals(baseUrl.host, ignoreCase = true)
                || !target.protocol.equals(baseUrl.protocol, ignoreCase = true)) {
            return null
        }
        // A null store throws here; every caller runs this inside its try block, so that lookup
        // ends without a URL.
        return TextUtils.join(";", QualeVioApi.cookiesStore!!.cookies)
    }
}
