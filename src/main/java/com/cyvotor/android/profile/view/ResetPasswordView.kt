/*
 * Lets the presenter read the three password entries and confirm a finished change.
 */
package com.cyvotor.android.profile.view

import com.cyvotor.android.base.view.BaseView

interface ResetPasswordView : BaseView {

    fun getOldPassword(): String

    fun getNewPassword(): String

    fun getConfirmPassword(): String

    fun onPasswordReset()
}
