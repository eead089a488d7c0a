package com.cyvotor.android.api.model

/**
 * Grid questions carry their rows in choices; each choice is a ProfileQuestionsBean too.
 */
class ProfileQuestionsBean {
    var id: Int? = null
    var choiceId: Int? = null
    var message: String? = null
    var answerRequired: Boolean = false
    var answerValue: String? = null
    var questionType: ProfileQuestionType? = null
    var answers: ArrayList<ProfileAnswersBean>? = null
    var choices: ArrayList<ProfileQuestionsBean>? = null
    var completed: Boolean = false
}
