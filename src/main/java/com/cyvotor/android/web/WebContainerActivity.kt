/*
 * Shows a web page, given as a url or inline HTML, through WebViewFragment. The url, HTML,
 * webViewType and hasRequiredSurvey values come from the launch extras or the saved state. They
 * are passed into the fragment and written back under the same keys when state is saved.
 */
package com.cyvotor.android.web

import android.os.Bundle
import android.support.v4.app.Fragment

import com.cyvotor.android.base.presenter.BasePresenter

class WebContainerActivity : FragmentContainerActivity() {
    private var url: String? = null
    private var htmlData: String? = null
    private var webViewType: String? = null
    private var hasRequiredSurvey: Boolean = false

    override fun getFragment(): Fragment {
        return WebViewFragment.newInstance(url, hasRequiredSurvey, htmlData)
    }

    override fun getFragmentArguments(): Bundle {
        val bundle = Bundle()
        bundle.putString("url", url)
        bundle.putString("htmlData", htmlData)
        bundle.putBoolean("hasRequiredSurvey", hasRequiredSurvey)
        // webViewType reaches the fragment only through this bundle, not through newInstance.
        bundle.putString("webViewType", webViewType)

        return bundle
    }

    /**
     * A null bundle leaves the fields at null and false, and a missing key likewise yields null or
     * false.
     */
    override fun onRetrievedOnSavedInstance(savedInstance: Bundle?) {
        if (savedInstance != null) {
            url = savedInstance.getString("url")
            htmlData = savedInstance.getString("htmlData")
            webViewType = savedInstance.getString("webViewType")
            hasRequiredSurvey = savedInstance.getBoolean("hasRequiredSurvey")
        }
    }

    // Saved with the keys read in onRetrievedOnSavedInstance, so a recreated screen keeps its page
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putAll(getFragmentArguments())
    }

    override fun getPresenter(): BasePresenter? = null

    companion object {
        val WEB_REQUEST_CODE = 1
    }
}
