/*
 * Shows announcements in a RecyclerView. setContents swaps in a new list and redraws it. Each bind
 * fills the title and the HTML description and sets the tap that opens ActivityDetailActivity for
 * that content.
 */
package com.cyvotor.android.annoucments.adapter

import android.app.Activity
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.cyvotor.android.activity.ActivityDetailActivity
import com.cyvotor.android.api.model.Content
import com.cyvotor.android.helper.CustomLinkMovementMethod
import com.cyvotor.android.helper.HtmlHelper
import com.cyvotor.android.library.R

import java.util.ArrayList

/**
 * One row per announcement: its title and its HTML text, whose links can be followed. Tapping the
 * row opens the announcement.
 */
class AnnouncementsAdapter(activity: Activity) : RecyclerView.Adapter<AnnouncementsAdapter.ViewHolder>() {

    val mActivity: Activity = activity
    /**
     * Starts empty, so the list shows no rows before the first setContents.
     */
    var mContents: ArrayList<Content> = ArrayList()

    fun setContents(contents: ArrayList<Content>) {
        // Keeps the caller's list itself, so later changes the caller makes to it appear on the
        // next bind.
        mContents = contents
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(mActivity).inflate(R.layout.announcement_item, parent, false)
        return ViewHolder(view, mActivity)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val content = mContents[position]
        holder.titleTextView.text = content.title
        holder.descriptionTextView.text = HtmlHelper.fromHtml(content.description)
        // A new listener is set on every bind, so a recycled row opens the content it shows now,
        // not the one it held before.
        holder.itemView.setOnClickListener {
            val intent = Intent(mActivity, ActivityDetailActivity::class.java)
            // The detail screen receives the id as a String, not as a number.
            intent.putExtra("activityId", content.id.toString())
            intent.putExtra("isModContent", true)
            mActivity.startActivity(intent)
        }
    }

    override fun getItemCount(): Int {
        return mContents.size
    }

    class ViewHolder(view: View, activity: Activity) : RecyclerView.ViewHolder(view) {
        var titleTextView = view.findViewById(R.id.titleTextView) as TextView
        var descriptionTextView = view.findViewById(R.id.descriptionTextView) as TextView

        init {
            // Set once per holder, so links in the description respond to taps in every row that
            // reuses this holder.
            descriptionTextView.movementMethod = CustomLinkMovementMethod.getInstance(activity)
        }
    }
}
