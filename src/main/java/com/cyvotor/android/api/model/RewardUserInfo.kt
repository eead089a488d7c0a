/*
 * Contact and postal address fields for a reward, all nullable strings, with the address split
 * over two lines.
 */
package com.cyvotor.android.api.model

class RewardUserInfo {
    var email: String? = null
    var firstName: String? = null
    var lastName: String? = null
    var addressLine1: String? = null
    var addressLine2: String? = null
    var city: String? = null
    var state: String? = null
    var zip: String? = null
}
