/*
 * Backs the settings screen: on creation it fills the view with the stored messages label and the
 * app's version, and each click handler either opens another activity or, for logout, calls the
 * logout endpoint. A logout clears the stored user name and password whatever the request's
 * outcome. It then opens the login screen and hands a loggedOut flag with RESULT_OK back to
 * whichever activity started settings, before finishing.
 */
package com.cyvotor.android.profile.presenter

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import com.cyvotor.android.api.QualeVioApi
import com.cyvotor.android.base.presenter.BasePresenter
import com.cyvotor.android.helper.MyPreferences
import com.cyvotor.android.library.R
import com.cyvotor.android.login.LoginActivity
import com.cyvotor.android.messaging_center.MessageCenterActivity
import com.cyvotor.android.profile.ResetPasswordActivity
import com.cyvotor.android.profile.UserAddressActivity
import com.cyvotor.android.profile.view.SettingsView

class SettingsPresenter(view: SettingsView): BasePresenter(view) {

    var mView: SettingsView = view

    override fun onCreateChild(savedInstance: Bundle?) {
        mView.setMessagesLabel(MyPreferences.getMessagesLabel())
        setVersionNumber()
    }

    override fun getActionBarTitle(): String? {
        return mView.baseActivity.getString(R.string.settings_title)
    }

    override fun onReadOnlyAccess() {

    }

    private fun setVersionNumber() {
        val versionName = mView.baseActivity.packageManager.getPackageInfo(mView.baseActivity.packageName, 0).versionName
        val versionCode = mView.baseActivity.packageManager.getPackageInfo(mView.baseActivity.packageName, 0).versionCode

        // Version name and code are joined into one label; for example, name 1.4.2 with code 57
        // shows as "v1.4.2 - 57".
        mView.setVersionNumber("v" + versionName + " - " + versionCode)
    }

    private fun logoutCompleted() {
        // Called from both the success and the error callback of the logout request, so the stored
        // user name and password are removed even when the server call fails.
        resetUserAndPassword()
        val loginIntent = Intent(mView.baseActivity, LoginActivity::class.java)
        mView.baseActivity.startActivity(loginIntent)
        val backIntent = Intent()
        // A caller that started settings for a result can tell a logout (RESULT_OK with loggedOut
        // true) from a plain back press, which leaves RESULT_CANCELED.
        backIntent.putExtra("loggedOut", true)
        mView.baseActivity.setResult(Activity.RESULT_OK, backIntent)
        mView.baseActivity.finish()
    }

    private fun resetUserAndPassword() {
        MyPreferences.removePassword()
        MyPreferences.removeUserName()
    }

    fun onFacebookCheckChanged(isChecked: Boolean) {
    }

    fun onTwitterToggeled() {
    }

    fun onLogoutClicked() {
        // Local credentials are cleared and the screen is closed only after the logout request
        // emits or fails, not when it is sent.
        QualeVioApi.run { QualeVioApi.endpoints.logout() }.subscribe({ logoutCompleted() }, { logoutCompleted() })
    }

    fun onContactModeratorClicked() {
        // The navigation handlers start their activity without finishing settings, so pressing
        // back returns here.
        val intent = Intent(mView.baseActivity, MessageCenterActivity::class.java)
        mView.baseActivity.startActivity(intent)
    }

    fun onResetPasswordClicked() {
        val intent = Intent(mView.baseActivity, ResetPasswordActivity::class.java)
        mView.baseActivity.startActivity(intent)
    }

    fun onUpdateShippingInformationClicked() {
        val intent = Intent(mView.baseActivity, UserAddressActivity::class.java)
        mView.baseActivity.startActivity(intent)
    }
}
