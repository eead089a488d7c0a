/*
 * Loads the user's redeemed reward history into a RewardsView. Loading shows first, then the list,
 * the empty text and the grid, with the points line hidden. Registering on the event bus in
 * onCreate lets a RedeemedRewardEvent reload the history through the same loadRewards path.
 */
package com.cyvotor.android.rewards.presenter

import android.os.Bundle

import com.cyvotor.android.api.QualeVioApi
import com.cyvotor.android.events.RedeemedRewardEvent
import com.cyvotor.android.helper.BusProvider
import com.cyvotor.android.helper.Logger
import com.cyvotor.android.library.R
import com.cyvotor.android.rewards.view.RewardsView
import com.squareup.otto.Subscribe
import java.util.ArrayList

/**
 * Loads the user's reward history, and loads it again after a reward is redeemed.
 */
class RedeemedRewardsPresenter(view: RewardsView) {

    val TAG = "RedeemedRewardsPresenter"
    var mView = view

    fun onCreate(savedInstanceState: Bundle?) {
        BusProvider.register(this)
        loadRewards()
    }

    fun loadRewards() {
        mView.setShowLoading(true)
        mView.setShowRewardView(false)
        QualeVioApi.run { QualeVioApi.endpoints.getRewardHistory() }.subscribe({
            val rewards = it.data?.rewards ?: ArrayList()
            Logger.i(TAG, String.format("loadRewards: %s rewards", rewards.size))

            // History has no points to show, so zero goes to the view as the points.
            mView.onRewardsLoaded(rewards, 0)
            mView.setShowAvailablePoints(false)
            mView.setEmptyViewText(mView.getParentActivity().getString(R.string.no_redeemed_rewards))
            // An empty history shows the empty view with the no-redeemed text. A failed request is
            // only printed and leaves loading on.
            mView.setShowRewardEmptyView(rewards.isEmpty())
            mView.setShowRewardView(true)
            mView.setShowLoading(false)
        }, Throwable::printStackTrace)
    }

    @Subscribe
    fun onRedeemedRewardEvent(event: RedeemedRewardEvent) {
        Logger.i(TAG, "onRedeemedRewardEvent")
        loadRewards()
    }
}
