/*
 * Builds the explore screen's list of topic tabs. onCreate configures the host activity's action
 * bar, resets the view's topics and makes sure the local Featured and Latest entries exist, then
 * fetches remote topics and content categories. The merged list is handed to the view. Every
 * helper reads or writes the topic list held by the view, and the two local entries are added
 * before the network request starts. Categories are turned into Topic objects, so the view
 * receives a single list type.
 */
package com.cyvotor.android.home.presenter

import com.cyvotor.android.FCApp
import com.cyvotor.android.analytics.EventDetails
import com.cyvotor.android.analytics.EventName
import com.cyvotor.android.api.QualeVioApi
import com.cyvotor.android.api.model.CatogoriesListBean
import com.cyvotor.android.api.model.ContentCategory
import com.cyvotor.android.api.model.Topic
import com.cyvotor.android.api.model.TopicsListBean
import com.cyvotor.android.helper.Logger
import com.cyvotor.android.home.HomeActivity
import com.cyvotor.android.home.view.ContentFragmentView
import com.cyvotor.android.library.R
import rx.Observable

class ExploreFragmentPresenter(view: ContentFragmentView) {
    val TAG = "ContentPresenter"
    var mView: ContentFragmentView = view

    fun onCreate() {
        Logger.i(TAG, "onCreate()")
        if (mView.activity is HomeActivity) {
            var activity: HomeActivity = mView.activity as HomeActivity
            activity.mPresenter.setShowActionBar(false)
            activity.mPresenter.setActionBarTitle(mView.activity.getString(R.string.profile_title))
            activity.mPresenter.setShowActionBarBackButton(false)
        }

        // Clearing first stops repeated onCreate calls from stacking duplicate tabs. The two
        // checks below guard the local entries in case the view still holds them.
        if (!mView.topics.isEmpty()) {
            mView.clearTopics()
        }

        if (!isFeaturedTopicAdded()) {
            addFeaturedContentTopic()
        }

        if (!isLatestContentTopicAdded()) {
            addLatestTopic()
        }

        loadTopicsCategories()
        // The analytics manager may be absent, so the explore-view event is logged only when one
        // is set.
        if (FCApp.analyticsManager != null) {
            FCApp.analyticsManager!!.logEvent(EventDetails(EventName.EXPLORE_VIEW))
        }
    }


    private fun loadTopicsCategories() {
        mView.setShowLoading(true)

        // Neither request runs yet. Concat subscribes to the categories request only after the
        // topics request completes, so a topics failure means categories are never requested and
        // the error path delivers whatever was collected, here nothing.
        var topicsRequest = QualeVioApi.run { QualeVioApi.endpoints.getTopics(0, 100) }

        var categoriesRequest = QualeVioApi.run { QualeVioApi.endpoints.getContentCategories(100) }


        // Shared by both callbacks, so the error path hands the view the same partial list that
        // was being built.
        val allTopics = arrayListOf<Topic>()

        // Topics are emitted first; the categories response completes the list
        Observable.concat(topicsRequest, categoriesRequest).subscribe(
                { response ->

                    if (response.data is TopicsListBean) {
                        if ((response.data as TopicsListBean).topics != null) {
                            val topics = (response.data as TopicsListBean).topics!!
                            allTopics.addAll(topics)
                        }
                    }
                    // Only the categories response updates the view, so the list is delivered once
                    // with topics first and categories after. For example, 5 topics and 3
                    // categories give 8 entries in that order.
                    if (response.data is CatogoriesListBean) {
                        if ((response.data as CatogoriesListBean).contentCategories != null) {
                            allTopics.addAll(
                                    convertCategoriesToTopics((response.data as CatogoriesListBean).contentCategories!!)
                            )
                        }


                        mView.onTopicsLoaded(allTopics)
                        mView.setShowLoading(false)
                    }


                },
                { error ->
                    error.printStackTrace()
                    // The tabs that did arrive are shown, and the loading view goes away.
                    mView.onTopicsLoaded(allTopics)
                    mView.setShowLoading(false)
                }
        )


    }


    /**
     * Keeps input order and copies each category's id and name into a Topic marked with category
     * set to true. A null element still yields a Topic, with null id and name.
     */
    private fun convertCategoriesToTopics(categories: ArrayList<ContentCategory>) : List<Topic> {
        var topics = arrayListOf<Topic>()
        for (category in categories) {
            val topic = Topic()
            topic.id = category?.id
            topic.name = category?.name
            topic.category = true
            topics.add(topic)
        }
        return topics
    }


    /**
     * The id is set to the localized label itself, and isFeaturedTopicAdded matches on that same
     * label by name.
     */
    private fun addFeaturedContentTopic() {
        var featured = Topic()
        featured.name = mView.activity.getString(R.string.featured_content_topic)
        featured.id = featured.name
        mView.addTopic(featured)
    }


    private fun addLatestTopic() {
        val latest = Topic()
        latest.name = mView.activity.getString(R.string.latest_content_topic)
        latest.id = latest.name
        mView.addTopic(latest)
    }


    private fun isFeaturedTopicAdded() : Boolean {
        var flagAdded = false

        // return@forEach only ends the lambda for the current topic, so iteration carries on over
        // the rest. Once the flag is true, nothing sets it back.
        mView.topics.forEach { topic ->
            if (topic.name.equals(mView.activity.getString(R.string.featured_content_topic), ignoreCase = true)) {
                flagAdded = true
                return@forEach
            }
        }

        return flagAdded
    }


    /**
     * Uses the same case-insensitive name match as isFeaturedTopicAdded, checked against the
     * latest-content label.
     */
    private fun isLatestContentTopicAdded() : Boolean {
        var flagAdded = false

        mView.topics.forEach { topic ->
            if (topic.name.equals(mView.activity.getString(R.string.latest_content_topic), ignoreCase = true)) {
                flagAdded = true
                return@forEach
            }
        }

        return flagAdded
    }
}
