/*
 * Runs the login screen. On creation it goes straight to the home screen when a username and
 * password are already stored; otherwise it fetches pre-login settings that theme the screen and
 * control the recruitment option. Those settings are kept in preLogin, which the forgot-password
 * and not-a-member handlers read, so those handlers depend on the pre-login request having
 * succeeded. Login clicks are checked locally, then sent to the login endpoint; on success the
 * credentials are stored and home is opened, and server error strings are turned into localized
 * messages by showError.
 */
package com.cyvotor.android.login.presenter

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.widget.Toast

import com.cyvotor.android.FCApp
import com.cyvotor.android.analytics.EventDetails
import com.cyvotor.android.analytics.EventName
import com.cyvotor.android.api.QualeVioApi
import com.cyvotor.android.api.model.Author
import com.cyvotor.android.api.model.PreLogin
import com.cyvotor.android.base.presenter.BasePresenter
import com.cyvotor.android.helper.Logger
import com.cyvotor.android.helper.MyPreferences
import com.cyvotor.android.helper.WebViewHelper
import com.cyvotor.android.home.HomeActivity
import com.cyvotor.android.library.R
import com.cyvotor.android.login.ForgotPasswordActivity
import com.cyvotor.android.login.view.LoginView

class LoginPresenter(view: LoginView) : BasePresenter(view) {

    val TAG = "LoginPresenter"
    var mView = view

    lateinit var preLogin: PreLogin

    override fun onCreateChild(savedInstance: Bundle?) {
        Logger.i(TAG, "onCreateChild")
        mView.setShowProgressBar(true)
        setShowActionBar(false)
        // Only the presence of both stored values is checked; no request confirms them before home
        // is opened.
        if (isUserLoggedIn()) {
            goHome()
        }
        else {
            login()
        }
    }

    override fun getActionBarTitle(): String? = null

    override fun onReadOnlyAccess() {
        // Do nothing
    }

    private fun login() {
        setLoadingButton(true)
        QualeVioApi.run { QualeVioApi.endpoints.preLogin() }
                .subscribe({
                    Logger.i(TAG, "onCreate: ${it.data?.loginSettings?.linkColor}")
                    // preLogin is assigned only here, so onForgotPasswordClicked and
                    // onNotAMemberClicked rely on this success path having run.
                    preLogin = it.data!!
                    mView.setShowProgressBar(false)
                    val themeColor = preLogin.loginSettings?.linkColor
                    // The colour string is stored exactly as received, then parsed for this view.
                    MyPreferences.saveThemeColor(themeColor)
                    mView.setUIColor(Color.parseColor(themeColor))
                    // Decides whether the not-a-member option is shown; the !! requires
                    // loginSettings and isRecruitmentEnabled to be present in the response.
                    mView.setShowNotMember(preLogin.loginSettings?.isRecruitmentEnabled!!)

                    it.data.loginSettings?.let { loginSettings ->
                        MyPreferences.saveEnabledRewards(loginSettings.rewardsEnabled)
                    }
                    setLoadingButton(false)
                    // The login form is animated in only after the settings are applied and the
                    // button is enabled again.
                    mView.animateLogin()
                },
                {
                    setLoadingButton(false)
                    mView.setShowProgressBar(false)
                    Toast.makeText(mView.baseActivity,
                            mView.baseActivity.getString(R.string.application_error_msg),
                            Toast.LENGTH_LONG).show()
                    RuntimeException()
                })
        // The view event is logged when the request is started, not when it completes, so it is
        // recorded even if pre-login fails.
        FCApp.analyticsManager?.logEvent(EventDetails(EventName.LOGIN_VIEW))
    }

    /**
     * Keeps the button's enabled state and its loading indicator opposite: loading true disables
     * the button and shows the loading indicator.
     */
    private fun setLoadingButton(loading: Boolean) {
        mView.setEnableButton(!loading)
        mView.setShowButtonLoading(loading)
    }

    private fun isUserLoggedIn(): Boolean = MyPreferences.getUserName() != null && MyPreferences.getPassword() != null

