/*
 * Lists what the rewards grid's cell builder reads from its adapter: the host activity, the
 * rewards and the user's points.
 */
package com.cyvotor.android.rewards.view

import android.app.Activity

import com.cyvotor.android.api.model.Reward

interface RewardsAdapterView {
    val activity: Activity
    val content: ArrayList<Reward>
    val rewardPoints: Int
}
