/*
 * Serializable comment model with author, counts, permission flags, attachments and nested
 * replies.
 */
package com.cyvotor.android.api.model

import android.text.Html
import java.io.Serializable

class Comment : Serializable {
    var id: Int = 0
    var likeCount: Int = 0
    var postDate: Long = 0
    var message: String? = null
        set(value) {
            // fromHtml parses the markup and toString keeps only the plain text, so "<b>hi</b>" is
            // stored as "hi"; null stays null.
            field = if (value != null) {
                Html.fromHtml(value).toString()
            } else null
        }
    var author: Author? = null
    var isLiked: Boolean = false
    var attachments: ArrayList<Attachment>? = null
    var isArchived: Boolean = false
    var isEditable: Boolean = false
    var isDeletable: Boolean = false
    var isLikeable: Boolean = false
    var backgroundColor: String? = null
    var replyCount: Int = 0
    var parentId:Int?=0
    var level: Int = 0
    var totalAttachmentsCount: Int = 0
    var isFlagged: Boolean = false
    var isFlaggable: Boolean = false
    /**
     * Nested replies; the type is non-null and the list starts empty.
     */
    var subComments = ArrayList<Comment>()
}
