/*
 * Contract for the profile screen: it receives title styling, name, email, a list of question
 * beans and image updates, and exposes its Activity. Unlike the other two contracts here, it
 * extends no BaseView.
 */
package com.cyvotor.android.profile.view

import android.app.Activity
import android.net.Uri
import com.cyvotor.android.api.model.ProfileQuestionsBean
import java.util.ArrayList

interface ProfileView {

    fun getFragmentActivity(): Activity

    fun setTextTitle(text: String)

    fun setTextColor(color: Int)

    fun setName(name: String)

    fun setEmail(email: String)

    fun addProfileData(profileData: ArrayList<ProfileQuestionsBean>)

    fun setShowLoading(show: Boolean)

    fun setShowProfileLayout(show: Boolean)

    fun setImageProfile(imageUri: Uri)

    fun setImageProfile(imageUrl: String)
}
