/*
 * Binds rows of a list of activity entries to view holders and reacts to app events that change
 * those rows. The view type is the layout resource id chosen from each entry's type, so
 * onCreateViewHolder inflates it directly and onBindViewHolder picks the mod or user branch from
 * it. Bind reads entries from mView.getContent(), stores the entry on the holder, wires click
 * listeners that open detail, forum or comments screens, and then applies the geo-lock state. The
 * event handlers match an event id against the holder's entry and update the holder's views. The
 * geo-unlock and new-post handlers also change the shared entries in mView, so a later rebind
 * shows the same state.
 */
package com.cyvotor.android.home.presenter

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.support.v4.content.ContextCompat
import android.support.v4.view.ViewPager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import com.cyvotor.android.FCApp
import com.cyvotor.android.activity.ActivityDetailActivity
import com.cyvotor.android.activity.MemberForumActivity
import com.cyvotor.android.api.model.ActivityType
import com.cyvotor.android.api.model.Content
import com.cyvotor.android.api.model.ContentModulesBean
import com.cyvotor.android.api.model.GeoLocationMap
import com.cyvotor.android.comments.CommentsActivity
import com.cyvotor.android.events.CommentPostedEvent
import com.cyvotor.android.events.GeoUnlockEvent
import com.cyvotor.android.events.NewLikeEvent
import com.cyvotor.android.events.NewUserPostEvent
import com.cyvotor.android.helper.HtmlHelper
import com.cyvotor.android.helper.Logger
import com.cyvotor.android.helper.MyPreferences
import com.cyvotor.android.home.adapter.ActivitiesAdapter
import com.cyvotor.android.home.adapter.ActivitiesAdapter.ActivityViewHolder
import com.cyvotor.android.home.adapter.ActivitiesAdapter.ModActivityViewHolder
import com.cyvotor.android.home.adapter.ActivitiesAdapter.UserActivityViewHolder
import com.cyvotor.android.home.view.ActivitiesAdapterView
import com.cyvotor.android.library.R

import org.jetbrains.anko.textColor

/**
 * Presenter for ActivitiesAdapter that binds activity items to their views and handles their events
 */
class ActivitiesAdapterPresenter(view: ActivitiesAdapterView) {

    /**
     * Tag passed to Logger by the row click listeners and the geo-unlock handler.
     */
    val TAG = "ContentAdapterPresenter"

    /**
     * Supplies the Context for intents, inflation and resources, the entry list and the adapter;
     * LikesClickListener reaches it through its presenter.
     */
    var mView: ActivitiesAdapterView = view

    // One listener for every pager, taken off before it is added again, so rebinding a row adds
    // no other.
    private val pageChangeListener = PageChangeListener()

    /**
     * Callers pass the first content's id, not the entry's own id, and the screen is told the
     * content is mod content.
     */
    private fun onActivityClicked(activityId: String) {
        val intent = Intent(mView.activity, ActivityDetailActivity::class.java)
        intent.putExtra("activityId", activityId)
        intent.putExtra("isModContent", true)
        mView.activity.startActivity(intent)
    }

    /**
     * Opens the forum for an entry even in read-only mode, unlike onPostClicked.
     */
    private fun onMemberForumClicked(activityId: String) {
        val intent = Intent(mView.activity, MemberForumActivity::class.java)
        intent.putExtra("activityId", activityId)
        mView.activity.startActivity(intent)
    }

    /**
     * In read-only mode this shows a toast and opens nothing; otherwise it opens the same forum
     * screen as onMemberForumClicked.
     */
    private fun onPostClicked(activityId: String) {
        if (MyPreferences.getReadOnly()) {
            Toast.makeText(mView.activity, mView.activity.getString(R.string.no_posting_only_read), Toast.LENGTH_LONG).show()
            return
        }
        val intent = Intent(mView.activity, MemberForumActivity::class.java)
        intent.putExtra("activityId", activityId)
        mView.activity.startActivity(intent)
    }

    /**
     * The comments screen receives a content id under the "activityId" key.
     */
    private fun onCommentsClicked(contentId: String) {
        val intent = Intent(mView.activity, CommentsActivity::class.java)
        intent.putExtra("activityId", contentId)
        mView.activity.startActivity(intent)
    }

