/*
 * Loads pages of content into the activity list shown for each topic page of a categories view and
 * hands them to the view. onInstantiateItem attaches a scroll listener that requests the next page
 * near the end of the list, then triggers the first load. loadContents chooses one of four
 * requests from the topic at the given position, and each request asks for NUMBER_CONTENTS items
 * starting at the adapter's current item count. Every success or error callback hides the progress
 * indicator through a bus event and clears the loading flag, which one presenter instance shares
 * across all the lists it serves.
 */
package com.cyvotor.android.home.presenter

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView

import com.cyvotor.android.FCApp
import com.cyvotor.android.analytics.EventDetails
import com.cyvotor.android.analytics.EventName
import com.cyvotor.android.analytics.EventProperty
import com.cyvotor.android.api.QualeVioApi
import com.cyvotor.android.api.model.ActivityType
import com.cyvotor.android.api.model.ApiResponse
import com.cyvotor.android.api.model.CategoryDetail
import com.cyvotor.android.api.model.ContentModulesBean
import com.cyvotor.android.api.model.HomeDataBean
import com.cyvotor.android.api.model.Topic
import com.cyvotor.android.api.model.TopicDetailsBean
import com.cyvotor.android.events.LoadingContentEvent
import com.cyvotor.android.events.ModeratorMessageEvent
import com.cyvotor.android.helper.ActivitiesHelper
import com.cyvotor.android.helper.BusProvider
import com.cyvotor.android.helper.Logger
import com.cyvotor.android.home.adapter.ActivitiesAdapter
import com.cyvotor.android.home.adapter.CategoriesAdapter
import com.cyvotor.android.home.view.CategoriesAdapterView
import com.cyvotor.android.library.R

import rx.functions.Action1

