/*
 * One survey's type and link, and whether it was taken and may be retaken.
 */
package com.cyvotor.android.api.model

class Survey {
    var type: SurveyType? = null
    var takenByUser: Boolean = false
    var allowRetake: Boolean = false
    var link: String? = null
}
