/*
 * Loads images into ImageViews with Picasso from a Uri, a string URL or a File, and loads
 * thumbnail and "redirected" images through CustomPicasso. Those loads can first turn a relative
 * path into a full URL with URLHelper. showFullScreenImage opens FullImageActivity with the URL as
 * an extra. The load methods are independent of each other, so no call order is needed.
 */
package com.cyvotor.android.helper

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.AsyncTask
import android.view.View
import android.widget.ImageView
import com.cyvotor.android.FCApp
import com.cyvotor.android.gallery.FullImageActivity
import com.squareup.picasso.MemoryPolicy
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target
import java.io.File

class ImageHelper {
      val TAG = ImageHelper::class.java.simpleName

    var imagesMap = HashMap<String, AsyncTask<Void, Void, String>>()
    var redirectedLinksMap = HashMap<String, String>()

    /**
     * return true if imageUrl is an image and vice versa
     */
    fun isAnImage(imageUrl: String): Boolean{
        // The match is a case-sensitive suffix test, so "a.JPG" or "a.png?w=1" returns false.
        return (imageUrl.endsWith(".png") || imageUrl.endsWith(".jpg") || imageUrl.endsWith(".jpeg"))
    }

    fun loadImage(imageUri: Uri, imageView: ImageView) {
        Logger.i(TAG, String.format("loadImage: %s", imageUri))
        Picasso.with(FCApp.application).load(imageUri).into(imageView)
    }

    fun loadImage(imageUri: String, imageView: ImageView) {
        Logger.i(TAG, String.format("loadImage: %s", imageUri))
        // A Target is used here rather than into(imageView), so the bitmap is set only on success.
        // Nothing is shown while loading, and a failure is only logged, which leaves the view's
        // previous image in place.
        Picasso.with(FCApp.application).load(imageUri).into(object : Target {
            override fun onPrepareLoad(placeHolderDrawable: Drawable?) {

            }

            override fun onBitmapFailed(errorDrawable: Drawable?) {
                Logger.i(TAG, "onBitmapFailed")
            }

            override fun onBitmapLoaded(bitmap: Bitmap?, from: Picasso.LoadedFrom?) {
                imageView.setImageBitmap(bitmap)
            }

        // Picasso holds a target weakly: the view holds this one until it has loaded
        }.also { imageView.tag = it })
    }

    fun loadImage(file: File, imageView: ImageView) {
        Logger.i(TAG, String.format("loadImage: %s", file.path))
        Picasso.with(FCApp.application).load(file).into(imageView)
    }

    /**
     * Each call returns a new helper that does not depend on the one it is called on.
     */
    fun newInstance(): ImageHelper {
        return ImageHelper()
    }

    fun loadThumbNailImage(imageUrl: String?, imageView: ImageView,
                           isConstructingFromBaseUrl: Boolean) {
        Logger.i(TAG, String.format("loadRedirectedImage: %s", imageUrl))
        if (imageUrl != null) {
            var constructedImageUrl = imageUrl
            // Only strings that URLHelper does not see as a URL are rebuilt, so an absolute URL
            // passes through unchanged even when the flag is true.
            if (isConstructingFromBaseUrl && !URLHelper.isURL(imageUrl)) {
                constructedImageUrl = URLHelper.constructUrlFromBaseUrl(imageUrl)
            }
            // A null URL returns before this line, leaving the view's visibility as it was.
            imageView.visibility = View.VISIBLE
            // NO_CACHE skips reading and writing Picasso's memory cache, and resize(300,
            // 300).centerCrop() crops every thumbnail to a 300 by 300 pixel square.
            CustomPicasso.with(FCApp.application)
                .load(constructedImageUrl)
                .memoryPolicy(MemoryPolicy.NO_CACHE)
                .resize(300, 300).centerCrop()
                .into(imageView)
        }
    }

    @SuppressLint("StaticFieldLeak")
    fun loadRedirectedImage(imageUrl: String?, imageView: ImageView,
                            isConstructingFromBaseUrl: Boolean, isCenterCrop: Boolean, placeHolder: Int) {
        Logger.i(TAG, String.format("loadRedirectedImage: %s", imageUrl))
        if (imageUrl != null) {
            var constructedImageUrl = imageUrl
            if (isConstructingFromBaseUrl && !URLHelper.isURL(imageUrl)) {
                constructedImageUrl = URLHelper.constructUrlFromBaseUrl(imageUrl)
            }
            imageView.visibility = View.VISIBLE
            if (isCenterCrop) {
                var requestCreator =
                    CustomPicasso.with(FCApp.application).load(constructedImageUrl)
                // -1 means no placeholder. Any value from 0 up is passed on as a resource id. The
                // other branch ignores placeHolder entirely.
                if (placeHolder > -1) {
                    requestCreator = requestCreator.placeholder(placeHolder)
                }
                requestCreator.into(imageView)
            } else {
                CustomPicasso.with(FCApp.application).load(constructedImageUrl).into(imageView)
            }
        }
    }

    @SuppressLint("StaticFieldLeak")
    fun loadRedirectedImage(imageUrl: String?, imageView: ImageView,
                            isConstructingFromBaseUrl: Boolean, isCenterCrop: Boolean) {
        // Passes -1 so that no placeholder is set.
        loadRedirectedImage(imageUrl, imageView, isConstructingFromBaseUrl, isCenterCrop, -1)
    }

    fun loadRedirectedImage(imageUrl: String?, imageView: ImageView) {
        // Defaults to building from the base URL and to the isCenterCrop branch, with no
        // placeholder.
        loadRedirectedImage(imageUrl, imageView, true, true)
    }

    fun showFullScreenImage(activity: Activity, imageUrl: String?) {
        val intent: Intent = Intent(
            activity,
            FullImageActivity::class.java
        )
        // FullImageActivity reads the URL under the "url" key. A null imageUrl is passed as a null
        // extra.
        intent.putExtra("url", imageUrl)
        activity.startActivity(intent)
    }
}
