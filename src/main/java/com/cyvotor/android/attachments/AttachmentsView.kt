/*
 * Shows picked files as a vertical stack. The outer view inflates its layout and binds an inner
 * LinearLayout, and each AttachmentView reports a tap on its remove control through
 * RemoveAttachmentListener. Adding and removing rows only change that inner layout, and whoever
 * implements the listener decides whether to call removeAttachmentView.
 */
package com.cyvotor.android.attachments

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout

import butterknife.BindView
import butterknife.ButterKnife

import com.qualevio.viacom.R

import java.io.File

/**
 * The row of files picked for a post or comment, each with a control that removes it.
 */
class AttachmentsView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    @BindView(R.id.attachmentsLayout)
    lateinit var linearLayout: LinearLayout

    @BindView(R.id.attachmentLayoutLine)
    lateinit var attachmentLayoutLine: View

    init {
        orientation = LinearLayout.VERTICAL
        View.inflate(context, R.layout.attachments_view, this)
        // Binds right after inflating, so linearLayout and attachmentLayoutLine are set before any
        // add or remove call.
        ButterKnife.bind(this)
    }

    fun addAttachmentView(attachmentView: AttachmentView) {
        linearLayout.addView(attachmentView)
    }

    fun removeAttachmentView(attachmentView: AttachmentView) {
        linearLayout.removeView(attachmentView)
    }

    interface RemoveAttachmentListener {
        fun onRemoveAttachment(attachmentView: AttachmentView)
    }

    /**
     * One picked file: its thumbnail and the remove control, which hands the view to the listener.
     */
    class AttachmentView(activity: Activity, removeAttachmentListener: RemoveAttachmentListener) : RelativeLayout(activity) {

        /**
         * Not set here; the code that builds the row fills it with the picked file.
         */
        var file: File? = null
        var attachmentImageView: ImageView

        init {
            View.inflate(activity, R.layout.attachment_item, this)
            attachmentImageView = findViewById(R.id.attachmentImageView)
            findViewById<View>(R.id.removeAttachmentImageView).setOnClickListener {
                // Passes the row itself, so the listener knows which one to drop; nothing is
                // removed here.
                removeAttachmentListener.onRemoveAttachment(this)
            }
        }
    }
}
