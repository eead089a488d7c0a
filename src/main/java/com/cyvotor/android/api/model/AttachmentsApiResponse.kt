/*
 * Wraps a list of attachments, which is null when the key is absent.
 */
package com.cyvotor.android.api.model

class AttachmentsApiResponse {
    var attachments: ArrayList<Attachment>? = null
}
