/*
 * Declares a Retrofit interface that POSTs one file as multipart form data to a path naming an S3
 * bucket, with each field of the signed policy sent as its own part.
 */
package com.cyvotor.android.api

import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path

/**
 * QualeVioApi builds this through a client that has a cookie jar but no response interceptor.
 */
interface AWSEndpoints {

    // Multipart upload of a file to an S3 bucket with a signed policy
    @Multipart
    @POST("/{bucket}")
    fun uploadVideoToAWS(@Path("bucket") bucket: String,
                         @Part("success_action_status") status: RequestBody,
                         @Part("AWSAccessKeyId") accessKeyId: RequestBody,
                         @Part("acl") acl: RequestBody,
                         @Part("key") key: RequestBody,
                         @Part("policy") policy: RequestBody,
                         @Part("signature") signature: RequestBody,
                         @Part("Content-Type") contentType: RequestBody,
                         @Part file: MultipartBody.Part): Call<ResponseBody>

}
