/*
 * Shows comments in a RecyclerView and hands row binding and data loading to a
 * CommentsAdapterPresenter, which reaches back into the adapter through the CommentsAdapterView
 * methods. Data flows in through setData, which forwards to the presenter's onLoadData, while
 * onLoadedComments replaces the backing list that getContent later exposes. addComment,
 * updateComment and clearComments change that shared list directly and then call
 * notifyDataSetChanged. Each row's ViewHolder builds its own nested CommentsAdapter, so replies
 * are drawn by the same code one level down. scrollToPosition works only after at least one row
 * has been created, because that is when the hosting RecyclerView is recorded.
 */
package com.cyvotor.android.comments.adapter

import android.app.Activity
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.cyvotor.android.api.model.Comment
import com.cyvotor.android.comments.CommentsHelper
import com.cyvotor.android.comments.presenter.CommentsAdapterPresenter
import com.cyvotor.android.comments.view.CommentsAdapterView
import com.cyvotor.android.events.DialogItemClickedEvent
import com.cyvotor.android.helper.CustomLinkMovementMethod
import com.cyvotor.android.helper.Logger
import com.cyvotor.android.library.R

class CommentsAdapter(activity: Activity, isReplyingEnabled: Boolean, bundle: Bundle?)
    : RecyclerView.Adapter<CommentsAdapter.ViewHolder>(), CommentsAdapterView {

    var TAG = "CommentsAdapter"
    /**
     * Set only in onCreateViewHolder, so calling scrollToPosition before any row exists throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mRecyclerView: RecyclerView
    val mActivity: Activity = activity
    var mContent: ArrayList<Comment> = ArrayList<Comment>()
    /**
     * Built during construction with this adapter as its view, plus the reply flag and bundle
     * taken straight from the constructor arguments.
     */
    var mPresenter: CommentsAdapterPresenter = CommentsAdapterPresenter(this, isReplyingEnabled, bundle)
    var isReplyingEnabled: Boolean = isReplyingEnabled
    var bundle: Bundle? = bundle

    fun getPresenter() = mPresenter

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): ViewHolder {
        // attachToRoot is false because RecyclerView adds the row view itself.
        val view = LayoutInflater.from(mActivity).inflate(R.layout.comment_item, parent, false)
        // Remember the hosting list so scrollToPosition can reach it
        mRecyclerView = parent as RecyclerView
        return ViewHolder(view, mActivity, isReplyingEnabled, bundle)
    }

    override fun getItemCount(): Int {
        return mContent.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Logs only; everything shown in the row is filled in by the presenter for this position.
        Logger.i(TAG, String.format("onBindViewHolder: %s", mContent[position].message))
        mPresenter.onBindViewHolder(holder, position)
    }

    override fun getActivity() = mActivity

    override fun onLoadedComments(comments: ArrayList<Comment>) {
        Logger.i(TAG, String.format("onLoadedComments: %s", comments.size))
        // Swaps in the new list without notifying; setData's notifyDataSetChanged flag decides
        // whether the list is redrawn.
        mContent = comments
    }

    override fun getContent(): ArrayList<Comment> {
        return mContent
    }

    override fun scrollToPosition(position: Int) {
        mRecyclerView.scrollToPosition(position)
    }

    override fun getAdapter(): RecyclerView.Adapter<ViewHolder> {
        return this
    }

    /**
     * attachmentId may be null, as in the two-argument overload. Passing false lets a caller hold
     * off redrawing until later.
     */
    fun setData(attachmentId: String?, comments: ArrayList<Comment>, notifyDataSetChanged: Boolean) {
        Logger.i(TAG, String.format("setData: %s", comments.size))
        mPresenter.onLoadData(attachmentId, comments)
        if (notifyDataSetChanged)
            notifyDataSetChanged()
    }

    fun setData(comments: ArrayList<Comment>, notifyDataSetChanged: Boolean) {
        setData(null, comments, notifyDataSetChanged)
    }

    fun updateComment(updatedComment: Comment) {
        // replaceComment returns the list to use, and that result becomes the new backing list.
        mContent = CommentsHelper.replaceComment(updatedComment, mContent)
        notifyDataSetChanged()
    }

    fun addComment(comment: Comment) {
        // A parentId of null or 0 both count as top level. For example, a comment with parentId 0
        // goes to index 0, so it appears first, while parentId 12 goes through
        // addSubCommentToComments.
        if (comment.parentId != null && comment.parentId != 0) {
            CommentsHelper.addSubCommentToComments(comment, mContent)
        } else {
            mContent.add(0, comment)
        }
        // Regroups replies under their parents after every insert, whichever branch ran.
        mContent = CommentsHelper.assignSubCommentsToParentComments(mContent)
        notifyDataSetChanged()
    }

    fun setEnableDarkTheme(enable: Boolean) {
        // The dark theme flag is passed on as the presenter's gallery mode.
        mPresenter.setIsGalleryMode(enable)
    }

    fun clearComments() {
        // Clears in place, so a list obtained earlier through getContent is emptied as well.
        mContent.clear()
        notifyDataSetChanged()
    }

    fun onDialogItemClickedEvent(event: DialogItemClickedEvent) {
        mPresenter.onDialogItemClickedEvent(event)
    }

    /**
     * Each holder gets a fresh attachments adapter and a nested CommentsAdapter that keep the
     * parent's activity, reply flag and bundle.
     */
    class ViewHolder(itemView: View, activity: Activity, replyEnabled: Boolean, bundle: Bundle?) : RecyclerView.ViewHolder(itemView) {

        var attachmentsAdapter = AttachmentsAdapter(activity)
        var subCommentsAdapter = CommentsAdapter(activity, replyEnabled, bundle)
        var mActivity : Activity = activity
        var nameTextView = itemView.findViewById(R.id.nameTextView) as TextView
        var profileImageView = itemView.findViewById(R.id.profileImageView) as ImageView
        var replyTextView = itemView.findViewById(R.id.replyTextView) as TextView
        var descriptionTextView = itemView.findViewById(R.id.descriptionTextView) as TextView
        var repliesTextView = itemView.findViewById(R.id.repliesTextView) as TextView
        var timeTextView = itemView.findViewById(R.id.timeTextView) as TextView
        var attachmentsListView = itemView.findViewById(R.id.list) as RecyclerView
        var subCommentsList = itemView.findViewById(R.id.subCommentsList) as RecyclerView
        var loveTextView = itemView.findViewById(R.id.loveTextView) as TextView
        var replyLayout = itemView.findViewById(R.id.replyLayout) as RelativeLayout
        var repliesLayout = itemView.findViewById(R.id.repliesLayout) as RelativeLayout
        var dotsImageView = itemView.findViewById(R.id.dotsImageView) as ImageView
        var flagTextView = itemView.findViewById(R.id.flagTextView) as TextView

        init {

            // Attachments scroll horizontally, while replies below use a vertical layout.
            val llm = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
            attachmentsListView.layoutManager = llm
            attachmentsListView.adapter = attachmentsAdapter

            val linearLayoutManager = LinearLayoutManager(activity)
            subCommentsList.layoutManager = linearLayoutManager
            subCommentsList.adapter = subCommentsAdapter

            // Uses CustomLinkMovementMethod so links in the comment text can be tapped.
            descriptionTextView.movementMethod = CustomLinkMovementMethod.getInstance(mActivity)
        }
    }
}
