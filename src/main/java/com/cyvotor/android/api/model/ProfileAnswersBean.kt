/*
 * One answer option, with its checked state and the id of its question.
 */
package com.cyvotor.android.api.model

class ProfileAnswersBean {
    var id: Int = 0
    var message: String? = null
    var checked: Boolean = false
    var questionId: Int? = null
}
