/*
 * Builds one pager page per profile question, showing a text box, a spinner, a checkbox list or a
 * radio group depending on the question type, and keeps the user's answers in two stores. Text,
 * drop-down and radio answers go into mapQuestionsSingleAnswers, where a later answer replaces an
 * earlier one under the same key. Checkbox answers become one single-entry map each in
 * mapQuestionsAndDuplicateAnswers. Recording an answer marks the page's question completed and
 * sets the matching answer beans' checked flag in mView.profileQuestions; removing a checkbox
 * answer clears that flag. The page's button only advances the pager once its question is
 * completed, and on the last page it hands the combined list to the view.
 */
package com.cyvotor.android.profile.presenter

import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.CompoundButton
import android.widget.RadioButton
import android.widget.RadioGroup

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks
import com.cyvotor.android.FCApp
import com.cyvotor.android.analytics.EventDetails
import com.cyvotor.android.analytics.EventName
import com.cyvotor.android.analytics.EventProperty
import com.cyvotor.android.api.model.ProfileAnswersBean
import com.cyvotor.android.api.model.ProfileQuestionType
import com.cyvotor.android.api.model.ProfileQuestionsBean
import com.cyvotor.android.helper.Logger
import com.cyvotor.android.library.R
import com.cyvotor.android.profile.adapter.ProfileChoicesAdapter
import com.cyvotor.android.profile.adapter.ProfileQuestionsAdapter
import com.cyvotor.android.profile.view.ProfileQuestionsAdapterView

/**
 * Holds the answer state for every page; the view supplies the question list, the activity used
 * for inflation and resources, and the pager driven by the submit button.
 */
class ProfileQuestionsAdapterPresenter(view: ProfileQuestionsAdapterView) {
    /**
     * Used as the tag of every Logger call in this class.
     */
    val TAG = "CategoriesAdapterPresenter"

    var mView = view

    /**
     * One single-entry map per checkbox answer, so a key can repeat with different values, e.g.
     * [{question_5=12}, {question_5=14}] after ticking answers 12 and 14 on question 5.
     */
    var mapQuestionsAndDuplicateAnswers = ArrayList<HashMap<String, String>>()

    /**
     * Keyed by constructKeyValueFromQuestion, so each question keeps only its latest single
     * answer.
     */
    var mapQuestionsSingleAnswers = HashMap<String, String>()

    /**
     * Shows the edit text, seeds it with any stored answer and records it, then records every
     * later edit.
     */
    private fun processTextBox(
        viewHolder: ProfileQuestionsAdapter.ViewHolder,
        answer: String?,
        questionPosition: Int
    ) {
        viewHolder.editText.visibility = View.VISIBLE
        var question = mView.profileQuestions[questionPosition]

        // With a null answer nothing is recorded here, so the question stays incomplete until the
        // user types or it was already marked.
        answer?.let {
            viewHolder.editText.setText(answer)
            recordQuestionAnswer(question, it, questionPosition)
        }

        // The watcher is attached after setText, so seeding the field does not fire it; afterwards
        // each keystroke overwrites the stored value, and clearing the field stores an empty
        // string while the question stays completed.
        viewHolder.editText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                mView.profileQuestions[questionPosition].completed = true

                Logger.i(
                    TAG,
                    String.format(
                        "Changed answer for question: %s to be: %s",
                        mView.profileQuestions[questionPosition].message,
                        s.toString()
                    )
                )

                recordQuestionAnswer(question, s.toString(), questionPosition)
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
    }

    /**
     * Fills the spinner with the choice messages in list order, records any pre-checked choice,
     * and records the chosen choice id on every selection.
     */
    private fun processDropDownMenu(
        viewHolder: ProfileQuestionsAdapter.ViewHolder,
        choices: ArrayList<ProfileAnswersBean>,
        questionPosition: Int
    ) {
        // Index of the last checked choice; stays 0 when none is checked, so the spinner then
        // starts on the first item.
        var currentAnswer = 0
        var counter = 0
        val spinnerArray = ArrayList<String>()

        // choices are basically the user answers... user can only chose one of the choices.
        for (choice in choices) {
            if (choice.checked) {
                currentAnswer = counter

                recordQuestionAnswer(
                    mView.profileQuestions[questionPosition],
                    choice.id.toString(),
                    questionPosition
                )
            }
            // A choice with a null message makes !! throw here.
            spinnerArray.add(choice.message!!)
            counter++
        }
        viewHolder.spinner.visibility = View.VISIBLE

        val spinnerArrayAdapter = ArrayAdapter<String>(
            mView.activity,
            R.layout.light_text_view,
            spinnerArray
        )

        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)

