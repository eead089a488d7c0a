package com.cyvotor.android.api.model

class LoginSettings {
    /**
     * A colour string for Color.parseColor, e.g. "#1E88E5".
     */
    var linkColor: String? = null
    var isRecruitmentEnabled: Boolean = false
    var rewardsEnabled: Boolean = false
    var recruitmentLink: String? = null
    var recruitmentMessage: String? = null
}
