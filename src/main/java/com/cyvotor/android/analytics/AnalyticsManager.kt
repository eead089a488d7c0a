package com.cyvotor.android.analytics

import android.content.Context
import com.cyvotor.android.api.model.Author
import com.cyvotor.android.helper.DateHelper
import com.cyvotor.android.helper.Logger

/**
 * Writes each event to the log together with the super properties and the stored user profile.
 * Event properties win over the profile, and the profile wins over the super properties, when a
 * key repeats.
 */
class AnalyticsManager(context: Context) {

    val TAG = "AnalyticsManager"

    private val superProperties: MutableList<EventProperty> = ArrayList()
    private val userProfile: MutableMap<String, Any?> = LinkedHashMap()

    /**
     * Replaces the properties sent with every event.
     */
    fun setSuperProperties(properties: MutableList<EventProperty>) {
        superProperties.clear()
        superProperties.addAll(properties)
    }

    /**
     * Keeps the user's profile values, keyed by EventProperty.UserProperty, for later events.
     */
    fun storeUserProfile(user: Author) {
        userProfile.clear()
        userProfile[EventProperty.UserProperty.USERNAME] = user.username
        userProfile[EventProperty.UserProperty.GENDER] = user.gender
        if (user.birthDate != null) {
            userProfile[EventProperty.UserProperty.AGE] = DateHelper.getAgeFromDate(DateHelper.convertUTCToDate(user.birthDate!!))
        }
        Logger.i(TAG, String.format("storeUserProfile: %s", userProfile))
    }

    fun logEvent(eventDetails: EventDetails) {
        val properties: MutableMap<String, Any?> = LinkedHashMap()
        superProperties.forEach { properties[it.key] = it.value }
        properties.putAll(userProfile)
        eventDetails.properties.forEach { properties[it.key] = it.value }
        Logger.i(TAG, String.format("logEvent: %s %s", eventDetails.eventName, properties))
    }
}
