/*
 * Event carrying a nullable id and an integer comments count.
 */
package com.cyvotor.android.events

class CommentPostedEvent(val id: String?, val comments: Int)
