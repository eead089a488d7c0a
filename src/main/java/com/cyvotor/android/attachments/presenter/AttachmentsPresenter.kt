/*
 * Attaches photos, videos and documents to a post and keeps the on-screen attachment list in step
 * with the files behind it. onAttachMediaClicked records the destination and, unless the app is
 * read-only, shows a dialog whose choices ask for runtime permissions and then open the camera,
 * video recorder, gallery or document picker. The host must forward its activity results to
 * onActivityResult: video capture comes back under CAMERA_RQ and uses the file prepared
 * beforehand, while every other result is handed to EasyImage, and picked images are recompressed.
 * Each accepted file goes into files and gets a view through addAttachmentView, and
 * removeAttachment takes both away again.
 */
package com.cyvotor.android.attachments.presenter

import android.app.Activity
import android.content.ContentResolver
import android.content.Intent
import android.media.ThumbnailUtils
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.support.v4.content.FileProvider
import android.support.v7.app.AlertDialog
import android.util.Log
import android.widget.TextView
import android.widget.Toast

import com.cyvotor.android.FCApp
import com.cyvotor.android.analytics.EventDetails
import com.cyvotor.android.analytics.EventName
import com.cyvotor.android.analytics.EventProperty
import com.cyvotor.android.attachments.AttachmentsView
import com.cyvotor.android.attachments.view.AttachmentView
import com.cyvotor.android.helper.AttachmentDestination
import com.cyvotor.android.helper.AttachmentsHelper
import com.cyvotor.android.helper.Logger
import com.cyvotor.android.helper.MyPreferences
import com.cyvotor.android.library.R
import com.tbruyelle.rxpermissions.RxPermissions

import java.io.File
import java.text.SimpleDateFormat
import java.util.Date

import me.echodev.resizer.Resizer

import pl.aprilapps.easyphotopicker.DefaultCallback
import pl.aprilapps.easyphotopicker.EasyImage

class AttachmentsPresenter(view: AttachmentView) {
    private val PICK_FILE_REQUEST_CODE = 1
    /**
     * Request code that marks a video-capture result; any other code, or a capture that did not
     * succeed, is passed on to EasyImage in onActivityResult.
     */
    private val CAMERA_RQ = 6969
    /**
     * Set by onAttachMediaClicked and read with !! in addAttachmentView, so a destination has to
     * be chosen before any attachment is added.
     */
    private var attachmentDestination: AttachmentDestination? = null
    private val TAG = "AttachmentsPresenter"

    /**
     * Supplies the activity that is used for dialogs, permission requests, intents and view
     * callbacks.
     */
    internal var mView: AttachmentView = view

    /**
     * Backs the public attachments list; onActivityResult adds to it and removeAttachment removes
     * from it, matching the views in attachmentViews.
     */
    private var files: ArrayList<File> = ArrayList()

    /**
     * Set before the video recorder is launched and checked when its result returns; mediaFile is
     * the local file that this Uri points to.
     */
    private var fileUri: Uri? = null
    private var mediaFile: File? = null


    val attachments: ArrayList<File>
        get() = files

    /**
     * One view per attached file, in the order they were added; its emptiness decides whether the
     * attachment area stays visible.
     */
    private val attachmentViews: MutableList<AttachmentsView.AttachmentView> = ArrayList()

    /**
     * Handed to every new view so that its remove action comes back into removeAttachment.
     */
    private val attachmentRemovedListener = object : AttachmentsView.RemoveAttachmentListener {
        override fun onRemoveAttachment(attachmentView: AttachmentsView.AttachmentView) {
            removeAttachment(attachmentView)
        }
    }

    /**
     * Returns a content Uri for a new file in the SMW_VIDEO folder under the public Movies
     * directory, creating the folder first if needed. It returns null if the folder cannot be
     * created or the type is not video.
     */
    fun getOutputMediaFile(type: Int): Uri? {
        var imgUri: Uri? = null
        val state = Environment.getExternalStorageState()
        if (state != null) {
            val mediaStorageDir = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES),
                    "SMW_VIDEO")

