/*
 * Lets the new-post presenter read the typed title and description and set the post button and
 * spinner.
 */
package com.cyvotor.android.activity.view

import com.cyvotor.android.base.view.BaseView

interface NewPostActivityView : BaseView {

    fun getDescription(): String

    fun getPostTitle(): String

    fun setEnablePostButton(enable: Boolean)

    fun setShowLoading(show: Boolean)
}
