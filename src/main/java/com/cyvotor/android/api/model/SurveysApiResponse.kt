/*
 * Wraps the list of surveys, which is null when the key is absent.
 */
package com.cyvotor.android.api.model

class SurveysApiResponse {
    var surveys: ArrayList<Survey>? = null
}
