/*
 * Event carrying a user name and a parent comment's integer id.
 */
package com.cyvotor.android.events

class ReplyToUserCommentEvent(val userName: String, val parentCommentId: Int)
