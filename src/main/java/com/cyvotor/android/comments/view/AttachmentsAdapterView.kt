/*
 * Lets an attachments presenter reach the host activity and attachment list.
 */
package com.cyvotor.android.comments.view

import android.app.Activity

import com.cyvotor.android.api.model.Attachment

interface AttachmentsAdapterView {
    val activity: Activity
    val content: ArrayList<Attachment>
}
