/*
 * Full-screen viewer. onCreate inflates the layout and binds imageView, then calls
 * FullImageActivityPresenter.onCreate, which can reach showImage through the FullImageActivityView
 * interface. showImage passes the url to the app's image helper with imageView as the target.
 */
package com.cyvotor.android.gallery

import android.os.Bundle
import android.widget.ImageView

import com.cyvotor.android.FCApp
import com.cyvotor.android.base.BaseActivity
import com.cyvotor.android.base.presenter.BasePresenter
import com.cyvotor.android.gallery.presenter.FullImageActivityPresenter
import com.cyvotor.android.gallery.view.FullImageActivityView
import com.qualevio.viacom.R

/**
 * Shows one image, from the "url" extra, over the whole screen.
 */
class FullImageActivity : BaseActivity(), FullImageActivityView {

    val TAG: String = "FullImageActivity"
    private var mPresenter: FullImageActivityPresenter = FullImageActivityPresenter(this)
    /**
     * Set in onCreate before the presenter starts; a showImage call before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var imageView: ImageView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.full_image_activity)
        imageView = findViewById(R.id.fullImageView)
        mPresenter.onCreate(savedInstanceState)
    }

    override fun showImage(url: String) {
        FCApp.imageHelper.loadRedirectedImage(url, imageView)
    }

    override fun getPresenter(): BasePresenter? {
        return mPresenter
    }
}
