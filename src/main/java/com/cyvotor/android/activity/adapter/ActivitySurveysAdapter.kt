/*
 * Lists the surveys attached to an activity as rows of the shared survey item layout. Data is
 * appended with setData and emptied with clearData. onFinishedSurvey marks rows as taken when a
 * survey at a given URL completes. Each bind decides from takenByUser and allowRetake whether the
 * row opens the survey in a web view or shows the completed marker.
 */
package com.cyvotor.android.activity.adapter

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.cyvotor.android.api.model.Survey
import com.cyvotor.android.helper.Logger
import com.cyvotor.android.helper.URLHelper
import com.cyvotor.android.helper.WebViewHelper
import com.cyvotor.android.library.R

/**
 * The surveys of an activity, one row each. A survey that can still be taken opens on tap; a taken
 * one without retakes shows the completed marker.
 */
class ActivitySurveysAdapter(activity: Activity) : RecyclerView.Adapter<ActivitySurveysAdapter.ViewHolder>() {

    val TAG = "ActivitySurveysAdapter"
    val mActivity: Activity = activity
    var mSurveys: ArrayList<Survey> = ArrayList()

    /**
     * Appends to the rows already held instead of replacing them, so a reload should call
     * clearData first.
     */
    fun setData(surveys: ArrayList<Survey>) {
        mSurveys.addAll(surveys)
        notifyDataSetChanged()
    }

    /**
     * The survey opened at this url was finished: its row shows it taken, as the next load will.
     */
    fun onFinishedSurvey(url: String) {
        // Each survey link is expanded with the base URL before it is compared, so the url passed
        // in must be in that full form. Every match is marked, and a url with no match changes
        // nothing.
        mSurveys.filter { URLHelper.constructUrlFromBaseUrl(it.link) == url }.forEach { it.takenByUser = true }
        notifyDataSetChanged()
    }

    fun clearData() {
        mSurveys.clear()
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(mActivity).inflate(R.layout.survey_list_item, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return mSurveys.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val survey = mSurveys[position]
        Logger.i(TAG, String.format("onBindViewHolder: %s", survey.link))

        // The item layout is shared with other lists, so the title and file image are hidden for
        // survey rows.
        holder.titleTextView.visibility = View.GONE
        holder.fileImage.visibility = View.GONE
        holder.actionTextView.text = mActivity.getString(R.string.take_this_survey)

        // Example: not taken opens the survey; taken with allowRetake still opens it; taken
        // without allowRetake shows the completed layout and takes no taps.
        val canTakeSurvey = !survey.takenByUser || survey.allowRetake
        holder.completedSurveyLayout.visibility = if (canTakeSurvey) View.GONE else View.VISIBLE
        if (canTakeSurvey) {
            holder.actionLayout.setOnClickListener { WebViewHelper.showSurvey(mActivity, survey.link) }
        } else {
            // Holders are recycled, so the listener is cleared here; otherwise a row that once
            // held an open survey would still open it.
            holder.actionLayout.setOnClickListener(null)
        }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var titleTextView = itemView.findViewById(R.id.titleTextView) as TextView
        var actionTextView = itemView.findViewById(R.id.actionTextView) as TextView
        var actionLayout = itemView.findViewById(R.id.actionLayout) as View
        var completedSurveyLayout = itemView.findViewById(R.id.completedSurveyLayout) as View
        var fileImage = itemView.findViewById(R.id.fileImage) as ImageView
    }
}
