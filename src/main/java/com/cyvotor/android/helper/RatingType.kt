/*
 * Kinds of rated item; unlike LikeType, it has no Comment.
 */
package com.cyvotor.android.helper

enum class RatingType {
    Mod_Activity,
    User_Activity,
    Attachment
}
