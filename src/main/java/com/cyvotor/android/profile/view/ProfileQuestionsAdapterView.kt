/*
 * Contract between the question pager and its presenter. The three properties give the presenter
 * what it needs to build pages, and onCompletedQuestions carries the collected answers back out.
 */
package com.cyvotor.android.profile.view

import android.app.Activity
import android.support.v4.view.ViewPager
import com.cyvotor.android.api.model.ProfileQuestionsBean
import java.util.ArrayList

interface ProfileQuestionsAdapterView {
    val activity: Activity
    val viewPager: ViewPager
    val profileQuestions: ArrayList<ProfileQuestionsBean>

    fun onCompletedQuestions(questionsAndAnswers: List<Map<String, String>>)
}
