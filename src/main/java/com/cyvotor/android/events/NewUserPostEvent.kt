/*
 * Event carrying a nullable activity id and its Content.
 */
package com.cyvotor.android.events

import com.cyvotor.android.api.model.Content

class NewUserPostEvent(val activityId: String?, val content: Content)
