/*
 * Shows a paged gallery of attachments and keeps the toolbar, comments panel, like button, rating
 * bar and flag menu in step with the page on screen. onCreateChild reads the activity id, start
 * position and gallery type from the bundle. With an activity id it fetches the attachments from
 * the API; otherwise it parses them from a JSON string in the bundle. processAttachments then
 * hands them to the view. Each page selection resets the comments and rating UI, then starts a
 * comments load and a details load whose subscriptions are stored on the attachment. Those
 * subscriptions are cancelled when the page is destroyed or in onDestroy.
 */
package com.cyvotor.android.gallery.presenter

import android.os.Bundle
import android.os.Handler
import android.support.v4.content.ContextCompat
import android.support.v7.app.AlertDialog
import android.util.Log
import android.view.Menu
import android.view.MenuInflater
import android.widget.EditText
import android.content.DialogInterface
import com.cyvotor.android.FCApp
import com.cyvotor.android.analytics.EventDetails
import com.cyvotor.android.analytics.EventName
import com.cyvotor.android.analytics.EventProperty
import com.cyvotor.android.api.QualeVioApi
import com.cyvotor.android.api.model.ApiResponse
import com.cyvotor.android.api.model.Attachment
import com.cyvotor.android.api.model.AttachmentApiResponse
import com.cyvotor.android.api.model.AttachmentsApiResponse
import com.cyvotor.android.api.model.Comment
import com.cyvotor.android.api.model.ContentVotingType
import com.cyvotor.android.api.model.RatingCount
import com.cyvotor.android.base.presenter.BasePresenter
import com.cyvotor.android.comments.view.CommentsView
import com.cyvotor.android.events.DeletedCommentEvent
import com.cyvotor.android.events.GalleryPageDestroyedEvent
import com.cyvotor.android.gallery.view.GalleryView
import com.cyvotor.android.helper.GalleryType
import com.cyvotor.android.helper.KeyboardHelper
import com.cyvotor.android.helper.Logger
import com.cyvotor.android.helper.MyPreferences
import com.cyvotor.android.helper.RatingListener
import com.cyvotor.android.helper.RatingType
import com.cyvotor.android.library.R
import com.google.gson.GsonBuilder
import rx.Subscription
import rx.functions.Action1

/**
 * The comments view is held apart from mView so that comment styling and the posting layout can be
 * driven directly.
 */
class GalleryPresenter(view: GalleryView, commentsView: CommentsView) : BasePresenter(view) {

    val TAG: String = "GalleryPresenter"
    /**
     * Zero-based index of the page on screen. The title, getCurrentAttachment and
     * postAttachmentComment all read it, so it must be updated before any of them run.
     */
    private var currentPosition: Int = 0
    private var numberOfPages: Int = 0
    private var galleryType: GalleryType? = null
    /**
     * Only filled in the API branch of onCreateChild; the JSON branch leaves it null.
     */
    private var attachments: ArrayList<Attachment>? = null
    internal var mView: GalleryView = view
    internal var activityId: String? = null
    /**
     * Count from the latest comments load, kept so a delete event can show one fewer.
     */
    private var commentsCount: Int = 0
    /**
     * Stays null until onCreateOptionsMenu captures it; until then setShowMenuOptions does
     * nothing.
     */
    private var menu: Menu? = null
    private val mCommentsView = commentsView

    override fun getActionBarTitle(): String? {
        return null
    }

