/*
 * Holds the count of new notifications, which is null when the server omits it.
 */
package com.cyvotor.android.api.model

class Alert {
    var newNotificationsCount: Int? = null
}
