package com.cyvotor.android.api.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import java.io.Serializable

/**
 * Serializable because Comment and NotificationBean hold it. Jackson also reads it, for login and
 * notifications.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class Author : Serializable {
    var id: Int = 0
    var username: String? = null
    var avatar: String? = null
    var firstName: String? = null
    var lastName: String? = null
    var email: String? = null
    /**
     * Epoch milliseconds.
     */
    var birthDate: Long? = null
    var gender: String? = null
}
