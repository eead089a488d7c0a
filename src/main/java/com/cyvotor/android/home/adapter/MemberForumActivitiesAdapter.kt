/*
 * A RecyclerView adapter for member posts that leaves holder creation and binding to
 * MemberActivitiesAdapterPresenter. The presenter reads the activity and the post list back
 * through the MemberActivitiesAdapterView getters. setData swaps in a new list and redraws. Each
 * holder registers on the event bus when it is created and sends new comment and like events to
 * the presenter along with itself.
 */
package com.cyvotor.android.home.adapter

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.cyvotor.android.api.model.Content
import com.cyvotor.android.events.CommentPostedEvent
import com.cyvotor.android.events.NewLikeEvent
import com.cyvotor.android.helper.BusProvider
import com.cyvotor.android.home.presenter.MemberActivitiesAdapterPresenter
import com.cyvotor.android.home.view.MemberActivitiesAdapterView
import com.cyvotor.android.library.R
import com.squareup.otto.Subscribe

/**
 * The member posts of a member forum. The presenter inflates and binds each row.
 */
class MemberForumActivitiesAdapter(activity: Activity)
    : RecyclerView.Adapter<MemberForumActivitiesAdapter.ActivityViewHolder>(), MemberActivitiesAdapterView {

    val TAG = "MemberForumActivitiesAdapter"
    val mActivity: Activity = activity
    /**
     * Read by both getItemCount and the presenter through getContent, so the two always agree on
     * size.
     */
    var mContent: ArrayList<Content> = ArrayList()
    var mPresenter: MemberActivitiesAdapterPresenter = MemberActivitiesAdapterPresenter(this)

    /**
     * Keeps the caller's list, not a copy, so later changes the caller makes appear at the next
     * notify.
     */
    fun setData(contents: ArrayList<Content>) {
        mContent = contents
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ActivityViewHolder {
        return mPresenter.onCreateViewHolder(parent, viewType)
    }

    override fun onBindViewHolder(holder: ActivityViewHolder, position: Int) {
        mPresenter.onBindViewHolder(holder, position)
    }

    override fun getItemCount(): Int {
        return mContent.size
    }

    /**
     * The presenter uses this activity to inflate rows and to reach resources.
     */
    override fun getActivity(): Activity {
        return mActivity
    }

    override fun getContent(): ArrayList<Content> {
        return mContent
    }

    /**
     * Each row registers itself on the bus, so a new comment or like updates its counter.
     */
    class ActivityViewHolder(view: View, presenter: MemberActivitiesAdapterPresenter) : RecyclerView.ViewHolder(view) {
        /**
         * Handlers go through this presenter, the same one that created the holder.
         */
        var mPresenter: MemberActivitiesAdapterPresenter = presenter
        /**
         * The post bound to this row.
         */
        var activity: Content? = null
        var mView: View? = view
        var userNameImageLayout = view.findViewById(R.id.userNameImageLayout) as View
        var userImageView = view.findViewById(R.id.userImageView) as ImageView
        var userNameTextView = view.findViewById(R.id.userNameTextView) as TextView
        var titleTextView = view.findViewById(R.id.titleTextView) as TextView
        var subTitleTextView = view.findViewById(R.id.subTitleTextView) as TextView
        var commentsTextView = view.findViewById(R.id.commentsTextView) as TextView
        var likesTextView = view.findViewById(R.id.likesTextView) as TextView
        var pointsTextView = view.findViewById(R.id.pointsTextView) as TextView
        var pointsSubtitleTextView = view.findViewById(R.id.pointsSubtitleTextView) as TextView
        var coverImageView = view.findViewById(R.id.coverImageView) as ImageView

        init {
            // Registered once when the holder is constructed, not on attach as in
            // ActivitiesAdapter, so it keeps getting events while recycled or off screen.
            BusProvider.register(this)
        }

        @Subscribe
        fun onCommentPostedEvent(event: CommentPostedEvent) {
            mPresenter.onCommentPostedEvent(event, this)
        }

        /**
         * The presenter receives this holder so it can update this row's like counter.
         */
        @Subscribe
        fun onNewLikeEvent(event: NewLikeEvent) {
            mPresenter.onNewLikeEvent(event, this)
        }
    }
}
