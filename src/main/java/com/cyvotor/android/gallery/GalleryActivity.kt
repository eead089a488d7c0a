/*
 * Acts as three views at once: GalleryView for GalleryPresenter, CommentsView for
 * CommentsPresenter and AttachmentView for AttachmentsPresenter. Most methods only toggle a bound
 * view or forward to one of those. Page changes from the ViewPager go to
 * GalleryPresenter.onPageSelected. Loaded comments come back through onCommentsLoaded, which fills
 * CommentsAdapter and then hands the list to GalleryPresenter. Bus events are forwarded to the
 * presenter or adapter that handles them, between registration at the end of onCreate and
 * unregistration in onDestroy. The order inside onCreate matters: layout, adapters, slider and
 * listeners all exist before either presenter's onCreate runs.
 */
package com.cyvotor.android.gallery

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v4.view.ViewPager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.text.Editable
import android.text.Spanned
import android.text.TextWatcher
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import butterknife.BindView
import butterknife.OnClick

import com.cyvotor.android.api.model.Attachment
import com.cyvotor.android.api.model.Comment
import com.cyvotor.android.attachments.AttachmentsView
import com.cyvotor.android.attachments.presenter.AttachmentsPresenter
import com.cyvotor.android.attachments.view.AttachmentView
import com.cyvotor.android.base.BaseActivity
import com.cyvotor.android.base.presenter.BasePresenter
import com.cyvotor.android.comments.adapter.CommentsAdapter
import com.cyvotor.android.comments.presenter.CommentsPresenter
import com.cyvotor.android.comments.view.CommentsView
import com.cyvotor.android.events.DeletedCommentEvent
import com.cyvotor.android.events.DialogItemClickedEvent
import com.cyvotor.android.events.EditCommentEvent
import com.cyvotor.android.events.GalleryPageDestroyedEvent
import com.cyvotor.android.events.KeyboardShowEvent
import com.cyvotor.android.gallery.adapter.GalleryAdapter
import com.cyvotor.android.gallery.presenter.GalleryPresenter
import com.cyvotor.android.gallery.view.GalleryView
import com.cyvotor.android.helper.AttachmentDestination
import com.cyvotor.android.helper.BusProvider
import com.cyvotor.android.helper.Logger
import com.cyvotor.android.view.CustomEditText
import com.cyvotor.android.view.RatingView
import com.mancj.slideup.SlideUp
import com.mancj.slideup.SlideUpBuilder
import com.qualevio.viacom.R
import com.squareup.otto.Subscribe
import com.wang.avi.AVLoadingIndicatorView

import java.io.File
import java.util.ArrayList

/**
 * Pages through attachments. When opened for an activity, the comments of the page on screen
 * slide up over the gallery, driven by a CommentsPresenter next to the GalleryPresenter.
 */
class GalleryActivity : BaseActivity(), GalleryView, CommentsView, AttachmentView {

    /**
     * ButterKnife fills these lateinit fields by view id; reading one before binding throws
     * UninitializedPropertyAccessException.
     */
    @BindView(R.id.viewPager)
    lateinit var viewPager: ViewPager

    /**
     * The panel that SlideUp moves; onCreate wraps it in slider, and setShowSliderView hides it
     * outright.
     */
    @BindView(R.id.slideView)
    lateinit var sliderView: RelativeLayout

    @BindView(R.id.commentsTextView)
    lateinit var commentsTextView: TextView

    @BindView(R.id.commentsButton)
    lateinit var commentsButton: RelativeLayout

    /**
     * Lists the current page's comments through mCommentsAdapter, which is attached in onCreate.
     */
    @BindView(R.id.list)
    lateinit var recyclerView: RecyclerView

    @BindView(R.id.galleryProgressBar)
    lateinit var galleryProgressBar: AVLoadingIndicatorView

