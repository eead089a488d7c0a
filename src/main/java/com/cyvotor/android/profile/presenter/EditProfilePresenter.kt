/*
 * Drives an edit-profile screen: it loads the signed-in account from the API, fills the view's
 * fields, and sends the edited values back on save. Control starts in onCreateChild, which loads
 * the profile and wires the action-bar save button to onSaveButtonClicked. Two fields carry state
 * between calls: currentUser is set by the load and replaced by each save response, and imageUri
 * is set by a successful crop in onActivityResult. Save reads both, so the gender, email and
 * birth-date fields depend on a completed load, and a picked image sends the flow on to the avatar
 * upload instead of closing the screen.
 */
package com.cyvotor.android.profile.presenter

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.Toast

import com.cyvotor.android.FCApp
import com.cyvotor.android.analytics.EventDetails
import com.cyvotor.android.analytics.EventName
import com.cyvotor.android.api.QualeVioApi
import com.cyvotor.android.api.model.Author
import com.cyvotor.android.base.presenter.BasePresenter
import com.cyvotor.android.events.ProfileImageUpdated
import com.cyvotor.android.events.ProfileInfoUpdated
import com.cyvotor.android.events.UploadFileEvent
import com.cyvotor.android.helper.AttachmentsHelper
import com.cyvotor.android.helper.BusProvider
import com.cyvotor.android.helper.DateHelper
import com.cyvotor.android.helper.Logger
import com.cyvotor.android.helper.MyPreferences
import com.cyvotor.android.library.R
import com.cyvotor.android.profile.ProfileQuestionsActivity
import com.cyvotor.android.profile.view.EditProfileView
import com.theartofdev.edmodo.cropper.CropImage
import com.theartofdev.edmodo.cropper.CropImageView

import java.io.File
import java.util.HashMap

import me.echodev.resizer.Resizer

class EditProfilePresenter(view: EditProfileView) : BasePresenter(view) {
    val TAG = "EditProfilePresenter"



    /**
     * Null until loadProfile succeeds; while null, save sends no gender, email or birthDate.
     */
    var currentUser: Author? = null
    var mView: EditProfileView = view
    /**
     * Set only by a successful crop, and then points at the resized file; a non-null value makes
     * save upload the avatar instead of finishing.
     */
    var imageUri: Uri? = null

    /**
     * The button is disabled before saving so repeated taps cannot start a second request; the
     * save callbacks enable it again.
     */
    override fun onCreateChild(savedInstance: Bundle?) {
        loadProfile()
        setRightActionBarTitle(mView.baseActivity.getString(R.string.save))
        setRightActionBarTitleOnClickListener(View.OnClickListener {
            setEnableRightActionBar(false)
            onSaveButtonClicked()
        })
        FCApp.analyticsManager?.logEvent(EventDetails(EventName.EDIT_PROFILE_VIEW))
    }

    override fun onReadOnlyAccess() {}

    override fun getActionBarTitle(): String? {
        return mView.baseActivity.resources.getString(R.string.edit_profile_title)
    }

    /**
     * Sends the file as a multipart part named "file". On success it posts ProfileImageUpdated
     * with the current imageUri and two UploadFileEvents, the second one second later. On failure
     * it only hides the loading indicator. Neither path closes the screen.
     */
    private fun uploadImageAvatar(file: File) {
        QualeVioApi.run {
            QualeVioApi.uploadEndpoints
                    .uploadAvatarImage(AttachmentsHelper.convertFileToMultiPart(file,
                            "file"))
        }
                .subscribe({ apiResponse ->
                    Logger.i(TAG, String.format("Error: %s", apiResponse.errorMessage))
                    BusProvider.post(ProfileImageUpdated(imageUri!!))
                    BusProvider.post(UploadFileEvent(1, 0, 100))
                    Handler().postDelayed({
                        BusProvider.post(UploadFileEvent(2, 100, 100))
                    }, 1000)
                }, {
                    mView.setShowLoading(false)
                })

    }

    /**
     * Loading is shown first, so the screen stays covered while the activity closes.
     */
    fun finishActivity() {
        mView.setShowLoading(true)
        mView.baseActivity.finish()
    }

