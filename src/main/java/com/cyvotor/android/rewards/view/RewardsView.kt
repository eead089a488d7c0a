/*
 * Declares the calls the rewards presenters make on their screen: handing over a loaded list with
 * points, switching the loading, grid, empty and points views, setting the points and empty texts,
 * reaching the activity for strings, and scrolling to the top.
 */
package com.cyvotor.android.rewards.view

import android.app.Activity
import android.text.Spannable
import com.cyvotor.android.api.model.Reward
import java.util.ArrayList

interface RewardsView {

    fun setAvailablePoints(content: Spannable)

    fun onRewardsLoaded(rewards: ArrayList<Reward>, availablePoints: Int)

    fun getParentActivity(): Activity

    fun setShowRewardView(show: Boolean)

    fun setShowRewardEmptyView(show: Boolean)

    fun setShowLoading(show: Boolean)

    fun setShowAvailablePoints(show: Boolean)

    fun scrollViewToTop()

    fun setEmptyViewText(text: String)
}
