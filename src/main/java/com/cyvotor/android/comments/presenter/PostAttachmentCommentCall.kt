package com.cyvotor.android.comments.presenter

import com.cyvotor.android.api.QualeVioApi
import com.cyvotor.android.api.model.ApiResponse
import com.cyvotor.android.api.model.CommentPost
import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Ref
import okhttp3.MultipartBody
import okhttp3.RequestBody
import rx.Observable

/**
 * Return observable with PostComment model for
 * activities with attachments
 */
internal class PostAttachmentCommentCall(val activityIdBody : Ref.ObjectRef<*>, val attachmentIdBody : Ref.ObjectRef<*>, val messageBody : Ref.ObjectRef<*>,
                                         val countBody : Ref.ObjectRef<*>, val titleBody : Ref.ObjectRef<*>,
                                         val descriptionBody : Ref.ObjectRef<*>,
                                         val files : Ref.ObjectRef<*>) : Function0<Observable<ApiResponse<CommentPost>>> {
    override fun invoke(): Observable<ApiResponse<CommentPost>> {
        // Unlike the activity call, the files Ref is sent as the last argument. The cast to
        // ArrayList<MultipartBody.Part> is unchecked, so a list holding other element types fails
        // only later, when it is used. The other elements must be RequestBody.
        return QualeVioApi.uploadEndpoints.postAttachmentComment(activityIdBody.element as RequestBody,
            attachmentIdBody.element as RequestBody, messageBody.element as RequestBody,
            countBody.element as RequestBody, titleBody.element as RequestBody,
            descriptionBody.element as RequestBody, files.element as ArrayList<MultipartBody.Part>)
    }
}
