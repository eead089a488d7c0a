/*
 * Shows either inline HTML or a remote page in a full-screen WebView, and carries the app's
 * session cookies into it. When it is given a URL, it resolves the URL's redirects on background
 * threads before loading the final address. Document-type addresses are routed through an embedded
 * viewer instead. The url, htmlData and hasRequiredSurvey values travel through the same Bundle
 * keys for creation and for saved state. Once a page finishes loading, a completion script decides
 * whether the hosting activity finishes with a survey-done result.
 */
package com.cyvotor.android.web

import android.annotation.SuppressLint
import android.app.Activity
import android.graphics.Bitmap
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import com.appdynamics.eumagent.runtime.InstrumentationCallbacks
import com.cyvotor.android.FCApp
import com.cyvotor.android.analytics.EventDetails
import com.cyvotor.android.analytics.EventName
import com.cyvotor.android.analytics.EventProperty
import com.cyvotor.android.api.QualeVioApi
import com.cyvotor.android.helper.KeyboardHelper
import com.cyvotor.android.helper.Logger
import com.cyvotor.android.helper.WebViewHelper
import com.cyvotor.android.helper.WebViewType
import com.cyvotor.android.library.R
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URI
import java.net.URL
import java.net.URLEncoder

class WebViewFragment : FullScreenFragment() {

	companion object {

		/**
		 * Uses the same Bundle keys that onCreateChildView and onSaveInstanceState read and write,
		 * so a fresh fragment and a restored one are set up the same way.
		 */
		fun newInstance(url: String?, hasRequiredSurvey: Boolean, htmlData: String?): WebViewFragment {
			val args = Bundle()
			args.putString("url", url)
			args.putBoolean("hasRequiredSurvey", hasRequiredSurvey)
			args.putString("htmlData", htmlData)
			val fragment = WebViewFragment()
			fragment.setArguments(args)
			return fragment
		}
	}

	val TAG = "WebViewFragment"

	var url: String? = null

	var htmlData: String? = null
	var webViewType: WebViewType? = null

	var webview: WebView? = null
	var hasRequiredSurvey = false

