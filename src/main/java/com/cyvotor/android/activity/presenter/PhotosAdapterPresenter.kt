/*
 * Builds the grid cells for an activity's attachments and uploads files the user adds to it.
 * getView inflates one cell per item in the view's content list and loads its thumbnail. Depending
 * on isDummyAttachment, a click either opens the gallery or asks the attachment presenter to pick
 * media. measureCellWidth then wraps the cell with a play icon for videos. Uploading starts at
 * onAddAttachmentView or uploadFile, which posts UploadedPhotoInActivityEvent(true) and then runs
 * either the video flow (prepare, storage post, finalize) or a direct content post. Every callback
 * on these paths posts false and clears the attachment presenter's attachments, and the shared
 * state is the view's content, adapter, activity and attachment presenter.
 */
package com.cyvotor.android.activity.presenter

import android.content.Context
import android.content.Intent
import android.graphics.PorterDuff
import android.support.v4.content.ContextCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.ImageView
import android.widget.RelativeLayout

import com.cyvotor.android.FCApp
import com.cyvotor.android.activity.adapter.PhotosAdapter
import com.cyvotor.android.activity.view.PhotosAdapterView
import com.cyvotor.android.api.QualeVioApi
import com.cyvotor.android.api.model.Attachment
import com.cyvotor.android.api.model.FileType
import com.cyvotor.android.attachments.AttachmentsView
import com.cyvotor.android.events.ApiErrorEvent
import com.cyvotor.android.events.UploadFileEvent
import com.cyvotor.android.events.UploadedPhotoInActivityEvent
import com.cyvotor.android.gallery.GalleryActivity
import com.cyvotor.android.helper.AttachmentDestination
import com.cyvotor.android.helper.AttachmentsHelper
import com.cyvotor.android.helper.BusProvider
import com.cyvotor.android.helper.GalleryType
import com.cyvotor.android.helper.Logger
import com.cyvotor.android.helper.RequestBodyHelper
import com.cyvotor.android.helper.URLHelper
import com.cyvotor.android.helper.WebViewHelper
import com.cyvotor.android.library.R
import com.cyvotor.android.view.GridViewItem

import java.io.File

class PhotosAdapterPresenter {

    val TAG = "PhotosAdapterPresenter"
    var mView : PhotosAdapterView
    /**
     * Read with !! when the add-media cell is clicked, so it must be non-null before then.
     */
    var isModContent : Boolean? = null

    constructor(view : PhotosAdapterView, isModContent : Boolean?) {
        this.mView = view
        this.isModContent = isModContent
    }

    /**
     * Appends to the view's content list, then notifies the adapter so the grid redraws with the
     * new cell.
     */
    private fun addAttachment(attachment: Attachment) {
        mView.content.add(attachment)
        mView.adapter.notifyDataSetChanged()
    }

    /**
     * The extra keys are plain strings, so whatever reads this intent must use the same names;
     * galleryType is sent as the enum's text.
     */
    private fun launchGallery(attachment : Attachment, position : Int): Unit {
        val intent = Intent(mView.activity, GalleryActivity::class.java).apply {
            putExtra("activityId", attachment.contentId)
            putExtra("attachmentId", attachment.id)
            putExtra("position", position)
            putExtra("galleryType", getGalleryType().toString())
        }
        mView.activity.startActivity(intent)
    }

    /**
     * Reads the view's own isModContent, not this presenter's field; true gives Mod_Activity.
     */
    private fun getGalleryType() = if (mView.isModContent) GalleryType.Mod_Activity else GalleryType.User_Activity

    /**
     * Builds a full URL from the attachment's fileUrl against the base URL and opens it in a web
     * view.
     */
    private fun launchWebView(attachment : Attachment) {WebViewHelper.showWebsite(mView.activity, URLHelper.constructUrlFromBaseUrl(attachment.fileUrl))}

    /**
     * Called at the end of each upload callback so the next upload starts from an empty attachment
     * list.
     */
    internal fun clearAttachments() {
        mView.attachmentPresenter.removeAttachments()
    }

