/*
 * Drives AnnouncementsView. onCreate sets the title text and colour from MyPreferences, then
 * requests the announcements and reports the result through the view's content, empty-text and
 * progress methods.
 */
package com.cyvotor.android.annoucments.presenter

import android.graphics.Color

import com.cyvotor.android.annoucments.view.AnnouncementsView
import com.cyvotor.android.api.QualeVioApi
import com.cyvotor.android.api.model.Content
import com.cyvotor.android.helper.Logger
import com.cyvotor.android.helper.MyPreferences

import java.util.ArrayList

/**
 * Loads the announcements for the announcements tab and titles it with the label set at login.
 */
class AnnouncementsPresenter(view: AnnouncementsView) {

    val TAG = "AnnouncementsPresenter"
    var mView: AnnouncementsView = view

    fun onCreate() {
        Logger.i(TAG, "onCreate()")
        mView.setTextTitle(MyPreferences.getAnnouncementsLabel())
        // parseColor throws IllegalArgumentException if the stored theme colour is not a colour
        // string it can parse.
        mView.setTextColor(Color.parseColor(MyPreferences.getThemeColor()))
        loadAnnouncements()
    }

    private fun loadAnnouncements() {
        mView.setShowProgress(true)
        QualeVioApi.run { QualeVioApi.endpoints.getAnnouncements() }
                .subscribe({
                    // A missing data object or a missing list counts as no announcements, so the
                    // empty text shows.
                    val announcements = it.data?.announcements ?: ArrayList<Content>()
                    Logger.i(TAG, String.format("loaded announcements: %s", announcements.size))
                    mView.setContents(announcements)
                    mView.setShowNoAnnouncmentsView(announcements.isEmpty())
                    mView.setShowProgress(false)
                }, {
                    // On error only the progress indicator is hidden: the empty text stays hidden
                    // and the list keeps whatever it already showed.
                    it.printStackTrace()
                    mView.setShowProgress(false)
                })
    }
}
