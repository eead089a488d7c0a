/*
 * Login screen built the same way. Taps on login, forgot-password and not-member are forwarded to
 * LoginPresenter, and login carries the username and password as plain strings. The LoginView
 * overrides let the presenter run the entry animation, tint the controls and enable or disable the
 * login button. They also toggle two separate loaders and show or hide the not-member text. The
 * presenter holds this activity from construction and is started at the end of onCreate.
 */
package com.cyvotor.android.login

import android.os.Bundle
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import butterknife.BindView
import butterknife.OnClick

import com.cyvotor.android.base.BaseActivity
import com.cyvotor.android.base.presenter.BasePresenter
import com.cyvotor.android.helper.Logger
import com.cyvotor.android.login.presenter.LoginPresenter
import com.cyvotor.android.login.view.LoginView
import com.qualevio.viacom.R
import com.wang.avi.AVLoadingIndicatorView

import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.textColor

/**
 * Login activity
 */
class LoginActivity : BaseActivity(), LoginView {

    val TAG = "LoginActivity"
    /**
     * This presenter is a val created at construction, so the screen keeps one presenter for its
     * whole life, and getPresenter always returns this same instance.
     */
    val mPresenter: LoginPresenter = LoginPresenter(this)
    /**
     * These fields are bound by ButterKnife. Both input fields are typed as TextView, so only
     * their text is read here.
     */
    @BindView(R.id.usenameEditText)
    lateinit var userNameEditText: TextView
    @BindView(R.id.passwordEditText)
    lateinit var passwordEditText: TextView
    @BindView(R.id.loginButton)
    lateinit var loginButton: Button
    @BindView(R.id.forgotPasswordText)
    lateinit var forgotPasswordText: TextView
    @BindView(R.id.progressBackground)
    lateinit var progressBackground: ProgressBar
    @BindView(R.id.animatedLayout)
    lateinit var animatedLayout: RelativeLayout
    @BindView(R.id.backgroundImageView)
    lateinit var backgroundImageView: ImageView
    @BindView(R.id.blackTransparentView)
    lateinit var blackTransparentView: View
    @BindView(R.id.notMemberText)
    lateinit var notMemberText: TextView
    @BindView(R.id.buttonProgressBar)
    lateinit var buttonProgressBar: AVLoadingIndicatorView

    @OnClick(R.id.loginButton)
    fun onLoginClicked() {
        Logger.i(TAG, "onLoginClicked")
        // Both values are read when the button is tapped. An empty field gives an empty string,
        // and any checking is left to the presenter.
        val username = userNameEditText.text.toString()
        val password = passwordEditText.text.toString()
        mPresenter.onLoginClicked(username, password)
    }

    @OnClick(R.id.forgotPasswordText)
    fun onForgotPasswordClicked() {
        mPresenter.onForgotPasswordClicked()
    }

    @OnClick(R.id.notMemberText)
    fun notMemberText() {
        mPresenter.onNotAMemberClicked()
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        Logger.i(TAG, "onCreate")
        super.onCreate(savedInstanceState)
        setContentView(com.cyvotor.android.library.R.layout.login_activity)
        // On a first launch savedInstanceState is null, and the presenter receives it unchanged.
        mPresenter.onCreate(savedInstanceState)
    }

    override fun animateLogin() {
        // The bound fields are assigned again through findViewById. The `as` casts throw
        // ClassCastException if an id resolves to a view of another type.
        animatedLayout = findViewById(com.cyvotor.android.library.R.id.animatedLayout) as RelativeLayout
        backgroundImageView = findViewById(com.cyvotor.android.library.R.id.backgroundImageView) as ImageView
        blackTransparentView = findViewById(com.cyvotor.android.library.R.id.blackTransparentView)

        // All three animations start in one call, so the panel slides up while the background
        // zooms and the dark overlay fades.
        val slideUp = AnimationUtils.loadAnimation(this, com.cyvotor.android.library.R.anim.slide_in_from_bottom)
        animatedLayout.startAnimation(slideUp)
        animatedLayout.visibility = View.VISIBLE

        val zoom = AnimationUtils.loadAnimation(this, com.cyvotor.android.library.R.anim.zoom_out)
        backgroundImageView.startAnimation(zoom)

        val fade = AnimationUtils.loadAnimation(this, com.cyvotor.android.library.R.anim.fade_out)
        blackTransparentView.startAnimation(fade)
    }

    /**
     * These Anko properties take a colour value, not a resource id, so the caller must pass an
     * already resolved ARGB int.
     */
    override fun setUIColor(color: Int) {
        forgotPasswordText.textColor = color
        notMemberText.textColor = color
        loginButton.backgroundColor = color
    }

    override fun setShowProgressBar(show: Boolean) {
        progressBackground.visibility = if (show) View.VISIBLE else View.GONE
    }

    override fun setShowNotMember(show: Boolean) {
        notMemberText.visibility = if(show) View.VISIBLE else View.GONE
    }

    override fun getPresenter(): BasePresenter? {
        return mPresenter
    }

    /**
     * This is the loader shown on the button, separate from the full progress indicator, so the
     * presenter can switch each one on its own.
     */
    override fun setShowButtonLoading(show: Boolean) {
        buttonProgressBar.visibility = if(show) View.VISIBLE else View.GONE
    }

    /**
     * While the button is disabled it ignores taps, so onLoginClicked does not fire and duplicate
     * logins are blocked while a request is pending.
     */
    override fun setEnableButton(enable: Boolean) {
        loginButton.isEnabled = enable
    }
}
