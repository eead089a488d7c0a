/*
 * Lets a presenter tell a full-screen image screen which URL to show.
 */
package com.cyvotor.android.gallery.view

import com.cyvotor.android.base.view.BaseView

interface FullImageActivityView : BaseView {
    fun showImage(url: String)
}
