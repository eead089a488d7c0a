/*
 * Settings screen contract: shows the version and messages label, and is told when a Facebook or
 * Twitter toggle fails.
 */
package com.cyvotor.android.profile.view

import com.cyvotor.android.base.view.BaseView

interface SettingsView : BaseView {
    fun setVersionNumber(version: String)

    fun onFacebookToggleFailure()

    fun onTwitterToggleFailure()

    fun setMessagesLabel(label: String)
}
