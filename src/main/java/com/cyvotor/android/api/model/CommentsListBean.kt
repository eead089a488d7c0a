/*
 * Comments with a separate total count, which can differ from the list's size.
 */
package com.cyvotor.android.api.model

class CommentsListBean {
    var comments: ArrayList<Comment>? = null
    var totalCommentsCount: Int = 0
}
