/*
 * Uploads one comment video to AWS using the signed fields from a prepare-upload response, then
 * finalizes that upload with the API and reloads the comment. The upload runs synchronously
 * through execute(), so its success flag is known before finalizing. A shared index picks which
 * file to send and is advanced after each upload, so successive responses walk the file list in
 * order. Progress goes to the event bus, and failures in finalizing or reloading go to the
 * presenter's failure handler.
 */
package com.cyvotor.android.comments.presenter

import com.cyvotor.android.api.QualeVioApi
import com.cyvotor.android.api.model.PrepareVideoUpload
import com.cyvotor.android.events.UploadFileEvent
import com.cyvotor.android.helper.AttachmentsHelper
import com.cyvotor.android.helper.BusProvider
import com.cyvotor.android.helper.Logger
import com.cyvotor.android.helper.RequestBodyHelper

import java.io.File

import kotlin.jvm.internal.Ref

import rx.functions.Action1

/**
 * The index is a shared mutable reference, so the caller sees it advance. totalFiles offsets
 * progress numbers past files counted earlier.
 */
class UploadVideosSubscriber (
    private val presenter: CommentsPresenter,
    private val files: List<File>,
    private val totalFiles: Int,
    private val index: Ref.IntRef,
    private val commentId: String
) : Action1<PrepareVideoUpload> {

    override fun call(prepareVideoUploadApiResponse: PrepareVideoUpload) {

        Logger.i(presenter.TAG, String.format("error: %s", prepareVideoUploadApiResponse.error));

        var isSuccessful = false

        // Each !! throws if the response lacks that field, and this happens before any request is
        // sent.
        QualeVioApi.awsEndpoints.uploadVideoToAWS(
            prepareVideoUploadApiResponse.bucket!!,
            RequestBodyHelper.constructResponseBodyParameter("201"),
            RequestBodyHelper.constructResponseBodyParameter(prepareVideoUploadApiResponse.s3AccessKey!!),
            RequestBodyHelper.constructResponseBodyParameter(prepareVideoUploadApiResponse.acl!!),
            RequestBodyHelper.constructResponseBodyParameter(prepareVideoUploadApiResponse.key!!),
            RequestBodyHelper.constructResponseBodyParameter(prepareVideoUploadApiResponse.policy!!),
            RequestBodyHelper.constructResponseBodyParameter(prepareVideoUploadApiResponse.signature!!),
            RequestBodyHelper.constructResponseBodyParameter("video/mp4"),
            AttachmentsHelper.convertFileToMultiPartWithFileIndex(files.size + totalFiles, index.element + totalFiles, files[index.element], "file")

        )
            .execute()
            .apply {

                // Only the HTTP success flag is kept. It is passed to finalizeVideoUpload, so the
                // server gets the outcome even when the upload failed.
                isSuccessful = this.isSuccessful
                Logger.i(presenter.TAG, String.format("isSuccessful %s", isSuccessful))
            }

        QualeVioApi.run {
                // Progress counts both groups of files: with 2 files here, totalFiles 3 and index
                // 0, the event carries total 5, position 3 and percent 100.
                BusProvider.post(UploadFileEvent(files.size + totalFiles, index.element + totalFiles, 100))
                // The index is advanced after the event, so the event reports this file's position
                // and the next call uploads files[1].
                index.element++
                QualeVioApi.endpoints.finalizeVideoUpload(prepareVideoUploadApiResponse.uploadedFile?.id.toString(), isSuccessful)
            }
            .subscribe({

                Logger.i(presenter.TAG, String.format("Finalized: %s", it.error))
                //todo: does the following api call return a comment or a message?
                QualeVioApi.run { QualeVioApi.endpoints.getContentComment(commentId) }.subscribe({
                    // The !! throws if the reply has no data or no comment.
                    val comment = it?.data?.comment!!
                    //just post. If you need derived info, it should be in the comment object
                    presenter.onPostComment(comment, false)
                    Logger.i(presenter.TAG, "Get content comment")
                }, presenter::onPostCommentFailed)
            }, presenter::onPostCommentFailed)

    }

}
