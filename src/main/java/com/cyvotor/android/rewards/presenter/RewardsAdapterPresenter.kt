package com.cyvotor.android.rewards.presenter

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.cyvotor.android.api.model.Reward
import com.cyvotor.android.api.model.RewardAvailability
import com.cyvotor.android.helper.ImageHelper
import com.cyvotor.android.helper.Logger
import com.cyvotor.android.library.R
import com.cyvotor.android.rewards.RewardActivity
import com.cyvotor.android.rewards.adapter.RewardsAdapter
import com.cyvotor.android.rewards.view.RewardsAdapterView
import com.google.gson.GsonBuilder

/**
 * Presenter which updates view for redeemed or rewards views
 */
class RewardsAdapterPresenter(view: RewardsAdapterView, isRedeemedReward: Boolean) {

    /**
     * Request code for getting reward
     */
    val REDEEM_REWARD_REQUEST_CODE = 530

    /**
     * TAG of class, used for debugging
     */
    val TAG = "RewardsAdapterPresenter"

    /**
     * if true displays view with rewards which have been redeemed
     */
    val isRedeemedReward = isRedeemedReward

    /**
     * Rewards adapter view, which updates UI after changing data
     */
    var mView = view

    /**
     * Helper for loading image to the view
     */
    var imageHelper : ImageHelper = ImageHelper()

    fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        Logger.i(TAG, String.format("getView: %s", position))
        val reward = mView.content[position]
        var view: View?

        // Just declaring viewholder to access the views by tags
        val holder: RewardsAdapter.ViewHolder

        // Checking if convertview is null, view has not been recycled
        if (convertView == null) {
            // Inflates without a parent, so the layout's root layout params are not applied.
            view = LayoutInflater.from(mView.activity)
                    .inflate(R.layout.reward_item, null)
            holder = RewardsAdapter.ViewHolder(view)
            view!!.tag = holder
        } else {
            // A recycled view always carries the ViewHolder set as its tag when it was first
            // inflated.
            holder = convertView.getTag() as RewardsAdapter.ViewHolder
            view = convertView
        }

        // Displaying thumb image of the reward
        if (holder.imageView != null) {
            imageHelper.loadRedirectedImage(reward.thumbUrl, holder.imageView, true, false)
        }

        //Updating reward points
        if (holder.pointsTextView != null) {
            // For example, a redemptionValue of 250 gives "250 " followed by the points text.
            holder.pointsTextView.text = String.format("%s %s", reward.redemptionValue.toString(), mView.activity.getString(R.string.points))
        }

        //Updating reward title
        if (holder.rewardsNameTextview != null) {
            holder.rewardsNameTextview.text = reward.title.toString()
        }


        // The listener is set on every bind so a recycled row opens its current reward. Rows in
        // the redeemed list get no listener.
        if (!isRedeemedReward) {
            view?.setOnClickListener { goToRewardActivity(reward, mView.rewardPoints) }
        }


        val isLocked = reward.availability == RewardAvailability.locked
        // Visibility is set both ways because a recycled row keeps its previous lock state.
        holder.lock.visibility = if (isLocked) View.VISIBLE else View.GONE

        // Returns the view corresponding to the reward at the specified position
        return view!!
    }

    /**
     * Starts activity with reward details and redeem button
     */
    private fun goToRewardActivity(reward: Reward, availablePoints: Int) {
        val intent = Intent(mView.activity, RewardActivity::class.java)
        // The "reward" and "availablePoints" keys must match the ones RewardPresenter reads.
        intent.putExtra("reward", GsonBuilder().create().toJson(reward))
        intent.putExtra("availablePoints", availablePoints)
        mView.activity.startActivity(intent)
    }
}