    /**
     * If Geo-location is enabled, set the icon to show its locked status
     */
    private fun setShowGeoLockedContent(enabled: Boolean, isLocked: Boolean, viewHolder: ActivitiesAdapter.ActivityViewHolder) {
        // When geo location is off, the icon stays null, so the call below clears any lock icon
        // left on a recycled holder and keeps the subtitle bind set. Example: enabled true,
        // unlocked, MOD entry gives the unlocked icon and the first content's category name, the
        // same subtitle that bind sets for mod rows.
        var lockedIcon: Drawable? = null

        if (enabled) {
            lockedIcon = ContextCompat.getDrawable(mView.activity, if (isLocked) R.drawable.group_4 else R.drawable.unlocked_sm)
            if (isLocked) {
                viewHolder.subTitleTextView.text = mView.activity.getString(R.string.activity_item_locked_content)
            } else if (viewHolder.activity?.type == ActivityType.MOD) {
                viewHolder.subTitleTextView.text = HtmlHelper.fromHtml(viewHolder.activity?.contents!![0].category?.name)
            } else {
                viewHolder.subTitleTextView.text = HtmlHelper.fromHtml(viewHolder.activity?.description)
            }
        }
        // The padding is set even when no icon is shown.
        viewHolder.subTitleTextView.compoundDrawablePadding = mView.activity.resources.getDimension(R.dimen.activity_item_icon_padding).toInt()
        viewHolder.subTitleTextView.setCompoundDrawablesWithIntrinsicBounds(lockedIcon, null, null, null)

    }

    /**
     * Holders are recycled, so the cover height is set on every bind: a null widgetCover uses the
     * placeholder image with the no-image height, and any URL uses the taller image height.
     */
    private fun loadActivityCoverImage(contentModulesBean: ContentModulesBean, holder: ModActivityViewHolder) {
        val widgetCoverImageUrl = contentModulesBean.contents!![0].widgetCover
        val imageLayoutParams = holder.coverImageView.layoutParams

        if (widgetCoverImageUrl == null) {
            holder.coverImageView.setImageResource(R.drawable.discussion_image)
            imageLayoutParams.height = mView.activity.resources.getDimension(R.dimen.activity_item_no_image_height).toInt()
        } else {
            FCApp.imageHelper.loadRedirectedImage(widgetCoverImageUrl, holder.coverImageView)
            imageLayoutParams.height = mView.activity.resources.getDimension(R.dimen.activity_item_image_height).toInt()
        }
        holder.coverImageView.layoutParams = imageLayoutParams
    }

    /**
     * A USER entry maps to the user layout; every other type, null included, maps to the mod
     * layout.
     */
    fun getItemViewType(position: Int): Int {
        return if (mView.getContent()[position].type == ActivityType.USER) {
            R.layout.activity_list_user_item
        } else R.layout.activity_list_mod_item
    }

    /**
     * The view type is itself a layout id; parent only supplies layout params because attachToRoot
     * is false.
     */
    fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ActivityViewHolder {
        val view = LayoutInflater.from(mView.activity).inflate(viewType, parent, false)
        var holder: ActivityViewHolder

        if (viewType == R.layout.activity_list_mod_item) {
            holder = ModActivityViewHolder(view, this, mView.activity)
        } else {
            holder = UserActivityViewHolder(view, mView.activity, this)
        }
        return holder
    }

