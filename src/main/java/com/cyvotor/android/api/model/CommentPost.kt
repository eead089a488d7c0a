/*
 * Wraps one comment under the key comment, which is null when absent.
 */
package com.cyvotor.android.api.model

class CommentPost {
    var comment: Comment? = null
}
