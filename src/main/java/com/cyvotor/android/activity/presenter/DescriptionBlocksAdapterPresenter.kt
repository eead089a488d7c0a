/*
 * Maps each description block to a row layout and fills that row for display in a RecyclerView.
 * The presenter's methods mirror the adapter calls: getItemViewType turns a block into a layout
 * resource id, onCreateViewHolder inflates that id and picks the holder class, and
 * onBindViewHolder casts the holder and fills it. The three methods must agree on the
 * block-to-layout mapping, because each cast in binding relies on the holder chosen for that
 * layout. They share the view's activity and its descriptionBlocks list, and read that list by the
 * same position.
 */
package com.cyvotor.android.activity.presenter

import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Build
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.cyvotor.android.FCApp
import com.cyvotor.android.activity.adapter.DescriptionBlocksAdapter
import com.cyvotor.android.activity.view.DescriptionBlocksAdapterView
import com.cyvotor.android.analytics.EventDetails
import com.cyvotor.android.analytics.EventName
import com.cyvotor.android.analytics.EventProperty
import com.cyvotor.android.api.model.DescriptionBlock
import com.cyvotor.android.api.model.DescriptionBlockType
import com.cyvotor.android.api.model.FileType
import com.cyvotor.android.helper.CustomLinkMovementMethod
import com.cyvotor.android.helper.FileHelper
import com.cyvotor.android.helper.HtmlHelper
import com.cyvotor.android.helper.Logger
import com.cyvotor.android.helper.URLHelper
import com.cyvotor.android.helper.WebViewHelper
import com.cyvotor.android.library.R

/**
 * Holds the view that supplies both the activity used for inflating, strings and navigation, and
 * the block list read by position; TAG labels the log lines written while binding.
 */
class DescriptionBlocksAdapterPresenter(var mView: DescriptionBlocksAdapterView) {
    var TAG = "DescriptionBlocksAdapterPresenter"

    /**
     * The viewType is a layout resource id from getItemViewType, so it is inflated directly.
     * attachToRoot is false because the RecyclerView attaches the row itself. Any unknown id falls
     * back to the HTML holder.
     */
    fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(mView.activity)
            .inflate(viewType, parent, false)

