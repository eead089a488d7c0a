/*
 * Provides the screen for composing a post with a title, a description and media attachments. It
 * acts as a passive view: text edits, media clicks and activity results are forwarded to two
 * presenters. The presenters call back through the view interfaces to add or remove attachment
 * views, show or hide the attachments layout and progress bar, and read the current title and
 * description. Both presenters are built at construction time. The attachments presenter is handed
 * to the post presenter, so both work with the same attachment state.
 */
package com.cyvotor.android.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar

import butterknife.BindView
import butterknife.OnClick

import com.cyvotor.android.activity.presenter.NewPostActivityPresenter
import com.cyvotor.android.activity.view.NewPostActivityView
import com.cyvotor.android.attachments.AttachmentsView
import com.cyvotor.android.attachments.presenter.AttachmentsPresenter
import com.cyvotor.android.attachments.view.AttachmentView
import com.cyvotor.android.base.BaseActivity
import com.cyvotor.android.base.presenter.BasePresenter
import com.cyvotor.android.helper.AttachmentDestination
import com.cyvotor.android.helper.Logger
import com.qualevio.viacom.R

class NewPostActivity : BaseActivity(), NewPostActivityView,
        AttachmentView {
    val TAG = "NewPostActivity"

    @BindView(R.id.addMediaImageView)
    lateinit var uploadImageView: ImageView

    @BindView(R.id.attachmentsViewLayout)
    lateinit var attachmentsViewLayout: AttachmentsView

    @BindView(R.id.descriptionEditText)
    lateinit var descriptionEditText: EditText

    @BindView(R.id.titleEditText)
    lateinit var titleEditText: EditText

    @BindView(R.id.progressBar)
    lateinit var progressBar: ProgressBar

    /**
     * Non-null and assigned once in init, so they exist before any lifecycle callback arrives.
     */
    private var mPresenter: NewPostActivityPresenter
    private var mAttachmentsPresenter: AttachmentsPresenter

    init {
        mAttachmentsPresenter = AttachmentsPresenter(this)
        // The post presenter receives the same attachments presenter instance the activity uses,
        // so attachments added here are visible to it.
        mPresenter = NewPostActivityPresenter(this, mAttachmentsPresenter)
    }

    @OnClick(R.id.addMediaImageView)
    fun onAttachMediaClicked(view: View) {
        // Picking media is left to the attachments presenter; its result comes back through
        // onActivityResult, which forwards it to this same presenter.
        mAttachmentsPresenter.onAttachMediaClicked(AttachmentDestination.User_Activity)
    }

    override fun onCreate(savedStateBundle: Bundle?) {
        super.onCreate(savedStateBundle)
        // The layout comes from the library R, while the @BindView ids come from
        // com.qualevio.viacom.R, so the inflated layout must contain views with those ids.
        setContentView(com.cyvotor.android.library.R.layout.new_post_activity)
        // Runs before the text listeners are attached, so text set during the presenter's onCreate
        // is not reported as a title or description change.
        mPresenter.onCreate(savedStateBundle)

        descriptionEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Fires on every edit with the full current text; toString on a null s would pass
                // the string "null".
                mPresenter.onPostDescriptionChanged(s.toString())
            }

            override fun afterTextChanged(s: Editable?) {

            }
        })

        titleEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                mPresenter.onPostTitleChanged(s.toString())
            }

            override fun afterTextChanged(s: Editable?) {

            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Logger.i(TAG, "onActivityResult")
        // Every result is forwarded whatever its request code, so the attachments presenter must
        // ignore codes it did not issue.
        mAttachmentsPresenter.onActivityResult(requestCode, resultCode, data)
    }

    override fun onAddAttachmentView(attachmentView: AttachmentsView.AttachmentView) {
        attachmentsViewLayout.addAttachmentView(attachmentView)
    }

    override fun onRemoveAttachmentView(attachmentView: AttachmentsView.AttachmentView) {
        attachmentsViewLayout.removeAttachmentView(attachmentView)
    }

    override fun setShowAttachmentsView(show: Boolean) {
        // GONE rather than INVISIBLE, so the hidden layout takes no space.
        attachmentsViewLayout.visibility = if (show) View.VISIBLE else View.GONE
    }

    override fun onCameraPermissionRejected() {
        Logger.i(TAG, "onCameraPermissionRejected")
    }

    override fun onReadFilePermissionRejected() {

    }

    override fun getDescription(): String {
        return descriptionEditText.text.toString()
    }

    override fun getPostTitle(): String {
        return titleEditText.text.toString()
    }

    override fun setEnablePostButton(enable: Boolean) {

    }

    override fun getPresenter(): BasePresenter {
        // Only the post presenter is returned, so whatever the base activity does with
        // getPresenter does not reach the attachments presenter.
        return mPresenter
    }

    override fun setShowLoading(show: Boolean) {
        progressBar.visibility = if (show) View.VISIBLE else View.GONE
    }

    /**
     * Exposes this instance as a plain Activity through the view interfaces.
     */
    override val activity: Activity
        get() = this

    companion object {

        /**
         * Other classes can read this request code, but only this class can reassign it.
         */
        var NEW_POST_ACTIVITY_CODE = 837
            private set
    }
}