class CategoriesAdapterPresenter(
        var mView: CategoriesAdapterView) {
    val TAG = "CategoriesAdapterPresenter"
    /**
     * Page size sent as the limit with adapter.itemCount as the offset; with 20 items loaded, the
     * next request asks for up to 10 items starting at 20.
     */
    val NUMBER_CONTENTS = 10
    var visibleItemCount = 0
    var totalItemCount = 0
    var pastVisibleItems = 0
    /**
     * Set in loadContents and cleared in every success and error callback, so scrolling cannot
     * start a second request while one is pending.
     */
    var loading:Boolean = false

    fun onInstantiateItem(topicId: String, adapter: ActivitiesAdapter, viewHolder: CategoriesAdapter.ViewHolder, position: Int) {
        viewHolder.recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView?, dx: Int, dy: Int) {
                // Only downward scrolls can trigger paging; upward scrolls and layout passes with
                // dy of 0 are ignored.
                if (dy > 0) {
                    visibleItemCount = viewHolder.recyclerView.layoutManager.childCount
                    totalItemCount = viewHolder.recyclerView.layoutManager.itemCount
                    // The cast means the list must use a LinearLayoutManager, or this throws
                    // ClassCastException.
                    pastVisibleItems = (viewHolder.recyclerView.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()

                    if (!loading) {
                        // Near-end test: with 5 children visible, the first visible at position 15
                        // and 20 items in total, 5 + 15 >= 20 starts the next load.
                        if (visibleItemCount + pastVisibleItems >= totalItemCount) {
                            // End of list
                            loadContents(topicId, adapter, viewHolder, position)
                        }
                    }

                }
            }
        })

        // The first load runs at once, and with an empty adapter its offset is 0.
        loadContents(topicId, adapter, viewHolder, position)
    }

    private fun isFeaturedTopic(topic:String) :  Boolean {
        // Compares the topic id to a string resource, ignoring case.
        return topic.equals( mView.activity.getString(R.string.featured_content_topic), true)
    }

    private fun isLatestTopic(topic:String) :  Boolean {
        return topic.equals( mView.activity.getString(R.string.latest_content_topic), true)
    }

    private fun loadContents(id: String, adapter: ActivitiesAdapter, viewHolder: CategoriesAdapter.ViewHolder, position: Int) {
        // The topic's kind comes from its position in mView.getAllTopics(), while the request uses
        // the id parameter; the topic.id!! checks below throw if that id is null.
        val topic : Topic = mView.getAllTopics().get(position)
        loading = true
        setShowProgressBar(true)

        // Featured and latest are checked before isCategory, so those two ids go to the home
        // endpoint whatever their category flag is.
        if (isFeaturedTopic(topic.id!!)) {
            loadFeaturedContent(adapter, viewHolder)
        } else if (isLatestTopic(topic.id!!)) {
            loadLatestContent(adapter, viewHolder)
        } else if (!topic.isCategory) loadContentsByTopic(id, adapter, viewHolder)
        else if (topic.isCategory) loadContentsByCategory(id, adapter, viewHolder)
    }

    private fun loadContentsByCategory(categoryId: String, adapter: ActivitiesAdapter, viewHolder: CategoriesAdapter.ViewHolder) {
        val timeBefore = System.currentTimeMillis()
        Logger.i(TAG, String.format("loadContentsByCategory: %s", categoryId))
        QualeVioApi.run { QualeVioApi.endpoints.getContentCategory(categoryId, adapter.itemCount, NUMBER_CONTENTS, "asc") }
                .subscribe(
                        Action1<ApiResponse<CategoryDetail>> {
                            Logger.i(TAG, String.format("Time After Execution - LoadContentByCategory: %s", System.currentTimeMillis() - timeBefore))
                            Logger.i(TAG, String.format("LoadedCategory: %s", it.data?.contents?.size))

                            setShowProgressBar(false)
                            // Contents are turned into content modules before reaching the view; a
                            // null data or contents throws inside this callback.
                            mView.onListContentLoaded(ActivitiesHelper.convertContentsToContentModules(it.data?.contents!!)!!, adapter)

                            loading = false
                        }, Action1<Throwable> {
                    it.printStackTrace()
                    setShowProgressBar(false)
                    loading = false
                }
                )
    }

    private fun loadFeaturedContent(adapter: ActivitiesAdapter, viewHolder: CategoriesAdapter.ViewHolder) {
        // Featured sorts by "priority" and merges featured contents with the regular modules.
        loadHomeContent(adapter, viewHolder, "priority", true )
    }

    private fun loadLatestContent(adapter: ActivitiesAdapter, viewHolder: CategoriesAdapter.ViewHolder) {
        // Latest sorts by "activity" and shows only the returned modules.
        loadHomeContent(adapter, viewHolder,  "activity", false )
    }

    private fun loadHomeContent(adapter: ActivitiesAdapter, viewHolder: CategoriesAdapter.ViewHolder, sorting : String, isFeatured: Boolean) {
        val timeBefore = System.currentTimeMillis()
        QualeVioApi.run { QualeVioApi.endpoints.getHomeContent(adapter.itemCount, NUMBER_CONTENTS, sorting) }
                .subscribe(
                        Action1<ApiResponse<HomeDataBean>> {
                            Logger.i(TAG, String.format("Time After Execution - LoadHomeContent: %s", System.currentTimeMillis() - timeBefore))
                            Logger.i(TAG, String.format("LoadedCategory: %s", it.data?.contentModules?.size))

                            var loadingContent: ArrayList<ContentModulesBean>? = null

                            if (isFeatured) {
                                // The featured list starts from featuredContents converted into
                                // modules.
                                loadingContent = ActivitiesHelper.convertContentsToContentModules(it.data?.featuredContents)
                            } else {
                                // The latest list uses contentModules directly, and a null value
                                // throws here.
                                loadingContent = it.data?.contentModules!!
                            }

                            // Merge applies only to featured loads in which both the featured list
                            // and the regular modules are non-empty.
                            if (isFeatured && loadingContent != null && !loadingContent.isEmpty() && it.data?.contentModules != null) {
                                if (it.data?.contentModules?.isNotEmpty()!!) {
                                    // Append only the modules that are not already in the featured list
                                    for (contentModule in it.data?.contentModules!!) {
                                        var isContentAlreadyAdded = false
                                        // The copy is taken again on each outer pass, so modules
                                        // added earlier are checked too, which also drops repeats
                                        // within contentModules. USER modules match by id and MOD
                                        // modules by the id of their first content. For example, a
                                        // USER module with id 7 is skipped if the list already has
                                        // a USER module with id 7. Any other type is always
                                        // appended.
                                        for (modules in ArrayList(loadingContent)) {
                                            if (contentModule.type == ActivityType.USER
                                                    && modules.type == ActivityType.USER
                                                    && contentModule.id == modules.id) {
                                                isContentAlreadyAdded = true
                                                break
                                            } else if (contentModule.type == ActivityType.MOD
                                                    && modules.type == ActivityType.MOD
                                                    && contentModule.contents != null && modules.contents != null
                                                    && contentModule.contents!![0].id == modules.contents!![0].id) {
                                                isContentAlreadyAdded = true
                                                break
                                            }
                                        }
                                        if (!isContentAlreadyAdded)
                                            loadingContent.add(contentModule)
                                    }
                                }
                            } else if (isFeatured && loadingContent == null) {
                                loadingContent = it.data?.contentModules
                            }

                            setShowProgressBar(false)

                            Logger.i(TAG, "isFeatured: " + isFeatured + " Loading content: " + loadingContent?.size)

                            // A null list here throws, so the view receives nothing and loading
                            // stays true.
                            mView.onListContentLoaded(loadingContent!!, adapter)

                            loading = false

                            // A moderator message is posted on the bus and logged to analytics
                            // after the list is delivered.
                            if(it.data?.moderatorMessage != null) {
                                BusProvider.post(ModeratorMessageEvent(it.data?.moderatorMessage!!))
                                FCApp.analyticsManager?.logEvent(EventDetails(EventName.SHOWED_MODERATOR_MESSAGE))
                            }
                            // Load analytics need totalContentModulesCount, and a null count
                            // throws after the list has already been delivered.
                            FCApp.analyticsManager?.logEvent(EventDetails(EventName.LOADED_ACTIVITIES).withProperties(
                                    EventProperty.getLoadedActivitiesProperties(it.data?.totalContentModulesCount!!)
                            ))
                        }, Action1<Throwable> {
                   // On failure, the indicator is hidden and loading is cleared so later scrolls
                   // can try again; the offset is unchanged.
                   setShowProgressBar(false)
                    it.printStackTrace()
                    loading = false
                }
                )
    }

    private fun setShowProgressBar(show: Boolean){
        // Progress is not drawn here; a LoadingContentEvent goes out on the bus for subscribers to
        // show or hide.
        BusProvider.post(LoadingContentEvent(show))
    }

    private fun loadContentsByTopic(topicId: String, adapter: ActivitiesAdapter, viewHolder: CategoriesAdapter.ViewHolder) {
        val timeBefore = System.currentTimeMillis()
        Logger.i(TAG, String.format("loadContentsByTopic: %s", topicId))
        // Topic pages use the same offset, page size and "asc" order as category pages.
        QualeVioApi.run { QualeVioApi.endpoints.getTopic(topicId, adapter.itemCount, NUMBER_CONTENTS, "asc") }
                .subscribe(
                        Action1<ApiResponse<TopicDetailsBean>> {
                            Logger.i(TAG, String.format("Time After Execution - LoadContentByTopic: %s", System.currentTimeMillis() - timeBefore))
                            Logger.i(TAG, String.format("LoadedCategory: %s", it.data?.contentModules?.size))
                            setShowProgressBar(false)
                            // Modules go to the view as returned, with no conversion or
                            // de-duplication.
                            mView.onListContentLoaded(it.data?.contentModules!!, adapter)
                            loading = false
                        }, Action1<Throwable> {
                    it.printStackTrace()
                    setShowProgressBar(false)
                    loading = false
                }
                )
    }
}
