package com.cyvotor.android.analytics

/**
 * An event to log, with the properties sent along with it.
 */
class EventDetails(val eventName: EventName) {

    var properties: List<EventProperty> = ArrayList()

    /**
     * Returns this, so the call can be chained into logEvent.
     */
    fun withProperties(list: List<EventProperty>): EventDetails {
        properties = list
        return this
    }
}
