/*
 * Calls through which a login screen switches its progress bar, button state and loading, colour,
 * not-member prompt and login animation.
 */
package com.cyvotor.android.login.view

import com.cyvotor.android.base.view.BaseView

interface LoginView : BaseView {

    fun setShowProgressBar(show: Boolean)

    fun setUIColor(color: Int)

    fun setShowNotMember(show: Boolean)

    fun animateLogin()

    fun setEnableButton(enable: Boolean)

    fun setShowButtonLoading(show: Boolean)
}
