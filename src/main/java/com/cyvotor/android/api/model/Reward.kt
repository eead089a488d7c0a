/*
 * Serializable reward with display text, thumbnail, availability, redemption status and dates, and
 * values.
 */
package com.cyvotor.android.api.model

import java.io.Serializable
import java.util.ArrayList

class Reward : Serializable {
    var thumbUrl: String? = null
    var rewardType: String? = null
    /**
     * Dates differ in type: this one is a Long, while lastUpdateDate and redemptionDates are
     * strings.
     */
    var userExpirationDate: Long = 0
    var availabilityMessage: String? = null
    var id: String? = null
    var lastUpdateDate: String? = null
    var currencyValue: Int = 0
    var description: String? = null
    var title: String? = null
    var availability: RewardAvailability? = null
    var redemptionStatus: RewardStatus? = null
    var redemptionDates: ArrayList<String>? = null
    var redemptionValue: Int = 0
}
