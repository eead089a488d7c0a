/*
 * Holds an uploaded file's id, which is zero when the server omits it.
 */
package com.cyvotor.android.api.model

class UploadFile {
    var id: Int = 0
}
