/*
 * Event with no data; its type alone is the signal.
 */
package com.cyvotor.android.events

class HomeViewChangedEvent
