/*
 * Event carrying a single url string and nothing else.
 */
package com.cyvotor.android.events

class FinishedSurveyEvent(val url: String)