    /**
     * A null bundle throws NullPointerException at the position read. A galleryType name that
     * matches no GalleryType constant throws from valueOf.
     */
    override fun onCreateChild(savedInstance: Bundle?) {
        activityId = savedInstance?.getString("activityId")
        currentPosition = savedInstance?.getInt("position", 0)
                ?: throw NullPointerException()
        galleryType = savedInstance?.getString("galleryType")?.let {
            GalleryType.valueOf(it)
        }
        setShowLikeButton(false)
        // The gallery's own toolbar takes the "n of N" title, set below once the pages are known.
        setupActionBar(mView.customActionBar)
        setupActionBarTitleText(mView.customTitleActionBar)
        if (activityId != null) {
            QualeVioApi.run {
                QualeVioApi
                        .endpoints
                        .getActivityAttachments(activityId!!)
            }.subscribe(Action1<ApiResponse<AttachmentsApiResponse>> { response ->
                attachments = response?.data?.attachments ?: throw NullPointerException()
                processAttachments(attachments!!)
                // The opened page is loaded here, and later pages are loaded from onPageSelected.
                // An empty list throws here.
                onAttachmentLoaded(attachments!![currentPosition])
            }, Throwable::printStackTrace)
        } else {
            // With no activity id the attachments come only from the bundle's JSON. Comments,
            // flagging and per-page detail loading then stay off for the opened page.
            val attachmentsJson = savedInstance?.getString("attachments")
            processAttachments(ArrayList(GsonBuilder()
                    .create()
                    .fromJson(attachmentsJson, Array<Attachment>::class.java)
                    ?.asList() ?: throw NullPointerException()))
        }
        // The gallery uses a dark theme: black bar, white back arrow, white title, dark comments
        // and white reply text.
        setActionBarColor(ContextCompat.getColor(mView.baseActivity, R.color.black))
        setActionBarBackButtonColor(ContextCompat.getColor(mView.baseActivity, R.color.white))
        setActionBarTitleColor(ContextCompat.getColor(mView.baseActivity, R.color.white))
        mCommentsView.setEnableCommentsDarkTheme(true)
        mCommentsView.setReplyTextColor(ContextCompat.getColor(mView.baseActivity, R.color.white))
        // The posting layout is shown only for galleries fetched by activity id.
        setShowPostingLayout(isAttachmentCommentsEnabled())
        FCApp.analyticsManager?.logEvent(EventDetails(EventName.GALLERY_VIEW))
    }

    override fun onReadOnlyAccess() {
        mView.setShowLikeButton(false)
    }

    /**
     * Comments are enabled exactly when the attachments belong to a known activity, because both
     * the comment load and the flag request need that id.
     */
    private fun isAttachmentCommentsEnabled() = activityId != null

    /**
     * Hides the like button, rating and flag item until the details response decides them. The
     * returned subscriptions are stored on the attachment so onGalleryPageDestroyedEvent and
     * onDestroy can cancel them. Details are fetched only for attachments with a contentId.
     */
    private fun onAttachmentLoaded(attachment: Attachment) {
        if (isAttachmentCommentsEnabled())
            attachment.commentSubscription = mView.commentsPresenter.loadAttachmentComments(attachment.id.toString())
        setShowMenuOptions(false)
        setShowLikeButton(false)
        setShowRating(false)
        if (attachment.contentId != null)
            attachment.attachmentSubscription = loadAttachment(attachment.id.toString())
    }

    private fun setShowPostingLayout(show: Boolean) {
        mView.galleryAdapter.setPostingContent(show)
        mCommentsView.setShowPostingLayout(show)
        mView.setShowSliderView(show)
        // Margins are reset to zero whether or not the posting layout is shown.
        mView.setGalleryViewMargins(0, 0, 0, 0)
    }

    /**
     * Converts the zero-based position to a one-based count; position 2 of 5 pages gives "3 of 5".
     */
    private fun getCurrentPagesTitle(): String {
        return String.format("%s of %s", currentPosition + 1, numberOfPages)
    }

    /**
     * Analytics is logged first, with galleryType!!, so a bundle without a gallery type throws
     * before the view receives any data. The title is set and the pager is moved to
     * currentPosition only after setData, so the pages exist when the position is applied.
     */
    private fun processAttachments(attachments: ArrayList<Attachment>) {
        FCApp.analyticsManager?.logEvent(EventDetails(EventName.LOADED_GALLERY)
                .withProperties(
                        EventProperty.getGalleryViewProperties(galleryType!!, attachments.size)
                )
        )
        numberOfPages = attachments.size
        mView.setData(attachments)
        setActionBarTitle(getCurrentPagesTitle())
        mView.setCurrentPosition(currentPosition)
    }

