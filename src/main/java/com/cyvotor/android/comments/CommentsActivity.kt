/*
 * Hosts the comment thread screen and ties together CommentsPresenter, AttachmentsPresenter and
 * CommentsAdapter. onCreate sets the layout, wires up the adapter and a text watcher, starts the
 * presenter and then joins the event bus; onDestroy leaves the bus. Through CommentsView the
 * presenter shows or hides parts of the posting bar and the empty state, and changes the comment
 * list, which lives in the adapter. Attachment rows reach the screen through onAddAttachmentView
 * and onRemoveAttachmentView, which place them in attachmentsViewLayout. Activity results go to
 * both presenters, attachments first.
 */
package com.cyvotor.android.comments

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.Spanned
import android.text.TextWatcher
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import butterknife.BindView
import butterknife.OnClick

import com.cyvotor.android.api.model.Comment
import com.cyvotor.android.attachments.AttachmentsView
import com.cyvotor.android.attachments.presenter.AttachmentsPresenter
import com.cyvotor.android.attachments.view.AttachmentView
import com.cyvotor.android.base.BaseActivity
import com.cyvotor.android.base.presenter.BasePresenter
import com.cyvotor.android.comments.adapter.CommentsAdapter
import com.cyvotor.android.comments.presenter.CommentsPresenter
import com.cyvotor.android.comments.view.CommentsView
import com.cyvotor.android.events.DialogItemClickedEvent
import com.cyvotor.android.events.EditCommentEvent
import com.cyvotor.android.events.KeyboardShowEvent
import com.cyvotor.android.events.ReplyToUserCommentEvent
import com.cyvotor.android.helper.AttachmentDestination
import com.cyvotor.android.helper.BusProvider
import com.cyvotor.android.helper.Logger
import com.cyvotor.android.view.CustomEditText
import com.qualevio.viacom.R
import com.squareup.otto.Subscribe
import com.wang.avi.AVLoadingIndicatorView

import java.io.File
import java.util.ArrayList

/**
 * Comment thread of an activity. Clicks, text changes and bus events go straight on to the
 * presenter.
 */
class CommentsActivity : BaseActivity(), CommentsView, AttachmentView {

    @BindView(R.id.editTextMessage)
    lateinit var editTextMessage: CustomEditText

    @BindView(R.id.list)
    lateinit var recyclerView: RecyclerView

    @BindView(R.id.emptyLayoutProgressBar)
    lateinit var emptyLayoutProgressBar: AVLoadingIndicatorView

    @BindView(R.id.postLayout)
    lateinit var postLayout: LinearLayout

    @BindView(R.id.sendProgressBar)
    lateinit var sendProgressBar: ProgressBar

    @BindView(R.id.sendImageView)
    lateinit var sendImageView: ImageView

    @BindView(R.id.attachmentsViewLayout)
    lateinit var attachmentsViewLayout: AttachmentsView

    @BindView(R.id.addMediaImageView)
    lateinit var addMediaImageView: ImageView

    @BindView(R.id.emptyTextView)
    lateinit var emptyTextView: TextView

    @BindView(R.id.emptyLayout)
    lateinit var emptyLayout: RelativeLayout

    @BindView(R.id.viewActivityLayout)
    lateinit var viewActivityLayout: RelativeLayout

    @BindView(R.id.dimView)
    lateinit var dimView: View

    @OnClick(R.id.sendImageView)
    fun onSendCommentsClicked(view: View) {
        // Passes the raw text as typed; the presenter decides what to post.
        mPresenter.onPostCommentClicked(editTextMessage.text.toString())
    }

    @OnClick(R.id.addMediaImageView)
    fun onAttachMediaClicked(view: View) {
        // The destination follows the presenter's reply state at the moment of the tap: Reply
        // while replying to a user, Comment otherwise.
        mAttachmentsPresenter.onAttachMediaClicked(if (mPresenter.isReplyingToUser) AttachmentDestination.Reply else AttachmentDestination.Comment)
    }

    @OnClick(R.id.viewActivityLayout)
    fun onViewActivityLayoutClicked(view: View) {
        mPresenter.onViewActivityLayoutClicked()
    }

    val TAG: String = "CommentsActivity"

