/*
 * Maps each video file to a request that prepares an upload for the given comment, sending the
 * file's name and its length in bytes.
 */
package com.cyvotor.android.comments.presenter

import com.cyvotor.android.api.QualeVioApi
import com.cyvotor.android.api.model.PrepareVideoUpload
import java.io.File
import kotlin.jvm.functions.Function1
import rx.Observable

/**
 * Return observable for video file upload
 */
internal class UploadVideoFile(val commentId : String) : Function1<File, Observable<PrepareVideoUpload>> {
    override fun invoke(it: File): Observable<PrepareVideoUpload> {
        // File.length() returns 0 for a missing file, so such a file raises no error here.
        return QualeVioApi.endpoints.prepareVideoUpload("Comment",
                commentId, it.name, it.length())
    }

}
