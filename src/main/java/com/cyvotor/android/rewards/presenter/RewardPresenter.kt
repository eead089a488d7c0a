/*
 * Shows one reward's detail screen and runs its redemption. onCreateChild reads the reward JSON
 * and point balance from the bundle, fills the view, and picks one of three states: redeemed
 * status, locked, or redeemable. A redeem click first fetches the user's reward info. If no
 * address is set, the address screen opens. Otherwise the redeem endpoint is called, and on
 * success the activity returns RESULT_OK and posts a RedeemedRewardEvent. onCreateChild must run
 * before any redeem call because it sets the lateinit reward.
 */
package com.cyvotor.android.rewards.presenter

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import com.cyvotor.android.FCApp
import com.cyvotor.android.analytics.EventDetails
import com.cyvotor.android.analytics.EventName
import com.cyvotor.android.analytics.EventProperty
import com.cyvotor.android.api.QualeVioApi
import com.cyvotor.android.api.model.Reward
import com.cyvotor.android.api.model.RewardAvailability
import com.cyvotor.android.api.model.RewardStatus
import com.cyvotor.android.base.presenter.BasePresenter
import com.cyvotor.android.events.RedeemedRewardEvent
import com.cyvotor.android.helper.BusProvider
import com.cyvotor.android.helper.ConfigHelper
import com.cyvotor.android.helper.Logger
import com.cyvotor.android.helper.RewardUserInfoHelper
import com.cyvotor.android.library.R
import com.cyvotor.android.profile.UserAddressActivity
import com.cyvotor.android.rewards.view.RewardView
import com.google.gson.GsonBuilder

class RewardPresenter(view: RewardView) : BasePresenter(view) {

    val TAG = "RewardPresenter"
    private var mView = view
    /**
     * Set only in onCreateChild from the bundle JSON; redeemReward and the analytics call read its
     * id and fields afterwards.
     */
    private lateinit var reward: Reward
    private var availablePoints = 0
    /**
     * Kept so getActionBarTitle returns the same text shown in the view; empty until onCreateChild
     * runs.
     */
    private var title = ""

    override fun getActionBarTitle(): String? = title

    override fun onReadOnlyAccess() {}

    override fun onCreateChild(savedInstance: Bundle?) {

        // The bundle must be non-null and carry "reward" as JSON, or the !! throws; a missing
        // "availablePoints" key reads as 0.
        val rewardJson = savedInstance?.getString("reward")!!
        availablePoints = savedInstance?.getInt("availablePoints")!!

        reward = GsonBuilder().create().fromJson(rewardJson, Reward::class.java)
        title = String.format(mView.baseActivity.getString(R.string.available_points), availablePoints)
        mView.setRewardTitle(title)
        setActionBarTitle(title)

        reward.let {

            reward.let {
                if (it.description != null)
                    mView.setRewardDescription(it.description!!)
            }

            mView.setRedeemRewardPoints(String.format(mView.baseActivity.getString(R.string.redeem_required_points), it.redemptionValue))
            mView.setRewardValue(String.format(mView.baseActivity.getString(R.string.reward_redemption_value), it.redemptionValue))
            // thumbUrl must be non-null here or the !! throws.
            loadRewardImage(it.thumbUrl!!)

            if (isRewardRedeemed(it)) {

                mView.setShowRedeemPoints(false)
                mView.setShowRedeemButton(false)
                mView.setRedeemStatus(getRewardStatus(it.redemptionStatus!!))

            }

            // In the redeemed case the points and button are hidden and the status text is shown.
            // Otherwise a locked reward shows the lock view with no button, and an unlocked one
            // may still be disabled for lack of points.
            if (isRewardRedeemed(it)) {

                mView.setShowRedeemPoints(false)
                mView.setShowRedeemButton(false)
                mView.setShowRedeemStatus(true)
                mView.setRedeemStatus(getRewardStatus(it.redemptionStatus!!))

            } else {

                val isLocked = it.availability == RewardAvailability.locked

                mView.setShowLockedView(isLocked)
                mView.setShowRedeemButton(!isLocked)

                // Strictly greater: with redemptionValue 500 and 300 points the button is
                // disabled; with 300 and 300 it stays enabled.
                if (!isLocked && it.redemptionValue > availablePoints)
                    onNoEnoughPointsToRedeem()
            }

        }

    }

