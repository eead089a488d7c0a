/*
 * Builds the announcements screen and hands control to AnnouncementsPresenter. onCreateView
 * inflates the layout, binds the views, attaches the adapter to the list and only then starts the
 * presenter. The presenter then calls back through the AnnouncementsView methods to fill the list,
 * toggle the empty text and the loading indicator, and style the title.
 */
package com.cyvotor.android.annoucments

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import butterknife.BindView

import com.cyvotor.android.annoucments.adapter.AnnouncementsAdapter
import com.cyvotor.android.annoucments.presenter.AnnouncementsPresenter
import com.cyvotor.android.annoucments.view.AnnouncementsView
import com.cyvotor.android.api.model.Content
import com.cyvotor.android.base.fragment.BaseFragment
import com.cyvotor.android.helper.Logger
import com.qualevio.viacom.R
import com.wang.avi.AVLoadingIndicatorView

import java.util.ArrayList

/**
 * Announcements tab of the home screen: the moderators' announcements, newest as sent.
 */
class AnnouncementsFragment : BaseFragment(), AnnouncementsView {

    val TAG = "AnnouncementsFragment"

    @BindView(R.id.toolbarTitleText)
    lateinit var toolbarTitleText: TextView

    @BindView(R.id.list)
    lateinit var list: RecyclerView

    @BindView(R.id.noAnnouncementsTextView)
    lateinit var noAnnouncementsTextView: TextView

    @BindView(R.id.progressBar)
    lateinit var progressBar: AVLoadingIndicatorView

    /**
     * Null until onCreateView, so a list passed to setContents before then is dropped by the ?.
     * call.
     */
    private var mAdapter: AnnouncementsAdapter? = null

    /**
     * Made together with the fragment, before any view exists, so it must not touch the view until
     * onCreate is called from onCreateView.
     */
    private var mPresenter = AnnouncementsPresenter(this)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        Logger.i(TAG, "onCreateView")

        val view = inflater.inflate(R.layout.fragment_announcements, container, false)
        // Fills the lateinit view fields, so it has to come before the list is set up and before
        // the presenter runs.
        bindView(view)

        // activity!! throws if the fragment is not attached to an activity at this point.
        mAdapter = AnnouncementsAdapter(activity!!)
        list.layoutManager = LinearLayoutManager(activity)
        list.adapter = mAdapter

        // Comes last, so every callback the presenter makes finds the views bound and the adapter
        // in place.
        mPresenter.onCreate()

        return view
    }

    override fun setContents(contents: ArrayList<Content>) {
        mAdapter?.setContents(contents)
    }

    override fun setShowProgress(show: Boolean) {
        progressBar.visibility = if (show) View.VISIBLE else View.GONE
    }

    override fun setShowNoAnnouncmentsView(show: Boolean) {
        noAnnouncementsTextView.visibility = if (show) View.VISIBLE else View.GONE
    }

    override fun setTextTitle(text: String) {
        toolbarTitleText.text = text
    }

    override fun setTextColor(color: Int) {
        toolbarTitleText.setTextColor(color)
    }
}
