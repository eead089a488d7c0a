/*
 * Builds the post-comment request for an activity as a deferred function. The five text parts sit
 * in shared references, and their current values are read and cast only when invoke runs, so later
 * assignments to those references are picked up. The file list sent is always empty.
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
 * Return observable with PostComment model for
 * activities without attachments
 */
internal class PostActivityCommentCall(val contentIdBody : Ref.ObjectRef<*>, val messageBody : Ref.ObjectRef<*>,
                                       val countBody : Ref.ObjectRef<*>, val titleBody : Ref.ObjectRef<*>,
                                       val descriptionBody : Ref.ObjectRef<*>) : Function0<Observable<ApiResponse<CommentPost>>> {
    override fun invoke(): Observable<ApiResponse<CommentPost>> {
        // Each element must already hold a RequestBody by now; a null or any other type makes its
        // cast throw before any request is built.
        return QualeVioApi.uploadEndpoints.postComment(contentIdBody.element as RequestBody,
                messageBody.element as RequestBody, countBody.element as RequestBody,
                titleBody.element as RequestBody, descriptionBody.element as RequestBody, ArrayList())
    }
}