    /**
     * Built with the instance, before onCreate; neither presenter touches a view until then.
     */
    private val mAttachmentsPresenter: AttachmentsPresenter = AttachmentsPresenter(this)
    /**
     * Built after mAttachmentsPresenter because property initializers run in declaration order;
     * swapping the two lines would pass null here.
     */
    private val mPresenter: CommentsPresenter = CommentsPresenter(this, mAttachmentsPresenter)
    /**
     * Set in onCreate, so any call that reaches the adapter before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mCommentsAdapter: CommentsAdapter

    /**
     * Lets the presenters reach this screen as a plain Activity.
     */
    override val activity: Activity
        get() = this

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.comments_activity)

        // The adapter gets the launch extras as they are, and intent.extras may be null.
        mCommentsAdapter = CommentsAdapter(this, true, intent.extras)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = mCommentsAdapter
        editTextMessage.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Every change sends the whole current text, not just the part that changed.
                mPresenter.onCommentTextChanged(s.toString())
            }

            override fun afterTextChanged(s: Editable?) {

            }
        })

        // Runs after the adapter and the watcher exist, because the presenter may fill the list or
        // set the text straight away.
        mPresenter.onCreate(savedInstanceState)
        // Registered last, so bus events arrive only once the adapter and presenter are ready; the
        // matching unregister is in onDestroy.
        BusProvider.register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        BusProvider.unregister(this)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.comments_menu, menu)
        // Returning true makes the inflated menu show.
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar's back first leaves reply mode; the other items sort the comments.
        if (item.itemId == android.R.id.home) {
            mPresenter.onBackPressed()
        } else {
            mPresenter.onOptionMenuSelected(item.itemId)
        }
        // Every item, home included, counts as handled, so no default handling runs.
        return true
    }

    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Attachments first, then comments, and both get every result whatever its request code.
        mAttachmentsPresenter.onActivityResult(requestCode, resultCode, data)
        mPresenter.onActivityResult(requestCode, resultCode, data)
    }

    override fun getPresenter(): BasePresenter? {
        return mPresenter
    }

    override fun getEditText(): CustomEditText {
        return editTextMessage
    }

    override fun getComments(): ArrayList<Comment> {
        // The comments live in the adapter, and the presenter reads them through here.
        return mCommentsAdapter.getContent()
    }

    override fun clearAttachments() {
        // Does the same as removeAttachments: both forward to the attachments presenter.
        mAttachmentsPresenter.removeAttachments()
    }

    override fun setShowPostingLayout(show: Boolean) {
        // Hides the whole input bar, not just the send control.
        postLayout.visibility = if (show) View.VISIBLE else View.GONE
    }

    override fun setShowEmptyView(show: Boolean) {
        emptyLayout.visibility = if (show) View.VISIBLE else View.GONE
    }

    override fun setShowViewActivityLayout(show: Boolean) {
        viewActivityLayout.visibility = if (show) View.VISIBLE else View.GONE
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
        // Only enables or disables the control; setShowSendButton sets its visibility separately.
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
        // Hands the attachment id, which may be null, and the list to the adapter together.
        mCommentsAdapter.setData(attachmentId, comments, true)
    }

    override fun onCommentPosted() {
        // Only logs; this screen changes nothing on its own when a comment is posted.
        Logger.i(TAG, "onCommentPosted")
    }

    override fun setShowLoadingComments(show: Boolean) {
        emptyLayoutProgressBar.visibility = if (show) View.VISIBLE else View.GONE
    }

    override fun setEmptyViewText(message: String) {
        emptyTextView.text = message
    }

    override fun scrollToPosition(index: Int) {
        // The list itself scrolls: the adapter only knows its list once a row was inflated.
        recyclerView.scrollToPosition(index)
    }

    override fun setCommentEditText(message: String) {
        // Plain-text overload; the Spanned overload below keeps the text's spans.
        editTextMessage.setText(message)
    }

    override fun setCommentEditText(message: Spanned) {
        editTextMessage.setText(message)
    }

    override fun setShowDimView(show: Boolean) {
        dimView.visibility = if (show) View.VISIBLE else View.GONE
    }

    override fun addAttachmentView(imageFile: File) {
        // Only forwards the file; this screen places a row only when onAddAttachmentView is
        // called.
        mAttachmentsPresenter.addAttachmentView(imageFile)
    }

    override fun removeAttachments() {
        mAttachmentsPresenter.removeAttachments()
    }

    override fun onAddAttachmentView(attachmentView: AttachmentsView.AttachmentView) {
        // Places the row in attachmentsViewLayout; whether that layout is visible is set
        // separately, through setShowAttachmentsView.
        attachmentsViewLayout.addAttachmentView(attachmentView)
    }

    override fun onRemoveAttachmentView(attachmentView: AttachmentsView.AttachmentView) {
        attachmentsViewLayout.removeAttachmentView(attachmentView)
    }

    override fun setShowAttachmentsView(show: Boolean) {
        attachmentsViewLayout.visibility = if (show) View.VISIBLE else View.GONE
    }

    override fun onCameraPermissionRejected() {
        // Only logs; the user is shown no message.
        Logger.i(TAG, "onCameraPermissionRejected")
    }

    override fun onReadFilePermissionRejected() {
        // Only logs; the user is shown no message.
        Logger.i(TAG, "onReadFilePermissionRejected")
    }

    @Subscribe fun onReplyToUserCommentEvent(event: ReplyToUserCommentEvent) {
        // Bus handlers forward to the presenter, except dialog clicks, which go to the adapter.
        mPresenter.onReplyToUserComment(event)
    }

    @Subscribe fun onEditCommentEvent(event: EditCommentEvent) {
        mPresenter.onEditCommentEvent(event)
    }

    @Subscribe fun onKeyboardShowEvent(event: KeyboardShowEvent) {
        mPresenter.onKeyboardShowEvent(event)
    }

    @Subscribe fun onDialogItemClickedEvent(event: DialogItemClickedEvent) {
        // The adapter, not the presenter, handles clicks on dialog items.
        mCommentsAdapter.onDialogItemClickedEvent(event)
    }
}
