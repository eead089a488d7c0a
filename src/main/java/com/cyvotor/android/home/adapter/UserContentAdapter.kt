package com.cyvotor.android.home.adapter

import android.app.Activity
import android.support.v4.view.PagerAdapter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.cyvotor.android.api.model.Content
import com.cyvotor.android.helper.HtmlHelper
import com.cyvotor.android.library.R

import java.util.ArrayList

/**
 * Pages through the member posts of a member forum row, one post per page.
 */
class UserContentAdapter(activity: Activity) : PagerAdapter() {

    val mActivity: Activity = activity
    var mContents: ArrayList<Content> = ArrayList()

    /**
     * Shows a copy of the given posts, so later additions go through addData.
     */
    fun setData(contents: ArrayList<Content>) {
        mContents = ArrayList(contents)
        notifyDataSetChanged()
    }

    fun addData(content: Content) {
        mContents.add(content)
        notifyDataSetChanged()
    }

    override fun getCount(): Int {
        return mContents.size
    }

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        return view == obj
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val content = mContents[position]
        val view = LayoutInflater.from(mActivity).inflate(R.layout.user_content_item, container, false)
        (view.findViewById(R.id.userNameTextView) as TextView).text = String.format(mActivity.getString(R.string.posted_by_user), content.author?.username)
        (view.findViewById(R.id.titleTextView) as TextView).text = content.title
        (view.findViewById(R.id.subTitleTextView) as TextView).text = HtmlHelper.fromHtml(content.description)
        container.addView(view)
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
    }

    /**
     * A recycled row gets new posts, so every page is built again after a change.
     */
    override fun getItemPosition(obj: Any): Int {
        return POSITION_NONE
    }
}
