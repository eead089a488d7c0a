/*
 * Runs a paged questionnaire whose pages change only through each page's Next / Submit button.
 * onCreate inflates the layout, finds the pager and loading indicator, then hands start-up to
 * ProfileQuestionsPresenter. The presenter calls back through ProfileQuestionsView: setShowLoading
 * toggles the indicator, and onLoadedQuestions installs a ProfileQuestionsAdapter. That adapter's
 * completion callback sends the collected answers back to the presenter's submitAnswers.
 */
package com.cyvotor.android.profile

import android.os.Bundle
import android.view.View

import com.cyvotor.android.api.model.ProfileQuestionsBean
import com.cyvotor.android.base.BaseActivity
import com.cyvotor.android.base.presenter.BasePresenter
import com.cyvotor.android.helper.Logger
import com.cyvotor.android.library.R
import com.cyvotor.android.profile.adapter.ProfileQuestionsAdapter
import com.cyvotor.android.profile.presenter.ProfileQuestionsPresenter
import com.cyvotor.android.profile.view.ProfileQuestionsView
import com.cyvotor.android.view.CustomViewPager
import com.wang.avi.AVLoadingIndicatorView
import java.util.ArrayList

/**
 * Shows the profile questions one page each. Pages change only through the Next / Submit button.
 */
class ProfileQuestionsActivity : BaseActivity(), ProfileQuestionsView {

    val TAG = "ProfileQuestionsActivity"

    lateinit var viewPager: CustomViewPager
    lateinit var progressBar: AVLoadingIndicatorView

    /**
     * Built together with the activity, so it exists before onCreate runs. getPresenter returns
     * this same instance.
     */
    val mPresenter = ProfileQuestionsPresenter(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        Logger.i(TAG, "onCreate")
        super.onCreate(savedInstanceState)
        setContentView(R.layout.profile_questions_activity)
        viewPager = findViewById(R.id.questionsViewPager) as CustomViewPager
        progressBar = findViewById(R.id.questionsProgressBar) as AVLoadingIndicatorView
        // Runs last because the presenter's callbacks write to the lateinit views above. Those
        // would throw if read before assignment.
        mPresenter.onCreate(savedInstanceState)
    }

    override fun getPresenter(): BasePresenter? {
        return mPresenter
    }

    override fun onLoadedQuestions(questions: ArrayList<ProfileQuestionsBean>) {
        Logger.i(TAG, String.format("onLoadedQuestions: %s", questions.size))
        // Each call installs a new adapter over the given list. The lambda passes the adapter's
        // list of string maps to the presenter unchanged.
        viewPager.adapter = ProfileQuestionsAdapter(this, viewPager, questions) { answers ->
            mPresenter.submitAnswers(answers)
        }
    }

    override fun setShowLoading(show: Boolean) {
        // GONE rather than INVISIBLE, so the hidden indicator takes no layout space.
        progressBar.visibility = if (show) View.VISIBLE else View.GONE
    }
}
