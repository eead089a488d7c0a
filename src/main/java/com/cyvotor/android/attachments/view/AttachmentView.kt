/*
 * Declares what a screen hosting attachments must provide: its activity, forwarding of activity
 * results, callbacks when an attachment entry is added or removed or a camera or file-read
 * permission is rejected, and a toggle for the attachments panel.
 */
package com.cyvotor.android.attachments.view

import android.app.Activity
import android.content.Intent

import com.cyvotor.android.attachments.AttachmentsView

interface AttachmentView {

  val activity: Activity

  fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)

  fun onAddAttachmentView(attachmentView: AttachmentsView.AttachmentView)

  fun onRemoveAttachmentView(attachmentView: AttachmentsView.AttachmentView)

  fun onCameraPermissionRejected()

  fun onReadFilePermissionRejected()

  fun setShowAttachmentsView(show: Boolean)

}
