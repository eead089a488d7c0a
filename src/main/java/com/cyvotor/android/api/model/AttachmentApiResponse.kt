/*
 * Wraps a single attachment, which is null when the key is absent.
 */
package com.cyvotor.android.api.model

class AttachmentApiResponse {
    var contentAttachment: Attachment? = null
}