	lateinit var mView: View
	/**
	 * Restores its state, copies the session cookies, configures the WebView and then loads
	 * content along one of two paths. With htmlData it loads the HTML directly. With only a URL it
	 * loads nothing until two chained background tasks have resolved the final address.
	 */
	override fun onCreateChildView(layoutInflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

		Logger.i(TAG, "WebViewFragment")

		mView = layoutInflater.inflate(R.layout.web_view, container, false)
		// Saved state wins over the creation arguments, because it holds the same keys. Either
		// bundle must exist, or the !! throws.
		val args = if (savedInstanceState == null) getArguments() else savedInstanceState
		url = args!!.getString("url")
		Logger.i(TAG, String.format("URL:%s", url))
		htmlData = args.getString("htmlData")
		var webViewTypeString = args.getString("webViewType")
		if (webViewTypeString != null) {
			webViewType = WebViewType.valueOf(webViewTypeString)
		}
		hasRequiredSurvey = args.getBoolean("hasRequiredSurvey")
		// Runs before any load, so the WebView's cookie store already holds the session cookie
		// when the first request goes out.
		if (url != null) {
			setupCookie(url!!)
		}
		webview = mView.findViewById<View>(R.id.webview) as WebView
		webview!!.getSettings().setJavaScriptEnabled(true)
		webview!!.getSettings().setLoadWithOverviewMode(true)
		webview!!.getSettings().setPluginState(WebSettings.PluginState.ON)
		webview!!.getSettings().javaScriptCanOpenWindowsAutomatically = true
		webview!!.getSettings().allowFileAccess = true
		webview!!.getSettings().useWideViewPort = true
		webview!!.getSettings().domStorageEnabled = true
		webview!!.getSettings().loadWithOverviewMode = true
		webview!!.getSettings().builtInZoomControls = true

		// 250 means a 250 percent starting zoom, paired with the close default zoom below.
		webview!!.setInitialScale(250)
		webview!!.getSettings().setDefaultZoom(WebSettings.ZoomDensity.CLOSE)
		webview!!.setWebChromeClient(WebChromeClient())

		webview!!.setWebViewClient(object : WebViewClient() {
			override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) {
				super.onPageStarted(view, url, favicon)
				Log.i(WebViewHelper.TAG, "onPageStarted")
			}

			// Skips the completion script once the activity is destroyed; isDestroyed only exists
			// from API 17. The empty view is hidden on every finished page, including when there
			// is no activity.
			override fun onPageFinished(view: WebView, url: String?) {

				Log.i(WebViewHelper.TAG, "onPageFinished")
				if (activity != null) {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed) {
						return
					}
					WebViewHelper.loadJavascriptExitMethod(activity, this@WebViewFragment, true)
				}
				setShowEmptyView(false)
				super.onPageFinished(view, url)
			}
		})
		// Only these exact attribute strings are rewritten, doubling a 560x315 embed to 1120x630.
		// Other sizes keep their size.
		if (htmlData != null) {
			htmlData = htmlData!!.replace("width=\"560\"", "width=\"1120\"")
			htmlData = htmlData!!.replace("height=\"315\"", "height=\"630\"")
			webview!!.loadData(htmlData, "text/html", "UTF-8")
			webViewType = WebViewType.HTML_DATA
		} else {

			// Follows the url to its final location, then resolves further redirects and loads the result
			@SuppressLint("StaticFieldLeak")
			val asyncTask = object : AsyncTask<Void, Void, String?>() {
				// Opens the URL with the store's cookies and opens the input stream so the
				// connection follows any automatic redirects. It then reports the URL the
				// connection ended on. Any exception yields null, and then nothing is loaded.
				protected override fun doInBackground(vararg params: Void?): String? {
					var result: String?
					try {
						val con = URL(url).openConnection()
						println("orignal url: " + con.getURL())
						for (httpCookie in cookiesFor(con.url)) {
							con.addRequestProperty("Cookie", "${httpCookie.name}=${httpCookie.value}")
						}
						InstrumentationCallbacks.requestAboutToBeSent(con)
						try {
							con.connect()
							InstrumentationCallbacks.requestSent(con)
						} catch (e: IOException) {
							InstrumentationCallbacks.networkError(con, e)
							throw e
						}
						println("connected url: " + con.getURL())
						val inputStream = InstrumentationCallbacks.getInputStream(con)
						result = con.getURL().toString()
						println("redirected url: " + result)
						inputStream.close()
					} catch (e: Exception) {
						Logger.e(TAG, e.localizedMessage)
						result = null
					}
					return result
				}

				// getRedirectUrl makes network calls, so it runs in a second background task. When
				// it finds no redirect, the address from the first pass is loaded as is.
				protected override fun onPostExecute(result: String?) {
					super.onPostExecute(result)
					if (result != null) {
						object : AsyncTask<Void, Void, String?>() {
							var secondUrl: String? = null
							protected override fun doInBackground(vararg params: Void?): String? {

								var redirectUrl = getRedirectUrl(result)
								if (redirectUrl == null) {
									redirectUrl = result
								}

								return redirectUrl
							}

							protected override fun onPostExecute(resultSecondUrl: String?) {
								super.onPostExecute(resultSecondUrl)
								var newUrl = resultSecondUrl
								// This is a plain substring test anywhere in the address. For
								// example, ".../report.pdf?x=1" matches and is wrapped in the
								// encoded viewer URL, with the type set to File. Other addresses
								// become Link only when no type was restored.
								val isMSFile = (resultSecondUrl!!.contains(".docx") || resultSecondUrl.contains(".doc") || resultSecondUrl.contains(".pdf") || resultSecondUrl.contains(".csv") || resultSecondUrl.contains(".xls") || resultSecondUrl.contains(".xlsx") || resultSecondUrl.contains(".pptx") || resultSecondUrl.contains(".ppt") || resultSecondUrl.contains(".xlsb"))
								if (isMSFile) {
									newUrl = String.format("https://docs.google.com/gview?embedded=true&url=%s", URLEncoder.encode(resultSecondUrl))
									println("newUrl: " + resultSecondUrl)
									webViewType = WebViewType.File
								} else if (webViewType == null) {
									webViewType = WebViewType.Link
								}
								webview!!.loadUrl(newUrl)
								setShowEmptyView(false)
								// The analytics event records the first-pass address, not the
								// final loaded one.
								FCApp.analyticsManager?.logEvent(EventDetails(EventName.WEB_VIEW).withProperties(EventProperty.getWebViewEventProperties(result, webViewType!!)))
							}
						}.execute()
					}
				}
			}
			asyncTask.execute()
		}
		KeyboardHelper.hideSoftKeyboard(getActivity())

		return mView
	}

	/**
	 * Makes one request with browser-like headers and the store's cookies. Only a 301, 302 or 303
	 * answer yields a result, taken from its Location header. A 200, any other status or any
	 * exception returns null. When the redirect differs from the request only by scheme, it probes
	 * one more hop.
	 */
	fun getRedirectUrl(url: String): String? {
		var redirectURL: String? = null
		try {
			val requestUrl = URL(url)

			val conn = requestUrl.openConnection() as HttpURLConnection
			// Read and connect timeouts are each 60 seconds.
			conn.setReadTimeout(60000)
			conn.addRequestProperty("Accept-Language", "en-US,en;q=0.8")
			conn.addRequestProperty("User-Agent", "Mozilla")
			conn.setRequestProperty("Cookie", TextUtils.join(";", cookiesFor(requestUrl)))
			conn.addRequestProperty("Referer", "survey-portal.example")
			conn.setConnectTimeout(60000)
			Logger.i(TAG, "Request URL ... " + url)
			var redirect = false
			// normally, 3xx is redirect
			InstrumentationCallbacks.requestAboutToBeSent(conn)
			val status = try {
				conn.responseCode.also {
					InstrumentationCallbacks.requestSent(conn)
				}
			} catch (e: IOException) {
				InstrumentationCallbacks.networkError(conn, e)
				throw e
			}
			InstrumentationCallbacks.requestHarvestable(conn)
			// A 200, a 307 or a 308 leaves redirect false, so the method returns null.
			if (status != HttpURLConnection.HTTP_OK) {
				if (status == HttpURLConnection.HTTP_MOVED_TEMP || status == HttpURLConnection.HTTP_MOVED_PERM || status == HttpURLConnection.HTTP_SEE_OTHER)
					redirect = true
			}
			Logger.i(TAG, "Response Code ... " + status)

			if (redirect) {

				// get redirect url from "location" header field
				InstrumentationCallbacks.requestAboutToBeSent(conn)
				val newUrl: String? = try {
					conn.getHeaderField("Location")
				} finally {
					InstrumentationCallbacks.requestSent(conn)
				}
				InstrumentationCallbacks.requestHarvestable(conn)
				// get the cookie if need, for login
				InstrumentationCallbacks.requestAboutToBeSent(conn)
				val cookies: String? = try {
					conn.getHeaderField("Set-Cookie")
				} finally {
					InstrumentationCallbacks.requestSent(conn)
				}
				InstrumentationCallbacks.requestHarvestable(conn)

				// open the new connnection again

				val connNew = URL(newUrl).openConnection() as HttpURLConnection
				connNew.setRequestProperty("Cookie", cookies)
				connNew.addRequestProperty("Accept-Language", "en-US,en;q=0.8")
				connNew.addRequestProperty("User-Agent", "Mozilla")
				connNew.addRequestProperty("Referer", "google.com")

				Logger.i(TAG, "Redirect to URL : " + newUrl)
				redirectURL = newUrl
			}
			var isHTTPS = redirectURL?.contains("https://")
			if (redirectURL?.replace("https://", "http://") == url) {
				if (isHTTPS!!) {
					redirectURL = redirectURL!!.replace("http://", "https://")

				}
				val ucon = URL(redirectURL).openConnection() as HttpURLConnection
				// Redirects are not followed here, so the Location header shows the next hop
				// itself.
				ucon.instanceFollowRedirects = false
				ucon.setRequestProperty("Cookie", TextUtils.join(";", cookiesFor(ucon.url)))
				InstrumentationCallbacks.requestAboutToBeSent(ucon)
				var secondUrl: String? = try {
					ucon.getHeaderField("Location")
				} finally {
					InstrumentationCallbacks.requestSent(ucon)
				}
				InstrumentationCallbacks.requestHarvestable(ucon)

				// A missing Location, or one on the same host, makes the method resolve again from
				// redirectURL. The result replaces redirectURL only when it is not null.
				if (secondUrl == null || URL(secondUrl).host == URL(redirectURL).host) {
					secondUrl = getRedirectUrl(redirectURL!!)
				}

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
	 * Pauses the page and then the WebView timers; onResume restores them in the reverse order.
	 */
	override fun onPause() {
		super.onPause()
		webview?.onPause()
		webview?.pauseTimers()
	}

	override fun onResume() {
		super.onResume()
		webview?.resumeTimers()
		webview?.onResume()
	}

	/**
	 * Writes the keys that onCreateChildView prefers over the arguments when restoring.
	 */
	override fun onSaveInstanceState(outState: Bundle?) {
		outState!!.putString("url", url)
		outState.putString("htmlData", htmlData)
		outState.putBoolean("hasRequiredSurvey", hasRequiredSurvey)
		super.onSaveInstanceState(outState)
	}

	// The session cookies that the cookie store matches to this URL's scheme and host
	private fun cookiesFor(url: URL) = QualeVioApi.cookiesStore!!.get(URI(url.protocol, url.host, null, null))

	private fun setupCookie(url: String) {

		val cookieManager = CookieManager.getInstance()

		val parsedUrl = URL(url)

		var hostUrl = String.format("%s://%s", parsedUrl.protocol, parsedUrl.host)
		val cookies = cookiesFor(parsedUrl)
		for (cookie in cookies) {
			if (cookie.name.contains("JSESSION")) {
				Logger.i(TAG, "setting cookie: " + cookie.name)
				val value = String.format("%s=%s", cookie.name, cookie.value)
				cookieManager.setCookie(hostUrl, value)
			}
		}
		cookieManager.setAcceptCookie(true)
	}

	/**
	 * Runs the completion script from the string resources; on versions before KitKat it does
	 * nothing. When the script returns "true" in any case and contentLandingDisabled is set, it
	 * puts finishedSurvey and the url on the activity's intent. It then returns that intent as
	 * RESULT_OK and finishes the activity.
	 */
	fun loadJavascriptExitMethod(activity: Activity, webView: WebView, contentLandingDisabled: Boolean) {
		var javascriptMethod = activity!!.getResources().getString(R.string.java_script_complete_method)
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			webView!!.evaluateJavascript(javascriptMethod, object : ValueCallback<String> {
				override fun onReceiveValue(value: String?) {
					if (value != null && value.equals("true", true)) {
						Log.v(WebViewHelper.TAG, "javascript value = " + value)
						if (contentLandingDisabled) {

							var intent = activity!!.intent
							intent!!.putExtra("finishedSurvey", true)
							intent!!.putExtra("url", url)
							activity!!.setResult(Activity.RESULT_OK, intent)
							activity!!.finish()
						}
					}
				}
			});
		}
	}

}
