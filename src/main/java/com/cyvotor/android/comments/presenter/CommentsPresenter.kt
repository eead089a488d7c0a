/*
 * Drives a comments screen that reads its launch arguments from a Bundle, loads comments and hands
 * them to the CommentsView. It loads either an activity's comments, one comment together with its
 * parent, or an attachment's comments. Sending starts in onPostCommentClicked or
 * onPostAttachmentCommentClicked, which pick an edit, reply, activity-comment or
 * attachment-comment request. Each request ends in onPostComment on success or in
 * onShowLoadingPostingComment(false) otherwise. Shared mutable fields (parentCommentId, commentId,
 * isEditing, isReplyingToUser, attachmentId, positionInList) decide which request is sent and
 * where the list scrolls, and toggleCommentingMode is what clears the reply and edit state.
 */
package com.cyvotor.android.comments.presenter

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import android.widget.Toast

import com.cyvotor.android.FCApp
import com.cyvotor.android.activity.ActivityDetailActivity
import com.cyvotor.android.analytics.EventDetails
import com.cyvotor.android.analytics.EventName
import com.cyvotor.android.analytics.EventProperty
import com.cyvotor.android.api.QualeVioApi
import com.cyvotor.android.api.model.ApiResponse
import com.cyvotor.android.api.model.Comment
import com.cyvotor.android.api.model.CommentWrapper
import com.cyvotor.android.api.model.PrepareVideoUpload
import com.cyvotor.android.attachments.presenter.AttachmentsPresenter
import com.cyvotor.android.base.presenter.BasePresenter
import com.cyvotor.android.comments.CommentsHelper
import com.cyvotor.android.comments.view.CommentsView
import com.cyvotor.android.events.CancelUploadEvent
import com.cyvotor.android.events.CommentPostedEvent
import com.cyvotor.android.events.EditCommentEvent
import com.cyvotor.android.events.KeyboardShowEvent
import com.cyvotor.android.events.ReplyToUserCommentEvent
import com.cyvotor.android.helper.AttachmentsHelper
import com.cyvotor.android.helper.BusProvider
import com.cyvotor.android.helper.CommentType
import com.cyvotor.android.helper.HtmlHelper
import com.cyvotor.android.helper.KeyboardHelper
import com.cyvotor.android.helper.Logger
import com.cyvotor.android.helper.RequestBodyHelper.Companion.constructResponseBodyParameter
import com.cyvotor.android.helper.SortType
import com.cyvotor.android.library.R
import com.cyvotor.android.view.CustomEditText

import java.io.File

import kotlin.jvm.internal.Ref

import rx.Observable
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * The attachments presenter is only read for its current attachments list, when a comment is
 * posted and when isUploadingVideoFiles is asked.
 */
class CommentsPresenter(view: CommentsView, attachmentsPresenter: AttachmentsPresenter) : BasePresenter(view) {

    private val mAttachmentPresenter: AttachmentsPresenter = attachmentsPresenter
    val TAG: String = "CommentsPresenter"
    var mView: CommentsView = view
    /**
     * Sort key sent to getContentComments. onOptionMenuSelected switches it among "date",
     * "popularity" and "likes" and then reloads.
     */
    private var currentSort = "date"

    var comments = ArrayList<Comment>()
    /**
     * Only assigned in onPostComment and only used there as the analytics category. A null value
     * is logged as User_Activity.
     */
    var commentType: CommentType? = null
    /**
     * True while the edit box is in the reply or edit mode set by toggleCommentingMode. It makes
     * onBackPressed leave that mode instead of the screen, and it keeps onPostComment from
     * scrolling to the top.
     */
    var isReplyingToUser: Boolean = false
    /**
     * When non-null, onPostCommentClicked sends a reply instead of a new comment, and
     * loadCommentById also fetches this comment as the parent. toggleCommentingMode(false) sets it
     * back to null.
     */
    var parentCommentId: String? = null
    /**
     * Set by onEditCommentEvent. While it is true, both click handlers route to editComment, and
     * only toggleCommentingMode(false) resets it.
     */
    var isEditing = false
    /**
     * Also decides whether onPostComments enables the send button once a load finishes.
     */
    var isCommentingEnabled = true

