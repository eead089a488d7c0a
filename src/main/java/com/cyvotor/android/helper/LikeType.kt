/*
 * Kinds of liked item; ApiSubscription passes Mod_Activity into the like analytics event.
 */
package com.cyvotor.android.helper

enum class LikeType {
    Mod_Activity,
    User_Activity,
    Comment,
    Attachment
}
