/*
 * Wraps the list of announcements, which is null when the key is absent.
 */
package com.cyvotor.android.api.model

class AnnouncementsBean {
    var announcements: ArrayList<Content>? = null
}
