package com.cyvotor.android.profile.presenter

import android.os.Bundle
import android.view.View
import android.widget.Toast

import com.cyvotor.android.FCApp
import com.cyvotor.android.analytics.EventDetails
import com.cyvotor.android.analytics.EventName
import com.cyvotor.android.api.QualeVioApi
import com.cyvotor.android.base.presenter.BasePresenter
import com.cyvotor.android.helper.MyPreferences
import com.cyvotor.android.library.R
import com.cyvotor.android.profile.view.ResetPasswordView

class ResetPasswordPresenter(view: ResetPasswordView) : BasePresenter(view) {

    var mView: ResetPasswordView = view

    override fun onReadOnlyAccess() {
    }

    override fun onCreateChild(savedInstance: Bundle?) {
        val saveText = mView.getBaseActivity().getString(R.string.add_post_to_forum_save_text)
        setRightActionBarTitle(saveText)
        setRightActionBarTitleOnClickListener(View.OnClickListener {
            // The button stays disabled until a response arrives or the request fails, so repeated
            // taps send no extra requests.
            setEnableRightActionBar(false)
            Toast.makeText(mView.getBaseActivity(), "Saving...", Toast.LENGTH_LONG).show()
            resetPassword()
        })
        FCApp.analyticsManager?.logEvent(EventDetails(EventName.RESET_PASSWORD_VIEW))
    }

    override fun getActionBarTitle(): String? {
        return mView.getBaseActivity().getString(R.string.reset_password_title)
    }

    private fun resetPassword() {
        QualeVioApi.run {
            // All three fields are sent as entered. Nothing here checks that the new and confirm
            // passwords match.
            QualeVioApi.endpoints.resetPassword(mView.getOldPassword(), mView.getNewPassword(), mView.getConfirmPassword())
        }.subscribe({
            // The screen closes only when error is false. Otherwise, as when the request fails,
            // the button is re-enabled so the user can retry.
            if (!it.error) {
                MyPreferences.savePassword(mView.getNewPassword())
                mView.onPasswordReset()
                mView.getBaseActivity().finish()
            }
            setEnableRightActionBar(true)
        }, {
            setEnableRightActionBar(true)
            Toast.makeText(mView.getBaseActivity(), mView.getBaseActivity().getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show()
        })
    }
}
