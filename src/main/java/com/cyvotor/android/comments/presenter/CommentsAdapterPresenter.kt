/*
 * Drives the rows of a comment list. onBindViewHolder fills each ViewHolder from the Comment at
 * that position in mView.content and wires the reply, like and options clicks. The options menu
 * opens a DialogView with a bundle holding the comment id and attachment id, and the resulting
 * DialogItemClickedEvent comes back through onDialogItemClickedEvent, which sends it on to flag,
 * edit or delete. onLoadData must run before any binding, since it sets activityId, which binding,
 * liking, deleting and flagging all dereference with !!. attachmentId and isInGalleryMode switch
 * requests to the attachment-comment endpoints and analytics to the gallery comment type.
 */
package com.cyvotor.android.comments.presenter

import android.content.DialogInterface
import android.os.Build
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.app.AlertDialog
import android.view.View
import android.widget.EditText
import android.widget.Toast

import com.cyvotor.android.FCApp
import com.cyvotor.android.analytics.EventDetails
import com.cyvotor.android.analytics.EventName
import com.cyvotor.android.analytics.EventProperty
import com.cyvotor.android.api.QualeVioApi
import com.cyvotor.android.api.model.ApiResponse
import com.cyvotor.android.api.model.Comment
import com.cyvotor.android.comments.CommentsHelper
import com.cyvotor.android.comments.adapter.CommentsAdapter
import com.cyvotor.android.comments.view.CommentsAdapterView
import com.cyvotor.android.dialogs.DialogView
import com.cyvotor.android.events.DeletedCommentEvent
import com.cyvotor.android.events.DialogItemClickedEvent
import com.cyvotor.android.events.EditCommentEvent
import com.cyvotor.android.events.ReplyToUserCommentEvent
import com.cyvotor.android.helper.BusProvider
import com.cyvotor.android.helper.CommentType
import com.cyvotor.android.helper.DateHelper
import com.cyvotor.android.helper.HtmlHelper
import com.cyvotor.android.helper.KeyboardHelper
import com.cyvotor.android.helper.LikeType
import com.cyvotor.android.helper.Logger
import com.cyvotor.android.helper.MyPreferences
import com.cyvotor.android.library.R

import rx.functions.Action1

/**
 * mView supplies the activity, the comment list and the adapter. When isReplyingEnabled is false,
 * every reply control is hidden. extras is read once, for the isModContent string.
 */
