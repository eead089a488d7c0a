package com.cyvotor.android.home.view

import android.app.Activity

import com.cyvotor.android.api.model.ContentModulesBean
import com.cyvotor.android.api.model.Topic
import com.cyvotor.android.home.adapter.ActivitiesAdapter

import java.util.ArrayList

/**
 * Contract the explore tabs adapter implements so its presenter can read the tabs and hand each
 * loaded page to that tab's list.
 */
interface CategoriesAdapterView {
    val activity: Activity
    fun getAllTopics(): List<Topic>
    fun onListContentLoaded(contents: ArrayList<ContentModulesBean>, adapter: ActivitiesAdapter)
}
