/*
 * Event carrying a nullable activity id and a like count.
 */
package com.cyvotor.android.events

class NewLikeEvent(val activityId: String?, val count: Int)