    /**
     * Spins while a page's comments load; setShowLoadingComments toggles it.
     */
    @BindView(R.id.emptyLayoutProgressBar)
    lateinit var emptyLayoutProgressBar: AVLoadingIndicatorView

    @BindView(R.id.postLayout)
    lateinit var postLayout: LinearLayout

    @BindView(R.id.sendProgressBar)
    lateinit var sendProgressBar: ProgressBar

    @BindView(R.id.sendImageView)
    lateinit var sendImageView: ImageView

    /**
     * Strip of files picked for a comment, filled and emptied through onAddAttachmentView and
     * onRemoveAttachmentView.
     */
    @BindView(R.id.attachmentsViewLayout)
    lateinit var attachmentsViewLayout: AttachmentsView

    @BindView(R.id.editTextMessage)
    lateinit var editTextMessage: CustomEditText

    @BindView(R.id.customToolbar)
    lateinit var customToolbar: Toolbar

    @BindView(R.id.customToolbarTitleText)
    lateinit var customToolbarTitleText: TextView

    @BindView(R.id.closeImageView)
    lateinit var closeImageView: ImageView

    @BindView(R.id.likeButton)
    lateinit var likeButton: ImageView

    @BindView(R.id.emptyTextView)
    lateinit var emptyTextView: TextView

    @BindView(R.id.emptyLayout)
    lateinit var emptyLayout: RelativeLayout

    @BindView(R.id.dimView)
    lateinit var dimView: View

    @BindView(R.id.addMediaImageView)
    lateinit var addMediaImageView: ImageView

    @BindView(R.id.ratingLayout)
    lateinit var ratingLayout: RelativeLayout

    @OnClick(R.id.sendImageView)
    fun onSendCommentsClicked(view: View) {
        // The text goes to GalleryPresenter as typed, empty or not; any check is left to the
        // presenter.
        mPresenter.postAttachmentComment(editTextMessage.text.toString())
    }

    @OnClick(R.id.closeImageView)
    fun onCloseCommentsClicked(view: View) {
        mPresenter.onCloseCommentsClicked()
    }

    @OnClick(R.id.likeButton)
    fun onLikeButtonClicked() {
        mPresenter.onLikeClicked()
    }

    @OnClick(R.id.addMediaImageView)
    fun onAttachMediaClicked(view: View) {
        // The picker's result comes back through onActivityResult, which gives it to
        // mAttachmentsPresenter before commentsPresenter.
        mAttachmentsPresenter.onAttachMediaClicked(AttachmentDestination.Gallery)
    }

    val TAG: String = "GalleryActivity"

    /**
     * The presenters and the pager adapter are built with the instance; none of them touches a
     * view or a resource before onCreate.
     */
    private val mAttachmentsPresenter: AttachmentsPresenter = AttachmentsPresenter(this)
    /**
     * Must stay below mAttachmentsPresenter, which it receives, because property initializers run
     * in declaration order.
     */
    override val commentsPresenter: CommentsPresenter = CommentsPresenter(this, mAttachmentsPresenter)
    override val galleryAdapter: GalleryAdapter = GalleryAdapter(this)
    /**
     * Built after commentsPresenter and galleryAdapter, which override GalleryView properties, so
     * both exist when GalleryPresenter is constructed.
     */
    private val mPresenter: GalleryPresenter = GalleryPresenter(this, this)
    /**
     * Needs intent.extras, so it is created in onCreate; getComments, the comment callbacks and
     * onDialogItemClickedEvent throw if reached earlier.
     */
    private lateinit var mCommentsAdapter: CommentsAdapter
    /**
     * Built in onCreate; GalleryPresenter can reach it as a GalleryView property.
     */
    override lateinit var slider: SlideUp

    override val activity: Activity
        get() = this

    /**
     * Looked up inside ratingLayout on every read, and null when that id is missing there. That is
     * why setEnableRating, setRatingValue and resetRating use safe calls, and why they do nothing
     * when it is null.
     */
    override val ratingBar: RatingView?
        get() = ratingLayout.findViewById(R.id.ratingbar)