    var activityId: String? = null
    /**
     * Read from the bundle. When it is false and no commentId is given, onCreateChild starts no
     * load at all.
     */
    var loadActivityComments = true

    private var replyUserName: String? = null
    /**
     * -1 means no target position. Any value of 0 or more is scrolled to after loading and after
     * posting.
     */
    private var positionInList: Int = -1
    /**
     * Holds the comment to load on launch, and later the comment being edited, because
     * onEditCommentEvent overwrites it and editComment sends it.
     */
    private var commentId: String? = null
    /**
     * Kept as a string. In onPostComment only "true" marks moderator content.
     */
    var isModContentString: String? = null
    /**
     * Set by onPostAttachmentCommentClicked. Once non-null, editComment uses the attachment edit
     * endpoint and onPostComment can tag posts as Gallery. Nothing in this class sets it back to
     * null.
     */
    private var attachmentId: String? = null

    private val EMPTY_TEXT = ""

    /**
     * Reads the launch arguments and configures the posting layout, then picks one load path. A
     * commentId means a single comment is shown. Otherwise the activity's comments load if
     * loadActivityComments allows it. A null bundle throws at the first !!.
     */
    override fun onCreateChild(savedInstance: Bundle?) {
        activityId = savedInstance?.getString("activityId")
        parentCommentId = savedInstance?.getString("parentCommentId")
        loadActivityComments = savedInstance?.getBoolean("loadActivityComments", true)!!
        replyUserName = savedInstance?.getString("userName")
        positionInList = savedInstance?.getInt("positionInList", -1)!!
        commentId = savedInstance?.getString("commentId")
        isModContentString = savedInstance?.getString("isModContent", null)
        isCommentingEnabled = savedInstance.getBoolean("isCommentingEnabled", true)
        val isPostingAttachmentEnabled = savedInstance.getBoolean("isPostingAttachmentEnabled", true)
        // Goes through setShowPostingLayout, so a read-only user never gets the layout shown, even
        // when commenting is enabled.
        setShowPostingLayout(isCommentingEnabled)
        setEnablePostingAttachment(isPostingAttachmentEnabled)

        if (commentId != null) {
            handleLaunchingCommentsFromNotifications()
        } else if (loadActivityComments) {
            loadActivityComments()
        }

        // A name passed at launch pre-fills the box as "@name" without the trailing space that
        // onReplyToUserComment adds.
        if (replyUserName != null) {
            setReplyUsername(replyUserName!!)
        }


        // The send button starts disabled. onCommentTextChanged enables it for non-blank text, and
        // the load paths set it again when they finish.
        mView.setEnableCommentsButton(false)

        FCApp.analyticsManager?.logEvent(EventDetails(EventName.COMMENTS_VIEW))
    }

    override fun getActionBarTitle(): String? {
        return mView.getBaseActivity().resources.getString(R.string.comments_title)
    }

    override fun onReadOnlyAccess() {
        setShowPostingLayout(false)
    }

    /**
     * Loads one comment by id and also shows the layout that opens the whole activity through
     * onViewActivityLayoutClicked.
     */
    private fun handleLaunchingCommentsFromNotifications() {
        loadCommentById()
        mView.setShowViewActivityLayout(true)
    }

    private fun setReplyUsername(userName: String) {
        mView.setCommentEditText(String.format("@%s", userName))
    }

    /**
     * Hiding is always passed on, but showing is dropped while the base presenter reports
     * read-only access. So onReadOnlyAccess and onCreateChild leave the layout hidden whichever of
     * them runs first.
     */
    private fun setShowPostingLayout(show: Boolean) {
        if(!(isReadOnly && show)) {
            mView.setShowPostingLayout(show)
        }
    }

    /**
     * One switch for the sending state. true shows the progress bar and hides and disables the
     * send button, and false reverses all three.
     */
    internal fun onShowLoadingPostingComment(show: Boolean) {
        mView.setShowSendProgressBar(show)
        mView.setEnableCommentsButton(!show)
        mView.setShowSendButton(!show)
    }

