/*
 * Gives the photo grid's presenter the attachment list, the adapter to notify, the hosting
 * activity, the isModContent flag, the attachments presenter and the activity id.
 */
package com.cyvotor.android.activity.view

import android.app.Activity
import android.widget.BaseAdapter

import com.cyvotor.android.api.model.Attachment
import com.cyvotor.android.attachments.presenter.AttachmentsPresenter

interface PhotosAdapterView {

    val content: ArrayList<Attachment>

    val adapter: BaseAdapter

    val activity: Activity

    val isModContent: Boolean

    val attachmentPresenter: AttachmentsPresenter

    val activityId: String
}
