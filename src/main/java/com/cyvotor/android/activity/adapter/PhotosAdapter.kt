/*
 * Backs the activity's photo grid, a BaseAdapter over attachments. An extra add-media cell is
 * placed last when attaching is allowed. Drawing each cell is passed to PhotosAdapterPresenter.
 * Picking and uploading go through an AttachmentsPresenter built with this adapter as its
 * AttachmentView. Activity results go to that presenter, and each attachment view it creates is
 * handed back to PhotosAdapterPresenter through onAddAttachmentView. Both presenters read the
 * list, the adapter, the activity and the activity id through PhotosAdapterView.
 */
package com.cyvotor.android.activity.adapter

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.RelativeLayout

import com.cyvotor.android.activity.presenter.PhotosAdapterPresenter
import com.cyvotor.android.activity.view.PhotosAdapterView
import com.cyvotor.android.api.model.Attachment
import com.cyvotor.android.attachments.AttachmentsView
import com.cyvotor.android.attachments.presenter.AttachmentsPresenter
import com.cyvotor.android.attachments.view.AttachmentView
import com.cyvotor.android.helper.Logger
import com.cyvotor.android.library.R
import com.cyvotor.android.view.GridViewItem
import com.cyvotor.android.view.InnerGridView

/**
 * The photo grid of an activity. Files picked through its add-media cell are uploaded to the
 * activity at once.
 */
class PhotosAdapter(activity: Activity, isModContent: Boolean?) : BaseAdapter(), PhotosAdapterView, AttachmentView {

    val TAG = "PhotosAdapter"
    private val mActivity: Activity = activity
    private var mContent: ArrayList<Attachment> = ArrayList()
    private var mGridView: InnerGridView? = null
    /**
     * A null constructor value becomes false. The presenter below receives the constructor value,
     * and setAttachments later sets both to the same value.
     */
    override var isModContent: Boolean = isModContent ?: false
    private var mPresenter: PhotosAdapterPresenter = PhotosAdapterPresenter(this, isModContent)
    override val attachmentPresenter: AttachmentsPresenter = AttachmentsPresenter(this)

    override val content: ArrayList<Attachment>
        get() = mContent

    override val adapter: BaseAdapter
        get() = this

    override val activity: Activity
        get() = mActivity

    /**
     * Read from the hosting activity's intent extra "activityId". If the extra is missing, the !!
     * throws.
     */
    override val activityId: String
        get() = mActivity.intent.getStringExtra("activityId")!!

    fun setGridView(gridView: InnerGridView) {
        mGridView = gridView
    }

    /**
     * When attaching is enabled, the add-media cell comes last, so grid positions match gallery
     * positions.
     */
    fun setAttachments(isAttachedContentEnabled: Boolean, isModContent: Boolean, attachments: ArrayList<Attachment>) {
        // The flag is kept equal in the adapter and in the presenter, because both read it.
        this.isModContent = isModContent
        mPresenter.isModContent = isModContent
        // Appends to the current list, so a second call adds another set and, when enabled,
        // another add-media cell.
        mContent.addAll(attachments)
        if (isAttachedContentEnabled) {
            val addMediaAttachment = Attachment()
            // An empty Attachment flagged as a dummy, so it can be told apart from real files.
            addMediaAttachment.isDummyAttachment = true
            mContent.add(addMediaAttachment)
        }
        notifyDataSetChanged()
    }

    override fun getCount(): Int {
        return mContent.size
    }

    override fun getItem(position: Int): Any {
        return mContent[position]
    }

    /**
     * Ids are positions, so they are stable only while the list order stays unchanged.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        return mPresenter.getView(position, convertView, parent)
    }

    /**
     * Results of the file-picking flow go to the attachments presenter, not to the grid presenter.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        attachmentPresenter.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * The photos presenter takes each new attachment view, which is where a picked file enters the
     * grid.
     */
    override fun onAddAttachmentView(attachmentView: AttachmentsView.AttachmentView) {
        mPresenter.onAddAttachmentView(attachmentView)
    }

    override fun onRemoveAttachmentView(attachmentView: AttachmentsView.AttachmentView) {
    }

    /**
     * Permission refusals are only logged, and the grid is left unchanged.
     */
    override fun onCameraPermissionRejected() {
        Logger.i(TAG, "onCameraPermissionRejected")
    }

    override fun onReadFilePermissionRejected() {
        Logger.i(TAG, "onReadFilePermissionRejected")
    }

    override fun setShowAttachmentsView(show: Boolean) {
    }

    /**
     * A plain holder object, not a RecyclerView one, because this is a BaseAdapter.
     */
    class ViewHolder(view: RelativeLayout) {
        var imageView = view.findViewById(R.id.imageView) as GridViewItem
        var addMediaIcon = view.findViewById(R.id.addMediaIcon) as View
        var addMediaText = view.findViewById(R.id.addMediaText) as View
    }
}