    /**
     * For each file, requests upload parameters, posts the file to the returned bucket as a
     * multipart form, then reports the result to finalizeVideoUpload.
     */
    private fun uploadVideosIfNeeded(contentId : String, files : List<File>) {

        Logger.i(TAG, "uploadVideosIfNeeded attachments: " + mView.attachmentPresenter.attachments.size)

        files.forEachIndexed {_, file ->
            val prepareUpload = QualeVioApi.uploadEndpoints.prepareVideoUpload("Content", contentId, file.name, file.length())
            prepareUpload.subscribe ({
                Logger.i(TAG, String.format("error: %s", it.error))
                var isUploaded = false
                // The !! on bucket and the signing fields means a prepare response lacking any of
                // them throws inside this callback.
                val awsUploadCall = QualeVioApi.awsEndpoints.uploadVideoToAWS(it.bucket!!,
                        RequestBodyHelper.constructResponseBodyParameter("201"),
                        RequestBodyHelper.constructResponseBodyParameter(it.s3AccessKey!!),
                        RequestBodyHelper.constructResponseBodyParameter(it.acl!!),
                        RequestBodyHelper.constructResponseBodyParameter(it.key!!),
                        RequestBodyHelper.constructResponseBodyParameter(it.policy!!),
                        RequestBodyHelper.constructResponseBodyParameter(it.signature!!),
                        RequestBodyHelper.constructResponseBodyParameter("video/mp4"),
                        AttachmentsHelper.convertFileToMultiPart(file, "file"))

                // execute() blocks on whichever thread delivers the prepare result; a non-2xx
                // status is not an exception but leaves isUploaded false.
                val response = awsUploadCall.execute()
                isUploaded = response.isSuccessful
                Logger.i(TAG, String.format("isSuccessful %s", isUploaded))

                // Finalize runs whether or not the storage post succeeded; if uploadedFile is
                // null, the safe call gives null and toString() sends the text "null".
                QualeVioApi.run { QualeVioApi.uploadEndpoints.finalizeVideoUpload(it.uploadedFile?.id.toString(), isUploaded) }
                        .subscribe({
                            Logger.i(TAG, "Failed to upload file FCApp.cancelGlobalUpload:" + FCApp.cancelGlobalUpload)
                            // With 3 files this posts (3, 2, 100), once for each file whose
                            // finalize succeeds.
                            BusProvider.post(UploadFileEvent(files.size, files.size - 1, 100))
                            BusProvider.post(UploadedPhotoInActivityEvent(false))
                            clearAttachments()
                        }, ({
                            BusProvider.post(UploadedPhotoInActivityEvent(false))
                            clearAttachments()
                            // Unlike the prepare error path, this posts the error event without
                            // checking FCApp.cancelGlobalUpload.
                            BusProvider.post(ApiErrorEvent(null))
                        }))

            },  ({
                Logger.i(TAG, "Failed to upload file FCApp.cancelGlobalUpload:" + FCApp.cancelGlobalUpload)

                // The upload ends on every error. Only a failure the user did not cancel is shown.
                BusProvider.post(UploadedPhotoInActivityEvent(false))

                clearAttachments()

                if (!FCApp.cancelGlobalUpload) BusProvider.post(ApiErrorEvent(null))
            }))
        }
    }

    /**
     * The attachment view must carry a file, since !! throws otherwise; the view's activityId is
     * used as the content id.
     */
    fun onAddAttachmentView(attachmentView : AttachmentsView.AttachmentView) {
        val contentId = mView.activityId
        val file = attachmentView.file!!
        uploadFile(contentId, file)
    }