class CommentsAdapterPresenter(
    var mView: CommentsAdapterView,
    var isReplyingEnabled: Boolean,
    extras: Bundle?
) {

    private val TAG = "CommentsAdapterPresenter"

    var activityId: String? = null

    var commentType: CommentType? = null

    var isReplying: Boolean = false

    /**
     * Kept as a string: only the exact value "true" counts as moderated content. Any other
     * non-null value means user content, and null defers to the attachment check in
     * getTheCommentType.
     */
    var isModContentString: String? = extras?.getString("isModContent", null)

    /**
     * Set through setIsGalleryMode. When true, rows get the dark text colours, and likes go to the
     * attachment endpoint if attachmentId is also set.
     */
    private var isInGalleryMode: Boolean = false

    /**
     * onLoadData only assigns it when given a non-null value, so once set it stays through later
     * loads that pass null.
     */
    var attachmentId: String? = null

    private fun setupDarkTheme(holder: CommentsAdapter.ViewHolder) {
        // Recolours the name and description text for the gallery's dark background.
        holder.nameTextView.setTextColor(ContextCompat.getColor(mView.activity, R.color.white))
        holder.descriptionTextView.setTextColor(
            ContextCompat.getColor(
                mView.activity,
                R.color.white_seven
            )
        )
    }

    /**
     * Show or hide subcomments according to [isShowing] value.
     */
    private fun setShowReplies(
        isShowing: Boolean,
        parentPosition: Int,
        holder: CommentsAdapter.ViewHolder
    ) {
        holder.subCommentsList.visibility = if (isShowing) View.VISIBLE else View.GONE
    }

    private fun onReplyCommentClicked(
        contentId: String,
        commentId: Int,
        userName: String,
        positionInList: Int
    ) {
        // Read-only users get a long toast, and no event is posted.
        if (MyPreferences.readOnly) {
            Toast.makeText(
                mView.activity,
                mView.activity.getString(R.string.no_posting_only_read),
                Toast.LENGTH_LONG
            ).show()
        } else {
            // The flag is raised before the event goes out on the bus with the author's name and
            // the comment id.
            isReplying = true
            BusProvider.post(ReplyToUserCommentEvent(userName, commentId))
        }
    }

    private fun onLiked(isLiked: Boolean, holder: CommentsAdapter.ViewHolder) {
        // Below API 17 the icon is left as it is, because
        // setCompoundDrawablesRelativeWithIntrinsicBounds only exists from JELLY_BEAN_MR1.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            var resIcon =
                ContextCompat.getDrawable(mView.activity, R.drawable.heart_line)
            if (isLiked) {
                resIcon =
                    ContextCompat.getDrawable(mView.activity, R.drawable.selected_heart_line)
            }
            holder.loveTextView.setCompoundDrawablesRelativeWithIntrinsicBounds(
                resIcon,
                null,
                null,
                null
            )
        }
    }

    /**
     * Builds only the options the comment allows: edit if editable; flag if flaggable, not yet
     * flagged and not the user's own; delete if deletable. These same labels are what
     * onDialogItemClickedEvent later matches on.
     */
    private fun onShowCommentsOption(comment: Comment, isMyComment: Boolean) {
        val options = ArrayList<String>()
        if (comment.isEditable) {
            options.add(mView.activity.getString(R.string.edit_comment))
        }

        if (comment.isFlaggable && !isMyComment && !comment.isFlagged) {
            options.add(mView.activity.getString(R.string.flag_comment))
        }

        if (comment.isDeletable) {
            options.add(mView.activity.getString(R.string.delete_comment))
        }

        // The ids travel in the bundle as strings. The comment id is parsed back to Int in
        // editComment and deleteComment.
        val bundle = Bundle()
        bundle.putString("commentId", comment.id.toString())
        bundle.putString("attachmentId", attachmentId)

        val dialog = DialogView(mView.activity, options)
        dialog.createDialog(bundle)
    }

    private fun deleteComment(commentId: String, attachmentId: String?) {
        // Defaults to the activity comment endpoint. A non-null attachmentId, taken from the
        // dialog bundle, replaces it with the attachment comment endpoint.
        var request =
            QualeVioApi.endpoints.deleteComment(
                activityId!!,
                commentId
            )
        if (attachmentId != null) {
            request =
                QualeVioApi.endpoints.deleteContentAttachmentComment(
                    activityId!!,
                    commentId,
                    attachmentId
                )
        }

        // On success the comment is removed from the local list by id and the adapter is
        // refreshed. Errors only print a stack trace and leave the list as it was.
        QualeVioApi.run { request }.subscribe(Action1<ApiResponse<*>> {
            mView.onLoadedComments(CommentsHelper.deleteCommentFromId(commentId.toInt(), mView.content))
            mView.getAdapter().notifyDataSetChanged()

            // The event carries the attachment id when there is one, otherwise the activity id.
            val deletedId = attachmentId ?: activityId!!
            BusProvider.post(DeletedCommentEvent(deletedId))

            commentType = getTheCommentType()

            // Analytics fall back to User_Activity when neither the moderation extra nor an
            // attachment settles the type.
            FCApp.analyticsManager?.logEvent(
                EventDetails(EventName.DELETED_COMMENT).withProperties(
                    EventProperty.getPostedCommentProperties(commentType ?: CommentType.User_Activity, null)
                )
            )
        }, { it.printStackTrace() })
    }

    private fun editComment(commentId: String) {
        // If the id is not in the current list, nothing is posted.
        val commentToEdit = CommentsHelper.findComment(commentId.toInt(), mView.content)
        if (commentToEdit != null) {
            BusProvider.post(EditCommentEvent(commentToEdit))
        }
    }

    private fun flagComment(commentId: String) {
        // Asks for a reason in a free-text field. Nothing is sent unless OK is pressed, and Cancel
        // just closes the dialog.
        val dialogBuilder = AlertDialog.Builder(mView.activity)
        dialogBuilder.setTitle(mView.activity.getString(R.string.report_concern))

        val input = EditText(mView.activity)
        input.setHint(mView.activity.getString(R.string.why_flag))
        dialogBuilder.setView(input)
        KeyboardHelper.showKeyboard(mView.activity, input)

        dialogBuilder.setPositiveButton(
            mView.activity.getString(R.string.ok_txt),
            object : DialogInterface.OnClickListener {
                override fun onClick(dialog: DialogInterface, whichButton: Int) {
                    // Hiding the keyboard is posted to the UI thread.
                    mView.activity.runOnUiThread { KeyboardHelper.hideKeyboard(mView.activity, input) }

                    commentType = getTheCommentType()
                    // Flags go through the upload endpoints, using the attachment variant when the
                    // presenter's attachmentId is set. The typed text is sent as the reason, even
                    // when it is empty.
                    val request =
                        if (attachmentId == null) {
                            QualeVioApi.uploadEndpoints.flagContentComment(
                                activityId!!,
                                commentId, input.text.toString()
                            )
                        } else {
                            QualeVioApi.uploadEndpoints.flagContentAttachmentComment(
                                activityId!!,
                                commentId,
                                attachmentId,
                                input.text.toString()
                            )
                        }

                    // The flag event is logged before the request is subscribed, so it is recorded
                    // whatever the request's outcome.
                    FCApp.analyticsManager?.logEvent(
                        EventDetails(EventName.FLAGGED_COMMENT).withProperties(
                            EventProperty.getPostedCommentProperties(commentType ?: CommentType.User_Activity, null)
                        )
                    )

                    // On success only notifyDataSetChanged is called.
                    QualeVioApi.run { request }.subscribe(Action1<ApiResponse<*>> {
                        mView.getAdapter().notifyDataSetChanged()
                    }, { it.printStackTrace() })
                }
            })

        dialogBuilder.setNegativeButton(
            mView.activity.getString(R.string.cancel_txt),
            DialogInterface.OnClickListener { dialog, whichButton -> dialog.cancel() })
        dialogBuilder.show()
    }

    /**
     * Resolves the comment type from the moderation flag or, failing that, the gallery attachment.
     */
    fun getTheCommentType(): CommentType? {
        // The isModContent extra takes precedence over attachmentId. For example, isModContent
        // "false" with an attachment gives User_Activity, not Gallery. With neither set, the
        // previous commentType is returned unchanged, which may be null.
        if (isModContentString != null) {
            commentType =
                if (isModContentString == "true") CommentType.Mode_Activity else CommentType.User_Activity
        } else if (attachmentId != null) {
            commentType = CommentType.Gallery
        }
        return commentType
    }

    fun onDialogItemClickedEvent(event: DialogItemClickedEvent) {
        // The chosen label is compared with the same string resources that onShowCommentsOption
        // used, so matching works in any locale. Labels that match nothing are ignored.
        if (event.content == mView.activity.getString(R.string.flag_comment)) {
            val commentId = event.bundle.getString("commentId")
            flagComment(commentId)
        } else if (event.content == mView.activity.getString(R.string.edit_comment)) {
            val commentId = event.bundle.getString("commentId")
            editComment(commentId)
        } else if (event.content == mView.activity.getString(R.string.delete_comment)) {
            val commentId = event.bundle.getString("commentId")
            // The attachment id from the bundle, not the field, picks the delete endpoint.
            val attachmentId = event.bundle.getString("attachmentId", null)
            deleteComment(commentId, attachmentId)
        }
    }

    fun setIsGalleryMode(isInGalleryMode: Boolean) {
        this.isInGalleryMode = isInGalleryMode
    }

    /**
     * activityId is read from the launching intent after the comments reach the view. The !!
     * throws if the extra is missing.
     */
    fun onLoadData(attachmentId: String?, comments: ArrayList<Comment>) {
        if (attachmentId != null) this.attachmentId = attachmentId
        mView.onLoadedComments(comments)
        activityId = mView.activity.getIntent().getStringExtra("activityId")!!
    }

    /**
     * Leaves any attachmentId set earlier in place, since null is never stored.
     */
    fun onLoadData(comments: ArrayList<Comment>) {
        onLoadData(null, comments)
    }

    fun onBindViewHolder(holder: CommentsAdapter.ViewHolder, position: Int) {
        // Visibilities and click listeners are set on each bind, because the holder may have shown
        // another comment before.
        val comment = mView.content.get(position)
        holder.descriptionTextView.text = HtmlHelper.fromHtml(comment.message)
        holder.nameTextView.text = comment.author?.username
        holder.timeTextView.text = DateHelper.getFormattedDifferenceInTime(
            DateHelper.convertUTCToDate(
                comment.postDate
            )
        )

        // The !! means a comment whose author or avatar is null throws here.
        FCApp.imageHelper.loadRedirectedImage(comment.author?.avatar!!, holder.profileImageView)

        holder.replyTextView.setOnClickListener {
            // The author's username must be non-null, and activityId must already be loaded.
            onReplyCommentClicked(activityId!!, comment.id, comment.author!!.username!!, position)
        }

        if (!isReplyingEnabled) {
            holder.repliesTextView.visibility = View.GONE
            holder.replyTextView.visibility = View.GONE
            holder.repliesLayout.visibility = View.GONE
            holder.replyLayout.visibility = View.GONE
        } else {
            // Replies are offered only below nesting level 4. For example, level 3 shows the reply
            // row and level 4 hides it.
            holder.replyLayout.visibility = if (comment.level >= 4) View.GONE else View.VISIBLE
            holder.repliesLayout.visibility = if (comment.level >= 4) View.GONE else View.VISIBLE
        }

        holder.loveTextView.text = comment.likeCount.toString()
        // The request is built at bind time and reused for every click on this row. The attachment
        // variant applies only in gallery mode with an attachment id.
        var likeRequest = QualeVioApi.endpoints.likeContentComment(
            activityId!!,
            comment.id.toString()
        )
        if (isInGalleryMode && attachmentId != null) {
            likeRequest = QualeVioApi.endpoints.likeContentAttachmentComments(
                activityId!!,
                attachmentId!!,
                comment.id.toString()
            )
        }

        holder.loveTextView.setOnClickListener {
            if (MyPreferences.readOnly) {
                Toast.makeText(
                    mView.activity,
                    mView.activity.getString(R.string.no_posting_only_read),
                    Toast.LENGTH_LONG
                ).show()
            } else {
                if (comment.isLikeable) {
                    QualeVioApi.run { likeRequest }.subscribe(Action1<ApiResponse<*>> {
                        // The icon shows the opposite of the comment's isLiked value. The count
                        // text and the Comment object are not changed.
                        onLiked(!comment.isLiked, holder)
                    }, { it.printStackTrace() })
                } else {
                    Toast.makeText(
                        mView.activity,
                        mView.activity.getString(R.string.cannot_like_comment),
                        Toast.LENGTH_LONG
                    ).show()
                }
            }

            // The like event is logged on every click, including read-only and unlikeable cases.
            // It is typed as Attachment whenever attachmentId is set.
            FCApp.analyticsManager?.logEvent(
                EventDetails(EventName.POSTED_LIKE).withProperties(
                    EventProperty.getLikeProperty(
                        if (attachmentId == null) LikeType.Comment else LikeType.Attachment
                    )
                )
            )
        }
        // Sets the initial heart from the comment's current isLiked.
        onLiked(comment.isLiked, holder)

        // Null and empty attachment lists both count as none.
        val hasAttachments = comment.attachments?.isNotEmpty() == true
        holder.attachmentsListView.visibility = if (hasAttachments) View.VISIBLE else View.GONE
        if (hasAttachments) {
            // Cleared before setData, so attachments from a previously bound comment do not
            // remain.
            holder.attachmentsAdapter.clearData()
            holder.attachmentsAdapter.setData(activityId!!, comment.attachments!!)
            Logger.i(
                TAG,
                String.format(
                    "Comment:%s, attachments:%s",
                    comment.message,
                    comment.attachments?.size
                )
            )
        }

        // Starts from a count of "0", so a recycled holder does not keep another comment's reply
        // count. For example, three sub-comments change it to "3".
        holder.repliesTextView.text = String.format(
            mView.activity.getString(R.string.comment_replies_amount),
            "0"
        )
        if (comment.subComments.isNotEmpty()) {
            holder.repliesTextView.text = String.format(
                mView.activity.getString(R.string.comment_replies_amount),
                comment.subComments.size.toString()
            )

            // Replaces any earlier click listener with one that does nothing.
            holder.repliesTextView.setOnClickListener { }

            // Sub-comments are shown inline whenever there are any.
            holder.subCommentsAdapter.setData(comment.subComments, true)
            setShowReplies(true, position, holder)
        } else {
            setShowReplies(false, position, holder)
        }

        // This runs after the level check above, so repliesLayout ends hidden on every bind.
        holder.repliesLayout.visibility = View.GONE

        if (isInGalleryMode) {
            setupDarkTheme(holder)
        }

        holder.flagTextView.visibility = if (comment.isFlagged) View.VISIBLE else View.GONE

        // Ownership is a case-insensitive username match. A null author matches only when no user
        // name is stored.
        val isMyComment = comment.author?.username.equals(MyPreferences.getUserName(), true)
        // Options menu is shown when the comment can be flagged by this user or edited
        holder.dotsImageView.visibility =
            if ((!MyPreferences.readOnly && !comment.isFlagged && comment.isFlaggable && !isMyComment)
                || comment.isEditable
            ) View.VISIBLE else View.GONE
        // Besides edit and flag, the dialog can also list delete when the comment allows it.
        holder.dotsImageView.setOnClickListener {
            onShowCommentsOption(comment, isMyComment)
        }
    }

}
