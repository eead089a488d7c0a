/*
 * Builds the reply request as a deferred function. The content id and text parts come from shared
 * references that are read at invoke time, while the parent comment id is a fixed RequestBody
 * given at construction. Attachments are never part of this request, because an empty list is
 * sent.
 */
package com.cyvotor.android.comments.presenter

import com.cyvotor.android.api.QualeVioApi
import com.cyvotor.android.api.model.ApiResponse
import com.cyvotor.android.api.model.CommentPost
import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Ref
import okhttp3.RequestBody
import rx.Observable

/**
 * Return observable of PostComment model for replies
 */
internal class ReplyCommentCall(private val contentIdBody : Ref.ObjectRef<*>, private val parentCommentIdBody : RequestBody,
                                private val messageBody : Ref.ObjectRef<*>,
                                private val countBody : Ref.ObjectRef<*>,
                                private val titleBody : Ref.ObjectRef<*>,
                                private val descriptionBody : Ref.ObjectRef<*>) : Function0<Observable<ApiResponse<CommentPost>>> {
    override fun invoke(): Observable<ApiResponse<CommentPost>> {
        // Each referenced element must hold a RequestBody when invoke runs; a null or any other
        // type makes its cast throw, and no request is made.
        return QualeVioApi.uploadEndpoints.replyComment(contentIdBody.element as RequestBody,
            parentCommentIdBody, messageBody.element as RequestBody,
            countBody.element as RequestBody, titleBody.element as RequestBody,
            descriptionBody.element as RequestBody, ArrayList())
    }
}