        return when (viewType) {
            R.layout.activity_description_block_baisc_html_item -> DescriptionBlocksAdapter.HtmlViewHolder(view, mView.activity)
            R.layout.activity_description_block_image_item -> DescriptionBlocksAdapter.ImageViewHolder(view, mView.activity)
            // Only this holder receives the presenter itself rather than the activity.
            R.layout.survey_list_item -> DescriptionBlocksAdapter.WebViewHolder(view, this)

            else -> DescriptionBlocksAdapter.HtmlViewHolder(view, mView.activity)
        }
    }

    /**
     * The cast chosen here must match the layout from getItemViewType for the same position. For
     * example, a FILE block whose file type is OTHER maps to survey_list_item, gets a
     * WebViewHolder, and is filled by the else branch below.
     */
    fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val block = mView.descriptionBlocks[position]
        Logger.i(TAG, String.format("onBindViewHolder: %s", block.type))

        if (block.type == DescriptionBlockType.BASIC_HTML) {
            holder as DescriptionBlocksAdapter.HtmlViewHolder

            holder.contentTextView.text = HtmlHelper.fromHtml(block.text)
            // Without a movement method, links in the HTML text would not respond to taps.
            holder.contentTextView.movementMethod = CustomLinkMovementMethod.getInstance(mView.activity)

        } else if (block.type == DescriptionBlockType.FILE) {
            when (block.file?.type) {
                FileType.IMAGE -> {
                    holder as DescriptionBlocksAdapter.ImageViewHolder

                    // Hidden first because a recycled holder may still show the icon from a video
                    // or embed block.
                    holder.videoIcon.visibility = View.GONE

                    // The row only loads the thumbnail. The full file URL is opened on tap.
                    FCApp.imageHelper
                        .loadRedirectedImage(block.file?.thumbnailUrl, holder.imageView)

                    // Cleared first for the same reason, so a block without text shows no caption.
                    holder.captionTextView.text = ""
                    block.text?.let {
                        holder.captionTextView.text = HtmlHelper.fromHtml(it)
                    }

                    // Set again on every bind, so the listener captures this block and not the
                    // block last bound to a recycled holder.
                    holder.imageView.setOnClickListener {
                        FCApp.imageHelper.showFullScreenImage(mView.activity, block.file?.fileUrl)

                        FCApp.analyticsManager?.logEvent(
                            EventDetails(EventName.TAPPED_ON_DESCRIPTION_BLOCK)
                                .withProperties(EventProperty.getTappedDescriptionBlockProperties(block))
                        )
                    }

                }

                FileType.EMBED, FileType.VIDEO -> {
                    holder as DescriptionBlocksAdapter.ImageViewHolder

                    holder.videoIcon.visibility = View.GONE
                    // These blocks show no caption, so one left by an earlier image binding is cleared.
                    holder.captionTextView.text = ""

                    FCApp.imageHelper
                        .loadRedirectedImage(block.file?.thumbnailUrl, holder.imageView)

                    // One listener is shared by the image and the play icon, so both open the same
                    // target and log the same event.
                    val imageClickListener = View.OnClickListener {
                        block.file?.fileUrl?.let {
                            // A value recognised as a URL opens as a website. Any other value is
                            // passed on as a survey.
                            if (URLHelper.isURL(it)) {
                                WebViewHelper.showWebsite(mView.activity, block.file?.fileUrl)
                            } else {
                                WebViewHelper.showSurvey(mView.activity, block.file?.fileUrl)
                            }
                        } ?: kotlin.run {
                            throw NullPointerException()
                        }

                        FCApp.analyticsManager?.logEvent(
                            EventDetails(EventName.TAPPED_ON_DESCRIPTION_BLOCK)
                                .withProperties(EventProperty.getTappedDescriptionBlockProperties(block))
                        )
                    }

                    holder.imageView.setOnClickListener(imageClickListener)

                    holder.videoIcon.apply {
                        setOnClickListener(imageClickListener)
                        // The icon stays hidden for an EMBED block unless its URL is recognised as
                        // a video. VIDEO blocks always show it.
                        if (URLHelper.isVideoUrl(block.file?.fileUrl) || block.file?.type == FileType.VIDEO) {
                            visibility = View.VISIBLE
                        }
                    }
                }
                else -> {
                    // A FILE block that is not image, embed or video reaches here with a
                    // WebViewHolder. One whose file or file type is missing shows as OTHER.
                    holder as DescriptionBlocksAdapter.WebViewHolder

                    // Joins the localized "view this" text with a name derived from the file type,
                    // separated by one space. A file with no type is named as OTHER.
                    val actionText = String.format(
                        "%s %s",
                        mView.activity.getString(R.string.view_this),
                        FileHelper.getFileNameFromType(block.file?.type ?: FileType.OTHER)
                    )

                    // The icon resource can be null, and the image is shown only when one is
                    // found.
                    val imageRes = FileHelper.getImageResourceForFileType(block.file?.type ?: FileType.OTHER)

                    // Hidden first so that a recycled row does not keep an old title. It is shown
                    // only when the block has text.
                    holder.titleTextView.visibility = View.GONE
                    block.text?.let {
                        holder.titleTextView.visibility = View.VISIBLE
                        holder.titleTextView.text = it
                    }

                    holder.actionTextView.text = actionText
                    // A recycled row may still show a completed survey's marker over the action.
                    holder.completedSurveyLayout.visibility = View.GONE

                    holder.fileImage.visibility = View.GONE
                    imageRes?.let {
                        holder.fileImage.visibility = View.VISIBLE
                        holder.fileImage.setImageResource(imageRes)
                    }

                    // Replaced on each bind, so a recycled row never opens the previous block's
                    // file.
                    holder.actionLayout.setOnClickListener {
                        block.file?.fileUrl?.let {
                            if (URLHelper.isURL(it)) {
                                WebViewHelper.showWebsite(mView.activity, block.file?.fileUrl)
                            } else {
                                WebViewHelper.showSurvey(mView.activity, block.file?.fileUrl)
                            }
                        } ?: kotlin.run {
                            throw NullPointerException()
                        }

                        FCApp.analyticsManager?.logEvent(
                            EventDetails(EventName.TAPPED_ON_DESCRIPTION_BLOCK)
                                .withProperties(EventProperty.getTappedDescriptionBlockProperties(block))
                        )
                    }
                }
            }
        } else if (block.type == DescriptionBlockType.SURVEY || block.type == DescriptionBlockType.OVERLAY) {
            // Surveys and overlays share the list-item layout. The block is stored on the holder
            // as well.
            holder as DescriptionBlocksAdapter.WebViewHolder
            holder.block = block

            // The button text, when present, is used as the row title.
            holder.titleTextView.visibility = View.GONE
            // A recycled row may still show a file block's icon.
            holder.fileImage.visibility = View.GONE
            block.buttonText?.let {
                holder.titleTextView.visibility = View.VISIBLE
                holder.titleTextView.text = it
            }

            // This is the default action label, and survey blocks overwrite it just below.
            holder.actionTextView.text = mView.activity.getString(R.string.tap_to_view)

            if (block.type == DescriptionBlockType.SURVEY) {
                holder.actionTextView.text = mView.activity.getString(R.string.take_this_survey)
                // handleSurveyDisplay reads holder.survey, so this assignment has to come before
                // that call.
                block.survey?.let {
                    holder.survey = it
                }

                handleSurveyDisplay(holder, block)

                // Context.getDrawable needs API 21. mutate gives this drawable its own state, so
                // the colour filter does not reach other users of the resource. Color.parseColor
                // throws on a colour string it cannot parse.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    val drawable = mView.activity.getDrawable(R.drawable.notepad)
                    drawable!!.mutate().setColorFilter(Color.parseColor(block.buttonTextColor), PorterDuff.Mode.SRC_IN);
                }
            } else if (block.type == DescriptionBlockType.OVERLAY) {
                // A recycled row may still show a completed survey's marker, which overlays never do.
                holder.completedSurveyLayout.visibility = View.GONE
                // The overlay passes the block's text, not a file URL, to the embed view.
                holder.actionLayout.setOnClickListener {
                    WebViewHelper.showEmbedView(mView.activity, block.text)

                    FCApp.analyticsManager?.logEvent(
                        EventDetails(EventName.TAPPED_ON_DESCRIPTION_BLOCK)
                            .withProperties(EventProperty.getTappedDescriptionBlockProperties(block))
                    )
                }
            }
        }
    }

    /**
     * Decides whether the survey held by the holder can be opened, shows or hides the completed
     * marker to match, and sets or clears the tap action. The block is only used for the analytics
     * event.
     */
    fun handleSurveyDisplay(viewHolder: DescriptionBlocksAdapter.WebViewHolder, block: DescriptionBlock?) {
        val survey = viewHolder.survey

        // A survey can be taken if the user hasn't taken it yet or retakes are allowed
        val canTakeSurvey = !(survey?.takenByUser ?: throw NullPointerException()) ||
                (survey?.allowRetake ?: throw NullPointerException())

        // The completed marker appears only when the survey can no longer be taken.
        viewHolder.completedSurveyLayout.visibility = if (canTakeSurvey) View.GONE else View.VISIBLE

        if (canTakeSurvey) {
            // Opens the survey's own link, not the block's file URL.
            viewHolder.actionLayout.setOnClickListener {
                WebViewHelper.showSurvey(mView.activity, survey?.link)

                FCApp.analyticsManager?.logEvent(
                    EventDetails(EventName.TAPPED_ON_DESCRIPTION_BLOCK)
                        .withProperties(EventProperty.getTappedDescriptionBlockProperties(block))
                )
            }
        } else {
            // Clears any listener left by an earlier binding of this recycled row, so a completed
            // survey cannot be opened.
            viewHolder.actionLayout.setOnClickListener(null)
        }
    }

    /**
     * Returns a layout resource id as the view type, which onCreateViewHolder inflates as-is. For
     * example, a FILE block with a VIDEO file gets the image layout, a FILE block with no file
     * gets survey_list_item, and an unlisted block type gets the HTML layout.
     */
    fun getItemViewType(position: Int): Int {
        val descriptionBlock = mView.descriptionBlocks[position]

        return when (descriptionBlock.type) {
            DescriptionBlockType.BASIC_HTML -> R.layout.activity_description_block_baisc_html_item
            DescriptionBlockType.FILE -> {
                when (descriptionBlock.file?.type) {
                    FileType.IMAGE, FileType.EMBED, FileType.VIDEO -> R.layout.activity_description_block_image_item
                    else -> R.layout.survey_list_item
                }
            }
            DescriptionBlockType.SURVEY -> R.layout.survey_list_item
            DescriptionBlockType.OVERLAY -> R.layout.survey_list_item
            else -> R.layout.activity_description_block_baisc_html_item
        }
    }
}
