/*
 * Shows an activity's description blocks, which can take more than one row layout. The adapter
 * holds the blocks and the activity and exposes both through DescriptionBlocksAdapterView. It
 * passes getItemViewType, onCreateViewHolder and onBindViewHolder on to
 * DescriptionBlocksAdapterPresenter. The nested holders give the presenter the views of the HTML,
 * image and web or survey rows.
 */
package com.cyvotor.android.activity.adapter

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.cyvotor.android.activity.presenter.DescriptionBlocksAdapterPresenter
import com.cyvotor.android.activity.view.DescriptionBlocksAdapterView
import com.cyvotor.android.api.model.DescriptionBlock
import com.cyvotor.android.api.model.Survey
import com.cyvotor.android.library.R

/**
 * The description blocks of an activity. The presenter picks each row's layout and binds it.
 */
class DescriptionBlocksAdapter(activity: Activity)
    : RecyclerView.Adapter<RecyclerView.ViewHolder>(), DescriptionBlocksAdapterView {

    val TAG = "DescriptionBlocksAdapter"
    /**
     * Exposed through DescriptionBlocksAdapterView, so the presenter reads the activity and the
     * block list from the adapter.
     */
    override val activity: Activity = activity
    override var descriptionBlocks: ArrayList<DescriptionBlock> = ArrayList()
    /**
     * Built with this adapter, so the presenter sees whichever list setData last stored.
     */
    var mPresenter: DescriptionBlocksAdapterPresenter = DescriptionBlocksAdapterPresenter(this)

    fun setData(descriptionBlocks: ArrayList<DescriptionBlock>) {
        // Replaces the list reference and keeps the caller's list itself, not a copy.
        this.descriptionBlocks = descriptionBlocks
        notifyDataSetChanged()
    }

    /**
     * The type returned here is the one passed to onCreateViewHolder for the same row, so the
     * presenter's two methods must agree on the numbering.
     */
    override fun getItemViewType(position: Int): Int {
        return mPresenter.getItemViewType(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return mPresenter.onCreateViewHolder(parent, viewType)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        mPresenter.onBindViewHolder(holder, position)
    }

    override fun getItemCount(): Int {
        return descriptionBlocks.size
    }

    class HtmlViewHolder(itemView: View, activity: Activity) : RecyclerView.ViewHolder(itemView) {
        var mActivity: Activity = activity
        var contentTextView = itemView.findViewById(R.id.contentTextView) as TextView
    }

    class ImageViewHolder(itemView: View, activity: Activity) : RecyclerView.ViewHolder(itemView) {
        var mActivity: Activity = activity
        var imageView = itemView.findViewById(R.id.imageView) as ImageView
        var videoIcon = itemView.findViewById(R.id.videoIcon) as ImageView
        var captionTextView = itemView.findViewById(R.id.captionTextView) as TextView
    }

    /**
     * Holds the presenter so the row can call back to it. block and survey are null until
     * something assigns them.
     */
    class WebViewHolder(itemView: View, presenter: DescriptionBlocksAdapterPresenter) : RecyclerView.ViewHolder(itemView) {
        var mPresenter: DescriptionBlocksAdapterPresenter = presenter
        var block: DescriptionBlock? = null
        var survey: Survey? = null
        var titleTextView = itemView.findViewById(R.id.titleTextView) as TextView
        var actionTextView = itemView.findViewById(R.id.actionTextView) as TextView
        var actionLayout = itemView.findViewById(R.id.actionLayout) as View
        var completedSurveyLayout = itemView.findViewById(R.id.completedSurveyLayout) as View
        var fileImage = itemView.findViewById(R.id.fileImage) as ImageView
    }
}
