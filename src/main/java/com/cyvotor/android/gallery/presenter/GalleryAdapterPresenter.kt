/*
 * Builds one gallery page per attachment. It inflates a shared item layout, resets its widgets,
 * and then shows one of three things: a full image, a video thumbnail with a player, or a file row
 * with a small thumbnail that passes the file URL to WebViewHelper. The view supplies the
 * attachment list, the host activity and a posting flag that adds a bottom margin to the player.
 */
package com.cyvotor.android.gallery.presenter

import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout

import butterknife.ButterKnife

import com.afollestad.easyvideoplayer.EasyVideoCallback
import com.afollestad.easyvideoplayer.EasyVideoPlayer
import com.cyvotor.android.FCApp
import com.cyvotor.android.api.model.FileStatus
import com.cyvotor.android.api.model.FileType
import com.cyvotor.android.gallery.GalleryActivity
import com.cyvotor.android.gallery.view.GalleryAdapterView
import com.cyvotor.android.helper.Logger
import com.cyvotor.android.helper.URLHelper
import com.cyvotor.android.helper.VideoHelper
import com.cyvotor.android.helper.WebViewHelper

class GalleryAdapterPresenter(var mView: GalleryAdapterView) {

    val TAG: String = "GalleryAdapterPresenter"

    /**
     * position indexes mView.content directly, so it must lie in 0 until content.size or the
     * lookup throws.
     */
    fun instantiateItem(collection: ViewGroup, position: Int): Any {
        val attachment = mView.content[position]

        // attachToRoot is false, so inflate returns the item layout itself rather than the
        // collection; the addView at the end is the only attach.
        val layout = LayoutInflater.from(mView.activity).inflate(com.cyvotor.android.library.R.layout.gallery_item, collection, false) as ViewGroup

        val imageView: ImageView = ButterKnife.findById(layout, com.cyvotor.android.library.R.id.imageView)
        val videoView: EasyVideoPlayer = ButterKnife.findById(layout, com.cyvotor.android.library.R.id.player)
        val fileLayout: LinearLayout = ButterKnife.findById(layout, com.cyvotor.android.library.R.id.fileLayout)
        val smallImageView: ImageView = ButterKnife.findById(layout, com.cyvotor.android.library.R.id.smallImageView)
        val videoIcon: ImageView = ButterKnife.findById(layout, com.cyvotor.android.library.R.id.videoIcon)

        // Start with a hidden player, a hidden video icon and no click action; each branch below
        // turns on only what its file type needs.
        imageView.setOnClickListener(null)
        videoView.visibility = View.GONE
        videoIcon.visibility = View.GONE

        // Only completion and pause are logged; every other player event is ignored.
        videoView.setCallback(object : EasyVideoCallback {
            override fun onPrepared(player: EasyVideoPlayer?) {

            }

            override fun onBuffering(percent: Int) {
            }

            override fun onError(player: EasyVideoPlayer?, e: Exception?) {
            }

            override fun onCompletion(player: EasyVideoPlayer?) {
                Logger.i(TAG, "video onCompletion")
            }

            override fun onPreparing(player: EasyVideoPlayer?) {

            }

            override fun onPaused(player: EasyVideoPlayer?) {
                Logger.i(TAG, "video onPaused")
            }

            override fun onStarted(player: EasyVideoPlayer?) {

            }

            override fun onRetry(player: EasyVideoPlayer?, source: Uri?) {
            }

            override fun onSubmit(player: EasyVideoPlayer?, source: Uri?) {
            }

        })

        fileLayout.visibility = View.GONE

        // Three cases: IMAGE loads the file itself, VIDEO loads its thumbnail, and any other type
        // shows the file row.
        if (attachment.type == FileType.IMAGE) {
            FCApp.imageHelper.loadRedirectedImage(attachment.getFileUrl(), imageView)
        } else {
            if (attachment.type == FileType.VIDEO) {
                FCApp.imageHelper.loadRedirectedImage(attachment.getThumbnailUrl(), imageView)

                // A null result from constructUrlFromBaseUrl makes this throw, even before the
                // status check.
                val videoUrl = URLHelper.constructUrlFromBaseUrl(attachment.getFileUrl())!!

                Logger.i(TAG, String.format("Video URL: %s", videoUrl))
                // Only a completed video gets the player. A video still being processed keeps just
                // its thumbnail, and tapping it shows the processing message when the host is a
                // GalleryActivity.
                if (attachment.fileStatus == FileStatus.COMPLETED) {
                    val videoHelper = VideoHelper()
                    videoHelper.loadRedirectVideoUrl(videoUrl, videoView)

                    videoView.visibility = View.VISIBLE
                } else {
                    if(mView.activity is GalleryActivity){
                        imageView.setOnClickListener {
                            (mView.activity as GalleryActivity).showAlertDialog("", mView.activity.getString(com.cyvotor.android.library.R.string.video_processing_message))
                        }
                    }
                }
            } else {
                fileLayout.visibility = View.VISIBLE

                FCApp.imageHelper.loadRedirectedImage(attachment.getThumbnailUrl(), smallImageView)

                // One listener serves both the thumbnail and the whole row, and it resolves the
                // URL at click time.
                val clickListener = View.OnClickListener { WebViewHelper.showWebsite(mView.activity, URLHelper.constructUrlFromBaseUrl(attachment.getFileUrl())) }
                smallImageView.setOnClickListener(clickListener)
                fileLayout.setOnClickListener(clickListener)

                // The play icon marks an attachment not typed VIDEO whose resolved URL URLHelper
                // still judges to be video.
                if (URLHelper.isVideoUrl(URLHelper.constructUrlFromBaseUrl(attachment.getFileUrl()))) {
                    videoIcon.visibility = View.VISIBLE
                }
            }
        }

        if (mView.postingContent) {
            // Arguments are top, bottom, left, right, so only the bottom margin is set; toInt
            // truncates, so a 48.75 px dimension gives 48.
            setVideoViewMargins(videoView, 0, mView.activity.resources.getDimension(com.cyvotor.android.library.R.dimen.moderator_message_layout_height).toInt(), 0, 0)
        }

        collection.addView(layout)

        return layout
    }

    /**
     * This assumes the player sits in a RelativeLayout, since the params cast fails otherwise;
     * assigning the params back applies the new margins.
     */
    fun setVideoViewMargins(videoView: EasyVideoPlayer, top: Int, bottom: Int, left: Int, right: Int) {
        val layoutParams = videoView.layoutParams as RelativeLayout.LayoutParams

        layoutParams.bottomMargin = bottom
        layoutParams.leftMargin = left
        layoutParams.rightMargin = right
        layoutParams.topMargin = top

        videoView.layoutParams = layoutParams
    }
}
