/*
 * Drives a full-screen image screen: on creation it hides the action bar and hands the view one
 * image URL.
 */
package com.cyvotor.android.gallery.presenter

import android.os.Bundle

import com.cyvotor.android.base.presenter.BasePresenter
import com.cyvotor.android.gallery.view.FullImageActivityView

class FullImageActivityPresenter(var mView: FullImageActivityView) : BasePresenter(mView) {

    override fun onCreateChild(savedInstance: Bundle?) {
        val url = savedInstance?.getString("url")
        setShowActionBar(false)
        // A missing bundle or "url" key makes this throw.
        mView.showImage(url!!)
    }

    override fun onReadOnlyAccess() {}


    override fun getActionBarTitle(): String? {
        return null
    }
}
