/*
 * Profile tab of the home screen. onCreateView inflates the layout, binds the annotated views,
 * starts ProfilePresenter, registers on the event bus and announces the view change. After that,
 * data arrives two ways: the presenter calls the ProfileView setters, and bus events for updated
 * profile info or a new image come in through the @Subscribe methods. The edit-profile and
 * settings taps only forward to the presenter. Bus registration happens in onCreateView and
 * unregistration in onDestroy, so events reach this fragment between those two points.
 */
package com.cyvotor.android.profile.fragment

import android.app.Activity
import android.net.Uri
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import butterknife.BindView
import butterknife.OnClick

import com.cyvotor.android.FCApp
import com.cyvotor.android.api.model.ProfileQuestionsBean
import com.cyvotor.android.base.fragment.BaseFragment
import com.cyvotor.android.events.HomeViewChangedEvent
import com.cyvotor.android.events.ProfileImageUpdated
import com.cyvotor.android.events.ProfileInfoUpdated
import com.cyvotor.android.helper.BusProvider
import com.cyvotor.android.helper.Logger
import com.cyvotor.android.profile.presenter.ProfilePresenter
import com.cyvotor.android.profile.view.ProfileView
import com.qualevio.viacom.R
import com.squareup.otto.Subscribe
import com.wang.avi.AVLoadingIndicatorView
import java.util.ArrayList

/**
 * Profile tab of the home screen: name, email and avatar, with links to edit the profile and to
 * the settings.
 */
class ProfileFragment : BaseFragment(), ProfileView {

    val TAG = "ProfileFragment"

    @BindView(R.id.nameTextView)
    lateinit var nameTextView: TextView

    @BindView(R.id.subTextView)
    lateinit var subTextView: TextView

    @BindView(R.id.editProfileButton)
    lateinit var editProfileButton: Button

    @BindView(R.id.profileImageView)
    lateinit var profileImageView: ImageView

    @BindView(R.id.settingsImageView)
    lateinit var settingsImageView: ImageView

    @BindView(R.id.list)
    lateinit var list: RecyclerView

    @BindView(R.id.progressBar)
    lateinit var progressBar: AVLoadingIndicatorView

    @BindView(R.id.profileLayout)
    lateinit var profileLayout: LinearLayout

    @BindView(R.id.toolbar)
    lateinit var toolbar: Toolbar

    @BindView(R.id.toolbarTitleText)
    lateinit var toolbarTitleText: TextView

    /**
     * Created with the fragment and kept across view rebuilds, since onCreateView only calls its
     * onCreate.
     */
    private var mPresenter = ProfilePresenter(this)

    @OnClick(R.id.editProfileButton)
    fun onEditProfileButtonClicked(v: View) {
        mPresenter.onEditProfileButtonClicked()
    }

    @OnClick(R.id.settingsImageView)
    fun onSettingsClicked(v: View) {
        mPresenter.onSettingsClicked()
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        Logger.i(TAG, "onCreateView")

        // The !! throws if no inflater is given. The layout comes from the library package's R,
        // while bound ids come from the imported R.
        val view = inflater!!.inflate(com.cyvotor.android.library.R.layout.profile_fragment, container, false)
        // Runs before the presenter starts, so the setters it calls find bound views rather than
        // uninitialized lateinit fields.
        bindView(view)

        mPresenter.onCreate()

        // Registration comes before the post. This class has no subscriber for
        // HomeViewChangedEvent.
        BusProvider.register(this)
        // Posted on every view creation, so each rebuild of this tab's view announces it again.
        BusProvider.post(HomeViewChangedEvent())

        return view
    }

    override fun onDestroy() {
        super.onDestroy()
        // Paired with the register call in onCreateView. Removing it would leave the bus calling
        // into a destroyed fragment.
        BusProvider.unregister(this)
    }

    @Subscribe
    fun onProfileInfoUpdated(event: ProfileInfoUpdated) {
        Logger.i(TAG, "onProfileInfoUpdated")
        // Profile info goes through the presenter, which decides what the setters show.
        mPresenter.updateProfileInfo(event.user)
    }

    @Subscribe
    fun onProfileImageUpdated(event: ProfileImageUpdated) {
        Logger.i(TAG, "onProfileImageUpdated")
        // The new image is shown at once through the Uri overload, without the presenter.
        setImageProfile(event.uri)
    }

    override fun getFragmentActivity(): Activity {
        return activity
    }

    override fun setTextTitle(text: String) {
        toolbarTitleText.text = text
    }

    override fun setTextColor(color: Int) {
        toolbarTitleText.setTextColor(color)
    }

    override fun setName(name: String) {
        nameTextView.text = name
    }

    override fun setEmail(email: String) {
        subTextView.text = email
    }

    /**
     * Ignores the data: this fragment shows nothing for it.
     */
    override fun addProfileData(profileData: ArrayList<ProfileQuestionsBean>) {
    }

    override fun setShowLoading(show: Boolean) {
        progressBar.visibility = if (show) View.VISIBLE else View.GONE
    }

    override fun setShowProfileLayout(show: Boolean) {
        profileLayout.visibility = if (show) View.VISIBLE else View.GONE
    }

    override fun setImageProfile(imageUri: Uri) {
        // A Uri is loaded with loadImage.
        FCApp.imageHelper.loadImage(imageUri, profileImageView)
    }

    override fun setImageProfile(imageUrl: String) {
        // A String URL goes through loadRedirectedImage instead, which is the only difference from
        // the Uri overload.
        FCApp.imageHelper.loadRedirectedImage(imageUrl, profileImageView)
    }
}
