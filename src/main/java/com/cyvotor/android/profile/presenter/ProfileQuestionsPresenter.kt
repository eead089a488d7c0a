/*
 * Loads profile questions and turns each grid question into one entry per choice, then passes the
 * list to the view. Later it sends the user's answers as query parameters on a save URL and closes
 * the activity once that request completes. onCreateChild hides the action bar and starts the
 * load. A load failure is only printed, so the view gets no list. A save failure shows a toast and
 * leaves the screen open.
 */
package com.cyvotor.android.profile.presenter

import android.os.Bundle
import android.widget.Toast

import com.cyvotor.android.api.QualeVioApi
import com.cyvotor.android.api.model.ProfileQuestionType
import com.cyvotor.android.api.model.ProfileQuestionsBean
import com.cyvotor.android.base.presenter.BasePresenter
import com.cyvotor.android.helper.ConfigHelper
import com.cyvotor.android.helper.Logger
import com.cyvotor.android.library.R
import com.cyvotor.android.profile.view.ProfileQuestionsView

import java.net.URLEncoder
import java.util.ArrayList

class ProfileQuestionsPresenter(view: ProfileQuestionsView) : BasePresenter(view) {

    /**
     * Log tag for the Logger calls below.
     */
    val TAG = "ProfileQuestionsPresenter"

    var mView = view

    override fun onCreateChild(savedInstance: Bundle?) {
        setShowActionBar(false)
        loadQuestions()
    }

    override fun onReadOnlyAccess() {
    }

    override fun getActionBarTitle(): String? {
        return null
    }

    // Grid questions are split into one question per choice; other questions are kept as they are.
    private fun processQuestions(questions: ArrayList<ProfileQuestionsBean>) : ArrayList<ProfileQuestionsBean> {
        val newQuestions: ArrayList<ProfileQuestionsBean> = ArrayList()
        for (question in questions) {
            // For example, a GRID_CHECK_BOX question with three choices becomes three entries that
            // share the question id, each with its own choiceId, required flag and answers.
            if (question.questionType == ProfileQuestionType.GRID_RADIO_BUTTON
                    || question.questionType == ProfileQuestionType.GRID_CHECK_BOX) {
                for (choice in question.choices!!) {
                    val newQuestion = ProfileQuestionsBean()
                    newQuestion.id = question.id
                    // The message is the question text, a blank line, then the choice text.
                    newQuestion.message = String.format("%s \n \n%s", question.message, choice.message)
                    newQuestion.answerRequired = choice.answerRequired
                    newQuestion.answerValue = choice.answerValue
                    newQuestion.choiceId = choice.id
                    newQuestion.questionType = question.questionType
                    newQuestion.answers = choice.answers
                    newQuestion.answers?.let {
                        for (answer in it) {
                            // Each answer of the choice is pointed at the choice id instead of the
                            // parent question id.
                            answer.questionId = newQuestion.choiceId
                        }
                    }
                    newQuestions.add(newQuestion)
                }
            } else {
                newQuestions.add(question)
            }
        }
        return newQuestions
    }

    fun loadQuestions() {
        QualeVioApi.run { QualeVioApi.endpoints.getProfileQuestions() }.subscribe({
            Logger.i(TAG, String.format("profile questions: %s", it.data))
            // The response must carry data.questions; the flattened list is handed to the view.
            mView.onLoadedQuestions(processQuestions(it.data?.questions!!))
        }, Throwable::printStackTrace)
    }

    fun submitAnswers(questionsAndAnswers: List<Map<String, String>>) {
        mView.setShowLoading(true)
        val mapString = StringBuilder()
        // Pairs are appended with URL-encoded values, joined by '&'. For example, [{q1=a},{q2=b}]
        // gives .../api/saveProfileQuestions?q1=a&q2=b.
        mapString.append(String.format("%s/api/saveProfileQuestions?", ConfigHelper.baseUrl))
        for (map in questionsAndAnswers) {
            for ((key, value) in map) {
                // Keys are appended as they are; only values are URL-encoded as UTF-8.
                mapString.append(String.format("%s=%s", key, URLEncoder.encode(value, "UTF-8")))
                mapString.append("&")
            }
        }
        // Drop the trailing separator
        if (mapString.isNotEmpty()) {
            // The builder always holds the base URL, so this always runs. It removes the last '&',
            // or the '?' when there are no answers, so an empty list gives
            // .../api/saveProfileQuestions.
            mapString.deleteCharAt(mapString.length - 1)
        }
        QualeVioApi.run { QualeVioApi.endpoints.saveProfileQuestions(mapString.toString()) }.subscribe({
            // The error flag is only logged; the activity finishes whenever the request succeeds,
            // whatever that flag says.
            Logger.i(TAG, String.format("submitAnswers: %s", it.error))
                mView.setShowLoading(false)
                mView.getBaseActivity().finish()
        }, {
            it.printStackTrace()
            mView.setShowLoading(false)
            // On failure the loading indicator is hidden and the activity stays open.
            Toast.makeText(mView.getBaseActivity(), mView.getBaseActivity().getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show()
        })
    }
}