    /**
     * The entry is stored on the holder first, because the event handlers and
     * setShowGeoLockedContent read it from there.
     */
    fun onBindViewHolder(holder: ActivityViewHolder, position: Int) {
        val activity = mView.getContent()[position]

        holder.activity = activity

        if (getItemViewType(position) == R.layout.activity_list_mod_item) {

            // In mod rows the title, the cover and the whole row open the detail screen of the
            // first content.
            val activityClickListener = View.OnClickListener {
                Logger.i(TAG, "setOnClickListener comments")
                onActivityClicked(activity.contents!![0].id.toString())
            }

            (holder as ModActivityViewHolder).titleTextView.text = activity.contents!![0].title
            holder.titleTextView.setOnClickListener(activityClickListener)
            holder.subTitleTextView.text = activity.contents!![0].category?.name

            // Comment count
            val commentCount = activity.contents!![0].commentCount
            if (commentCount.toString().isNotEmpty()) {
                holder.commentsTextView.text = HtmlHelper.fromHtml(commentCount.toString())
                // The comments screen gets the first content's id, the same id
                // onCommentPostedEvent matches on.
                holder.commentsTextView.setOnClickListener { onCommentsClicked(activity.contents!![0].id.toString()) }
            }

            // Points
            if (MyPreferences.isRewardsEnabled() && activity.contents!![0].points != null) {
                // A points value of 0 is shown as "Unlimited"; any other value is shown as its
                // number, e.g. 25 gives "25".
                val points = if (activity.contents!![0].points == 0) "Unlimited" else activity.contents!![0].points.toString()
                holder.pointsTextView.textColor = Color.parseColor(MyPreferences.getThemeColor())
                holder.pointsSubtitleTextView.textColor = Color.parseColor(MyPreferences.getThemeColor())
                holder.pointsTextView.text = points
                holder.pointsTextView.visibility = View.VISIBLE
                holder.pointsSubtitleTextView.visibility = View.VISIBLE
            } else {
                // Hiding both views when rewards are off or points is null keeps a recycled row
                // from showing another entry's points.
                holder.pointsTextView.visibility = View.GONE
                holder.pointsSubtitleTextView.visibility = View.GONE
            }

            // Like Count
            holder.likesTextView.text = activity.contents!![0].likeCount.toString()

            // A new listener is made on each bind, so it always holds this row's current entry and
            // holder.
            holder.likesTextView.setOnClickListener(LikesClickListener(this, activity, holder))
            loadActivityCoverImage(activity, holder)
            holder.coverImageView.setOnClickListener(activityClickListener)
            holder.view.setOnClickListener(activityClickListener)
        } else if (getItemViewType(position) == R.layout.activity_list_user_item) {

            // User rows open the member forum with the entry's own id, not a content id.
            val activityClickListener = View.OnClickListener {
                Logger.i(TAG, "setOnClickListener comments")
                onMemberForumClicked(activity.id.toString())
            }

            (holder as UserActivityViewHolder).titleTextView.text = activity.title
            holder.titleTextView.setOnClickListener(activityClickListener)

            holder.subTitleTextView.text = HtmlHelper.fromHtml(activity.description)

            // With no contents, tapping the content area starts a new post; the pager is hidden
            // below, so data left in its adapter from a recycled row is not shown.
            if (activity.contents == null || activity.contents!!.isEmpty()) {
                holder.userContentLayout.setOnClickListener { onPostClicked(activity.id.toString()) }
            } else {
                holder.userContentAdapter.setData(activity.contents!!)
            }

            val showViewPager = activity.contents != null && !activity.contents!!.isEmpty()

            holder.userContentPager.setOnClickListener(activityClickListener)
            setShowUserContentPager(holder, showViewPager)
            // Removing before adding keeps the shared listener registered at most once on a
            // rebound pager.
            holder.userContentPager.removeOnPageChangeListener(pageChangeListener)
            holder.userContentPager.addOnPageChangeListener(pageChangeListener)
            holder.submitNewText.visibility = View.GONE
            holder.submitNewText.setOnClickListener(activityClickListener)
            holder.submitNewText.textColor = Color.parseColor(MyPreferences.getThemeColor())
            // A View keeps one click listener, so this replaces the one set above and the button
            // goes through onPostClicked and its read-only check.
            holder.submitNewText.setOnClickListener { onPostClicked(activity.id.toString()) }
            holder.viewAllText.visibility = View.GONE
            holder.viewAllText.setOnClickListener(activityClickListener)
            holder.view.setOnClickListener(activityClickListener)

            // Setting themes
            holder.viewAllText.textColor = Color.parseColor(MyPreferences.getThemeColor())

        }

        // Fall back to the first content's geo location map
        var geoLocationMap: GeoLocationMap? = activity.geoLocationMap
        if (geoLocationMap == null && activity.contents != null && activity.contents!!.isNotEmpty()) {
            geoLocationMap = activity.contents!![0].geoLocationMap
        }

        // Geo location counts as enabled only when a map exists and its flag is exactly true; a
        // null locked flag counts as unlocked.
        setShowGeoLockedContent(geoLocationMap != null && geoLocationMap.geoLocationEnabled == true, geoLocationMap?.geoLocationLocked == true, holder)
    }

    /**
     * The pager and its indicator are always shown or hidden together.
     */
    fun setShowUserContentPager(holder: UserActivityViewHolder, show: Boolean) {
        val visibility = if (show) View.VISIBLE else View.GONE
        holder.userContentPager.visibility = visibility
        holder.indicator.visibility = visibility
    }

    /**
     * Handles when a new comment posted for a mod activity item
     */
    fun onCommentPostedEvent(event: CommentPostedEvent, holder: ModActivityViewHolder) {
        // The shown count is the stored commentCount of the first content plus one; the stored
        // count itself is not changed here.
        if (holder.activity != null && holder.activity!!.contents != null) {
            if (event.id!!.equals(holder.activity!!.contents!![0].id.toString())) {
                holder.commentsTextView.text = (holder.activity!!.contents!![0].commentCount + 1).toString()
            }
        }
    }

