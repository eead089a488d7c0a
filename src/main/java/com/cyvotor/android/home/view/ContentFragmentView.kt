/*
 * Declares what a topic screen must offer its controller: a loading toggle, replacing, clearing or
 * appending topics, reading the current topic list, receiving home content, and its host Activity.
 */
package com.cyvotor.android.home.view

import android.app.Activity

import com.cyvotor.android.api.model.HomeDataBean
import com.cyvotor.android.api.model.Topic

import java.util.ArrayList

interface ContentFragmentView {

    fun setShowLoading(show: Boolean)
    fun onTopicsLoaded(contentCategories: ArrayList<Topic>)
    fun clearTopics()
    fun addTopic(topic: Topic)
    val activity: Activity
    val topics: List<Topic>
    fun onHomeContentLoaded(homeContent: HomeDataBean)
}
