package com.cyvotor.android.helper

import com.cyvotor.android.api.model.RewardUserInfo

class RewardUserInfoHelper {
    companion object {

        /**
         * True when every field the shipping form requires is filled in. addressLine2 and email
         * are optional.
         */
        fun isAddressSet(info: RewardUserInfo?): Boolean {
            return info != null
                    && !info.firstName.isNullOrBlank()
                    && !info.lastName.isNullOrBlank()
                    && !info.addressLine1.isNullOrBlank()
                    && !info.city.isNullOrBlank()
                    && !info.state.isNullOrBlank()
                    && !info.zip.isNullOrBlank()
        }
    }
}