    override val customActionBar: Toolbar
        get() = customToolbar

    override val customTitleActionBar: TextView
        get() = customToolbarTitleText

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Every bound view used below comes from this layout, so nothing earlier in onCreate may
        // touch them.
        setContentView(R.layout.gallery_activity)

        // Replies are not offered on attachment comments.
        mCommentsAdapter = CommentsAdapter(this, false, intent.extras)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = mCommentsAdapter
        viewPager.adapter = galleryAdapter
        // Fires for swipes, and also for setCurrentPosition when it changes the page.
        viewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                mPresenter.onPageSelected(position)
            }
        })
        // While hidden, the panel's top bar (comments button, like, rating) stays in sight.
        slider = SlideUpBuilder(sliderView)
                .withStartState(SlideUp.State.HIDDEN)
                .withBannerHeight(resources.getDimension(R.dimen.moderator_message_layout_height))
                .withListeners(object : SlideUp.Listener.Events {
                    // Both GalleryPresenter handlers receive the same percent on every slide
                    // frame, in this order.
                    override fun onSlide(percent: Float) {
                        mPresenter.onSlide(percent)
                        mPresenter.onBannerSlideUp(percent)
                    }

                    override fun onVisibilityChanged(visibility: Int) {
                    }
                })
                .build()
        commentsButton.setOnClickListener { mPresenter.onSlideClickListener() }
        editTextMessage.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Each keystroke passes the whole current text to CommentsPresenter, not just the
                // change.
                commentsPresenter.onCommentTextChanged(s.toString())
            }

            override fun afterTextChanged(s: Editable?) {

            }
        })

        // The comments presenter loads the comments of each page, not the activity's.
        intent.putExtra("loadActivityComments", false)
        // Must stay after the putExtra above, so that CommentsPresenter reads the flag as false.
        commentsPresenter.onCreate(savedInstanceState)
        // GalleryPresenter starts after the adapters, slider and listeners exist, because through
        // this view it can touch any of them.
        mPresenter.onCreate(savedInstanceState)
        // The gallery's own toolbar carries the back button and the flag menu.
        setSupportActionBar(customToolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        // Comes after setSupportActionBar, so the presenter works on customToolbar as the action
        // bar.
        mPresenter.setActionBarBackButtonColor(ContextCompat.getColor(this, R.color.white))
        // Registered last, so no event arrives before the presenters and mCommentsAdapter are
        // ready.
        BusProvider.register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        mPresenter.onDestroy()
        // Unregistering ends bus delivery; without it, the bus would keep calling this destroyed
        // activity.
        BusProvider.unregister(this)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        mPresenter.onCreateOptionsMenu(menu, menuInflater)
        // Returns true whatever the presenter added, so the menu is always shown.
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        mPresenter.onOptionMenuSelected(item.itemId)
        // The presenter sees every id, home included, and the value returned is super's.
        return super.onOptionsItemSelected(item)
    }

    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        mAttachmentsPresenter.onActivityResult(requestCode, resultCode, data)
        // Both presenters get every result, attachments first.
        commentsPresenter.onActivityResult(requestCode, resultCode, data)
    }

    override fun getPresenter(): BasePresenter? {
        return mPresenter
    }

    override fun setData(pages: ArrayList<Attachment>) {
        // Hands over the list itself, which GalleryAdapter keeps without copying.
        galleryAdapter.setData(pages)
    }

    override fun setShowRating(show: Boolean) {
        // Uses GONE, not INVISIBLE, so a hidden view frees its space; the other show setters here
        // work the same way.
        ratingLayout.visibility = if (show) View.VISIBLE else View.GONE
    }

    override fun setEnableRating(enable: Boolean) {
        ratingBar?.setEnableRating(enable)
    }

    override fun setShowCloseCommentsViewButton(show: Boolean) {
        closeImageView.visibility = if (show) View.VISIBLE else View.GONE
    }

    override fun setShowLikeButton(show: Boolean) {
        likeButton.visibility = if (show) View.VISIBLE else View.GONE
    }

    override fun setShowAddCommentAttachment(show: Boolean) {
        // Acts on the same view as setShowPostAttachmentView, so whichever of the two runs last
        // decides.
        addMediaImageView.visibility = if (show) View.VISIBLE else View.GONE
    }

    override fun setShowCommentsButton(show: Boolean) {
        commentsButton.visibility = if (show) View.VISIBLE else View.GONE
    }

    override fun setSlideCommentsViewDown() {
        slider.hide()
    }

    override fun setCommentsTitle(title: String) {
        commentsTextView.text = title
    }

    override fun setShowSliderView(show: Boolean) {
        // Hides the whole panel, banner included, unlike setSlideCommentsViewDown, which only
        // slides it down.
        sliderView.visibility = if (show) View.VISIBLE else View.GONE
    }

    override fun setShowLoadingGallery(show: Boolean) {
        galleryProgressBar.visibility = if (show) View.VISIBLE else View.GONE
    }

    override fun setGalleryViewMargins(top: Int, bottom: Int, left: Int, right: Int) {
        val layoutParams = viewPager.layoutParams as ViewGroup.MarginLayoutParams
        // The argument order differs: this method takes top, bottom, left, right, but setMargins
        // takes left, top, right, bottom.
        layoutParams.setMargins(left, top, right, bottom)
        // Reassigning the params makes the pager lay itself out again; the cast above throws if
        // the parent's params carry no margins.
        viewPager.layoutParams = layoutParams
    }

    override fun setRatingValue(rating: Int) {
        ratingBar?.setRatingValue(rating)
    }

    override fun setCurrentPosition(position: Int) {
        // ViewPager clamps an out-of-range position to the first or last page.
        viewPager.currentItem = position
    }

    override fun onRatingComplete(rating: Int) {
    }

    override fun onAttachmentLiked(isLiked: Boolean) {
        // Only the drawable changes; the liked state is not kept here.
        likeButton.setImageResource(if (isLiked) R.drawable.like_filled else R.drawable.like_default)
    }

    override fun resetRating() {
        // Zero empties the rating; nothing happens while ratingBar is null.
        ratingBar?.setRatingValue(0)
    }

    override fun onFlagDone() {
    }

    override fun getEditText(): CustomEditText {
        return editTextMessage
    }

    override fun getComments(): ArrayList<Comment> {
        return mCommentsAdapter.getContent()
    }

    override fun clearAttachments() {
        // Same effect as removeAttachments; both clear the picked files through
        // AttachmentsPresenter.
        mAttachmentsPresenter.removeAttachments()
    }

    override fun setShowPostingLayout(show: Boolean) {
        postLayout.visibility = if (show) View.VISIBLE else View.GONE
    }

    override fun setShowEmptyView(show: Boolean) {
        emptyLayout.visibility = if (show) View.VISIBLE else View.GONE
    }

    override fun setShowViewActivityLayout(show: Boolean) {
    }

    override fun setShowSendButton(show: Boolean) {
        sendImageView.visibility = if (show) View.VISIBLE else View.GONE
    }

    override fun setShowSendProgressBar(show: Boolean) {
        sendProgressBar.visibility = if (show) View.VISIBLE else View.GONE
    }

    override fun setShowPostAttachmentView(show: Boolean) {
        addMediaImageView.visibility = if (show) View.VISIBLE else View.GONE
    }

    override fun setEnableCommentsButton(enable: Boolean) {
        // Acts on sendImageView, the send button, not on commentsButton.
        sendImageView.isEnabled = enable
    }

    override fun setEnableCommentsDarkTheme(enable: Boolean) {
        mCommentsAdapter.setEnableDarkTheme(enable)
    }

    override fun setReplyTextColor(color: Int) {
        editTextMessage.setTextColor(color)
    }

    override fun clearComments() {
        mCommentsAdapter.clearComments()
    }

    override fun addComment(comment: Comment) {
        mCommentsAdapter.addComment(comment)
    }

    override fun updateComment(comment: Comment) {
        mCommentsAdapter.updateComment(comment)
    }

    override fun onCommentsLoaded(attachmentId: String?, comments: ArrayList<Comment>) {
        // The list is filled before GalleryPresenter is told, so getComments already matches what
        // it receives.
        mCommentsAdapter.setData(attachmentId, comments, true)
        mPresenter.onCommentsLoaded(comments)
    }

    override fun onCommentPosted() {
        // The title counts the comments now in the list.
        mPresenter.onCommentsLoaded(mCommentsAdapter.getContent())
    }

    override fun setShowLoadingComments(show: Boolean) {
        emptyLayoutProgressBar.visibility = if (show) View.VISIBLE else View.GONE
    }

    override fun setEmptyViewText(message: String) {
        emptyTextView.text = message
    }

    override fun scrollToPosition(index: Int) {
        // Jumps to the row without animating, as RecyclerView.scrollToPosition does.
        recyclerView.scrollToPosition(index)
    }

    override fun setCommentEditText(message: String) {
        // setText also fires the TextWatcher, so CommentsPresenter.onCommentTextChanged sees the
        // new text.
        editTextMessage.setText(message)
    }

    override fun setCommentEditText(message: Spanned) {
        // Keeps any spans of the message.
        editTextMessage.setText(message)
    }

    override fun setShowDimView(show: Boolean) {
        dimView.visibility = if (show) View.VISIBLE else View.GONE
    }

    override fun addAttachmentView(imageFile: File) {
        // Goes through AttachmentsPresenter rather than straight into attachmentsViewLayout.
        mAttachmentsPresenter.addAttachmentView(imageFile)
    }

    override fun removeAttachments() {
        mAttachmentsPresenter.removeAttachments()
    }

    override fun onAddAttachmentView(attachmentView: AttachmentsView.AttachmentView) {
        attachmentsViewLayout.addAttachmentView(attachmentView)
    }

    override fun onRemoveAttachmentView(attachmentView: AttachmentsView.AttachmentView) {
        attachmentsViewLayout.removeAttachmentView(attachmentView)
    }

    override fun setShowAttachmentsView(show: Boolean) {
        attachmentsViewLayout.visibility = if (show) View.VISIBLE else View.GONE
    }

    override fun onCameraPermissionRejected() {
        // Only logged; the user sees no message.
        Logger.i(TAG, "onCameraPermissionRejected")
    }

    override fun onReadFilePermissionRejected() {
        Logger.i(TAG, "onReadFilePermissionRejected")
    }

    @Subscribe fun onGalleryPageDestroyedEvent(event: GalleryPageDestroyedEvent) {
        mPresenter.onGalleryPageDestroyedEvent(event)
    }

    /**
     * Deletions go to GalleryPresenter, not to CommentsPresenter.
     */
    @Subscribe fun onDeletedCommentEvent(event: DeletedCommentEvent) {
        mPresenter.onDeletedCommentEvent(event)
    }

    @Subscribe fun onEditCommentEvent(event: EditCommentEvent) {
        commentsPresenter.onEditCommentEvent(event)
    }

    @Subscribe fun onKeyboardShowEvent(event: KeyboardShowEvent) {
        commentsPresenter.onKeyboardShowEvent(event)
    }

    @Subscribe fun onDialogItemClickedEvent(event: DialogItemClickedEvent) {
        // Every DialogItemClickedEvent posted while this activity is registered reaches
        // mCommentsAdapter, whichever DialogView posted it.
        mCommentsAdapter.onDialogItemClickedEvent(event)
    }
}
