/*
 * Lists everything MemberForumPresenter changes on the forum screen: texts given as plain strings
 * or HTML spans, the visibility of each section and button, the post and featured-post lists, and
 * the two theme colors.
 */
package com.cyvotor.android.activity.view

import android.text.Spanned

import com.cyvotor.android.api.model.Content
import com.cyvotor.android.base.view.BaseView

interface MemberForumView : BaseView {

    fun setTitle(title: String?)

    fun setSubTitle(subTitle: Spanned?)

    fun setDescription(description: Spanned?)

    fun setShowDescriptionText(show: Boolean)

    fun setInstructions(instructions: Spanned?)

    fun setShowInstructions(show: Boolean)

    fun onContentsLoaded(contents: ArrayList<Content>)

    fun onFeaturedContentsLoaded(contents: ArrayList<Content>)

    fun setShowFeaturedContents(show: Boolean)

    fun setShowList(show: Boolean)

    fun setShowEmptyView(show: Boolean)

    fun setShowLoading(show: Boolean)

    /**
     * The presenter pairs this with setShowLoading using the opposite value.
     */
    fun setShowContent(show: Boolean)

    fun setShowAddPostButton(show: Boolean)

    fun setShowUnlockGeoContentButton(show: Boolean)

    fun setShowGeoUnLockedMessageLayout(show: Boolean)

    fun setShowCannotGeoLockContent(show: Boolean)

    fun setAddPostButtonBackgroundColor(color: Int)

    fun setGeoUnlockButtonBackgroundColor(color: Int)
}
