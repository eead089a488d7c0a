package com.cyvotor.android.helper

/**
 * Called by RatingView when the user picks a score.
 */
interface RatingListener {
    fun finishedRating(rating: Int)
}
