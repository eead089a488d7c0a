/*
 * Declares what an announcements screen must expose: its activity plus setters for contents,
 * progress, empty state, title and text color.
 */
package com.cyvotor.android.annoucments.view

import android.app.Activity

import com.cyvotor.android.api.model.Content

import java.util.ArrayList

interface AnnouncementsView {
    fun getActivity(): Activity
    fun setContents(contents: ArrayList<Content>)
    fun setShowProgress(show: Boolean)
    fun setShowNoAnnouncmentsView(show: Boolean)
    fun setTextTitle(text: String)
    fun setTextColor(color: Int)
}
