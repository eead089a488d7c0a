/*
 * A ViewPager adapter: setData swaps the whole page list, and GalleryAdapterPresenter builds each
 * page, reading activity, content and postingContent back through GalleryAdapterView. Removing a
 * page detaches its view and posts its position on the bus.
 */
package com.cyvotor.android.gallery.adapter

import android.app.Activity
import android.support.v4.view.PagerAdapter
import android.view.View
import android.view.ViewGroup

import com.cyvotor.android.api.model.Attachment
import com.cyvotor.android.events.GalleryPageDestroyedEvent
import com.cyvotor.android.gallery.presenter.GalleryAdapterPresenter
import com.cyvotor.android.gallery.view.GalleryAdapterView
import com.cyvotor.android.helper.BusProvider

/**
 * One page per attachment; the pages themselves are built by GalleryAdapterPresenter.
 */
class GalleryAdapter(activity: Activity) : PagerAdapter(), GalleryAdapterView {

    override val activity: Activity = activity
    /**
     * setData stores the caller's list itself, not a copy, so the caller's later edits show after
     * the next notifyDataSetChanged.
     */
    var mContent: ArrayList<Attachment> = ArrayList()
    private var mPostingContent: Boolean = false
    private val mPresenter: GalleryAdapterPresenter = GalleryAdapterPresenter(this)

    override val content: ArrayList<Attachment>
        get() = mContent

    override val postingContent: Boolean
        get() = mPostingContent

    fun setPostingContent(postingContent: Boolean) {
        mPostingContent = postingContent
    }

    fun setData(attachments: ArrayList<Attachment>) {
        mContent = attachments
        notifyDataSetChanged()
    }

    override fun getCount(): Int {
        return mContent.size
    }

    override fun instantiateItem(collection: ViewGroup, position: Int): Any {
        return mPresenter.instantiateItem(collection, position)
    }

    override fun destroyItem(collection: ViewGroup, position: Int, view: Any) {
        collection.removeView(view as View)
        // The presenter unsubscribes the page's pending requests.
        BusProvider.post(GalleryPageDestroyedEvent(position))
    }

    /**
     * Pages are keyed by their view, so instantiateItem must return the very view it adds;
     * destroyItem also casts that object to View.
     */
    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view === `object`
    }
}
