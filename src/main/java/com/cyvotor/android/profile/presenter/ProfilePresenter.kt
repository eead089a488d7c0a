/*
 * Drives the profile screen. On creation it sets the title and theme colour, then fetches the
 * account and fills the view with name, avatar and email. The loading indicator shows during the
 * request, and the profile layout appears only after a successful load. It also opens the
 * edit-profile screen, and opens settings for a result under SETTINGS_CODE.
 */
package com.cyvotor.android.profile.presenter

import android.content.Intent
import android.graphics.Color
import android.widget.Toast

import com.cyvotor.android.api.QualeVioApi
import com.cyvotor.android.api.model.Author
import com.cyvotor.android.helper.MyPreferences
import com.cyvotor.android.library.R
import com.cyvotor.android.profile.EditProfileActivity
import com.cyvotor.android.profile.SettingsActivity
import com.cyvotor.android.profile.view.ProfileView

class ProfilePresenter(view: ProfileView) {

    companion object {

        /**
         * Request code used when settings is opened in onSettingsClicked; the result of that
         * launch comes back with this code.
         */
        var SETTINGS_CODE = 834

    }

    var mView: ProfileView = view

    fun onCreate() {
        val title = mView.getFragmentActivity().getString(R.string.profile_title)
        mView.setTextTitle(title)
        mView.setTextColor(Color.parseColor(MyPreferences.getThemeColor()))
        loadProfile()
    }

    /**
     * Username and email must be non-null, but avatar is optional: when it is null the image is
     * left as it was.
     */
    fun updateProfileInfo(user: Author) {
        mView.setName(user.username!!)
        if (user.avatar != null) {
            mView.setImageProfile(user.avatar!!)
        }
        mView.setEmail(user.email!!)
    }

    fun loadProfile() {
        // The profile layout stays hidden until the account loads. On error the loading is
        // hidden and the user is told.
        mView.setShowLoading(true)
        mView.setShowProfileLayout(false)
        QualeVioApi.run { QualeVioApi.endpoints.getUserAccount() }.subscribe({
            // The response must carry data.user; its fields are copied into the view before the
            // layout is revealed.
            updateProfileInfo(it.data?.user!!)

            mView.setShowLoading(false)
            mView.setShowProfileLayout(true)
        }, {
            it.printStackTrace()
            mView.setShowLoading(false)
            Toast.makeText(mView.getFragmentActivity(), mView.getFragmentActivity().getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show()
        })
    }

    fun onEditProfileButtonClicked() {
        val intent = Intent(mView.getFragmentActivity(), EditProfileActivity::class.java)
        mView.getFragmentActivity().startActivity(intent)
    }

    fun onSettingsClicked() {
        val intent = Intent(mView.getFragmentActivity(), SettingsActivity::class.java)
        // This launches from the fragment's activity, so the result reaches that activity's
        // onActivityResult and not the fragment's.
        mView.getFragmentActivity().startActivityForResult(intent, SETTINGS_CODE)
    }
}
