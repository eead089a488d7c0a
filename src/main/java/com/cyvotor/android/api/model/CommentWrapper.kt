/*
 * Has the same shape as CommentPost: one comment under the key comment.
 */
package com.cyvotor.android.api.model

class CommentWrapper {
    var comment: Comment? = null
}
