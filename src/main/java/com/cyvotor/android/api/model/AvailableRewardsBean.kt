/*
 * Rewards on offer and the user's points, where the points default to zero.
 */
package com.cyvotor.android.api.model

class AvailableRewardsBean {
    var rewards: ArrayList<Reward>? = null
    var availablePoints: Int = 0
}
