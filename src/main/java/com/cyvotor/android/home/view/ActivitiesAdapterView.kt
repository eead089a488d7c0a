package com.cyvotor.android.home.view

import android.app.Activity
import android.support.v7.widget.RecyclerView

import com.cyvotor.android.api.model.ContentModulesBean

import java.util.ArrayList

/**
 * Contract the activities list adapter implements so its presenter can reach the hosting activity,
 * the listed modules and the adapter itself.
 */
interface ActivitiesAdapterView {
    val activity: Activity
    fun getContent(): ArrayList<ContentModulesBean>
    val adapter: RecyclerView.Adapter<*>
}
