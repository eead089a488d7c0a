/*
 * Static entry points that open WebContainerActivity for a plain site, a survey or inline HTML,
 * passing everything as Intent extras. They also include a check that closes the activity when a
 * loaded page reports completion. showSurvey resolves its URL through
 * URLHelper.constructUrlFromBaseUrl and does nothing when preferences mark the app read-only.
 * Surveys and embeds start for a result with WEB_REQUEST_CODE, so the caller receives the result
 * that loadJavascriptExitMethod sets.
 */
package com.cyvotor.android.helper

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.util.Log
import android.widget.Toast
import com.cyvotor.android.FCApp
import com.cyvotor.android.analytics.EventDetails
import com.cyvotor.android.analytics.EventName
import com.cyvotor.android.analytics.EventProperty
import com.cyvotor.android.library.R
import com.cyvotor.android.web.WebContainerActivity
import com.cyvotor.android.web.WebViewFragment

class WebViewHelper {
    companion object {

        val TAG = "WebViewHelper"

        /**
         * Runs a script held in string resources, on KitKat and later only; on earlier versions
         * nothing happens. The callback gets the script's result JSON-encoded, so only a boolean
         * true, giving "true", passes the check, and a quoted string does not.
         */
        fun loadJavascriptExitMethod(activity: Activity, webView: WebViewFragment, contentLandingDisabled: Boolean) {
            val javascriptMethod = activity.resources.getString(R.string.java_script_complete_method)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

                webView.webview?.evaluateJavascript(javascriptMethod) { value ->
                    if (value != null && value.equals("true", ignoreCase = true)) {
                        Log.v(TAG, "javascript value = $value")

                        // When content landing is not disabled, completion is detected but nothing
                        // else happens.
                        if (contentLandingDisabled) {
                            val intent = activity.intent
                            // The flag goes on the activity's own starting intent, which then
                            // becomes the result data.
                            intent.putExtra("finishedSurvey", true)
                            activity.setResult(Activity.RESULT_OK, intent)
                            activity.finish()
                            // Logged after finish(); webView.url and webViewType must be non-null
                            // or the !! calls throw inside the callback.
                            FCApp.analyticsManager?.logEvent(
                                EventDetails(EventName.FINISHED_SURVEY).
                                    withProperties(EventProperty.getWebViewEventProperties(webView.url!!,
                                        webView.webViewType!!)))
                        }
                    }
                }
            }
        }

        fun showWebsite(activity: Activity, url: String?) {
            val intentToLoad = Intent(activity, WebContainerActivity::class.java)
            // Started without a result and with no webViewType, unlike showSurvey.
            intentToLoad.putExtra("url", url)
            activity.startActivity(intentToLoad)
        }

        fun showSurvey(activity: Activity, surveyUrl: String?) {
            if (!checkIfReadOnly(activity)) {
                Logger.i(TAG, String.format("showSurvey: %s", surveyUrl))

                val intent = Intent(activity, WebContainerActivity::class.java)
                // A relative survey path gets the configured base URL; a null path stays null.
                intent.putExtra("url", URLHelper.constructUrlFromBaseUrl(surveyUrl))
                intent.putExtra("hasRequiredSurvey", true)
                intent.putExtra("webViewType", WebViewType.Survey.toString())

                activity.startActivityForResult(intent, WebContainerActivity.WEB_REQUEST_CODE)

                // Logged only when the survey was actually started.
                FCApp.analyticsManager?.logEvent(EventDetails(EventName.OPENED_SURVEY))
            }
        }

        fun showEmbedView(activity: Activity, htmlData: String?) {
            Logger.i(TAG, String.format("showEmbedView: %s", htmlData))

            val intent = Intent(activity, WebContainerActivity::class.java)
            intent.putExtra("htmlData", htmlData)
            // Carries HTML instead of a URL; hasRequiredSurvey is set as for surveys, but no
            // webViewType extra is added.
            intent.putExtra("hasRequiredSurvey", true)

            activity.startActivityForResult(intent, WebContainerActivity.WEB_REQUEST_CODE)
        }

        /**
         * Shows a long toast and returns true when read-only, so showSurvey starts nothing.
         */
        private fun checkIfReadOnly(activity: Activity): Boolean {
            if (MyPreferences.getReadOnly()) {
                Toast.makeText(activity, activity.getString(R.string.no_survey_only_read), Toast.LENGTH_LONG).show()
                return true
            }
            return false
        }
    }
}