    // A failed request gives the send button back and tells the user.
    internal fun onPostCommentFailed(error: Throwable) {
        error.printStackTrace()
        onShowLoadingPostingComment(false)
        mView.onApiError(mView.getBaseActivity().getString(R.string.api_error))
    }

    private fun setEnablePostingAttachment(enable: Boolean) {
        mView.setShowPostAttachmentView(enable)
    }

    /**
     * Requires commentId. The parent is fetched as well only when parentCommentId is set.
     */
    private fun loadCommentById() {
        onPreLoadComments()
        mView.setEnableCommentsButton(false)
        mView.setShowLoadingComments(true)

        // Without a parent id, a single empty response is used so that zip still has two sources
        // and emits exactly once.
        var parentCommentObservable = Observable.just(ApiResponse<CommentWrapper>()).observeOn(AndroidSchedulers.mainThread())
        if(parentCommentId != null) {
            parentCommentObservable = QualeVioApi.run {
                QualeVioApi.endpoints.getContentComment(parentCommentId!!)
                        .subscribeOn(Schedulers.newThread())
            }
        }

        val commentObservable = QualeVioApi.run {
            QualeVioApi.endpoints.getContentComment(commentId!!)
                    .subscribeOn(Schedulers.newThread())
        }

        // zip waits for both responses and handles them in one step. The parent goes into the list
        // ahead of the requested comment, so assignSubCommentsToParentComments receives [parent,
        // child] rather than the child alone.
        Observable.zip(parentCommentObservable, commentObservable, { parentResponse, commentResponse ->
            var listOfComments = ArrayList<Comment>()

            // If there is a parent comment, then add it first to the list
            if(parentCommentId != null && parentResponse?.data?.comment != null) {
                listOfComments = arrayListOf(parentResponse?.data?.comment!!)
            }
            // Add the children comment
            commentResponse?.data!!.comment?.let { comment -> listOfComments.add(comment) }
            // If both lookups gave no comment, the empty view replaces the loading indicator with
            // the no-comments text.
            if(listOfComments.isNotEmpty()) {
                onPostComments(CommentsHelper.assignSubCommentsToParentComments(listOfComments))
                if (positionInList >= 0) {
                    mView.scrollToPosition(positionInList)
                }
            } else {
                mView.setShowEmptyView(true)
                mView.setShowLoadingComments(false)
                mView.setEmptyViewText(mView.getBaseActivity().getString(R.string.no_comments))
            }
        }).subscribe({
            // The send button is enabled only after the combined result has been handled.
            mView.setEnableCommentsButton(true)
        }, Throwable::printStackTrace)
    }

    /**
     * Requires activityId. The view's list is cleared first, so a reload after a sort change
     * replaces the comments instead of appending to them.
     */
    private fun loadActivityComments() {
        onPreLoadComments()
        mView.setEnableCommentsButton(false)
        mView.setShowLoadingComments(true)
        mView.getComments().clear()
        QualeVioApi.run { QualeVioApi.endpoints.getContentComments(activityId!!, currentSort) }
                .subscribe({
                    // A response without a comments list is treated as empty, so the empty view is
                    // shown instead of failing.
                    val comments = it.data?.comments ?: ArrayList()
                    // Assign the sub-comments to the parent comments
                    onPostComments(CommentsHelper.assignSubCommentsToParentComments(comments))

                    // Check if there are any comments to show
                    if(comments.isNotEmpty()) {
                        // Make the view scroll to the position specified
                        if (positionInList >= 0) {
                            mView.scrollToPosition(positionInList)
                        }
                    } else {
                        mView.setShowEmptyView(true)
                        mView.setShowLoadingComments(false)
                        mView.setEmptyViewText(mView.getBaseActivity().getString(R.string.no_comments))
                    }

                    mView.setEnableCommentsButton(true)
                    // Logs the server's total count, which can differ from the size of the list
                    // shown.
                    FCApp.analyticsManager?.logEvent(EventDetails(EventName.LOADED_COMMENTS)
                            .withProperties(EventProperty.getLoadedCommentsProperties(it.data?.totalCommentsCount!!)))
                }, Throwable::printStackTrace)
    }