    fun loadProfile() {
        // The form stays hidden, and save disabled, until the profile has filled it.
        mView.setShowLoading(true)
        mView.setShowEditProfileLayout(false)
        setEnableRightActionBar(false)
        // On failure the form stays hidden and save stays disabled; only the loading indicator is
        // cleared and a toast is shown.
        QualeVioApi.run { QualeVioApi.endpoints.getUserAccount() }
                .subscribe({ apiResponse ->
                    currentUser = apiResponse.data?.user
                    // Only non-null fields overwrite the view; the age flag is asserted non-null.
                    if (currentUser?.firstName != null) { mView.firstName = currentUser?.firstName!! }
                    if (currentUser?.lastName != null) { mView.lastName = currentUser?.lastName!! }
                    if (currentUser?.avatar != null) { mView.setImageProfile (currentUser?.avatar!!) }
                    if (currentUser?.username != null) { mView.username = currentUser?.username!! }
                    if (currentUser?.email != null) { mView.email = currentUser?.email!! }
                    mView.setShowAgeLayout(apiResponse.data?.isAgeIncluded!!)
                    // The stored UTC birth-date string is parsed to a date, turned into an age in
                    // years and shown as text.
                    if (currentUser?.birthDate != null) { mView.age = DateHelper.getAgeFromDate(DateHelper.convertUTCToDate(currentUser?.birthDate!!)).toString() }
                    mView.setShowLoading(false)
                    mView.setShowEditProfileLayout(true)
                    setEnableRightActionBar(true)
                    FCApp.analyticsManager?.logEvent(EventDetails(EventName.UPDATED_PROFILE))

                }, {
                    it.printStackTrace()
                    mView.setShowLoading(false)
                    Toast.makeText(mView.baseActivity, mView.baseActivity.getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show()
                })
    }

    /**
     * The crop is fixed-aspect and oval with rotation and flipping off; its result returns through
     * onActivityResult under CROP_IMAGE_ACTIVITY_REQUEST_CODE.
     */
    fun onProfileImageClicked() {
        CropImage.activity()
                .setGuidelines(CropImageView.Guidelines.ON)
                .setAllowFlipping(false)
                .setActivityMenuIconColor(Color.parseColor(MyPreferences.getThemeColor()))
                .setAllowCounterRotation(false)
                .setAllowRotation(false)
                .setFixAspectRatio(true)
                .setCropShape(CropImageView.CropShape.OVAL)
                .start(mView.baseActivity)
    }

    fun onEditProfileQuestions() {
        val intent = Intent(mView.baseActivity, ProfileQuestionsActivity::class.java)
        mView.baseActivity.startActivity(intent)
    }


    /**
     * Names and username always come from the view. Email comes from the view only when the loaded
     * user had one, while gender and birthDate come from the loaded user rather than the view.
     */
    fun onSaveButtonClicked() {
        mView.setShowLoading(true)
        val requestMap = HashMap<String, String>()
        requestMap["firstName"] = mView.firstName
        requestMap["lastName"] = mView.lastName
        requestMap["username"] = mView.username

        if (currentUser?.gender != null) {
            requestMap["gender"] = currentUser?.gender!!
        }

        if (currentUser?.email != null) {
            requestMap["email"] = mView.email
        }
        // Sent only when the loaded user has a birth date.
        if (currentUser?.birthDate != null) {
            requestMap["birthDate"] = DateHelper.getFormattedBirthDate(currentUser?.birthDate!!)
        }
        QualeVioApi.run { QualeVioApi.endpoints.saveUserAccount(requestMap) }
                .subscribe({ apiResponse ->
                    Logger.i(TAG, String.format("Save User: %s", apiResponse.errorMessage))
                    // Replacing currentUser with the server's copy makes later saves build their
                    // optional fields from the saved values.
                    currentUser = apiResponse.data?.user!!
                    BusProvider.post(ProfileInfoUpdated(currentUser!!))
                    // With a newly picked image the screen stays open and the avatar upload starts
                    // only after the profile save succeeds; otherwise it closes only when the
                    // response reports no error, and stays open without the loading indicator
                    // when it reports one.
                    if (imageUri != null) {
                        // imageUri is a file Uri made with Uri.fromFile, so its path names the
                        // resized file on disk.
                        uploadImageAvatar(File(imageUri?.path!!))
                    } else if (!apiResponse.error) {
                        finishActivity()
                    } else {
                        mView.setShowLoading(false)
                    }
                    setEnableRightActionBar(true)
                }, {
                    setEnableRightActionBar(true)
                    mView.setShowLoading(false)
                    Toast.makeText(mView.baseActivity, mView.baseActivity.getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show()
                    RuntimeException()
                })
    }

    /**
     * Only the crop request code is handled, and other codes are ignored. On success the cropped
     * image is resized at quality 80 into its own directory, with .jpg, .jpeg and .png removed
     * from the name. For example, "cropped.jpeg" has no ".jpg" to remove, then loses ".jpeg" and
     * becomes "cropped".
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        var resizedFile: File?
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            val result = CropImage.getActivityResult(data)
            if (resultCode == Activity.RESULT_OK) {
                imageUri = result.uri
                resizedFile = File(imageUri?.path)
                resizedFile = Resizer(mView.baseActivity)
                        .setQuality(80) // res quality
                        .setOutputFilename(resizedFile.name
                                ?.replace(".jpg", "") // the name of the output image
                                ?.replace(".jpeg", "")
                                ?.replace(".png", ""))
                        .setOutputDirPath(resizedFile.parentFile?.path)
                        .setSourceImage(resizedFile)
                        .resizedFile

                // imageUri now points at the resized file, so both the preview and a later upload
                // use it rather than the raw crop.
                imageUri = Uri.fromFile(resizedFile)
                mView.setImageProfile (imageUri!!)
                Logger.i(TAG, String.format("resultUri: %s", imageUri!!.path))
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                val error = result.error
            }


        }
    }

}
