/*
 * Wraps a list of rewards under the key rewards.
 */
package com.cyvotor.android.api.model

class RedeemedRewardsBean {
    var rewards: ArrayList<Reward>? = null
}
