/*
 * Wraps the list of profile questions, which is null when the key is absent.
 */
package com.cyvotor.android.api.model

class ProfileQuestionAnswersBean {
    var questions: ArrayList<ProfileQuestionsBean>? = null
}
