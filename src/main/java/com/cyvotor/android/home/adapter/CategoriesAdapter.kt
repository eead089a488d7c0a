/*
 * A PagerAdapter that builds one page per topic, each holding a RecyclerView backed by a new
 * ActivitiesAdapter. After inflating a page it passes the topic id, that page's adapter and the
 * holder to CategoriesAdapterPresenter. The presenter loads content and returns it through
 * onListContentLoaded, which appends it to that same page's adapter.
 */
package com.cyvotor.android.home.adapter

import android.app.Activity
import android.support.v4.view.PagerAdapter
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.cyvotor.android.api.model.ContentModulesBean
import com.cyvotor.android.api.model.Topic
import com.cyvotor.android.helper.Logger
import com.cyvotor.android.home.presenter.CategoriesAdapterPresenter
import com.cyvotor.android.home.view.CategoriesAdapterView
import com.cyvotor.android.library.R

import java.util.ArrayList

/**
 * One explore tab per topic (Featured, Latest, the topics, then the categories), each a list of
 * activities that loads further pages as it is scrolled.
 */
class CategoriesAdapter(activity: Activity, topics: List<Topic>) : PagerAdapter(), CategoriesAdapterView {

    val TAG = "CategoriesAdapter"
    val mActivity: Activity = activity
    /**
     * Keeps the caller's list itself; ExploreFragment appends topics to it and then calls
     * notifyDataSetChanged to grow the page count.
     */
    val mTopics: List<Topic> = topics
    var mPresenter: CategoriesAdapterPresenter = CategoriesAdapterPresenter(this)

    override val activity: Activity
        get() = mActivity

    override fun getAllTopics(): List<Topic> {
        return mTopics
    }

    override fun getCount(): Int {
        return mTopics.size
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return mTopics[position].name
    }

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        // instantiateItem returns the page view, so the key and the view are the same object.
        return view == obj
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        Logger.i(TAG, String.format("instantiateItem: %s", mTopics[position].name))
        val view = LayoutInflater.from(mActivity).inflate(R.layout.categories_page, container, false)
        val viewHolder = ViewHolder(view)
        val activitiesAdapter = ActivitiesAdapter(mActivity)
        viewHolder.recyclerView.layoutManager = LinearLayoutManager(mActivity)
        viewHolder.recyclerView.adapter = activitiesAdapter
        container.addView(view)

        // Called once the page is in the container. A topic with a null id throws here.
        mPresenter.onInstantiateItem(mTopics[position].id!!, activitiesAdapter, viewHolder, position)
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        // The page's adapter goes with the view, so a rebuilt page gets a fresh ActivitiesAdapter
        // and its content is requested again.
        container.removeView(obj as View)
    }

    override fun onListContentLoaded(contents: ArrayList<ContentModulesBean>, adapter: ActivitiesAdapter) {
        adapter.addContent(contents)
    }

    class ViewHolder(view: View) {
        var recyclerView = view.findViewById(R.id.list) as RecyclerView
    }
}
