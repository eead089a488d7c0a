/*
 * Declares what a comments screen offers its presenter: showing or hiding the loading, posting,
 * empty and attachment layouts, setting the comment input, and adding, updating or clearing
 * comments in the list.
 */
package com.cyvotor.android.comments.view

import android.text.Spanned

import com.cyvotor.android.api.model.Comment
import com.cyvotor.android.base.view.BaseView
import com.cyvotor.android.view.CustomEditText

import java.io.File
import java.util.ArrayList

interface CommentsView : BaseView {

    fun getEditText(): CustomEditText

    fun getComments(): ArrayList<Comment>

    fun clearAttachments()

    fun setShowPostingLayout(show: Boolean)
    fun setShowEmptyView(show: Boolean)
    fun setShowViewActivityLayout(show: Boolean)

    fun setShowSendButton(show: Boolean)
    fun setShowSendProgressBar(show: Boolean)

    fun setShowPostAttachmentView(show: Boolean)

    fun setEnableCommentsButton(enable: Boolean)
    fun setEnableCommentsDarkTheme(enable: Boolean)
    fun setReplyTextColor(color: Int)

    fun clearComments()

    fun addComment(comment: Comment)

    fun updateComment(comment: Comment)

    /**
     * attachmentId is nullable, so a batch of comments may arrive with no attachment id.
     */
    fun onCommentsLoaded(attachmentId: String?, comments: ArrayList<Comment>)
    fun onCommentPosted()

    fun setShowLoadingComments(show: Boolean)
    fun setEmptyViewText(message: String)
    fun scrollToPosition(index: Int)

    fun setCommentEditText(message: String)

    /**
     * This overload takes Spanned, so styled text can be set without losing its spans.
     */
    fun setCommentEditText(message: Spanned)
    fun setShowDimView(show: Boolean)

    fun addAttachmentView(imageFile: File)
    fun removeAttachments()
}
