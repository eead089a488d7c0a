/*
 * Event carrying a nullable id string and nothing else.
 */
package com.cyvotor.android.events

class GeoUnlockEvent(val id: String?)