    private fun onPostComments(comments: ArrayList<Comment>) {
        onPostComments(null, comments)
    }

    /**
     * Common end of every load. It hands the list to the view with the attachment id, which is
     * null for activity and single-comment loads, hides loading and enables sending only if
     * commenting is enabled.
     */
    private fun onPostComments(attachmentId: String?, comments: ArrayList<Comment>) {
        Logger.i(TAG, String.format("onPostComments: %s", comments.size))
        mView.onCommentsLoaded(attachmentId, comments)
        mView.setShowLoadingComments(false)
        mView.setEnableCommentsButton(isCommentingEnabled)
        // Handler() binds to the calling thread's Looper, so this must run on a thread that has
        // one. The scroll fires 500 ms later, after any immediate scrollToPosition made by the
        // caller, and goes to the requested list position, or else to the top.
        with(Handler()) {
            postDelayed({
                mView.scrollToPosition(if (positionInList >= 0) positionInList else 0)
            }, 500)
        }
    }

    /**
     * Shows the loading state and blocks sending until onPostComments runs.
     */
    private fun onPreLoadComments() {
        mView.setShowLoadingComments(true)
        mView.setEnableCommentsButton(false)
    }

    /**
     * Shared success path for new comments, replies and edits. isEditing chooses between replacing
     * the comment and adding it, and the text, attachments and keyboard are cleared afterwards.
     */
    internal fun onPostComment(comment: Comment, isEditing: Boolean) {
        onShowLoadingPostingComment(false)
        if (isEditing) {
            mView.updateComment(comment)
        } else {
            mView.addComment(comment)
        }
        mView.setCommentEditText(EMPTY_TEXT)

        // Remove the attachments
        mView.removeAttachments()

        KeyboardHelper.hideSoftKeyboard(mView.getBaseActivity())
        mView.setShowEmptyView(false)
        // A fixed positionInList wins. Otherwise only a plain new comment scrolls to the top.
        // replyComment and editComment call this before toggleCommentingMode(false), so
        // isReplyingToUser is still true for them and the list stays where it is.
        if (positionInList >= 0) {
            mView.scrollToPosition(positionInList)
        } else if (!isReplyingToUser) {
            // Scroll to the first comment
            mView.scrollToPosition(0)
        }

        mView.onCommentPosted()
        mView.setEnableCommentsButton(true)

        if (isModContentString != null) {
            // Any non-null value other than "true" counts as a user activity. With neither value
            // set, commentType keeps its old value, and a still null one is logged as a user
            // activity.
            commentType = if (isModContentString == "true") CommentType.Mode_Activity else CommentType.User_Activity
        } else if (attachmentId != null) {
            commentType = CommentType.Gallery
        }

        // New comments and replies post the recounted total on the bus, counted after addComment
        // so it includes the new one. Edits log EDITED_COMMENT instead, and POSTED_COMMENT below
        // is logged in both cases.
        if (!isEditing) {
            BusProvider.post(CommentPostedEvent(activityId, CommentsHelper.getCommentsCounts(mView.getComments())))
        } else {
            FCApp.analyticsManager?.logEvent(EventDetails(EventName.EDITED_COMMENT)
                    .withProperties(EventProperty.getPostedCommentProperties(commentType ?: CommentType.User_Activity, comment)))
        }

        FCApp.analyticsManager?.logEvent(EventDetails(EventName.POSTED_COMMENT)
                .withProperties(EventProperty.getPostedCommentProperties(commentType ?: CommentType.User_Activity, comment)))
    }

