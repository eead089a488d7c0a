/*
 * Wraps a string as a text/plain OkHttp body, used as one multipart form field value.
 */
package com.cyvotor.android.helper

import okhttp3.MediaType
import okhttp3.RequestBody

class RequestBodyHelper {
    companion object {

        /**
         * A plain text multipart value.
         */
        fun constructResponseBodyParameter(value: String): RequestBody {
            return RequestBody.create(MediaType.parse("text/plain"), value)
        }
    }
}
