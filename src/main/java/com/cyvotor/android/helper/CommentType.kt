/*
 * Enumerates the kinds of item a comment can belong to.
 */
package com.cyvotor.android.helper

enum class CommentType() {
    User_Activity,
    Gallery,
    Mode_Activity
}