            // Create the storage directory if it does not exist
            if (!mediaStorageDir.exists()) {
                if (!mediaStorageDir.mkdirs()) {
                    Log.d(TAG, "failed to create directory")
                } else imgUri = getUriFromType(type, mediaStorageDir, newFileName())

            } else imgUri = getUriFromType(type, mediaStorageDir, newFileName())
        }
        return imgUri
    }

    /**
     * Only the video media type gives a Uri. It also sets mediaFile, whose existence
     * onActivityResult checks later. The authority is the package name plus a fixed suffix, so it
     * must match the FileProvider authority registered for the app.
     */
    private fun getUriFromType(type: Int, mediaStorageDir: File, imageName: String): Uri? {
        var imgUri: Uri? = null
        if (type == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO) {
            mediaFile = File(mediaStorageDir.path + File.separator + "VID_" + imageName + ".mp4")
            imgUri = FileProvider.getUriForFile(
                    mView.activity,
                    mView.activity.applicationContext.packageName + ".my.package.name.provider",
                    mediaFile as File)
        }
        return imgUri
    }

    private fun newFileName(): String {

        // The name has one-second resolution, so two captures within the same second get the same
        // file name.
        val dateFormat = SimpleDateFormat("yyyyMMdd_HHmmss")
        return dateFormat.format(Date())
    }

    private fun requestCameraPermissions(isVideo: Boolean) {
        // All three permissions are requested together, and granted is true only when every one of
        // them is granted.
        RxPermissions(mView.activity)
                .request(android.Manifest.permission.CAMERA, android.Manifest.permission.RECORD_AUDIO, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe { granted ->
                    if (granted) {
                        if (isVideo) {
                            val intent = Intent(MediaStore.ACTION_VIDEO_CAPTURE)
                            // The output Uri is stored in the field before the recorder starts,
                            // because the result arrives later in onActivityResult.
                            fileUri = getOutputMediaFile(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO)
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri)
                            // A quality value of 0 asks the recorder for low-quality video.
                            intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0)
                            mView.activity.startActivityForResult(intent, CAMERA_RQ)
                        } else {
                            // EasyImage picks its own output file, and its result is handled in
                            // the EasyImage branch of onActivityResult.
                            EasyImage.openCamera(mView.activity, 0)
                        }
                    } else {
                        mView.onCameraPermissionRejected()
                    }
                }
    }

    private fun requestGalleryPermissions() {
        // Choosing from the gallery only needs read access; a refusal is reported to the view and
        // nothing is opened.
        RxPermissions(mView.activity)
                .request(android.Manifest.permission.READ_EXTERNAL_STORAGE)
                .subscribe { granted ->
                    if (granted) {
                        EasyImage.openGallery(mView.activity, 0)
                    } else {
                        mView.onReadFilePermissionRejected()
                    }
                }
    }

    private fun requestFilePermissions() {
        RxPermissions(mView.activity)
                .request(android.Manifest.permission.READ_EXTERNAL_STORAGE)
                .subscribe { granted ->
                    if (granted) {
                        EasyImage.openDocuments(mView.activity, 0)
                    } else {
                        mView.onReadFilePermissionRejected()
                    }
                }
    }

    private fun pickFile() {
        val chooseFile = Intent(Intent.ACTION_GET_CONTENT)
        chooseFile.type = "file/*"
        mView.activity.startActivityForResult(chooseFile, PICK_FILE_REQUEST_CODE)
    }

    /**
     * Builds the view for a file that the caller has already added to files, shows the attachment
     * area and logs an analytics event. Videos get a frame thumbnail and other files go through
     * the image helper.
     */
    fun addAttachmentView(file: File) {
        val attachmentView = AttachmentsView.AttachmentView(mView.activity, attachmentRemovedListener)

        attachmentView.file = file
        attachmentViews.add(attachmentView)

        if (AttachmentsHelper.isVideo(file)) {
            // createVideoThumbnail may return null if no frame can be decoded, and in that case no
            // image is set on the view.
            val thumb = ThumbnailUtils.createVideoThumbnail(file.path,
                    MediaStore.Images.Thumbnails.MINI_KIND)
            attachmentView.attachmentImageView.setImageBitmap(thumb)
        } else {
            FCApp.imageHelper.loadImage(file, attachmentView.attachmentImageView)
        }
        mView.onAddAttachmentView(attachmentView)

        mView.setShowAttachmentsView(true)

        //analytics
        // No event is logged when no analytics manager is available.
        FCApp.analyticsManager?.logEvent(EventDetails(EventName.ATTACHED_FILE)
                .withProperties(EventProperty.getAttachmentsProperties(
                        AttachmentsHelper.getAttachmentType(file),
                        attachmentDestination!!
                )))
    }

    /**
     * Removes the view from the screen and from attachmentViews, then drops its file from files;
     * the area is hidden once no views remain.
     */
    fun removeAttachment(attachmentView: AttachmentsView.AttachmentView) {

        Logger.i(TAG, "removeAttachment")
        mView.onRemoveAttachmentView(attachmentView)
        attachmentViews.remove(attachmentView)
        val file = attachmentView
                .file
        files.remove(file)
        mView.setShowAttachmentsView(attachmentViews.isNotEmpty())

    }

    fun removeAttachments() {
        // Iterates over a copy because removeAttachment changes attachmentViews while the loop
        // runs.
        attachmentViews.toMutableList().forEach { removeAttachment(it) }
        // Also clears any file in the list that had no matching view.
        files.clear()
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == CAMERA_RQ && resultCode == Activity.RESULT_OK) {
            // fileUri.path is the path part of the content Uri, not the path of the file on disk.
            Logger.i(TAG, String.format("video file: %s", fileUri?.path))

            // The file is accepted only when a Uri was prepared and the recorder actually wrote
            // the file.
            if (fileUri != null && mediaFile?.exists()!!) {
                files.add(mediaFile!!)
                addAttachmentView(mediaFile!!)
            }
        } else {
            EasyImage.handleActivityResult(requestCode, resultCode, data, mView.activity, object : DefaultCallback() {
                override fun onImagePickerError(e: Exception?, source: EasyImage.ImageSource?, type: Int) {
                    e!!.printStackTrace()
                }

                override fun onImagePicked(imageFile: File?, source: EasyImage.ImageSource?, type: Int) {
                    Logger.i(TAG, String.format("images: %s", if (imageFile == null) "null" else "not null"))

                    // Images are recompressed at quality 80 into their own folder. Every .jpg,
                    // .jpeg and .png is removed from the name to form the output base name, so
                    // photo.jpeg becomes photo, and the resized file is what gets attached.
                    var file = imageFile!!
                    if (AttachmentsHelper.isImage(file))
                        file = Resizer(mView.activity)
                                .setQuality(80)
                                .setOutputFilename(file.name.replace(".jpg", "").replace(".jpeg", "").replace(".png", ""))
                                .setOutputDirPath(file.parentFile?.path)
                                .setSourceImage(file)
                                .resizedFile!!
                    files.add(file)
                    addAttachmentView(file)
                }

                override fun onCanceled(source: EasyImage.ImageSource?, type: Int) {
                    // Remove the photo the user cancelled taking
                    if (source == EasyImage.ImageSource.CAMERA) {
                        // A cancelled camera capture may still leave an empty photo file behind,
                        // so it is deleted; a cancelled gallery or document pick leaves no file.
                        val photoFile = EasyImage.lastlyTakenButCanceledPhoto(mView.activity)
                        photoFile?.delete()
                    }
                }
            })
        }
    }

    fun onAttachMediaClicked(attachmentDestination: AttachmentDestination) {
        // The destination is stored even in read-only mode, although no attachment can be made
        // then.
        this.attachmentDestination = attachmentDestination
        if (MyPreferences.readOnly) {
            Toast.makeText(mView.activity, mView.activity.getString(R.string.no_posting_only_read), Toast.LENGTH_LONG).show()
        } else {
            val dialogBuilder = AlertDialog.Builder(mView.activity)
            val inflater = mView.activity.layoutInflater
            val dialogView = inflater.inflate(R.layout.dialog_attach_media, null)
            dialogBuilder.setView(dialogView)
            val dialog = dialogBuilder.create()
            val textTakePhoto = dialogView.findViewById<TextView>(R.id.textTakePhoto)
            val textPickPicture = dialogView.findViewById<TextView>(R.id.textPickPhoto)
            val textPickFile = dialogView.findViewById<TextView>(R.id.textPickFile)
            val textTakeVideo = dialogView.findViewById<TextView>(R.id.textTakeVideo)
            // Each option starts its permission request and dismisses the dialog right away; the
            // request and what follows run after the dialog is gone.
            textTakePhoto.setOnClickListener {
                requestCameraPermissions(false)
                dialog.dismiss()
            }

            textTakeVideo.setOnClickListener {
                requestCameraPermissions(true)
                dialog.dismiss()
            }

            textPickPicture.setOnClickListener {
                requestGalleryPermissions()
                dialog.dismiss()
            }

            textPickFile.setOnClickListener {
                requestFilePermissions()
                dialog.dismiss()
            }
            dialog.show()
        }
    }


    /**
     * Looks up the DATA column of the first row that the Uri returns and gives it back as a file
     * path.
     */
    private fun getFilePathFromContentUri(selectedVideoUri: Uri,
                                          contentResolver: ContentResolver): String {
        val filePath: String
        val filePathColumn = arrayOf(MediaStore.MediaColumns.DATA)
        val cursor = contentResolver.query(selectedVideoUri, filePathColumn, null, null, null)
        cursor!!.moveToFirst()

        val columnIndex = cursor.getColumnIndex(filePathColumn[0])
        filePath = cursor.getString(columnIndex)
        cursor.close()
        return filePath
    }
}
