/*
 * Contract for a gallery screen: it exposes its toolbar, rating view, comments slider, adapter and
 * comments presenter, plus setters that toggle or update each part.
 */
package com.cyvotor.android.gallery.view

import android.app.Activity
import android.support.v7.widget.Toolbar
import android.widget.TextView

import com.cyvotor.android.api.model.Attachment
import com.cyvotor.android.base.view.BaseView
import com.cyvotor.android.comments.presenter.CommentsPresenter
import com.cyvotor.android.gallery.adapter.GalleryAdapter
import com.cyvotor.android.view.RatingView
import com.mancj.slideup.SlideUp

interface GalleryView : BaseView {

    /**
     * Nullable, so callers must handle a screen without a rating view.
     */
    val ratingBar: RatingView?
    val customActionBar: Toolbar
    val customTitleActionBar: TextView
    val slider: SlideUp
    val galleryAdapter: GalleryAdapter
    val commentsPresenter: CommentsPresenter
    val activity: Activity

    fun setData(pages: ArrayList<Attachment>)
    fun setShowRating(show: Boolean)
    fun setEnableRating(enable: Boolean)
    fun setShowCloseCommentsViewButton(show: Boolean)
    fun setShowLikeButton(show: Boolean)
    fun setShowAddCommentAttachment(show: Boolean)
    fun setShowCommentsButton(show: Boolean)
    fun setSlideCommentsViewDown()
    fun setCommentsTitle(title: String)
    fun setShowSliderView(show: Boolean)
    fun setShowLoadingGallery(show: Boolean)
    /**
     * Parameter order is top, bottom, left, right, not the usual left, top, right, bottom.
     */
    fun setGalleryViewMargins(top: Int, bottom: Int, left: Int, right: Int)
    fun setRatingValue(rating: Int)
    fun setCurrentPosition(position: Int)
    /**
     * These report outcomes: a finished rating, a like toggle, a rating reset and a completed
     * flag.
     */
    fun onRatingComplete(rating: Int)
    fun onAttachmentLiked(isLiked: Boolean)
    fun resetRating()
    fun onFlagDone()
}
