/*
 * Event carrying an API error message, which may be null.
 */
package com.cyvotor.android.events

class ApiErrorEvent(val error: String?)
