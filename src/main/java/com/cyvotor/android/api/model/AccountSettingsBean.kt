/*
 * Plain holder of account-setting flags and the related user.
 */
package com.cyvotor.android.api.model

class AccountSettingsBean {
    var isChangeUsernameAllowed: Boolean = false
    var isAgeRequired: Boolean = false
    var isAgeIncluded: Boolean = false
        /**
         * Private setter: other classes can read this flag but never assign it.
         */
        private set
    var isGenderRequired: Boolean = false
    var isGenderIncluded: Boolean = false
        private set
    var isMobileNumberRequired: Boolean = false
        private set
    var user: Author? = null
}