    fun uploadFile(contentId: String, file : File) {
        // Posted before a path is chosen. Success and error paths post false afterwards.
        BusProvider.post(UploadedPhotoInActivityEvent(true))

        // The branch depends on video files among all attachments held by the attachment
        // presenter, not on the passed file; if any exist, only they go through the video flow and
        // file is not posted.
        val videoFiles = AttachmentsHelper.getVideoFiles(mView.attachmentPresenter.attachments)

        if (videoFiles.isNotEmpty())
            uploadVideosIfNeeded(contentId, videoFiles)
        else {
            // Sends the file as multipart part "file1" with fixed title and description texts.
            QualeVioApi.run { QualeVioApi.uploadEndpoints.postContentAttachment(contentId, 1, "title", "description", AttachmentsHelper.convertFileToMultiPart(file, "file1")) }
                    .subscribe ({
                        BusProvider.post(UploadedPhotoInActivityEvent(false))
                        // With 4 held attachments this posts (4, 3, 100); the count is read before
                        // clearAttachments empties the list.
                        BusProvider.post(UploadFileEvent(mView.attachmentPresenter.attachments.size, mView.attachmentPresenter.attachments.size - 1, 100))
                        clearAttachments()
                    },  ({
                        Logger.i(TAG, "Failed to upload file FCApp.cancelGlobalUpload:" + FCApp.cancelGlobalUpload)

                        BusProvider.post(UploadedPhotoInActivityEvent(false))

                        clearAttachments()

                        if (!FCApp.cancelGlobalUpload) BusProvider.post(ApiErrorEvent(null))
                    }))
        }
    }

    /**
     * Wraps the cell in a new RelativeLayout that fills the grid slot and overlays a centred play
     * icon tinted white_60. Both get the same click listener, so a tap anywhere in the slot
     * behaves alike.
     */
    fun measureCellWidth(context: Context, cell: RelativeLayout, clickListener : View.OnClickListener, attachment : Attachment): View {
        val container = RelativeLayout(context)

        val cellLayoutParams =
            AbsListView.LayoutParams(
                AbsListView.LayoutParams.FILL_PARENT,
                AbsListView.LayoutParams.FILL_PARENT
            )

        // Marks the cell for a fresh layout pass before it is measured.
        cell.forceLayout()
        cell.measure(1000, 1000)

        val videoIcon = ImageView(context)
        videoIcon.setImageResource(R.drawable.play_icon)

        var imageView = cell.findViewById<GridViewItem>(R.id.imageView)
        val videoIconLayoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT).apply {
            addRule(RelativeLayout.CENTER_IN_PARENT)
        }
        videoIcon.layoutParams = videoIconLayoutParams
        videoIcon.setColorFilter(ContextCompat.getColor(mView.activity, R.color.white_60),
                PorterDuff.Mode.SRC_IN)
        videoIcon.visibility = View.GONE
        // Clears any tint left on the thumbnail so each cell starts untinted.
        imageView.setColorFilter(null)


        if (attachment.type == FileType.VIDEO)
            videoIcon.visibility = View.VISIBLE

        cell.setOnClickListener(clickListener)
        container.setOnClickListener(clickListener)

        // The icon is added after the cell, so it draws on top of it.
        container.addView(cell, cellLayoutParams)
        container.addView(videoIcon)

        return container
    }


    /**
     * convertView is not used: each call inflates a fresh cell and tags it with a new ViewHolder.
     */
    fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val attachment = mView.content[position]
        Logger.i(TAG, String.format("attachment: %s, url: %s", attachment.type, attachment.fileUrl))
        val inflater = LayoutInflater.from(mView.activity)
        val view = inflater.inflate(R.layout.photo_list_item, parent, false) as RelativeLayout
        val viewHolder = PhotosAdapter.ViewHolder(view)
        view.tag = viewHolder

        FCApp.imageHelper.loadThumbNailImage(attachment.thumbnailUrl, viewHolder.imageView, true)
        // Dummy attachments are the add-media cell, showing the add icon and text instead of a
        // thumbnail.
        viewHolder.addMediaIcon.visibility = if (attachment.isDummyAttachment) View.VISIBLE else View.GONE
        viewHolder.addMediaText.visibility = if (attachment.isDummyAttachment) View.VISIBLE else View.GONE

        val clickListener = View.OnClickListener {
            Logger.i(TAG, "clickListener")
            launchGallery(attachment, position)
        }
        val addMediaClickListener = View.OnClickListener {
            // true sends the pick to Mod_Activity, false to User_Activity; a null isModContent
            // throws here on click.
            mView.attachmentPresenter.onAttachMediaClicked(
                    if (isModContent!!) AttachmentDestination.Mod_Activity else AttachmentDestination.User_Activity)
        }

        val listener = if (attachment.isDummyAttachment) addMediaClickListener else clickListener
        return measureCellWidth(mView.activity, view, listener, attachment)
    }

}
