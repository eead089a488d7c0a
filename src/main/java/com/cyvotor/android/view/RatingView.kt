/*
 * Builds a horizontal row of one summary text followed by five star texts and switches between
 * them: the summary shows when collapsed and the stars when expanded. Every tap checks
 * ratingValue, ratingEnabled and the view's own enabled flag. refresh recolours the summary and
 * the stars from these after each change. A star tap stores its score, collapses the row with a
 * fade-in of the summary, then reports the score to the listener.
 */
package com.cyvotor.android.view

import android.content.Context
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.cyvotor.android.helper.RatingListener
import com.cyvotor.android.library.R

/**
 * A 1 to 5 star rating. Collapsed it shows the current score (or "Rate" while the user may still
 * rate); a tap expands it to five stars, and picking one reports the score to the listener and
 * collapses it again.
 */
class RatingView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
        LinearLayout(context, attrs) {

    /**
     * Declared before init, so it already exists when init adds it as the first child. The stars
     * follow as children 1 to 5.
     */
    private val summaryView: TextView = createTextView(16f)
    private val stars = ArrayList<TextView>()
    private var ratingValue = 0
    private var ratingEnabled = true
    private var ratingListener: RatingListener? = null

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        summaryView.setOnClickListener {
            if (ratingEnabled && isEnabled) expand()
        }
        addView(summaryView)
        // Each star's listener captures its own score from 1 to 5, so the third star reports 3.
        for (score in 1..MAX_RATING) {
            val star = createTextView(24f)
            star.text = STAR
            star.setOnClickListener { onStarClicked(score) }
            stars.add(star)
            addView(star)
        }
        // Starts collapsed, with only the summary visible.
        collapseImmediately()
    }

    fun setRatingValue(value: Int) {
        ratingValue = value
        refresh()
    }

    /**
     * False locks the view, e.g. once the content is rated.
     */
    fun setRatingEnabled(enabled: Boolean) {
        ratingEnabled = enabled
        // Disabling collapses at once, so open stars close. Enabling only redraws, which turns the
        // summary back to the rate text when the value is zero.
        if (!enabled) collapseImmediately() else refresh()
    }

    /**
     * False greys the view out and ignores taps while a rating request runs.
     */
    fun setEnableRating(enable: Boolean) {
        isEnabled = enable
        alpha = if (enable) 1f else 0.5f
    }

    fun setRatingListener(listener: RatingListener?) {
        ratingListener = listener
    }

    fun collapseImmediately() {
        // Cancels a running fade-in so it cannot change the alpha set on the next line.
        summaryView.animate().cancel()
        summaryView.alpha = 1f
        summaryView.visibility = View.VISIBLE
        stars.forEach { it.visibility = View.GONE }
        refresh()
    }

    private fun expand() {
        summaryView.visibility = View.GONE
        stars.forEach { it.visibility = View.VISIBLE }
        refresh()
    }

    private fun onStarClicked(score: Int) {
        // Checked again here because the stars stay visible if setEnableRating(false) is called
        // after expanding.
        if (!ratingEnabled || !isEnabled) return
        ratingValue = score
        collapseImmediately()
        // Collapsing left the summary fully opaque. Setting alpha to zero afterwards makes the 300
        // ms animation a fade-in from clear.
        summaryView.alpha = 0f
        summaryView.animate().alpha(1f).setDuration(300).start()
        ratingListener?.finishedRating(score)
    }

    private fun refresh() {
        // Zero means not yet rated. While rating is allowed, the summary invites a rating;
        // otherwise it shows the value, even zero.
        summaryView.text = if (ratingValue == 0 && ratingEnabled) {
            context.getString(R.string.rating_view_rate)
        } else {
            context.getString(R.string.rating_view_value, ratingValue)
        }
        summaryView.setTextColor(ContextCompat.getColor(context,
                if (ratingValue > 0) R.color.core_rating_star_on else R.color.core_text))
        // Stars below the value are lit. A value of 3 colours indices 0 to 2 on and indices 3 and
        // 4 off.
        stars.forEachIndexed { index, star ->
            star.setTextColor(ContextCompat.getColor(context,
                    if (index < ratingValue) R.color.core_rating_star_on else R.color.core_rating_star_off))
        }
    }

    private fun createTextView(sizeSp: Float): TextView {
        val textView = TextView(context)
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp)
        // Converts 4 dp to pixels for this screen's density, giving 8 px at density 2.
        val padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4f, resources.displayMetrics).toInt()
        textView.setPadding(padding, padding, padding, padding)
        return textView
    }

    companion object {
        const val MAX_RATING = 5
        const val STAR = "★"
    }
}
