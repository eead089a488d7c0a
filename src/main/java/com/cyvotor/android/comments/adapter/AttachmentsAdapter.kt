/*
 * Shows a comment's attachments as RecyclerView image rows. Row creation and binding go to
 * AttachmentsAdapterPresenter, which is given this adapter as its AttachmentsAdapterView and can
 * therefore read activity and content. clearData empties the one content list and setData appends
 * to it, and each is followed by a full redraw.
 */
package com.cyvotor.android.comments.adapter

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import android.widget.ImageView

import com.cyvotor.android.api.model.Attachment
import com.cyvotor.android.comments.presenter.AttachmentsAdapterPresenter
import com.cyvotor.android.comments.view.AttachmentsAdapterView

/**
 * Thumbnails of a comment's attachments. Built inside every comment row, so the constructor only
 * stores the activity.
 */
class AttachmentsAdapter(activity: Activity) : RecyclerView.Adapter<AttachmentsAdapter.ViewHolder>(), AttachmentsAdapterView {

    override val activity: Activity = activity
    /**
     * This is the only list behind getItemCount and binding; it is a val, so it is changed in
     * place and never swapped.
     */
    override val content: ArrayList<Attachment> = ArrayList()
    private val mPresenter: AttachmentsAdapterPresenter = AttachmentsAdapterPresenter(this)

    fun clearData() {
        content.clear()
        notifyDataSetChanged()
    }

    fun setData(activityId: String, attachments: ArrayList<Attachment>) {
        // Appends: a list holding 2 items that receives 3 more shows 5 rows, so showing a fresh
        // set needs clearData first.
        content.addAll(attachments)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return mPresenter.onCreateViewHolder(parent, viewType)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        mPresenter.onBindViewHolder(holder, position)
    }

    override fun getItemCount(): Int {
        return content.size
    }

    class ViewHolder(itemView: ImageView) : RecyclerView.ViewHolder(itemView) {
        var imageView: ImageView? = itemView
    }
}