    /**
     * Wraps each URL in an otherwise empty Attachment, keeping the order; an empty list gives an
     * empty result.
     */
    private fun getAttachmentsFromListOfImages(images: ArrayList<String>): ArrayList<Attachment> {
        val attachments = ArrayList<Attachment>()
        images.forEach {
            val attachment = Attachment()
            attachment.fileUrl = it
            attachments.add(attachment)
        }
        return attachments
    }

    /**
     * Reads from the adapter's content rather than the attachments field, so it also works for
     * JSON-loaded galleries. It returns null when the position is past the end.
     */
    private fun getCurrentAttachment(): Attachment? {
        return if (mView.galleryAdapter.mContent.size > currentPosition) mView.galleryAdapter.mContent[currentPosition] else null
    }

    /**
     * The rating listener is detached before the request so a rating tap cannot post against an
     * attachment whose details have not arrived yet.
     */
    private fun loadAttachment(attachmentId: String): Subscription {
        setShowMenuOptions(false)
        removeRatingListener()
        return QualeVioApi.run {
            QualeVioApi.endpoints
                    .getActivityAttachment(attachmentId)
        }.subscribe(Action1<ApiResponse<AttachmentApiResponse>> { response ->
            val attachment = response?.data?.contentAttachment
            // The user may have paged away while the request ran, so the result is applied only if
            // it still matches the attachment on screen.
            if (getCurrentAttachment()?.id == attachment?.id) {
                // A details response with no isLiked value throws here.
                mView.onAttachmentLiked(attachment!!.isLiked ?: throw NullPointerException())
                if (attachment.attachmentVotingType == ContentVotingType.RATING) {
                    setShowRating(true)
                    // An attachment already rated shows its stored score with the bar locked and
                    // collapsed. Otherwise the bar is unlocked and reset, and a listener is
                    // attached to post a new rating.
                    if (attachment.isRated && attachment.id == getCurrentAttachment()?.id) {
                        Logger.i(TAG, String.format("Setting Rating for attachment: %s, and current attachemtId: %s", attachment.id, getCurrentAttachment()?.id))
                        mView.setRatingValue(attachment.ratedScore)
                        mView.ratingBar?.setRatingEnabled(false)
                        mView.ratingBar?.collapseImmediately()
                    } else {
                        mView.ratingBar?.setRatingEnabled(true)
                        mView.ratingBar?.collapseImmediately()
                        mView.resetRating()
                        if (attachment.isRated) mView.onRatingComplete(attachment.ratedScore)
                        setUpRatingListener()
                    }
                }
                mView.setShowCommentsButton(attachment.commentingEnabled)
                // The like button appears only for LIKE voting. For other types it stays hidden
                // from onAttachmentLoaded.
                if (attachment.attachmentVotingType != null &&
                        attachment.attachmentVotingType == ContentVotingType.LIKE)
                    setShowLikeButton(true)
                // The flag item is offered only when flagging is enabled and the attachment is not
                // already flagged.
                setShowMenuOptions(!attachment.isFlagged && attachment.flaggingEnabled)
            }
        }, Throwable::printStackTrace)
    }

    internal fun setShowMenuOptions(show: Boolean) {
        menu?.findItem(R.id.itemFlag)?.isVisible = show
    }

    /**
     * Only the current page's loads are cancelled here; other pages are handled as their
     * GalleryPageDestroyedEvent arrives.
     */
    fun onDestroy() {
        getCurrentAttachment()?.attachmentSubscription?.unsubscribe()
        getCurrentAttachment()?.commentSubscription?.unsubscribe()
    }

    /**
     * The flag menu is inflated and kept only for API-loaded galleries, so JSON galleries never
     * show it.
     */
    fun onCreateOptionsMenu(menu: Menu?, menuInflater: MenuInflater) {
        if (activityId != null && menu != null) {
            this.menu = menu
            menuInflater.inflate(R.menu.gallery_menu, menu)
        }
    }

    fun onOptionMenuSelected(itemId: Int) {
        if (itemId == R.id.itemFlag) {
            val attachmentId = getCurrentAttachment()?.id.toString()
            flagAttachment(attachmentId)
        }
    }

