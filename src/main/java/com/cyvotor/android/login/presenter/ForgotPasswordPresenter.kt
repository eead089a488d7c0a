/*
 * Drives the forgot-password screen: on creation it animates the background, themes the view from
 * a "linkColor" string in the bundle and logs a view event. A reset click sends the email to the
 * forgot-password endpoint and, on success, swaps the reset form for the instructions layout. The
 * progress bar is shown before the request and hidden again in both the success and the error
 * callback.
 */
package com.cyvotor.android.login.presenter

import android.graphics.Color
import android.os.Bundle
import android.widget.Toast

import com.cyvotor.android.FCApp
import com.cyvotor.android.analytics.EventDetails
import com.cyvotor.android.analytics.EventName
import com.cyvotor.android.api.QualeVioApi
import com.cyvotor.android.base.presenter.BasePresenter
import com.cyvotor.android.library.R
import com.cyvotor.android.login.view.ForgotPasswordView

class ForgotPasswordPresenter(view: ForgotPasswordView) : BasePresenter(view) {

    var mView = view

    override fun onCreateChild(savedInstance: Bundle?) {
        mView.animateBackground()
        // Color.parseColor needs a colour string such as "#RRGGBB"; "linkColor" is the same key
        // LoginPresenter.onForgotPasswordClicked puts on its intent.
        val themeColor = Color.parseColor(savedInstance?.getString("linkColor"))
        mView.setUIColor(themeColor)
        FCApp.analyticsManager?.logEvent(EventDetails(EventName.FORGOT_PASSWORD_VIEW))
    }

    override fun getActionBarTitle(): String? = null

    override fun onReadOnlyAccess() {
        // Do nothing
    }

    fun onResetPasswordClicked(email: String) {
        mView.setShowProgressBar(true)
        QualeVioApi.run { QualeVioApi.endpoints.forgotPassword(email) }
                .subscribe({
                    // A response with error set is treated as a failure even though the call
                    // completed, so the user sees the generic API error toast and stays on the
                    // reset form.
                    if (!it.error)
                    {
                        mView.setShowResetLayout(false)
                        mView.setShowInstructionsLayout(true)
                    }
                    else {
                        Toast.makeText(mView.baseActivity,
                                mView.baseActivity.getString(R.string.api_error),
                                Toast.LENGTH_LONG).show()
                    }
                    mView.setShowProgressBar(false)
                },
                {
                    // Request failures land here; the progress bar is cleared before the toast so
                    // the form is usable again.
                    mView.setShowProgressBar(false)
                    Toast.makeText(mView.baseActivity,
                            mView.baseActivity.getString(R.string.api_error),
                            Toast.LENGTH_LONG).show()
                    RuntimeException()
                })
    }

    fun onCancelClicked() {
        // Cancel behaves like the back button, returning to the previous screen.
        mView.baseActivity.onBackPressed()
    }
}
