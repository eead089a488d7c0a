/*
 * Calls through which a forgot password screen switches its progress, reset and instructions
 * layouts, colour and background animation, and shows a reset error.
 */
package com.cyvotor.android.login.view

import com.cyvotor.android.base.view.BaseView

interface ForgotPasswordView : BaseView {

    fun animateBackground()

    fun setUIColor(color: Int)

    fun setShowProgressBar(show: Boolean)

    fun setShowResetLayout(show: Boolean)

    fun setShowInstructionsLayout(show: Boolean)

    fun onResetPasswordError(error: String)
}
