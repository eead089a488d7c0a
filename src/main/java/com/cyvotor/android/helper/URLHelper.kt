/*
 * Static helpers that build and classify URL strings by substring tests rather than by parsing.
 * constructUrlFromBaseUrl uses isURL and startsWithProtocol to choose between adding a scheme to a
 * bare host-like string and prepending the configured base URL to a relative path.
 * getParameterFromUrl calls getMailAddressFromUrl to strip the address from a mailto link before
 * it splits the rest on "&".
 */
package com.cyvotor.android.helper

class URLHelper {
    companion object {

        val TAG = "URLHelper"

        fun getBaseUrl(): String {
            return ConfigHelper.baseUrl
        }

        fun areBaseURLsSimilar(url1: String, url2: String): Boolean {
            return url1.replace("https", "http").contains(url2.replace("https", "http")) ||
                    url2.replace("https", "http").contains(url1.replace("https", "http"))
        }

        /**
         * Matches known video host names or the .mp4 and .avi extensions anywhere in the string;
         * null gives false.
         */
        fun isVideoUrl(url: String?): Boolean {
            return url != null && (url.contains("youtube") || url.contains("youtu.be")
                    || url.contains("vimeo")
                    || url.contains(".mp4")
                    || url.contains(".avi"))
        }

        fun constructUrlFromBaseUrl(urlPath: String?): String? {
            if (isURL(urlPath)) {
                if (!startsWithProtocol(urlPath!!)) {
                    return "http://$urlPath"
                }
            }
            return constructUrlFromBaseUrl(getBaseUrl(), urlPath)
        }

        fun constructUrlFromBaseUrl(urlBase: String, urlPath: String?): String? {
            Logger.i(TAG, String.format("constructUrlFromBaseUrl: %s", urlPath))
            var fullWebUrl: String? = urlPath

            if (urlPath == null) {
                fullWebUrl = null
            } else if (!isURL(urlPath)) {
                fullWebUrl = String.format("%s%s", urlBase, urlPath)
            }
            return fullWebUrl
        }

        /**
         * Any occurrence counts, not only a prefix.
         */
        fun startsWithProtocol(url: String): Boolean {
            return url.contains("http") || url.contains("https") || url.contains("www")
        }

        fun isURL(url: String?): Boolean {
            return url != null && (startsWithProtocol(url) || url.contains(".com")
                    || url.contains(".net"))
        }

        fun getParameterFromUrl(url: String, parameter: String): String? {
            var modifiedUrl = url
            val addressFromUrl = getMailAddressFromUrl(modifiedUrl)
            modifiedUrl = modifiedUrl.replace(addressFromUrl, "").replace("?", "").replace("mailto:",
                    "")
            val parts = modifiedUrl.split("&".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            for (eachParameter in parts) {
                if (eachParameter.contains("$parameter=")) {
                    return eachParameter.replace("$parameter=".toRegex(), "")
                }
            }

            return null
        }

        /**
         * Takes the text after "mailto:" up to the first "?", or to the end when there is none.
         */
        fun getMailAddressFromUrl(url: String): String {
            return if (url.contains("?")) {
                url.substring(url.indexOf("mailto:") + "mailto:".length, url.indexOf("?"))
            } else {
                url.substring(url.indexOf("mailto:") + "mailto:".length, url.length)
            }
        }
    }
}