        viewHolder.spinner.adapter = spinnerArrayAdapter

        viewHolder.spinner.onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {
                override fun onNothingSelected(parent: AdapterView<*>?) {

                }

                override fun onItemSelected(
                    parent: AdapterView<*>?,
                    view: View?,
                    position: Int,
                    id: Long
                ) {
                    var itemId: String? = null

                    Logger.i(
                        TAG,
                        String.format("onItemSelected: %s", spinnerArray[position])
                    )
                    // Maps the selected text back to an id by comparing messages
                    // case-insensitively, not by position; if two choices match, the later one's
                    // id wins.
                    for (choice in choices) {
                        if (spinnerArray[position].equals(choice.message, true)) {
                            itemId = choice.id.toString()
                            Logger.i(TAG, String.format("Found item id: %s", itemId))
                        }
                    }
                    recordQuestionAnswer(
                        mView.profileQuestions[questionPosition],
                        itemId,
                        questionPosition
                    )
                }
            }

        // Starts the spinner on the previously checked choice, or on the first one when none was
        // checked.
        viewHolder.spinner.setSelection(currentAnswer)
    }

    // called for checkboxes (multiple check boxes can be selected unline radio button)
    private fun processCheckBoxes(
        viewHolder: ProfileQuestionsAdapter.ViewHolder,
        choices: ArrayList<ProfileAnswersBean>,
        questionPosition: Int
    ) {
        // Captured once and reused by the listener below for every toggle on this page.
        val question = mView.profileQuestions[questionPosition]

        // since we are displaying check boxes loop though all the answers and record the once that the user has
        // previously elected
        choices.filter { it.checked }.forEach {
            mView.profileQuestions[questionPosition].completed = true

            for (choice in choices) {

                if (choice.checked) {
                    recordQuestionDuplicateAnswers(
                        question,
                        choice.id.toString(),
                        questionPosition
                    )
                }
            }
        }

        viewHolder.answersListView.visibility = View.VISIBLE

        // The question passed after the listener lets the adapter tie toggles to this page.
        viewHolder.mAnswersAdapter.setCheckBoxListener(object :
            ProfileChoicesAdapter.CheckBoxListener {

            override fun onCheckedChange(
                isChecked: Boolean,
                choice: ProfileAnswersBean,
                questionType: ProfileQuestionType
            ) {
                Logger.i(TAG, "onCheckedChange")

                // Only CHECK_BOX toggles update the store here; GRID_CHECK_BOX toggles reach it
                // only through the scan below.
                if (questionType == ProfileQuestionType.CHECK_BOX) {
                    if (isChecked) {
                        recordQuestionDuplicateAnswers(
                            question,
                            choice.id.toString(),
                            questionPosition
                        )
                    } else {
                        removeQuestionDuplicateAnswers(
                            question,
                            choice.id.toString()
                        )
                    }
                }

                // Scans every question that has an answers list for beans whose id and questionId
                // both match the toggled choice; unchecking removes the pair under that question's
                // key, checking records it with this page's position.
                mView.profileQuestions.filter {

                    Logger.i(TAG, String.format("Choices: %s", it.choices))
                    it.answers != null
                }.forEach { question ->
                    question.answers!!.filter {
                        Logger.i(
                            TAG,
                            String.format(
                                "it.id= %s  choice.id= %s",
                                it.id,
                                choice.id
                            )
                        )
                        it.id == choice.id && it.questionId == choice.questionId
                    }.forEach {
                        if (!isChecked) {
                            Logger.i(
                                TAG,
                                String.format(
                                    "Removing choice: %s",
                                    choice.id
                                )
                            )
                            removeQuestionDuplicateAnswers(question, choice.id.toString())
                            question.completed = true
                        } else {
                            Logger.i(
                                TAG,
                                String.format("Adding choice: %s", choice.id)
                            )
                            recordQuestionDuplicateAnswers(
                                question,
                                choice.id.toString(),
                                questionPosition
                            )

                            // This return leaves onCheckedChange entirely, not just the forEach,
                            // so only the first matching bean is recorded on a check.
                            return
                        }
                    }
                }
            }
        }, question)

        // Answers are handed to the adapter after the listener is set.
        viewHolder.mAnswersAdapter.setAnswers(choices)
    }

    /**
     * Rebuilds the radio group from scratch, one inflated button per answer.
     */
    private fun processRadioButtons(
        viewHolder: ProfileQuestionsAdapter.ViewHolder,
        answers: ArrayList<ProfileAnswersBean>,
        questionPosition: Int
    ) {
        // Clears buttons left from an earlier binding of the same group before new ones are added.
        viewHolder.radioGroup.removeAllViews()
        viewHolder.radioGroup.visibility = View.VISIBLE

        for ((index, answer) in answers.withIndex()) {
            Logger.i(TAG, String.format("processRadioButtons answer: %s", answer.message))

            // Inflated without a parent, so its layout params are set by hand below.
            val radioButton = mView.activity.layoutInflater.inflate(
                R.layout.profile_answer_radio_button,
                null
            ) as RadioButton
            val question = mView.profileQuestions[questionPosition]

            with(
                RadioGroup.LayoutParams(mView.activity, null)
            ) {
                // getDimension returns pixels as a float; toInt truncates, e.g. 10.5 becomes 10,
                // and the same margin is used above and below.
                val pixelsTop =
                    mView.activity.resources.getDimension(R.dimen.checkbox_margin_top)
                setMargins(0, pixelsTop.toInt(), 0, pixelsTop.toInt())
                radioButton.layoutParams = this
            }

            // Ids are the list indexes 0 to n-1, unique within this group, which RadioGroup uses
            // to keep one button checked.
            radioButton.id = index
            radioButton.text = answer.message

            // Checked before its listener is attached, so the pre-check does not fire it and is
            // recorded directly instead.
            if (answer.checked) {
                radioButton.isChecked = true
                recordQuestionAnswer(
                    question,
                    answer.id.toString(),
                    questionPosition
                )
            }

            radioButton.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
                override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                    // The bean flag follows both checks and unchecks, but only a check is
                    // recorded, since the next checked button replaces the single entry anyway.
                    answer.checked = isChecked

                    Logger.i(
                        TAG,
                        String.format(
                            "Changed answer for question: %s to be: %s checked: %s",
                            mView.profileQuestions[questionPosition].message,
                            answer.message,
                            isChecked
                        )
                    )

                    if (isChecked) {
                        recordQuestionAnswer(
                            question,
                            answer.id.toString(),
                            questionPosition
                        )
                    }
                }

            })

            viewHolder.radioGroup.addView(radioButton)
        }

        // Any change of checked button in the group marks the question completed.
        viewHolder.radioGroup.setOnCheckedChangeListener(object :
            RadioGroup.OnCheckedChangeListener {
            override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
                mView.profileQuestions[questionPosition].completed = true
            }
        })
    }

    /**
     * Gate for the submit button: the completed flag is set by any recorded answer on this page.
     */
    private fun completedTheQuestion(questionPosition: Int): Boolean {
        return mView.profileQuestions[questionPosition].completed
    }

    /**
     * Moves the pager forward, or on the last page hands back all answers, then logs progress.
     */
    private fun onSubmitButtonClicked() {
        // we want to go to the next page here and close the screen if all the questions are answered
        var position = 0
        // we are going to the next page

        if (mView.viewPager.currentItem < mView.viewPager.adapter.count - 1) {
            // Not on the last page, so step the pager one page forward.
            position = mView.viewPager.currentItem + 1
            mView.viewPager.currentItem = position
        } else if (mView.viewPager.currentItem == mView.viewPager.adapter.count - 1) {
            // this is the last page (or question)... we are done
            position = mView.viewPager.adapter.count - 1
            // Last page: position stays count - 1, so the progress below is 100.
            mView.onCompletedQuestions(getFinalMapOfQuestionsAndAnswers())
        }

        // Percent through the pages, truncated: with 5 pages, moving to page 2 gives 2 * 100 / 4 =
        // 50; maxOf keeps a one-page pager from dividing by zero, giving 0 * 100 / 1 = 0.
        val progress = (position * 100) / maxOf(1, mView.viewPager.adapter.count - 1)

        // Nothing is logged when analyticsManager is null.
        FCApp.analyticsManager?.logEvent(
            EventDetails(EventName.COMPLETED_PROFILE_QUESTION).withProperties(
                EventProperty.getCompletedProfileQuestionsProperties(
                    progress
                )
            )
        )
    }

    /**
     * Appends the single-answer map as the last element and returns the same list object; each
     * call appends another reference to that map.
     */
    private fun getFinalMapOfQuestionsAndAnswers(): List<Map<String, String>> {
        mapQuestionsAndDuplicateAnswers.add(mapQuestionsSingleAnswers)
        return mapQuestionsAndDuplicateAnswers
    }

    /**
     * Grid types add the choice id, e.g. id 7 and choiceId 3 give "question_7_choice_3"; other
     * types give "question_7".
     */
    private fun constructKeyValueFromQuestion(question: ProfileQuestionsBean): String {
        val key = if (question.questionType == ProfileQuestionType.GRID_RADIO_BUTTON
            || question.questionType == ProfileQuestionType.GRID_CHECK_BOX
        ) {
            String.format("question_%s_choice_%s", question.id, question.choiceId)
        } else {
            String.format("question_%s", question.id)
        }

        return key
    }

    /**
     * Deletes every entry whose key and value match ignoring case across all checkbox maps; maps
     * left empty stay in the list.
     */
    private fun removeQuestionDuplicateAnswers(question: ProfileQuestionsBean, answerValue: String) {
        val keyTarget = constructKeyValueFromQuestion(question)

        for (eachMap in mapQuestionsAndDuplicateAnswers) {
            for (entry in eachMap.entries) {
                val key = entry.key
                val value = entry.value

                if (key.equals(keyTarget, true) && value.equals(answerValue, true)) {
                    eachMap.remove(key)
                    Logger.i(
                        TAG,
                        String.format(
                            "removeQuestionAnswer question: %s, answer: %s",
                            key,
                            value
                        )
                    )
                }
            }
        }

        // Then clears the checked flag on the matching answer beans.
        overrideAnswerInContentList(question.id!!, answerValue, false)

        printQuestions()
    }

    /**
     * Marks the page completed and appends a single-entry map unless the same key and value are
     * already stored.
     */
    private fun recordQuestionDuplicateAnswers(
        question: ProfileQuestionsBean,
        answerValue: String,
        questionPosition: Int
    ) {
        Logger.i(
            TAG,
            String.format("recordQuestionDuplicateAnswers question: %s, answer: %s", question.message, answerValue)
        )
        mView.profileQuestions[questionPosition].completed = true

        // this is the question and answer we need to update
        val map = HashMap<String, String>()

        val key = constructKeyValueFromQuestion(question)
        map.put(key, answerValue)

        // E.g. recording question_5=12 twice leaves a single {question_5=12} in the list.
        var foundSameValue = false
        for (eachMap in mapQuestionsAndDuplicateAnswers) {
            for (entry in eachMap.entries) {
                val existingKey = entry.key
                val value = entry.value

                if (existingKey.equals(key, true) && value.equals(answerValue, true)) {
                    foundSameValue = true
                }
            }
        }

        if (foundSameValue.not()) {
            mapQuestionsAndDuplicateAnswers.add(map)
        }

        overrideAnswerInContentList(question.id!!, answerValue, true)

        printQuestions()
    }

    /**
     * Sets checked on each answer whose id, as a string, equals answerId ignoring case, within
     * every question with the given id; if that question has no answers list, it searches the
     * answers of all its choices.
     */
    private fun overrideAnswerInContentList(questionId: Int, answerId: String, value: Boolean) {
        Logger.i(
            TAG,
            String.format("overrideAnswerInContentList question: %s, answer: %s", questionId, answerId)
        )

        mView.profileQuestions.forEach {
            // Boxed Int equals, so this is plain numeric equality of the two ids.
            if (it.id!!.equals(questionId)) {
                if (it.answers != null) {
                    it.answers!!.filter { it.id.toString().equals(answerId, true) }.forEach {
                        it.checked = value

                        Logger.i(
                            TAG,
                            String.format(
                                "overrideAnswerInContentList set to %s question: %s, answer: %s",
                                value,
                                questionId,
                                answerId
                            )
                        )
                    }
                } else if (it.choices != null) {
                    // A choice whose answers list is null makes !! throw here.
                    it.choices!!.flatMap { it.answers!!.asIterable() }
                        .filter { it.id.toString().equals(answerId, true) }.forEach {
                            it.checked = value

                            Logger.i(
                                TAG,
                                String.format(
                                    "overrideAnswerInContentList set to %s question: %s, answer: %s",
                                    value,
                                    questionId,
                                    answerId
                                )
                            )
                        }
                }
            }
        }
    }

    /**
     * Only logs the checkbox store; no state changes.
     */
    private fun printQuestions() {
        for (map in mapQuestionsAndDuplicateAnswers) {
            for (entry in map.entries) {
                val key = entry.key
                val value = entry.value

                Logger.i(TAG, String.format("question: %s, answer: %s", key, value))
            }
        }
    }

    /**
     * Replaces the single-answer entry for this question's key and sets the answer's checked flag.
     */
    private fun recordQuestionAnswer(
        question: ProfileQuestionsBean,
        answerValue: String?,
        questionPosition: Int
    ) {
        Logger.i(
            TAG,
            String.format("recordQuestionAnswer question: %s, answer: %s", question.message, answerValue)
        )
        mView.profileQuestions[questionPosition].completed = true

        mapQuestionsSingleAnswers.put(
            constructKeyValueFromQuestion(question),
            answerValue.toString()
        )

        val id = question.id
        // answerValue must be non-null: !! throws here, after the map entry was already written as
        // "null".
        overrideAnswerInContentList(id!!, answerValue!!, true)
    }

    /**
     * Inflates a page, hides all four answer widgets, shows the one for the question type, and
     * wires the submit button; question types not listed show only the text and button.
     */
    fun instantiateItem(collection: ViewGroup, position: Int): Any {
        val profileQuestion = mView.profileQuestions.get(position)

        val inflater = LayoutInflater.from(mView.activity)
        val layout = inflater.inflate(
            R.layout.profile_question, collection,
            false
        ) as ViewGroup

        val viewHolder = ProfileQuestionsAdapter.ViewHolder(layout, mView.activity)

        viewHolder.questionTextView.text = profileQuestion.message
        viewHolder.answersListView.visibility = View.GONE
        viewHolder.radioGroup.visibility = View.GONE
        viewHolder.editText.visibility = View.GONE
        viewHolder.spinner.visibility = View.GONE

        if (profileQuestion.questionType == ProfileQuestionType.DROP_DOWN) {
            // Drop-down, checkbox and radio questions need a non-null answers list, or !! throws.
            processDropDownMenu(viewHolder, profileQuestion.answers!!, position)
        } else if (profileQuestion.questionType == ProfileQuestionType.TEXT_BOX) {
            processTextBox(viewHolder, profileQuestion.answerValue, position)
        } else if (profileQuestion.questionType == ProfileQuestionType.GRID_CHECK_BOX
            || profileQuestion.questionType == ProfileQuestionType.CHECK_BOX
        ) {
            processCheckBoxes(viewHolder, profileQuestion.answers!!, position)
        } else if (profileQuestion.questionType == ProfileQuestionType.RADIO_BUTTON
            || profileQuestion.questionType == ProfileQuestionType.GRID_RADIO_BUTTON
        ) {
            processRadioButtons(viewHolder, profileQuestion.answers!!, position)
        }

        // The last page's button reads submit, every other page's reads next.
        viewHolder.submitButton.text =
            mView.activity.resources.getString(
                if (mView.profileQuestions.size - 1 == position) R.string.submit else R.string.next
            )

        // A click on an incomplete question is ignored.
        InstrumentationCallbacks.setOnClickListenerCalled(
            viewHolder.submitButton,
            object : View.OnClickListener {
                override fun onClick(view: View?) {
                    if (completedTheQuestion(position)) {
                        onSubmitButtonClicked()
                    }
                }
            })

        // The page is added to the pager's container before being returned as its key.
        collection.addView(layout)
        return layout
    }
}
