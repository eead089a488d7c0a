/*
 * Forgot-password screen in which the activity only forwards clicks and applies state. The reset
 * button sends the raw email text to ForgotPasswordPresenter, and cancel notifies it. The
 * ForgotPasswordView overrides give the presenter a way to switch between the reset form and the
 * instruction panel, show the progress indicator, tint the controls and zoom the background. The
 * presenter is built with this activity as the object is constructed and is started from onCreate
 * once the layout is set.
 */
package com.cyvotor.android.login

import android.os.Bundle
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import butterknife.BindView
import butterknife.OnClick

import com.cyvotor.android.base.BaseActivity
import com.cyvotor.android.base.presenter.BasePresenter
import com.cyvotor.android.helper.Logger
import com.cyvotor.android.login.presenter.ForgotPasswordPresenter
import com.cyvotor.android.login.view.ForgotPasswordView
import com.qualevio.viacom.R
import com.wang.avi.AVLoadingIndicatorView

/**
 * This activity show`s forgot password screen
 */
@Suppress("DEPRECATION")
class ForgotPasswordActivity : BaseActivity(), ForgotPasswordView {

    val TAG = "ForgotPasswordActivity"
    /**
     * These lateinit fields are filled by ButterKnife from the layout ids, and reading one before
     * binding throws UninitializedPropertyAccessException.
     */
    @BindView(R.id.email_id)
    lateinit var emailEditText: EditText
    @BindView(R.id.progressBar)
    lateinit var progressBar: AVLoadingIndicatorView
    @BindView(R.id.cancelText)
    lateinit var cancelText: TextView
    @BindView(R.id.resetButton)
    lateinit var resetButton: Button
    @BindView(R.id.resetPasswordLayout)
    lateinit var resetPasswordLayout: LinearLayout
    @BindView(R.id.resetPasswordInstructionLayout)
    lateinit var resetPasswordInstructionLayout: LinearLayout
    @BindView(R.id.backgroundImageView)
    lateinit var backgroundImageView: ImageView

    /**
     * Created during field initialisation with a reference to this activity, before onCreate has
     * run, so the presenter must not touch views until its own onCreate is called.
     */
    var mPresenter = ForgotPasswordPresenter(this)

    @OnClick(R.id.resetButton)
    fun onResetPasswordClicked() {
        // The text is passed exactly as typed, with no trimming or checking here, so an empty
        // field reaches the presenter as an empty string.
        mPresenter.onResetPasswordClicked(emailEditText.text.toString())
    }

    @OnClick(R.id.cancelText)
    fun cancelText() {
        mPresenter.onCancelClicked()
    }

    override  fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout is set before the presenter starts, so the views already exist if the
        // presenter calls back into the view methods during its onCreate.
        setContentView(com.cyvotor.android.library.R.layout.forgot_password_activity)
        setShowToolBar(false)
        mPresenter.onCreate(getBundle())
    }

    override fun onResetPasswordError(error: String) {
        Logger.i(TAG, "onResetPasswordSuccess")
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Zero for both resources turns off the exit transition, so the screen closes without
        // animation.
        overridePendingTransition(0, 0)
    }

    /**
     * A single colour value tints the reset button's background and the cancel text, keeping both
     * controls the same colour.
     */
    override fun setUIColor(color: Int) {
        resetButton.setBackgroundColor(color)
        cancelText.setTextColor(color)
    }

    override fun animateBackground() {
        val zoomOut = AnimationUtils.loadAnimation(this, com.cyvotor.android.library.R.anim.dumm_scale)
        backgroundImageView.startAnimation(zoomOut)
    }

    override fun getPresenter(): BasePresenter? {
        return mPresenter
    }

    override fun setShowResetLayout(show: Boolean) {
        // GONE, unlike INVISIBLE, takes the layout out of measuring, so the surrounding views move
        // into its space.
        resetPasswordLayout.visibility = if (show) View.VISIBLE else View.GONE
    }

    override fun setShowInstructionsLayout(show: Boolean) {
        resetPasswordInstructionLayout.visibility = if (show) View.VISIBLE else View.GONE
    }

    override fun setShowProgressBar(show: Boolean) {
        progressBar.visibility = if (show) View.VISIBLE else View.GONE
    }
}
