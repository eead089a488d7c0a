/*
 * Two NotificationBean lists, null by default, plus a count starting at zero.
 */
package com.cyvotor.android.api.model

class Notification {

    var activities: List<NotificationBean>? = null
    var notifications: List<NotificationBean>? = null
    var notificationsCount: Int = 0

}
