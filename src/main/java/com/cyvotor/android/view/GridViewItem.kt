/*
 * Measures an image cell with its width constraint in both directions, so grid cells come out
 * square.
 */
package com.cyvotor.android.view

import android.content.Context
import android.support.v7.widget.AppCompatImageView
import android.util.AttributeSet

/**
 * A square image cell: its height follows its width.
 */
class GridViewItem @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null,
                                             defStyleAttr: Int = 0) :
        AppCompatImageView(context, attrs, defStyleAttr) {

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The width spec is passed as the height spec too. A cell offered exactly 120 px of width
        // is measured as if offered 120 px of height, whatever height the grid offers.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec)
    }
}
