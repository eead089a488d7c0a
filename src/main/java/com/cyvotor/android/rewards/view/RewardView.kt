/*
 * Declares what a single-reward screen can be told: its image, title, description, points and
 * value texts, the redeem button's visibility, alpha and enabled state, a status, a locked view, a
 * pre-redeem message and a progress bar. It also declares callbacks for a redemption that
 * succeeded or did not.
 */
package com.cyvotor.android.rewards.view

import android.widget.ImageView
import com.cyvotor.android.base.view.BaseView

interface RewardView : BaseView {

    val rewardImage: ImageView

    fun setRewardTitle(title: String)

    fun setRewardDescription(description: String)

    fun setRedeemRewardPoints(text: String)

    fun setRewardValue(text: String)

    fun setShowRedeemPoints(show: Boolean)

    fun setShowRedeemButton(show: Boolean)

    fun setRedeemStatus(status: String)

    fun setShowRedeemStatus(show: Boolean)

    fun setShowLockedView(show: Boolean)

    fun setPreRedeemMessage(message: String)

    fun setRedeemButtonAlpha(alpha: Float)

    fun setEnableRedeemButton(enable: Boolean)

    fun setShowProgressBar(show: Boolean)

    fun onRewardRedeemed()

    fun onRewardNotRedeemed()
}