    /**
     * Stores the username, the password and the user id as a string, then passes the user to
     * analytics; the username must be non-null. isUserLoggedIn reads the first two on the next
     * launch.
     */
    private fun saveUserCredentials(user: Author, password: String) {
        MyPreferences.saveUserName(user.username!!)
        MyPreferences.savePassword(password)
        MyPreferences.saveUserId(user.id.toString())
        FCApp.analyticsManager?.storeUserProfile(user)
        FCApp.analyticsManager?.logEvent(EventDetails(EventName.USER_LOGGED_IN))
    }

    private fun goHome() {
        Logger.i(TAG, "goHome")
        mView.navigateToActivity(Intent(mView.baseActivity, HomeActivity::class.java))
        // Finishing the login activity removes it from the back stack, so pressing back on the
        // home screen does not return here.
        mView.baseActivity.finish()
    }

    private fun validateLogin(userName: String?, password: String?): Boolean {
        // Null and empty are treated alike; for example, userName "" with password "x" shows the
        // alert and returns false without any network call.
        return if (userName == null || password == null || userName.isEmpty() || password.isEmpty()) {
            mView.showAlertDialog(mView.baseActivity.getString(R.string.dialog_alert_title),
                    mView.baseActivity.getString(R.string.username_password_must_be_filled))
            false
        }
        else {
            true
        }
    }

    fun onLoginClicked(userName: String?, password: String?) {
        if (validateLogin(userName, password)) {
            setLoadingButton(true)
            // These !! are covered by validateLogin having returned true.
            QualeVioApi.run { QualeVioApi.endpoints.login(userName!!, password!!) }
                    .subscribe({
                        Logger.i(TAG, "onLoginClicked: ${it.data?.user?.firstName}")
                        // Three outcomes: success stores the credentials and goes home, a server
                        // error with a message goes through showError, and an error without a
                        // message shows the generic toast. The button is reset afterwards in every
                        // case.
                        if (!it.error)
                        {
                            val user = it.data?.user
                            saveUserCredentials(user!!, password!!)
                            goHome()
                        }
                        else if (it.errorMessage != null)
                        {
                            showError(it.errorMessage!!)
                        }
                        else
                        {
                            Toast.makeText(mView.baseActivity,
                                    mView.baseActivity.getString(R.string.application_error_msg),
                                    Toast.LENGTH_LONG).show()
                        }
                        setLoadingButton(false)
                    },
                    {
                        setLoadingButton(false)
                        Toast.makeText(mView.baseActivity,
                                mView.baseActivity.getString(R.string.application_error_msg),
                                Toast.LENGTH_LONG).show()
                        RuntimeException()
                    })
        }
    }

    /**
     * Matches by substring in the order listed, so a message containing both "INVALID_NAME" and
     * "INVALID_PASSWORD" shows the username message; any other text is shown to the user
     * unchanged.
     */
    fun showError(error: String) {
        when {
            error.contains("INVALID_NAME") -> mView.onApiError(mView.baseActivity.resources.getString(R.string.invalid_username))
            error.contains("INVALID_PASSWORD") -> mView.onApiError(mView.baseActivity.resources.getString(R.string.invalid_password))
            error.contains("ACCOUNT_DELETED") -> mView.onApiError(mView.baseActivity.resources.getString(R.string.invalid_login))
            else -> mView.onApiError(error)
        }
    }

    fun onForgotPasswordClicked() {
        val intent = Intent(mView.baseActivity, ForgotPasswordActivity::class.java)
        // The colour is passed under the "linkColor" key, which ForgotPasswordPresenter reads to
        // theme its screen.
        intent.putExtra("linkColor", preLogin.loginSettings?.linkColor)
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
        mView.navigateToActivity(intent)
        // Together with FLAG_ACTIVITY_NO_ANIMATION, zero transition resources make the switch to
        // the forgot-password screen instant.
        mView.baseActivity.overridePendingTransition(0, 0)
    }

    fun onNotAMemberClicked() {
        // With a recruitment link, the site is opened through WebViewHelper; otherwise the
        // recruitment message is shown in an alert, which requires that message to be present.
        if (preLogin.loginSettings?.recruitmentLink != null) {
            WebViewHelper.showWebsite(mView.baseActivity, preLogin.loginSettings?.recruitmentLink!!)
        }
        else {
            mView.showAlertDialog(mView.baseActivity.resources.getString(R.string.dialog_alert_title),
                    preLogin.loginSettings?.recruitmentMessage!!)
        }
    }
}
