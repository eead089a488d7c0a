/*
 * Maps each file of a posted activity comment to an upload request tied to that comment. The step
 * supplies the comment and the full file list. The shared index counter numbers the files across
 * successive calls, so one instance should serve one whole sequence of files.
 */
package com.cyvotor.android.comments.presenter

import com.cyvotor.android.api.QualeVioApi
import com.cyvotor.android.api.model.UploadApiResponse
import com.cyvotor.android.helper.AttachmentsHelper
import com.cyvotor.android.helper.RequestBodyHelper
import java.io.File
import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.Ref
import okhttp3.MultipartBody
import okhttp3.RequestBody
import rx.Observable

/**
 * Return observable of upload file of comment
 */
internal class PostActivityCommentFileUpload(val step : PostActivityCommentStep, val index : Ref.IntRef) : Function1<File, Observable<UploadApiResponse>> {
    override fun invoke(it: File): Observable<UploadApiResponse> {
        // A null comment gives the id text "null", so the comment must be stored in the step
        // before the first file is mapped.
        val commentIdRequestBody: RequestBody = RequestBodyHelper.constructResponseBodyParameter(step.comment.element?.id.toString())
        val fileClassRequestBody: RequestBody = RequestBodyHelper.constructResponseBodyParameter("Comment")
        val commentFileUpload : MultipartBody.Part = AttachmentsHelper.convertFileToMultiPartWithFileIndex(step.files.element.size, index.element, it, "file")
        // The counter moves on when the request is built, not when it finishes; with three files,
        // the calls get indexes 0, 1 and 2, each alongside the total 3.
        index.element++
        return QualeVioApi.endpoints.uploadFile(fileClassRequestBody, commentIdRequestBody, commentFileUpload)
    }
}
