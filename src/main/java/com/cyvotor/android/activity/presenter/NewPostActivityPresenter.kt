/*
 * Posts a member's new content to the forum given by the "activityId" entry. onCreateChild sets up
 * the toolbar's post action in a disabled state. The two text-change handlers each check both
 * fields through the view, so the button follows whichever field changed last. onPostClicked sends
 * a multipart request with the texts and the files held by the shared AttachmentsPresenter. It
 * then finishes with RESULT_OK and a NewUserPostEvent, or it re-enables posting after a failure.
 */
package com.cyvotor.android.activity.presenter

import android.app.Activity
import android.os.Bundle
import android.view.View

import com.cyvotor.android.activity.view.NewPostActivityView
import com.cyvotor.android.api.QualeVioApi
import com.cyvotor.android.attachments.presenter.AttachmentsPresenter
import com.cyvotor.android.base.presenter.BasePresenter
import com.cyvotor.android.events.NewUserPostEvent
import com.cyvotor.android.helper.AttachmentsHelper
import com.cyvotor.android.helper.BusProvider
import com.cyvotor.android.helper.Logger
import com.cyvotor.android.helper.RequestBodyHelper
import com.cyvotor.android.library.R

/**
 * Posts a member's new content to a member forum. The post action is the toolbar's right text,
 * enabled once both the title and the description hold text.
 */
class NewPostActivityPresenter(view: NewPostActivityView, attachmentsPresenter: AttachmentsPresenter) : BasePresenter(view) {

    val TAG = "NewPostActivityPresenter"
    var mView: NewPostActivityView = view
    /**
     * Shared with the screen's attachment views; its attachments are read only when the post is
     * sent.
     */
    var mAttachmentsPresenter: AttachmentsPresenter = attachmentsPresenter

    lateinit var moduleId: String

    override fun onCreateChild(savedInstance: Bundle?) {
        // The bundle must hold "activityId", the id of the member forum module posted to.
        moduleId = savedInstance?.getString("activityId")!!
        // The post action is installed disabled and the spinner hidden, so nothing can be sent
        // before both texts exist.
        setRightActionBarTitle(mView.baseActivity.getString(R.string.post_txt))
        setRightActionBarTitleOnClickListener(View.OnClickListener { onPostClicked() })
        setEnablePostButton(false)
        mView.setShowLoading(false)
    }

    override fun onReadOnlyAccess() {
    }

    override fun getActionBarTitle(): String? {
        return mView.baseActivity.getString(R.string.new_post_title)
    }

    fun onPostTitleChanged(title: String) {
        // Example: title "Hi" with a description of spaces leaves the button disabled, because
        // isNotBlank ignores whitespace.
        setEnablePostButton(title.isNotBlank() && mView.getDescription().isNotBlank())
    }

    fun onPostDescriptionChanged(description: String) {
        setEnablePostButton(description.isNotBlank() && mView.getPostTitle().isNotBlank())
    }

    /**
     * Keeps three things in step: the toolbar action's enabled state, its alpha (1 enabled, 0.5
     * disabled) and the view's own button.
     */
    private fun setEnablePostButton(enable: Boolean) {
        setEnableRightActionBar(enable)
        setRightActionBarAlpha(if (enable) 1f else 0.5f)
        mView.setEnablePostButton(enable)
    }

    private fun onPostClicked() {
        // Posting is disabled while the request runs, so a second tap cannot send the same post
        // again.
        mView.setShowLoading(true)
        setEnablePostButton(false)
        val files = mAttachmentsPresenter.attachments
        QualeVioApi.run {
            // Each text part is built by RequestBodyHelper. The file count is sent as a string, so
            // two attachments give "2", followed by the files as multipart parts.
            QualeVioApi.uploadEndpoints.postUserContent(
                    RequestBodyHelper.constructResponseBodyParameter(moduleId),
                    RequestBodyHelper.constructResponseBodyParameter(mView.getPostTitle()),
                    RequestBodyHelper.constructResponseBodyParameter(mView.getDescription()),
                    RequestBodyHelper.constructResponseBodyParameter(mView.getDescription()),
                    RequestBodyHelper.constructResponseBodyParameter(files.size.toString()),
                    AttachmentsHelper.convertFilesToMultiParts(files))
        }.subscribe({
            Logger.i(TAG, String.format("posted user content: %s", it.data?.content?.id))
            mView.setShowLoading(false)
            val content = it.data?.content
            // Success needs both no error flag and a returned content. Anything else re-enables
            // the button so the member can retry.
            if (!it.error && content != null) {
                // The forum screen reloads on RESULT_OK; home rows add the content from the event.
                BusProvider.post(NewUserPostEvent(moduleId, content))
                mView.baseActivity.setResult(Activity.RESULT_OK)
                mView.baseActivity.finish()
            } else {
                setEnablePostButton(true)
            }
        }, {
            // On a network failure the spinner is hidden and posting is enabled again, with the
            // typed text still in place.
            it.printStackTrace()
            mView.setShowLoading(false)
            setEnablePostButton(true)
        })
    }
}
