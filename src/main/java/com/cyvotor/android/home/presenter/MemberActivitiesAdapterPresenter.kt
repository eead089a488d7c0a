/*
 * Binds rows of a member's forum activity list. The adapter hands view holder creation and binding
 * to this presenter, and each row reads its Content from the view's list by position. Tapping the
 * title, cover or whole row opens the activity detail screen. Tapping the comment count opens the
 * comments screen, and tapping the like count sends a like request and shows the count that comes
 * back. Comment and like events update a holder only when their id matches the Content stored on
 * that holder during binding, so a row must be bound before those handlers can match it.
 */
package com.cyvotor.android.home.presenter

import android.content.Intent
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.cyvotor.android.FCApp
import com.cyvotor.android.activity.ActivityDetailActivity
import com.cyvotor.android.api.QualeVioApi
import com.cyvotor.android.api.model.Content
import com.cyvotor.android.api.model.ContentVotingType
import com.cyvotor.android.comments.CommentsActivity
import com.cyvotor.android.events.CommentPostedEvent
import com.cyvotor.android.events.NewLikeEvent
import com.cyvotor.android.helper.HtmlHelper
import com.cyvotor.android.helper.MyPreferences
import com.cyvotor.android.home.adapter.MemberForumActivitiesAdapter
import com.cyvotor.android.home.view.MemberActivitiesAdapterView
import com.cyvotor.android.library.R

class MemberActivitiesAdapterPresenter(view: MemberActivitiesAdapterView) {

    val TAG = "ContentAdapterPresenter"

    var mView: MemberActivitiesAdapterView = view

    /**
     * Opens the detail screen with the id under the extra key activityId; from this presenter
     * isModContent is always false.
     */
    private fun onActivityClicked(contentId: String) {
        val intent = Intent(mView.getActivity(), ActivityDetailActivity::class.java)
        intent.putExtra("activityId", contentId)
        intent.putExtra("isModContent", false)
        mView.getActivity().startActivity(intent)
    }

    private fun onCommentsClicked(contentId: String) {
        val intent = Intent(mView.getActivity(), CommentsActivity::class.java)
        intent.putExtra("activityId", contentId)
        mView.getActivity().startActivity(intent)
    }

    /**
     * When widgetCover is null, the row shows the bundled placeholder at the no-image height;
     * otherwise it loads the image and uses the image height. Assigning layoutParams back at the
     * end is what applies the changed height to the view.
     */
    private fun loadActivityCoverImage(content: Content, holder: MemberForumActivitiesAdapter.ActivityViewHolder) {
        val imgUrl = content.widgetCover
        val layoutParams = holder.coverImageView.layoutParams
        if (imgUrl == null) {
            holder.coverImageView.setImageResource(R.drawable.discussion_image)
            layoutParams.height = mView.getActivity().resources.getDimension(R.dimen.activity_item_no_image_height).toInt()
        } else {
            FCApp.imageHelper.loadRedirectedImage(imgUrl, holder.coverImageView)
            layoutParams.height = mView.getActivity().resources.getDimension(R.dimen.activity_item_image_height).toInt()
        }
        holder.coverImageView.layoutParams = layoutParams
    }

    /**
     * The row is inflated with attachToRoot false because the list adds the row to the parent
     * itself; the holder keeps a reference to this presenter.
     */
    fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MemberForumActivitiesAdapter.ActivityViewHolder {
        val view = LayoutInflater.from(mView.getActivity()).inflate(R.layout.activity_list_mod_item, parent, false)
        return MemberForumActivitiesAdapter.ActivityViewHolder(view, this)
    }

    fun onBindViewHolder(holder: MemberForumActivitiesAdapter.ActivityViewHolder, position: Int) {
        // The position indexes the view's content list directly, so it must stay within the size
        // the adapter reports.
        val content = mView.getContent()[position]
        // Stored so the comment and like event handlers can later compare ids against the Content
        // this row shows.
        holder.activity = content

        val onConversationClickListener = View.OnClickListener {
            onActivityClicked(content.id.toString())
        }

        holder.userNameImageLayout.visibility = View.VISIBLE
        FCApp.imageHelper.loadRedirectedImage(content.author?.avatar,
                holder.userImageView, true, true, R.drawable.user_icon)
        holder.userNameTextView.text = String.format(mView.getActivity().getString(R.string.posted_by_user), content.author?.username)
        holder.coverImageView.visibility = View.GONE
        holder.titleTextView.text = content.title
        holder.titleTextView.setOnClickListener(onConversationClickListener)
        holder.subTitleTextView.text = HtmlHelper.fromHtml(content.description)
        holder.commentsTextView.text = content.commentCount.toString()
        holder.commentsTextView.setOnClickListener {
            onCommentsClicked(content.id.toString())
        }
        holder.likesTextView.text = content.likeCount.toString()
        holder.likesTextView.setOnClickListener {
            // Each tap sends a like request. On success the text shows the like count returned in
            // the response, and on failure the error is only printed.
            QualeVioApi.run { QualeVioApi.endpoints.likeContent(content.id.toString()) }
                    .subscribe({ result ->
                        holder.likesTextView.text = result.data?.likeCount.toString()
                    }, {
                        it.printStackTrace()
                    })
        }

        // Points are shown in the theme color only when present and above zero; null, zero or a
        // negative value hides both points views. Every branch sets visibility explicitly because
        // a reused holder may still carry the previous row's state.
        if (content.points != null) {
            if (content.points!! > 0) {
                holder.pointsTextView.setTextColor(Color.parseColor(MyPreferences.themeColor))
                holder.pointsSubtitleTextView.setTextColor(Color.parseColor(MyPreferences.themeColor))
                holder.pointsTextView.text = content.points.toString()
                holder.pointsTextView.visibility = View.VISIBLE
                holder.pointsSubtitleTextView.visibility = View.VISIBLE
            } else {
                holder.pointsTextView.visibility = View.GONE
                holder.pointsSubtitleTextView.visibility = View.GONE
            }
        } else {
            holder.pointsTextView.visibility = View.GONE
            holder.pointsSubtitleTextView.visibility = View.GONE
        }

        loadActivityCoverImage(content, holder)
        holder.coverImageView.setOnClickListener(onConversationClickListener)
        holder.mView?.setOnClickListener(onConversationClickListener)

        // Rating-type content hides the like count and every other voting type shows it; this is
        // set again on each bind for the same reuse reason.
        if (content.contentVotingType == ContentVotingType.RATING) {
            holder.likesTextView.visibility = View.GONE
        } else {
            holder.likesTextView.visibility = View.VISIBLE
        }
    }

    fun onCommentPostedEvent(event: CommentPostedEvent, holder: MemberForumActivitiesAdapter.ActivityViewHolder) {
        // Shows the stored commentCount plus one, so a stored 4 is shown as 5; the stored Content
        // keeps 4.
        if (event.id!! == holder.activity?.id.toString()) {
            holder.commentsTextView.text = (holder.activity?.commentCount?.plus(1)).toString()
        }
    }

    fun onNewLikeEvent(event: NewLikeEvent, viewHolder: MemberForumActivitiesAdapter.ActivityViewHolder) {
        // The text takes the event's count directly rather than adding to
        // holder.activity.likeCount.
        if (event.activityId!!.contentEquals(viewHolder.activity?.id.toString())) {
            viewHolder.likesTextView.text = event.count.toString()
        }
    }
}
