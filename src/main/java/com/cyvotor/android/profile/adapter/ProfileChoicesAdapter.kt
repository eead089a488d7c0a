/*
 * Check-box list with one row per answer of a question. Binding copies an answer's message and
 * checked flag into a recycled row. Each user toggle writes the new flag back into that same
 * answer object, then passes the answer and the question's type to the listener. Because rows edit
 * the shared answer objects, whoever holds the list sees the choices without any extra call.
 */
package com.cyvotor.android.profile.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.CompoundButton

import com.cyvotor.android.api.model.ProfileAnswersBean
import com.cyvotor.android.api.model.ProfileQuestionType
import com.cyvotor.android.api.model.ProfileQuestionsBean
import com.cyvotor.android.helper.Logger
import com.cyvotor.android.library.R
import java.util.ArrayList

/**
 * One check box per answer of a check-box question. Every change is written to the answer and
 * reported to the listener.
 */
class ProfileChoicesAdapter : RecyclerView.Adapter<ProfileChoicesAdapter.ViewHolder>() {

    val TAG = "ProfileChoicesAdapter"

    /**
     * Starts empty, so the list shows no rows until setAnswers is called.
     */
    var mAnswers: ArrayList<ProfileAnswersBean> = ArrayList()
    var mListener: CheckBoxListener? = null
    var mQuestion: ProfileQuestionsBean? = null

    interface CheckBoxListener {
        fun onCheckedChange(isChecked: Boolean, choice: ProfileAnswersBean, questionType: ProfileQuestionType)
    }

    /**
     * Sets the listener and the question together, so any reported toggle has a question whose
     * type can be read.
     */
    fun setCheckBoxListener(listener: CheckBoxListener, question: ProfileQuestionsBean) {
        mListener = listener
        mQuestion = question
    }

    /**
     * Keeps the caller's list itself and redraws every row. Later changes to checked flags land in
     * that same list.
     */
    fun setAnswers(answers: ArrayList<ProfileAnswersBean>) {
        mAnswers = answers
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.profile_choice_item, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return mAnswers.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val answer = mAnswers[position]
        // The old listener is removed first, so restoring the checked state reports nothing.
        holder.checkBox.setOnCheckedChangeListener(null)
        holder.checkBox.text = answer.message
        holder.checkBox.isChecked = answer.checked
        holder.checkBox.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                Logger.i(TAG, String.format("onCheckedChanged: %s %s", answer.message, isChecked))
                answer.checked = isChecked
                // If mListener is null, the safe call skips the arguments entirely. If it is set,
                // the question's type must be non-null, or the !! throws.
                mListener?.onCheckedChange(isChecked, answer, mQuestion?.questionType!!)
            }
        })
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Looked up once per holder and reused across rebinds.
         */
        var checkBox = itemView.findViewById(R.id.checkBox) as CheckBox
    }
}
