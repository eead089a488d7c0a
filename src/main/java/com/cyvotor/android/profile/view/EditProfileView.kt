/*
 * Contract an edit-profile presenter drives: five profile fields read and written as strings, plus
 * layout and loading toggles and a profile image set from a Uri or a URL.
 */
package com.cyvotor.android.profile.view

import android.net.Uri
import com.cyvotor.android.base.view.BaseView

interface EditProfileView : BaseView {

    var username: String
    var email: String
    var age: String
    var firstName: String
    var lastName: String


    fun setShowAgeLayout(show: Boolean)

    fun setShowEditProfileLayout(show: Boolean)

    fun setImageProfile(imageUri: Uri)

    fun setImageProfile(imageUrl: String)

    fun setShowLoading(show: Boolean)
}
