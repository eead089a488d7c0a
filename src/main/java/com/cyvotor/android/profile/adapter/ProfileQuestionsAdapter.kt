/*
 * Pager adapter that gives page construction to ProfileQuestionsAdapterPresenter. It passes itself
 * as the view, so the presenter reaches the activity, the pager and the questions through the
 * interface properties. The page count equals the question count. instantiateItem returns the
 * object the presenter builds. destroyItem casts that object to View and removes it, and
 * isViewFromObject matches it by identity, so the presenter must return the page View itself. On
 * completion the answers go straight to the callback given at construction.
 */
package com.cyvotor.android.profile.adapter

import android.app.Activity
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.RadioGroup
import android.widget.Spinner
import android.widget.TextView

import com.cyvotor.android.api.model.ProfileQuestionsBean
import com.cyvotor.android.library.R
import com.cyvotor.android.profile.presenter.ProfileQuestionsAdapterPresenter
import com.cyvotor.android.profile.view.ProfileQuestionsAdapterView
import java.util.ArrayList

/**
 * One page per profile question. The presenter builds each page; the answers go to
 * onCompleted when the last page is submitted.
 */
class ProfileQuestionsAdapter(activity: Activity, viewPager: ViewPager,
                              questions: ArrayList<ProfileQuestionsBean>,
                              onCompleted: (List<Map<String, String>>) -> Unit)
    : PagerAdapter(), ProfileQuestionsAdapterView {

    val TAG = "ProfileQuestionsAdapter"

    override val activity: Activity = activity
    override val viewPager: ViewPager = viewPager
    override val profileQuestions: ArrayList<ProfileQuestionsBean> = questions
    val mOnCompleted = onCompleted
    /**
     * Declared after the three overridden properties, so they are already set when this
     * constructor receives this.
     */
    var mPresenter = ProfileQuestionsAdapterPresenter(this)

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        return mPresenter.instantiateItem(container, position)
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        // Throws ClassCastException unless the page object is the View itself.
        container.removeView(`object` as View)
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        // Identity check, valid because each page object is its own root view.
        return view === `object`
    }

    override fun getCount(): Int {
        // With an empty list there are zero pages, so no page exists to report completion.
        return profileQuestions.size
    }

    override fun onCompletedQuestions(questionsAndAnswers: List<Map<String, String>>) {
        mOnCompleted(questionsAndAnswers)
    }

    /**
     * Holds one page's widgets. Every id is cast to a non-null type, so a page layout missing any
     * of them throws when the holder is built.
     */
    class ViewHolder(layout: View, activity: Activity) {
        var questionTextView = layout.findViewById(R.id.questionTextView) as TextView
        var answersListView = layout.findViewById(R.id.answersListView) as RecyclerView
        var radioGroup = layout.findViewById(R.id.radioGroup) as RadioGroup
        var editText = layout.findViewById(R.id.editText) as EditText
        var spinner = layout.findViewById(R.id.spinner) as Spinner
        var submitButton = layout.findViewById(R.id.submitButton) as Button
        var mAnswersAdapter = ProfileChoicesAdapter()

        /**
         * Each page gets its own list and ProfileChoicesAdapter, so check-box state is not shared
         * between pages.
         */
        init {
            answersListView.layoutManager = LinearLayoutManager(activity)
            answersListView.adapter = mAnswersAdapter
        }
    }
}
