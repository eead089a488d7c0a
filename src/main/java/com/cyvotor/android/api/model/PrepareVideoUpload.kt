package com.cyvotor.android.api.model

/**
 * Returned at the top level, without the ApiResponse envelope.
 */
class PrepareVideoUpload {
    var error: Boolean = false
    var bucket: String? = null
    var s3AccessKey: String? = null
    var acl: String? = null
    var key: String? = null
    var policy: String? = null
    var signature: String? = null
    var uploadedFile: UploadFile? = null
}