    /**
     * Builds one observable per file with UploadVideoFile and chains them onto an empty observable
     * with concatWith. Subscribing therefore starts only the first upload, and each next one
     * starts after the previous completes. An error ends the chain, so later files are not sent,
     * and an empty list completes at once without logging.
     */
    internal fun uploadVideosIfNeeded(commentId: String, files: List<File>, totalFiles: Int) {
        var concatObs: Observable<PrepareVideoUpload> = Observable.empty()
        var index = 0
        // Each prepared upload is sent to S3 and finalized by the subscriber, on the io thread.
        val uploadVideosSubscriber = UploadVideosSubscriber(this, files, totalFiles, Ref.IntRef(), commentId)
        files.map { file ->
            UploadVideoFile(commentId).invoke(file)
        }.forEach { newObs ->
            concatObs = concatObs.concatWith(newObs)
        }

        // The uploads run one after another
        concatObs.subscribe({
            uploadVideosSubscriber.call(it)
            // index counts responses received. With 3 videos after 2 other files, the first
            // success logs "1/3 (2 attachments)".
            index++
            Logger.i(TAG, String.format("Uploaded video %s/%s (%s attachments) for comment %s", index, files.size, totalFiles, commentId))
        }, { error ->
            Logger.i(TAG, String.format("Video upload failed: %s", error.message))
        })
    }

    /**
     * Posts a new top-level comment after posting CancelUploadEvent(false) on the bus. The
     * attachments list is copied, so later changes in the attachments presenter do not change what
     * this post uploads.
     */
    private fun postActivityComment(message: String) {
        BusProvider.post(CancelUploadEvent(false))
        // Clone the list of attachments
        val attachments = ArrayList(mAttachmentPresenter.attachments)

        Logger.i(TAG, String.format("postActivityComment: id: %s, message: %s", activityId, message))
        mView.setEnableCommentsButton(false)
        onShowLoadingPostingComment(true)

        val activityIdBody = constructResponseBodyParameter(activityId!!)
        val messageBody = constructResponseBodyParameter(message)
        // The endpoint takes the activity id and the message again as title and description. A
        // separate body is built for each slot.
        val titleBody = constructResponseBodyParameter(activityId!!)
        val descriptionBody = constructResponseBodyParameter(message)
        // Videos are uploaded separately once the comment has been posted
        val nonVideoFiles = AttachmentsHelper.getNonVideoFiles(attachments)
        // The count is always "0": this request sends no file parts. The other files follow
        // through uploadFile, and videos through uploadVideosIfNeeded.
        val attachmentsCountBody = constructResponseBodyParameter("0")
        // Declared as a var outside the callback because it is assigned inside the response lambda
        // and then read by the step built there.
        var comment: Comment? = null
        QualeVioApi.run {
            QualeVioApi.endpoints.postComment(activityIdBody,
                    messageBody,
                    attachmentsCountBody,
                    titleBody,
                    descriptionBody, ArrayList())
        }.subscribe({ apiResponse ->
            comment = apiResponse.data?.comment
            if (!apiResponse.error && comment != null) {
                // With files attached, the comment is shown once they are uploaded: the other
                // files go first, then PostActivityCommentResult uploads the videos or refetches it.
                if (attachments.isEmpty()) onPostComment(comment!!, false)
                // The step carries this presenter, the new comment and both file lists, and the
                // IntRef index is shared by every file upload. concatMap sends the non-video files
                // one at a time in list order. PostActivityCommentResult runs once all of them
                // have completed, which happens at once when there are none.
                val step = PostActivityCommentStep(this, comment, attachments, nonVideoFiles)
                val index = Ref.IntRef()
                Observable.from(nonVideoFiles).concatMap { PostActivityCommentFileUpload(step, index).invoke(it) }
                        .doOnCompleted(PostActivityCommentResult(step, apiResponse))
                        .subscribe({ }, PostActivityCommentErrorHandler())
            } else {
                onShowLoadingPostingComment(false)
            }
        }, ::onPostCommentFailed)
    }

