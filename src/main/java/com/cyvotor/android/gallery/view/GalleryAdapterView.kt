/*
 * Supplies the gallery adapter presenter with its host activity, attachments and posting flag.
 */
package com.cyvotor.android.gallery.view

import android.app.Activity

import com.cyvotor.android.api.model.Attachment

interface GalleryAdapterView {
    val activity: Activity
    val content: ArrayList<Attachment>
    val postingContent: Boolean
}