    /**
     * A null or AUTHORIZED status counts as not redeemed, so such rewards take the locked/points
     * branch.
     */
    private fun isRewardRedeemed(reward: Reward): Boolean = reward.redemptionStatus != null && reward.redemptionStatus != RewardStatus.AUTHORIZED

    /**
     * AUTHORIZED and any status not listed fall through to the unknown text.
     */
    private fun getRewardStatus(rewardStatus: RewardStatus): String = when (rewardStatus) {
        RewardStatus.INITIATED -> mView.baseActivity.getString(R.string.redeemed_reward_initiated)
        RewardStatus.IN_PROGRESS -> mView.baseActivity.getString(R.string.redeemed_reward_in_progress)
        RewardStatus.COMPLETED -> mView.baseActivity.getString(R.string.redeemed_reward_completed)
        RewardStatus.FAILED -> mView.baseActivity.getString(R.string.redeemed_reward_failed)
        else -> mView.baseActivity.getString(R.string.redeemed_reward_unknown)
    }

    private fun showAddressViewIfNeeded() {
        QualeVioApi.run { QualeVioApi.endpoints.getRewardUserInfo() }
            .subscribe({ rewardUserInfoApiResponse ->
                Logger.i(TAG, String.format("isAddressSet: %s", RewardUserInfoHelper.isAddressSet(rewardUserInfoApiResponse.data!!)))
                // Redemption proceeds only when an address is set; otherwise the address screen
                // opens and nothing is redeemed. Request errors are only printed.
                if (!RewardUserInfoHelper.isAddressSet(rewardUserInfoApiResponse.data)) {
                    val intent = Intent(mView.baseActivity, UserAddressActivity::class.java)
                    mView.baseActivity.startActivity(intent)
                } else {
                    redeemReward()
                }

            }, Throwable::printStackTrace)
    }

    private fun onNoEnoughPointsToRedeem() {
        val message = mView.baseActivity.getString(R.string.no_enough_points_to_redeem)
        mView.setPreRedeemMessage(message)
        // Dimmed to 0.7 alpha as well as disabled, so the button looks inactive.
        mView.setRedeemButtonAlpha(0.7f)
        mView.setEnableRedeemButton(false)
    }

    private fun loadRewardImage(rewardImageUrl: String) {
        // URLs on the configured base URL are loaded through the redirect-aware loader; any other
        // URL is loaded directly.
        if (rewardImageUrl.contains(ConfigHelper.baseUrl))
            FCApp.imageHelper.loadRedirectedImage(rewardImageUrl, mView.rewardImage, false, false)
        else
            FCApp.imageHelper.loadImage(rewardImageUrl, mView.rewardImage)
    }

    private fun redeemReward() {
        // Shown before the request and hidden again in both the success and the error callback.
        mView.setShowProgressBar(true)
        QualeVioApi.run { QualeVioApi.endpoints.redeemReward(reward.id!!) }
            .subscribe({ redeemedRewardApiResponse ->
                Logger.i(TAG, String.format("onRewardRedeemClicked error: %s", redeemedRewardApiResponse.error))
                if (!redeemedRewardApiResponse.error) {
                    mView.onRewardRedeemed()
                    // The view is told first, then the activity finishes, then analytics logs the
                    // event with the redeemed reward's properties.
                    finishActivityAfterRedeem()
                    FCApp.analyticsManager?.logEvent(EventDetails(EventName.REDEEMED_REWARD)
                            .withProperties(EventProperty.getRedeemedRewardProperties(reward)))
                } else {
                    mView.onRewardNotRedeemed()
                }
                mView.setShowProgressBar(false)
            }) {
                mView.setShowProgressBar(false)
                mView.onRewardNotRedeemed()
                RuntimeException()
            }
    }

    fun finishActivityAfterRedeem() {
        // Reuses the launching intent as result data with isRedeemed=true so the caller can see
        // the redemption.
        val intent: Intent = mView.baseActivity.intent
        intent.putExtra("isRedeemed", true)
        mView.baseActivity.setResult(Activity.RESULT_OK, intent)
        mView.baseActivity.finish()
        BusProvider.post(RedeemedRewardEvent())
    }

    /**
     * Called by the view; redemption always goes through the address check first.
     */
    fun onRewardRedeemClicked() {
        showAddressViewIfNeeded()
    }
}