    /**
     * Same flow as postActivityComment, but sent to the reply endpoint with parentCommentId, which
     * must be non-null. onPostCommentClicked only calls it in that case.
     */
    private fun replyComment(message: String) {
        BusProvider.post(CancelUploadEvent(false))
        // Clone the list of attachments
        val attachments = ArrayList(mAttachmentPresenter.attachments)

        mView.setEnableCommentsButton(false)
        onShowLoadingPostingComment(true)

        val activityIdBody = constructResponseBodyParameter(activityId!!)
        val parentCommentIdBody = constructResponseBodyParameter(parentCommentId!!)
        val messageBody = constructResponseBodyParameter(message)
        val titleBody = constructResponseBodyParameter(activityId!!)
        val descriptionBody = constructResponseBodyParameter(message)
        val nonVideoFiles = AttachmentsHelper.getNonVideoFiles(attachments)
        val attachmentsCountBody = constructResponseBodyParameter("0")
        var comment: Comment? = null

        QualeVioApi.run {
            QualeVioApi.endpoints.replyComment(activityIdBody,
                    parentCommentIdBody,
                    messageBody,
                    attachmentsCountBody,
                    titleBody,
                    descriptionBody, ArrayList())
        }.subscribe({ apiResponse ->
            comment = apiResponse.data?.comment
            if (!apiResponse.error && comment != null) {
                // A reply is added as a new comment, not treated as an edit. With files attached,
                // it is shown once they are uploaded, as for activity comments.
                if (attachments.isEmpty()) onPostComment(comment!!, false)
                // Reply mode ends once the reply is accepted, so the next comment is not a reply too.
                toggleCommentingMode(false)
                val step = ReplyCommentStep(this, comment, attachments, nonVideoFiles)
                val index = Ref.IntRef()
                Observable.from(nonVideoFiles).concatMap { ReplyCommentFileUpload(step, index).invoke(it) }
                        .doOnCompleted(ReplyCommentResult(step, apiResponse))
                        .subscribe({ }, ReplyCommentErrorHandler())
            } else {
                onShowLoadingPostingComment(false)
            }
        }, ::onPostCommentFailed)
    }

    /**
     * Edits the comment held in commentId, so activityId and commentId must both be set. The
     * attachment edit endpoint is used once attachmentId has been set, and the activity edit
     * endpoint otherwise.
     */
    private fun editComment(message: String) {
        mView.setEnableCommentsButton(false)
        onShowLoadingPostingComment(true)

        var request = QualeVioApi.endpoints.editComment(activityId!!, commentId!!, message)

        if (attachmentId != null) {
            request = QualeVioApi.endpoints.editContentAttachmentComment(activityId!!, attachmentId!!, commentId!!, message)
        }

        QualeVioApi.run { request }.subscribe({ apiResponse ->
            Logger.i(TAG, String.format("Replied comment:%s", apiResponse.data?.comment?.id))
            if (!apiResponse.error) {
                // Replaces the edited comment in the view, then leaves edit mode so the next send
                // is a new comment again.
                onPostComment(apiResponse.data?.comment!!, true)
                toggleCommentingMode(false)
            } else {
                // Remove the sending progress bar
                onShowLoadingPostingComment(false)
            }
        }, ::onPostCommentFailed)
    }

    /**
     * Switches the edit box between normal mode and a single-line reply or edit mode. The
     * listeners capture isCommenting from this call, so after toggleCommentingMode(true) the Done
     * action or the back key calls toggleCommentingMode(false). The listeners installed by
     * toggleCommentingMode(false) do nothing.
     */
    internal fun toggleCommentingMode(isCommenting: Boolean) {
        isReplyingToUser = isCommenting

        val listener = TextView.OnEditorActionListener { textView, actionId, keyEvent ->
            Logger.i(TAG, String.format("OnEditorActionListener: %s", actionId))
            // Masking with IME_MASK_ACTION keeps only the action bits, so Done still matches when
            // other IME flags are set. Returning true consumes every editor action.
            when (actionId and EditorInfo.IME_MASK_ACTION) {
                EditorInfo.IME_ACTION_DONE -> {
                    if (isCommenting) {
                        toggleCommentingMode(false)
                    }
                }
            }
            true
        }

        mView.getEditText().setOnBackListener(object : CustomEditText.OnBackListener {
            override fun onBackClicked() {
                if (isCommenting) {
                    Logger.i(TAG, "onBackClicked")
                    toggleCommentingMode(false)
                }
            }
        })

        mView.getEditText().imeOptions = EditorInfo.IME_ACTION_DONE
        mView.getEditText().setSingleLine(isCommenting)
        // Puts the cursor at the end of whatever text is in the box.
        mView.getEditText().setSelection(mView.getEditText().text.toString().length)
        mView.getEditText().setOnEditorActionListener(listener)

        // Leaving the mode drops the reply and edit targets and clears the text, so the next send
        // is a plain new comment. commentId and attachmentId are left as they are.
        if (!isCommenting) {
            parentCommentId = null
            isEditing = false
            mView.setCommentEditText("")
            isReplyingToUser = false
            KeyboardHelper.hideSoftKeyboard(mView.getBaseActivity())
            mView.getEditText().setSingleLine(false)

            Logger.i(TAG, String.format("toggleReplyMode OnEditorActionListener: %s", isReplyingToUser))
        }
    }