    /**
     * Asks for a free-text reason in a dialog and shows the keyboard for it. OK hides the keyboard
     * and sends the reason with the activity id. On success the flag item is hidden, so the same
     * screen does not offer flagging again. Cancel only closes the dialog.
     */
    private fun flagAttachment(attachmentId: String) {
        val builder: AlertDialog.Builder = AlertDialog.Builder(mView.activity)
        builder.setTitle(mView.activity.getString(R.string.why_flag))
        val input = EditText(mView.activity)
        builder.setView(input)
        KeyboardHelper.showKeyboard(mView.activity, input)
        builder.setPositiveButton(mView.activity.getString(R.string.ok_txt), object : DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface?, which: Int) {
                mView.activity.runOnUiThread { KeyboardHelper.hideSoftKeyboard(mView.activity) }
                QualeVioApi.run {
                    QualeVioApi.endpoints
                            .flagContentAttachment(activityId!!, attachmentId, input.text.toString())
                }.subscribe(Action1<ApiResponse<Any>> { setShowMenuOptions(false) }, Throwable::printStackTrace)
            }
        })
        builder.setNegativeButton(mView.activity.getString(R.string.cancel_txt)) { dialog, _ -> dialog.cancel() }
        builder.show()
    }

    fun setShowLikeButton(show: Boolean) {
        // Read-only mode forces the button hidden whatever show is; setShowRating below follows
        // the same rule.
        if (!MyPreferences.readOnly) mView.setShowLikeButton(show) else mView.setShowLikeButton(false)
    }

    fun setShowRating(show: Boolean) {
        if (!MyPreferences.readOnly) mView.setShowRating(show) else mView.setShowRating(false)
    }

    /**
     * Needs the list fetched in onCreateChild; attachments!! throws for JSON galleries, where the
     * posting layout is never shown.
     */
    fun postAttachmentComment(message: String) {
        val currentAttachment = attachments!![currentPosition]
        Logger.i(TAG, String.format("postAttachmentComment: %s currentAttachment id: %s", message, currentAttachment.id))
        mView.commentsPresenter.onPostAttachmentCommentClicked(message, currentAttachment.id.toString())
    }

    fun onSlide(percent: Float) {
        Logger.i(TAG, String.format("onSlide: %s", percent))
        // The close button is shown only near the bottom of the slide; 5 shows it, 10 or more
        // hides it.
        if (percent < 10) mView.setShowCloseCommentsViewButton(true)
        else mView.setShowCloseCommentsViewButton(false)
    }

    fun onSlideClickListener() {
        if (!mView.slider.isShowing) mView.slider.show()
    }

    fun onCloseCommentsClicked() {
        KeyboardHelper.hideSoftKeyboard(mView.activity)
        // The delay is checked after asking the keyboard to hide. If it is still up, the
        // slide-down waits 350 ms so the two animations do not overlap.
        val delay: Long = if (KeyboardHelper.isKeyboardShowing()) 350 else 0
        Handler().postDelayed(Runnable { mView.setSlideCommentsViewDown() }, delay)
    }

    fun onLikeClicked() {
        QualeVioApi.run {
            QualeVioApi.endpoints
                    .likeContentAttachment(activityId!!, getCurrentAttachment()?.id.toString())
        }.subscribe(Action1<ApiResponse<Attachment>> { response ->
            Logger.i(TAG, String.format("liked content:%s", response?.data?.likeCount))
            // The button is marked liked on any successful response, without reading the returned
            // like state.
            mView.onAttachmentLiked(true)
        }, Throwable::printStackTrace)
    }

    /**
     * The title uses the view_comments format with the count, e.g. 4 comments passed in put 4 in
     * the title.
     */
    fun onCommentsLoaded(comments: ArrayList<Comment>) {
        commentsCount = comments.size
        mView.setCommentsTitle(String.format(mView.baseActivity.resources.getString(R.string.view_comments), comments.size))
        mCommentsView.setShowLoadingComments(false)
    }

    fun clearComments() {
        mCommentsView.clearComments()
        mView.setCommentsTitle(String.format(mView.baseActivity.resources.getString(R.string.view_comments), 0))
    }

    /**
     * Clears the previous page's comments, comments button and rating before the new page's loads
     * start.
     */
    fun onPreLoadAttachment() {
        clearComments()
        mView.setShowCommentsButton(false)
        setShowRating(false)
    }

    fun onPageSelected(position: Int) {
        Logger.i(TAG, String.format("onPageSelected: currentPosition: %s", position))
        // The position is stored before the reset, title and lookup, since each of these reads it.
        currentPosition = position
        onPreLoadAttachment()
        setActionBarTitle(getCurrentPagesTitle())
        if (getCurrentAttachment() != null) {
            // The bar stays visible but locked until the details response decides whether this
            // attachment can be rated.
            mView.ratingBar?.setEnableRating(true)
            mView.ratingBar?.setRatingEnabled(false)
            onAttachmentLoaded(getCurrentAttachment()!!)
        }
    }

    /**
     * Only the control for the current attachment's voting type follows the slide. At 80 percent
     * or more it shows, e.g. 85 shows it and 79 hides it.
     */
    fun onBannerSlideUp(percent: Float) {
        Log.i("SlideUp", "percent: %s" + percent)

        if (getCurrentAttachment()?.attachmentVotingType == ContentVotingType.LIKE)
            setShowLikeButton(percent >= 80)

        if (getCurrentAttachment()?.attachmentVotingType == ContentVotingType.RATING)
            setShowRating(percent >= 80)

    }

    private fun removeRatingListener() = mView.ratingBar?.setRatingListener(null)


    /**
     * A rating is posted only while the current attachment is unrated. If there is no current
     * attachment when rating finishes, the isRated read throws.
     */
    private fun setUpRatingListener() = mView.ratingBar?.setRatingListener(object : RatingListener {
        override fun finishedRating(value: Int) {
            val isRated = getCurrentAttachment()?.isRated ?: throw NullPointerException()
            if (!isRated) {
                Logger.i(TAG, "setUpRatingListener: finishedRating")
                onRatingClicked(getCurrentAttachment()?.id.toString(), value)
            }
        }
    })

    /**
     * The bar is disabled during the request and re-enabled on success or failure. On success the
     * returned count is shown, further rating is locked, and the score is logged as an attachment
     * rating. A response whose data lacks ratingCount throws at the !!. Failures show the generic
     * API error.
     */
    private fun onRatingClicked(attachmentId: String, rating: Int) {
        mView.ratingBar?.setEnableRating(false)
        QualeVioApi.run {
            QualeVioApi.endpoints
                    .rateAttachment(attachmentId, rating)
        }.subscribe(Action1<ApiResponse<RatingCount>> { response ->
            mView.ratingBar?.setEnableRating(true)
            if (response.data != null) mView.onRatingComplete(response.data!!.ratingCount!!)
            mView.ratingBar?.setRatingEnabled(false)
            FCApp.analyticsManager?.logEvent(
                    EventDetails(EventName.POSTED_RATING)
                            .withProperties(
                                    EventProperty.getRatingProperties(RatingType.Attachment, rating)
                            )
            )
        }, Action1<Throwable> {
            mView.ratingBar?.setEnableRating(true)
            mView.onApiError(mView.baseActivity.getString(R.string.api_error))
        }
        )
    }

    /**
     * The event's position indexes the adapter content, and both the comments load and the details
     * load for that page are cancelled.
     */
    fun onGalleryPageDestroyedEvent(event: GalleryPageDestroyedEvent) {
        val attachmentToUnSubscribe = mView.galleryAdapter.mContent[event.position]
        Logger.i(TAG, String.format("Un-subscribing from listening to loading comments for attachmentId: %s", attachmentToUnSubscribe.id))
        attachmentToUnSubscribe.commentSubscription?.unsubscribe()
        attachmentToUnSubscribe.attachmentSubscription?.unsubscribe()
    }

    fun onDeletedCommentEvent(event: DeletedCommentEvent) {
        Logger.i(TAG, "onDeletedCommentEvent")
        // Matches by the current attachment's id as a string. The title then shows one fewer than
        // the last load, e.g. 4 loaded gives 3; commentsCount itself is left unchanged.
        if (getCurrentAttachment()?.id.toString().contentEquals(event.id))
            mView.setCommentsTitle(String.format(mView.baseActivity.getString(R.string.view_comments), commentsCount - 1))
    }
}
