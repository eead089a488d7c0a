/*
 * A RecyclerView adapter that hands view type, holder creation and binding to
 * ActivitiesAdapterPresenter. The presenter reaches back through the ActivitiesAdapterView members
 * to get the activity, this adapter and the live content list. Rows grow page by page through
 * addContent. While a holder is attached it is registered on the event bus, and its @Subscribe
 * handlers pass each event, with the holder itself, back to the presenter.
 */
package com.cyvotor.android.home.adapter

import android.app.Activity
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.cyvotor.android.api.model.ContentModulesBean
import com.cyvotor.android.events.CommentPostedEvent
import com.cyvotor.android.events.GeoUnlockEvent
import com.cyvotor.android.events.NewLikeEvent
import com.cyvotor.android.events.NewUserPostEvent
import com.cyvotor.android.helper.BusProvider
import com.cyvotor.android.helper.Logger
import com.cyvotor.android.home.presenter.ActivitiesAdapterPresenter
import com.cyvotor.android.home.view.ActivitiesAdapterView
import com.cyvotor.android.library.R
import com.squareup.otto.Subscribe

import me.relex.circleindicator.CircleIndicator

import java.util.ArrayList

/**
 * Lists the activities (moderator and member modules) of one explore tab. Rows are built and bound
 * by ActivitiesAdapterPresenter; the view type is the row's layout id.
 */
class ActivitiesAdapter(activity: Activity) : RecyclerView.Adapter<ActivitiesAdapter.ActivityViewHolder>(), ActivitiesAdapterView {

    val TAG = "ActivitiesAdapter"
    val mActivity: Activity = activity
    var mContent: ArrayList<ContentModulesBean> = ArrayList()
    /**
     * Declared after mContent, so the list already exists when the presenter is given this
     * adapter.
     */
    var mPresenter: ActivitiesAdapterPresenter = ActivitiesAdapterPresenter(this)

    override val activity: Activity
        get() = mActivity

    /**
     * Lets the presenter call notify methods on this adapter.
     */
    override val adapter: RecyclerView.Adapter<*>
        get() = this

    /**
     * Returns the list itself, not a copy, so the presenter sees every page appended by
     * addContent.
     */
    override fun getContent(): ArrayList<ContentModulesBean> {
        return mContent
    }

    override fun getItemViewType(position: Int): Int {
        return mPresenter.getItemViewType(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ActivityViewHolder {
        return mPresenter.onCreateViewHolder(parent, viewType)
    }

    override fun onBindViewHolder(holder: ActivityViewHolder, position: Int) {
        mPresenter.onBindViewHolder(holder, position)
    }

    /**
     * Positions passed to the presenter run from 0 to mContent.size - 1.
     */
    override fun getItemCount(): Int {
        return mContent.size
    }

    /**
     * Rows listen to the bus only while they are on screen.
     */
    override fun onViewAttachedToWindow(holder: ActivityViewHolder) {
        super.onViewAttachedToWindow(holder)
        BusProvider.register(holder)
    }

    override fun onViewDetachedFromWindow(holder: ActivityViewHolder) {
        super.onViewDetachedFromWindow(holder)
        // Pairs with the register call on attach, so a recycled holder is never registered twice.
        BusProvider.unregister(holder)
    }

    /**
     * Appends a loaded page after the rows already shown.
     */
    fun addContent(contents: ArrayList<ContentModulesBean>) {
        Logger.i(TAG, String.format("addContent: %s", contents.size))
        mContent.addAll(contents)
        // Rebinds every row, not just the appended range; earlier rows are bound again too.
        notifyDataSetChanged()
    }

    /**
     * Base of both row kinds, so the presenter can create and return either one. Every row layout
     * needs a subTitleTextView, because the cast of a missing view throws here.
     */
    open class ActivityViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        var activity: ContentModulesBean? = null
        var subTitleTextView = view.findViewById(R.id.subTitleTextView) as TextView
    }

    class ModActivityViewHolder(view: View, presenter: ActivitiesAdapterPresenter, activity: Activity) : ActivityViewHolder(view) {
        val mPresenter = presenter
        var titleTextView = view.findViewById(R.id.titleTextView) as TextView
        var commentsTextView = view.findViewById(R.id.commentsTextView) as TextView
        var pointsTextView = view.findViewById(R.id.pointsTextView) as TextView
        var pointsSubtitleTextView = view.findViewById(R.id.pointsSubtitleTextView) as TextView
        var likesTextView = view.findViewById(R.id.likesTextView) as TextView
        var coverImageView = view.findViewById(R.id.coverImageView) as ImageView

        /**
         * Each handler forwards the event together with this holder, so the presenter can update
         * this row.
         */
        @Subscribe
        fun onCommentPostedEvent(event: CommentPostedEvent) {
            mPresenter.onCommentPostedEvent(event, this)
        }

        @Subscribe
        fun onNewLikeEvent(event: NewLikeEvent) {
            mPresenter.onNewLikeEvent(event, this)
        }

        @Subscribe
        fun onGeoUnlockEvent(event: GeoUnlockEvent) {
            mPresenter.onGeoUnlockEvent(event, this)
        }
    }

    class UserActivityViewHolder(view: View, activity: Activity, presenter: ActivitiesAdapterPresenter) : ActivityViewHolder(view) {
        val mPresenter = presenter
        var titleTextView = view.findViewById(R.id.titleTextView) as TextView
        var userContentLayout = view.findViewById(R.id.userContentLayout) as View
        var userContentPager = view.findViewById(R.id.viewPager) as ViewPager
        var indicator = view.findViewById(R.id.indicator) as CircleIndicator
        var submitNewText = view.findViewById(R.id.submitNewText) as TextView
        var viewAllText = view.findViewById(R.id.viewAllText) as TextView
        /**
         * Each member row owns its own pager adapter for the posts shown in it.
         */
        var userContentAdapter = UserContentAdapter(activity)

        init {
            // The pager must have its adapter before the indicator is attached, since the
            // indicator takes its page count from that adapter.
            userContentPager.adapter = userContentAdapter
            indicator.setViewPager(userContentPager)
            // The indicator redraws its dots whenever the pages change.
            userContentAdapter.registerDataSetObserver(indicator.dataSetObserver)
        }

        /**
         * Lets the presenter add a newly posted item to this row's pager.
         */
        @Subscribe
        fun onNewUserPostEvent(event: NewUserPostEvent) {
            mPresenter.onNewUserPostEvent(event, this)
        }

        @Subscribe
        fun onGeoUnlockEvent(event: GeoUnlockEvent) {
            mPresenter.onGeoUnlockEvent(event, this)
        }
    }
}
