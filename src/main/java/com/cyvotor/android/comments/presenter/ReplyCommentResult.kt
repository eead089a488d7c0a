/*
 * Runs after a reply post finishes. On success it sends any video files to the presenter's video
 * upload. When there are only non-video files, it fetches the saved reply, shows it, leaves
 * commenting mode and posts a progress event. On error it clears the loading state.
 */
package com.cyvotor.android.comments.presenter

import com.cyvotor.android.api.QualeVioApi
import com.cyvotor.android.api.model.ApiResponse
import com.cyvotor.android.api.model.Comment
import com.cyvotor.android.events.UploadFileEvent
import com.cyvotor.android.helper.AttachmentsHelper
import com.cyvotor.android.helper.BusProvider
import com.cyvotor.android.helper.Logger
import rx.functions.Action0

/**
 *  Return action when reply comment is completed
 */
internal class ReplyCommentResult(private val step : ReplyCommentStep, private val response : ApiResponse<*>)  : Action0 {
    override fun call() {
        Logger.i(step.presenter.TAG, String.format("Post comments Error Message: %s", response.error))
        if(!response.error) {
            val videoFiles = AttachmentsHelper.getVideoFiles(step.files.element)
            // A successful reply with no files matches neither branch, so this action ends without
            // further presenter calls.
            if (videoFiles.isNotEmpty()) {
                // Videos take priority over the branch below. The cast throws when the step holds
                // no comment, unlike the safe call used below.
                step.presenter.uploadVideosIfNeeded((step.comment.element as Comment).id.toString(),
                    videoFiles, step.nonVideoFiles.element.size)
            } else if (step.nonVideoFiles.element.isNotEmpty()) {
                QualeVioApi.run {
                    QualeVioApi.endpoints.getContentComment(step.comment.element?.id.toString())
                }.subscribe({
                    step.presenter.onPostComment(it.data?.comment!!, false)
                    // Runs only after the fetched reply has been handed to the presenter, so
                    // commenting mode ends once it is shown.
                    step.presenter.toggleCommentingMode(false)
                    Logger.i(step.presenter.TAG, "Get content comment")
                }, ReplyCommentErrorHandler())
                // Sent right after subscribing, without waiting for the fetch; with four files the
                // event is (4, 3, 100).
                BusProvider.post(
                    UploadFileEvent(
                        step.files.element.size,
                        step.files.element.size - 1, 100
                    )
                )
            }
        } else {
            step.presenter.onShowLoadingPostingComment(false)
        }
    }
}
