/*
 * Settings screen that forwards taps on its rows to SettingsPresenter and shows the values the
 * presenter pushes back: the version text and the contact label. Four handlers are tied to row ids
 * with @OnClick; each calls one presenter method and ignores the clicked view. The two
 * toggle-failure callbacks do nothing here.
 */
package com.cyvotor.android.profile

import android.os.Bundle
import android.view.View
import android.widget.TextView

import butterknife.BindView
import butterknife.OnClick

import com.cyvotor.android.base.BaseActivity
import com.cyvotor.android.base.presenter.BasePresenter
import com.cyvotor.android.helper.Logger
import com.cyvotor.android.profile.presenter.SettingsPresenter
import com.cyvotor.android.profile.view.SettingsView
import com.qualevio.viacom.R

/**
 * Settings: shipping address, password, contact the moderator, log out, and the app version.
 */
class SettingsActivity : BaseActivity(), SettingsView {

    val TAG = "SettingsActivity"

    /**
     * Its text is replaced by setMessagesLabel, not fixed by the layout.
     */
    @BindView(R.id.contactModeratorTextView)
    lateinit var contactModeratorTextView: TextView
    @BindView(R.id.versionTextView)
    lateinit var versionTextView: TextView

    val mPresenter = SettingsPresenter(this)

    @OnClick(R.id.updateShippingInfoLayout)
    fun onUpdateShippingInformationClicked(v: View) {
        mPresenter.onUpdateShippingInformationClicked()
    }

    @OnClick(R.id.resetPasswordLayout)
    fun onResetPasswordClicked(v: View) {
        mPresenter.onResetPasswordClicked()
    }

    @OnClick(R.id.contactModeratorLayout)
    fun onContactModeratorLayout(v: View) {
        mPresenter.onContactModeratorClicked()
    }

    @OnClick(R.id.logoutLayout)
    fun onLogoutClicked(v: View) {
        mPresenter.onLogoutClicked()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        Logger.i(TAG, "onCreate")
        super.onCreate(savedInstanceState)
        // The layout id comes from the library package's R, while the bound ids come from the R
        // imported at the top. The layout must contain views with those ids.
        setContentView(com.cyvotor.android.library.R.layout.settings_activity)
        mPresenter.onCreate(savedInstanceState)
    }

    override fun getPresenter(): BasePresenter? {
        return mPresenter
    }

    /**
     * Shows whatever string the presenter formats. No version lookup happens here.
     */
    override fun setVersionNumber(version: String) {
        versionTextView.text = version
    }

    /**
     * Both toggle-failure callbacks are empty, so such a failure changes nothing on this screen.
     */
    override fun onFacebookToggleFailure() {
    }

    override fun onTwitterToggleFailure() {
    }

    override fun setMessagesLabel(label: String) {
        contactModeratorTextView.text = label
    }
}
