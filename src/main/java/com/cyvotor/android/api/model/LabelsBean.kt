package com.cyvotor.android.api.model

/**
 * The property names are the JSON keys, upper case included.
 */
class LabelsBean {
    var ANNOUNCEMENTS: String? = null
    var notifications: String? = null
    var MESSAGES: String? = null
}
