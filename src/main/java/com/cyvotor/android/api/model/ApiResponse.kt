/*
 * Generic response wrapper holding an error flag and message, a typed payload and an optional
 * uploaded file.
 */
package com.cyvotor.android.api.model

import com.google.gson.GsonBuilder

class ApiResponse<T> {
    var error: Boolean = false
    var errorMessage: String? = null
    val data: T? = null
    var uploadedFile: UploadFile? = null

    override fun toString(): String {

        // Serializes the whole wrapper to JSON with a fresh default Gson.
        val gson = GsonBuilder().create()
        return gson.toJson(this)
    }
}