    /**
     * Enables sending only for non-blank text, so a message of spaces keeps the button disabled.
     */
    fun onCommentTextChanged(text: String) {
        Logger.i(TAG, String.format("Is null or empty: %s", text.isNullOrBlank()))
        mView.setEnableCommentsButton(!text.isNullOrBlank())
    }

    /**
     * Ignores its arguments and reopens the keyboard after 500 ms. The return value only says
     * whether postDelayed queued the task.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        return mView.getEditText().postDelayed({
            KeyboardHelper.showKeyboard(mView.getBaseActivity(), mView.getEditText(), true)

        }, 500)
    }

    fun onReplyToUserComment(replyToUserCommentEvent: ReplyToUserCommentEvent) {
        // Edit the edit box
        parentCommentId = replyToUserCommentEvent.parentCommentId.toString()
        mView.setCommentEditText(String.format("@%s ", replyToUserCommentEvent.userName))
        toggleCommentingMode(true)
        KeyboardHelper.showKeyboard(mView.getBaseActivity(), mView.getEditText())
    }

    /**
     * Loads the comment's HTML message as styled text, puts the cursor at its end and enters edit
     * mode. The commentId set here is the one that editComment sends.
     */
    fun onEditCommentEvent(event: EditCommentEvent) {
        // Edit the edit box
        Logger.i(TAG, String.format("onEditCommentEvent: %s", event.comment.id))
        commentId = event.comment.id.toString()
        val spanned = HtmlHelper.fromHtml(event.comment.message)
        mView.setCommentEditText(spanned!!)
        mView.getEditText().setSelection(mView.getEditText().text.length)
        KeyboardHelper.showKeyboard(mView.getBaseActivity(), mView.getEditText())

        isEditing = true
        toggleCommentingMode(true)
    }

    /**
     * Unlike the activity load, this does not clear the list first or show an empty view, and a
     * missing list is passed on as empty. The returned Subscription lets the caller unsubscribe.
     */
    fun loadAttachmentComments(attachmentId: String): Subscription {
        Logger.i(TAG, String.format("loadAttachmentComments: %s", attachmentId))
        onPreLoadComments()

        val subscription = QualeVioApi.run { QualeVioApi.endpoints.getContentAttachmentComments(attachmentId) }
                .subscribe({
                    Logger.i(TAG, String.format("LoadedComments: %s", it.data?.comments?.size))
                    onPostComments(attachmentId, if (it.data?.comments != null) it.data?.comments!! else ArrayList())
                }, Throwable::printStackTrace)
        return subscription
    }

    fun onBackPressed() {
        Logger.i(TAG, "onBackPressed")
        if (isReplyingToUser) {
            toggleCommentingMode(false)
        } else {
            mView.getBaseActivity().onBackPressed()
        }
    }

    /**
     * attachmentId is stored before the message is checked, so it stays set even when an empty
     * message only shows the toast.
     */
    fun onPostAttachmentCommentClicked(message: String, attachmentId: String) {
        this.attachmentId = attachmentId

        if (message.isEmpty()) {
            Toast.makeText(mView.getBaseActivity(), mView.getBaseActivity().getString(R.string.comment_message_empty), Toast.LENGTH_LONG).show()
        } else {
            if (isEditing) {
                editComment(message)
            } else {
                postAttachmentComment(message, attachmentId)
            }
        }
    }

