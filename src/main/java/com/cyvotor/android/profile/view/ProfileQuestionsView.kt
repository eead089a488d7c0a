/*
 * Callbacks the question presenter uses on its screen: deliver the loaded questions and show or
 * hide the loading indicator.
 */
package com.cyvotor.android.profile.view

import com.cyvotor.android.api.model.ProfileQuestionsBean
import com.cyvotor.android.base.view.BaseView
import java.util.ArrayList

interface ProfileQuestionsView : BaseView {

    fun onLoadedQuestions(questions: ArrayList<ProfileQuestionsBean>)

    fun setShowLoading(show: Boolean)
}
