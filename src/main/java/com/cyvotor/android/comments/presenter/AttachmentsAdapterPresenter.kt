/*
 * Shows a comment's attachments as thumbnail images and opens one when it is tapped. Holders are
 * created and bound here, with the activity and attachment list read from the given view each
 * time. Images and videos open the gallery screen, which gets the whole list as JSON plus the
 * tapped index. Other types open their file URL in a web view.
 */
package com.cyvotor.android.comments.presenter

import android.content.Intent
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView

import com.cyvotor.android.FCApp
import com.cyvotor.android.api.model.Attachment
import com.cyvotor.android.api.model.FileType
import com.cyvotor.android.comments.adapter.AttachmentsAdapter
import com.cyvotor.android.comments.view.AttachmentsAdapterView
import com.cyvotor.android.gallery.GalleryActivity
import com.cyvotor.android.helper.GalleryType
import com.cyvotor.android.helper.URLHelper
import com.cyvotor.android.helper.WebViewHelper
import com.cyvotor.android.library.R
import com.google.gson.GsonBuilder

class AttachmentsAdapterPresenter(view: AttachmentsAdapterView) {

    var mView = view

    fun onCreateViewHolder(parent: ViewGroup?, viewType:Int): AttachmentsAdapter.ViewHolder {
        // The layout's root must be an ImageView, or this cast throws; attachToRoot is false, so
        // the parent only supplies layout params.
        val imageView = LayoutInflater.from(mView.activity).inflate(R.layout.comment_list_item_image_attachment, parent, false) as ImageView
        return AttachmentsAdapter.ViewHolder(imageView)
    }

    fun onBindViewHolder(holder: AttachmentsAdapter.ViewHolder, position: Int) {
        // The position must be a valid index into the view's content list.
        val attachment = mView.content[position]
        FCApp.imageHelper.loadThumbNailImage(attachment.thumbnailUrl, holder.imageView!!, true)
        // The listener keeps the attachment and position from this bind, so rebinding the holder
        // replaces it.
        holder.imageView!!.setOnClickListener { handleAttachmentClick(attachment, position) }
    }

    private fun handleAttachmentClick(attachment: Attachment, position:Int) {
        when(attachment.type) {
            FileType.IMAGE, FileType.VIDEO -> {
                val showIntent = Intent(mView.activity, GalleryActivity::class.java)
                // The whole list is sent, not just the tapped item, so the gallery can page from
                // "position" through every attachment.
                showIntent.putExtra("attachments", GsonBuilder().create().toJson(mView.content))
                showIntent.putExtra("position", position)
                showIntent.putExtra("galleryType", GalleryType.Comments.toString())
                mView.activity.startActivity(showIntent)
            }

            // Embeds and all other types build their URL from the base URL and open it in a web
            // view.
            FileType.EMBED -> WebViewHelper.showWebsite(mView.activity, URLHelper.constructUrlFromBaseUrl(attachment.fileUrl))

            else -> { WebViewHelper.showWebsite(mView.activity, URLHelper.constructUrlFromBaseUrl(attachment.fileUrl)) }
        }
    }
}