    /**
     * Handles when a Geo object receives a GeoUnlockEvent
     */
    fun onGeoUnlockEvent(event: GeoUnlockEvent, viewHolder: ActivitiesAdapter.ActivityViewHolder) {
        Logger.i(TAG, String.format("onGeoUnlockEvent id: %s", viewHolder.activity?.id))
        // A mod row matches the event on its first content's id and a user row on the entry's id.
        // Either needs isGeoLocationEnabled to be non-null, whatever its value. Both update the
        // icon at once and change the shared entries so that a later rebind stays unlocked.
        if (viewHolder.activity?.type == ActivityType.MOD && event.id!!.contentEquals(viewHolder.activity!!.contents!![0].id.toString()) && viewHolder.activity?.isGeoLocationEnabled != null) {
            setShowGeoLockedContent(true, false, viewHolder)
            if (mView.getContent() != null && !mView.getContent().isEmpty()) {
                mView.getContent()
                        .filter { it.contents != null && it.contents!!.size > 0 && it.contents!![0].id.toString().contentEquals(event.id!!) }
                        .forEach {
                            // Both the entry's map and the first content's map are unlocked,
                            // because bind reads the entry's map first and falls back to the
                            // content's; a null map is skipped by the safe call.
                            it.geoLocationMap?.geoLocationEnabled = true
                            it.geoLocationMap?.geoLocationLocked = false
                            it.contents!![0].geoLocationMap?.geoLocationEnabled = true
                            it.contents!![0].geoLocationMap?.geoLocationLocked = false
                        }
            }
        } else if (viewHolder.activity?.type == ActivityType.USER && event.id!!.contentEquals(viewHolder.activity!!.id.toString()) && viewHolder.activity?.isGeoLocationEnabled != null) {
            setShowGeoLockedContent(true, false, viewHolder)
            if (mView.getContent() != null && !mView.getContent().isEmpty()) {
                mView.getContent()
                        .filter { it.id.toString().contentEquals(event.id!!) }
                        .forEach {
                            it.geoLocationMap?.geoLocationEnabled = true
                            it.geoLocationMap?.geoLocationLocked = false
                        }
            }
        }
    }

    /**
     * Toggles the like state of a mod activity's content
     */
    private class LikesClickListener(presenter: ActivitiesAdapterPresenter, activity: ContentModulesBean, viewHolder: ModActivityViewHolder) : View.OnClickListener {
        /**
         * Holds the entry and holder that were current when onBindViewHolder made this listener.
         */
        private var mActivity: ContentModulesBean = activity
        private var mPresenter: ActivitiesAdapterPresenter = presenter
        private var mViewHolder: ModActivityViewHolder = viewHolder

        override fun onClick(v: View?) {
            // If user liked call unLike, if it is a like call Like
            if (mActivity.contents != null && !mActivity.contents!!.isEmpty()) {
                // The first content's isUserLiked flag chooses between unlike and like; nothing
                // happens when there are no contents.
                if (mActivity.contents!![0].isUserLiked) {
                    ApiSubscription.unlike(mPresenter.mView.activity, mActivity, null)
                } else {
                    ApiSubscription.like(mPresenter.mView.activity, mActivity, null)
                }
            }
        }
    }

    /**
     * Handles when a new like posted for a mod activity item
     */
    fun onNewLikeEvent(event: NewLikeEvent, viewHolder: ModActivityViewHolder) {
        // The event carries the new total, so the text is replaced, not incremented, when the
        // event id equals the first content's id.
        val count = event.count
        if (viewHolder.activity?.contents != null) {
            if (event.activityId!!.contentEquals(viewHolder.activity!!.contents!![0].id.toString())) {
                viewHolder.likesTextView.text = count.toString()
            }
        }
    }

    /**
     * Handles when a new user content is added to a user activity item
     */
    fun onNewUserPostEvent(event: NewUserPostEvent, viewHolder: UserActivityViewHolder) {
        // Add the data to the adapter list
        if (event.activityId!!.contentEquals(viewHolder.activity?.id.toString())) {
            // The item goes to the pager adapter before the duplicate check below; that check
            // guards only the shared entry list.
            viewHolder.userContentAdapter.addData(event.content)

            // Each matching entry gets a contents list if it has none, and the new content is
            // appended only when no content has the same id. Example: ids [a, b] with event c
            // appends c and shows the pager; event b appends nothing. notifyDataSetChanged then
            // rebinds every row through onBindViewHolder.
            mView.getContent()
                    .filter { it.id.toString().contentEquals(viewHolder.activity?.id.toString()) }
                    .forEach {
                        if (it.contents == null) {
                            it.contents = ArrayList<Content>()
                        }

                        var existingContent: Content? = null
                        for (c in it.contents!!) {
                            if (c.id == event.content.id) {
                                existingContent = c
                                break
                            }
                        }
                        if (existingContent == null) {
                            it.contents!!.add(event.content)
                            setShowUserContentPager(viewHolder, true)
                        }
                        // Update the contents
                        mView.adapter.notifyDataSetChanged()
                    }
            // The pager is shown whenever the id matched, even if no entry in the shared list
            // matched.
            setShowUserContentPager(viewHolder, true)
        }
    }


    /** Page changes of the user content pager */
    private class PageChangeListener : ViewPager.OnPageChangeListener {

        override fun onPageScrollStateChanged(state: Int) {
        }

        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

        }

        override fun onPageSelected(position: Int) {
        }
    }
}
