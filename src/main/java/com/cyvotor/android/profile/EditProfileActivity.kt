/*
 * Screen for editing the user's profile fields and picture. It forwards clicks and activity
 * results to EditProfilePresenter and gives it access to the form through the EditProfileView
 * properties and show/hide calls implemented here. The activity is registered on the bus from
 * onCreate to onDestroy and closes through the presenter when a ProfileImageUpdated event arrives.
 * The age property is backed by the text field inside the occupation layout.
 */
package com.cyvotor.android.profile

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.design.widget.TextInputLayout
import android.support.v4.widget.NestedScrollView
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar

import butterknife.BindView
import butterknife.OnClick

import com.cyvotor.android.FCApp
import com.cyvotor.android.base.BaseActivity
import com.cyvotor.android.base.presenter.BasePresenter
import com.cyvotor.android.events.ProfileImageUpdated
import com.cyvotor.android.helper.BusProvider
import com.cyvotor.android.helper.Logger
import com.cyvotor.android.profile.presenter.EditProfilePresenter
import com.cyvotor.android.profile.view.EditProfileView
import com.qualevio.viacom.R
import com.squareup.otto.Subscribe

/**
 * Edits the user's names, username, email and avatar. Save is the toolbar's right text.
 */
class EditProfileActivity : BaseActivity(), EditProfileView {

    val TAG = "EditProfileActivity"

    /**
     * These are lateinit, so reading one before the views are bound throws
     * UninitializedPropertyAccessException.
     */
    @BindView(R.id.profileImageView)
    lateinit var profileImageView: ImageView
    @BindView(R.id.firstNameInputTextLayout)
    lateinit var firstNameInputTextLayout: TextInputLayout
    @BindView(R.id.firstNameEditText)
    lateinit var firstNameEditText: EditText
    @BindView(R.id.lastNameInputTextLayout)
    lateinit var lastNameInputTextLayout: TextInputLayout
    @BindView(R.id.lastNameEditText)
    lateinit var lastNameEditText: EditText
    @BindView(R.id.emailInputTextLayout)
    lateinit var emailInputTextLayout: TextInputLayout
    @BindView(R.id.emailEditText)
    lateinit var emailEditText: EditText
    @BindView(R.id.occupationTextLayout)
    lateinit var occupationTextLayout: TextInputLayout
    @BindView(R.id.progressBar)
    lateinit var progressBar: ProgressBar
    /**
     * Bound with an id from the slide-up library's R class rather than the app's, so the layout
     * has to use that id for the binding to find the view.
     */
    @BindView(com.mancj.slideup.R.id.scrollView)
    lateinit var scrollView: NestedScrollView
    @BindView(R.id.usernameEditText)
    lateinit var usernameEditText: EditText

    /**
     * Created when the activity object is built, before any layout exists, so the view properties
     * become usable only after onCreate has set the content view.
     */
    val mPresenter = EditProfilePresenter(this)

    @OnClick(R.id.profileImageView)
    fun onProfileImageViewClicked() {
        mPresenter.onProfileImageClicked()
    }

    @OnClick(R.id.editProfileQuestionsLayout)
    fun onEditProfileQuestionsClicked(v: View) {
        mPresenter.onEditProfileQuestions()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        Logger.i(TAG, "onCreate")
        super.onCreate(savedInstanceState)
        // Set before mPresenter.onCreate, so the form exists when the presenter starts.
        setContentView(com.cyvotor.android.library.R.layout.edit_profile_activity)
        mPresenter.onCreate(savedInstanceState)
        // Registered after the presenter starts and unregistered in onDestroy, so
        // ProfileImageUpdated events reach this screen only during that span.
        BusProvider.register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Matches the register in onCreate; without it the bus would keep a reference to the
        // destroyed activity.
        BusProvider.unregister(this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every result is forwarded with its requestCode unchanged, so matching it to a request is
        // left to the presenter.
        mPresenter.onActivityResult(requestCode, resultCode, data)
    }

    @Subscribe
    fun onProfileImageUpdated(event: ProfileImageUpdated) {
        // Closing goes through the presenter instead of calling finish here.
        mPresenter.finishActivity()
    }

    override fun getPresenter(): BasePresenter? {
        return mPresenter
    }

    override var username: String
        get() = usernameEditText.text.toString()
        set(value) = usernameEditText.setText(value)

    override var email: String
        get() = emailEditText.text.toString()
        set(value) = emailEditText.setText(value)

    /**
     * The safe call gives null when the layout has no inner EditText, and Kotlin's toString on
     * that null yields the text "null".
     */
    override var age: String
        get() = occupationTextLayout.editText?.text.toString()
        set(value) {
            // With no inner EditText the value is dropped.
            occupationTextLayout.editText?.setText(value)
        }

    override var firstName: String
        get() = firstNameEditText.text.toString()
        set(value) = firstNameEditText.setText(value)

    override var lastName: String
        get() = lastNameEditText.text.toString()
        set(value) = lastNameEditText.setText(value)

    /**
     * GONE rather than INVISIBLE, so the hidden field takes no space in the form.
     */
    override fun setShowAgeLayout(show: Boolean) {
        occupationTextLayout.visibility = if (show) View.VISIBLE else View.GONE
    }

    override fun setShowEditProfileLayout(show: Boolean) {
        scrollView.visibility = if (show) View.VISIBLE else View.GONE
    }

    /**
     * Uri overload, loaded through loadImage; the String overload below loads a URL through
     * loadRedirectedImage instead.
     */
    override fun setImageProfile(imageUri: Uri) {
        FCApp.imageHelper.loadImage(imageUri, profileImageView)
    }

    override fun setImageProfile(imageUrl: String) {
        FCApp.imageHelper.loadRedirectedImage(imageUrl, profileImageView)
    }

    /**
     * Only the progress bar changes; the form's visibility is switched separately through
     * setShowEditProfileLayout.
     */
    override fun setShowLoading(show: Boolean) {
        progressBar.visibility = if (show) View.VISIBLE else View.GONE
    }
}