    /**
     * Unlike the other posts, files go in this request as multipart parts, and the count sent is
     * their number. For example, three attachments send "3" together with three parts, and an
     * empty list sends "0".
     */
    fun postAttachmentComment(message: String, attachmentId: String) {
        Logger.i(TAG, String.format("postAttachmentComment: id: %s, message: %s", attachmentId, message))
        onShowLoadingPostingComment(true)

        val activityIdBody = constructResponseBodyParameter(activityId!!)
        val attachmentIdBody = constructResponseBodyParameter(attachmentId)
        val messageBody = constructResponseBodyParameter(message)
        val titleBody = constructResponseBodyParameter(attachmentId)
        val descriptionBody = constructResponseBodyParameter(message)
        val attachmentsCountBody = constructResponseBodyParameter(if (mAttachmentPresenter.attachments.isEmpty()) "0" else mAttachmentPresenter.attachments.size.toString())
        val multiParts = AttachmentsHelper.convertFilesToMultiParts(mAttachmentPresenter.attachments)

        QualeVioApi.run {
            QualeVioApi.endpoints.postAttachmentComment(activityIdBody, attachmentIdBody, messageBody,
                    attachmentsCountBody,
                    titleBody, descriptionBody, multiParts)
        }.subscribe({
                    Logger.i(TAG, String.format("Post comments Error Message: %s", it.errorMessage))
                    // As for activity comments, a response with an error or without a comment
                    // only resets the progress state.
                    if (!it.error && it.data?.comment != null) {
                        onPostComment(it.data?.comment!!, false)
                    } else {
                        onShowLoadingPostingComment(false)
                    }
                }, ::onPostCommentFailed)
    }

    /**
     * An unknown item id keeps the current sort. The change is logged and the activity comments
     * are reloaded in every case.
     */
    fun onOptionMenuSelected(itemId: Int) {
        if (itemId == R.id.itemDate) {
            currentSort = "date"
        } else if (itemId == R.id.itemPopularity) {
            currentSort = "popularity"
        } else if (itemId == R.id.itemLikes) {
            currentSort = "likes"
        }
        FCApp.analyticsManager?.logEvent(EventDetails(EventName.CHANGED_SORTING)
                .withProperties(EventProperty.getChangedSortingProperties(currentSort, SortType.Member_Forum)))

        loadActivityComments()
    }

    /**
     * Returns true as soon as any attachment is a video. An empty list gives false.
     */
    fun isUploadingVideoFiles(): Boolean {
        mAttachmentPresenter.attachments.forEach { file ->
            if(AttachmentsHelper.isVideo(file)) {
                return true
            }
        }
        return false
    }

    /**
     * Routing order: an empty message shows a toast, edit mode comes before reply, a set
     * parentCommentId means a reply, and anything else is a new activity comment.
     */
    fun onPostCommentClicked(message: String) {
        if (message.isEmpty()) {
            Toast.makeText(mView.getBaseActivity(), mView.getBaseActivity().getString(R.string.comment_message_empty), Toast.LENGTH_LONG).show()
        } else {
            if (isEditing) {
                editComment(message)
            } else {
                // Check if we're replying to a user
                if (parentCommentId != null) {
                    replyComment(message)
                } else {
                    postActivityComment(message)
                }
            }
        }
    }

    /**
     * Opens the activity detail screen, passing activityId as the "activityId" extra.
     */
    fun onViewActivityLayoutClicked() {
        val intent = Intent(mView.getBaseActivity(), ActivityDetailActivity::class.java)
        intent.putExtra("activityId", activityId)
        mView.getBaseActivity().startActivity(intent)
    }

    /**
     * Dims the screen while the keyboard is showing and undims it when the keyboard hides.
     */
    fun onKeyboardShowEvent(keyboardShowEvent: KeyboardShowEvent) {
        mView.setShowDimView(keyboardShowEvent.isKeyboardShowing)
    }
}
