/*
 * Form for changing the password. onCreate finds the three text fields and then starts
 * ResetPasswordPresenter, which reads the entries through the three getters and calls
 * onPasswordReset to confirm a change. Each getter returns the field's text at the moment of the
 * call, so an untouched field gives an empty string, not null.
 */
package com.cyvotor.android.profile

import android.os.Bundle
import android.widget.EditText
import android.widget.Toast

import com.cyvotor.android.base.BaseActivity
import com.cyvotor.android.base.presenter.BasePresenter
import com.cyvotor.android.helper.Logger
import com.cyvotor.android.library.R
import com.cyvotor.android.profile.presenter.ResetPasswordPresenter
import com.cyvotor.android.profile.view.ResetPasswordView

/**
 * Changes the password: the old one, the new one and its confirmation. Save is the toolbar's right
 * text.
 */
class ResetPasswordActivity : BaseActivity(), ResetPasswordView {

    val TAG = "ResetPasswordActivity"

    lateinit var oldPasswordEditText: EditText
    lateinit var newPasswordEditText: EditText
    lateinit var confirmPasswordEditText: EditText

    val mPresenter = ResetPasswordPresenter(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        Logger.i(TAG, "onCreate")
        super.onCreate(savedInstanceState)
        setContentView(R.layout.reset_password_activity)
        oldPasswordEditText = findViewById(R.id.oldPasswordEditText) as EditText
        newPasswordEditText = findViewById(R.id.newPasswordEditText) as EditText
        confirmPasswordEditText = findViewById(R.id.confirmPasswordEditText) as EditText
        // Started after the fields are assigned, because the getters read these lateinit fields.
        mPresenter.onCreate(savedInstanceState)
    }

    override fun getPresenter(): BasePresenter? {
        return mPresenter
    }

    /**
     * Converts the Editable into a new String on every call, so later typing does not change a
     * value already returned.
     */
    override fun getOldPassword(): String = oldPasswordEditText.text.toString()

    override fun getNewPassword(): String = newPasswordEditText.text.toString()

    override fun getConfirmPassword(): String = confirmPasswordEditText.text.toString()

    override fun onPasswordReset() {
        // Only shows a long toast. The fields are not cleared and the screen stays open.
        Toast.makeText(this, getString(R.string.password_changed), Toast.LENGTH_LONG).show()
    }
}
