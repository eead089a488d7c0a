/*
 * Event carrying a single isLoading flag and nothing else.
 */
package com.cyvotor.android.events

class LoadingContentEvent(val isLoading: Boolean)
