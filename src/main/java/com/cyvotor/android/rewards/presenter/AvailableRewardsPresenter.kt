/*
 * Loads the rewards catalog with the user's points and drives a RewardsView through a set order.
 * First the loading view shows and the grid hides. On success the view gets the list, the coloured
 * points line, the empty text and the grid, and loading ends. onCreate registers the presenter on
 * the event bus, so a RedeemedRewardEvent runs loadRewards again. A failed request is only
 * printed, so the loading state stays on.
 */
package com.cyvotor.android.rewards.presenter

import android.graphics.Color
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan

import com.cyvotor.android.api.QualeVioApi
import com.cyvotor.android.events.RedeemedRewardEvent
import com.cyvotor.android.helper.BusProvider
import com.cyvotor.android.helper.Logger
import com.cyvotor.android.helper.MyPreferences
import com.cyvotor.android.library.R
import com.cyvotor.android.rewards.view.RewardsView
import com.squareup.otto.Subscribe
import java.util.ArrayList

/**
 * Loads the rewards catalog with the user's available points, and loads it again after a reward
 * is redeemed.
 */
class AvailableRewardsPresenter(view: RewardsView) {

    val TAG = "AvailableRewardsPresenter"
    var mView = view

    fun onCreate(savedInstanceState: Bundle?) {
        BusProvider.register(this)
        loadRewards()
    }

    fun loadRewards() {
        mView.setShowLoading(true)
        mView.setShowRewardView(false)
        QualeVioApi.run { QualeVioApi.endpoints.getRewards() }.subscribe({
            // Missing data becomes an empty list and zero points, so the view still gets the full
            // sequence and shows its empty view.
            val rewards = it.data?.rewards ?: ArrayList()
            val availablePoints = it.data?.availablePoints ?: 0
            Logger.i(TAG, String.format("loadRewards: %s rewards, %s points", rewards.size, availablePoints))

            mView.onRewardsLoaded(rewards, availablePoints)
            mView.setAvailablePoints(getAvailablePointsText(availablePoints))
            mView.setShowAvailablePoints(true)
            mView.setEmptyViewText(mView.getParentActivity().getString(R.string.no_available_rewards))
            // The empty view shows exactly when the list has no rewards. The grid is made visible
            // in both cases.
            mView.setShowRewardEmptyView(rewards.isEmpty())
            mView.setShowRewardView(true)
            mView.setShowLoading(false)
        }, Throwable::printStackTrace)
    }

    /**
     * The points number is drawn in the theme color.
     */
    private fun getAvailablePointsText(availablePoints: Int): Spannable {
        val points = availablePoints.toString()
        val text = String.format(mView.getParentActivity().getString(R.string.available_points), availablePoints)
        val content = SpannableString(text)
        // The first place the number's digits occur in the formatted text gets the colour. For
        // example, with 150 formatted in at index 9, the span covers characters 9 to 12.
        val start = text.indexOf(points)
        // The stored theme colour must be a string Color.parseColor accepts, such as "#0A7E8C", or
        // parseColor throws.
        content.setSpan(ForegroundColorSpan(Color.parseColor(MyPreferences.getThemeColor())),
                start, start + points.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        return content
    }

    /**
     * Otto delivers this event only after onCreate has registered the presenter. The catalog then
     * reloads with the updated points.
     */
    @Subscribe
    fun onRedeemedRewardEvent(event: RedeemedRewardEvent) {
        Logger.i(TAG, "onRedeemedRewardEvent")
        loadRewards()
    }
}
