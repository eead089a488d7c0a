/*
 * Wraps the request for one attachment's comment list as a no-argument function. Nothing is sent
 * on construction, and each invoke asks the endpoint for a new observable with the id fixed at
 * construction.
 */
package com.cyvotor.android.comments.presenter

import com.cyvotor.android.api.QualeVioApi
import com.cyvotor.android.api.model.ApiResponse
import com.cyvotor.android.api.model.CommentsListBean
import kotlin.jvm.functions.Function0
import rx.Observable

/**
 * Load comments call for attachment
 */
internal class LoadAttachmentCommentsCall(private val attachmentId : String) : Function0<Observable<ApiResponse<CommentsListBean>>> {
    override fun invoke(): Observable<ApiResponse<CommentsListBean>> {
        return QualeVioApi.endpoints.getContentAttachmentComments(attachmentId)
    }
}
