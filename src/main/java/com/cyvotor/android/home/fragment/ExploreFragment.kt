package com.cyvotor.android.home.fragment

import android.app.Activity
import android.os.Bundle
import android.support.v4.view.ViewPager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import butterknife.BindView

import com.cyvotor.android.api.model.HomeDataBean
import com.cyvotor.android.api.model.Topic
import com.cyvotor.android.base.fragment.BaseFragment
import com.cyvotor.android.events.LoadingContentEvent
import com.cyvotor.android.helper.BusProvider
import com.cyvotor.android.helper.Logger
import com.cyvotor.android.home.adapter.CategoriesAdapter
import com.cyvotor.android.home.presenter.ExploreFragmentPresenter
import com.cyvotor.android.home.view.ContentFragmentView
import com.qualevio.viacom.R
import com.ogaclejapan.smarttablayout.SmartTabLayout
import com.squareup.otto.Subscribe
import com.wang.avi.AVLoadingIndicatorView

import java.util.ArrayList

/**
 * Explore tab of the home screen: a tab per topic and category, each with its list of activities.
 */
class ExploreFragment : BaseFragment(), ContentFragmentView {

    val TAG = "ExploreFragment"

    @BindView(R.id.viewpagertab)
    lateinit var smartTabLayout: SmartTabLayout

    @BindView(R.id.pager)
    lateinit var viewPager: ViewPager

    @BindView(R.id.progressBar)
    lateinit var progressBar: AVLoadingIndicatorView

    @BindView(R.id.toolBarProgressBar)
    lateinit var toolBarProgressBar: AVLoadingIndicatorView

    override val topics: ArrayList<Topic> = ArrayList()

    private var categoriesAdapter: CategoriesAdapter? = null

    /**
     * Built without touching a context, so HomePresenter can create the fragment before it is
     * attached.
     */
    private var mPresenter = ExploreFragmentPresenter(this)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        Logger.i(TAG, "onCreateView")

        val view = inflater.inflate(R.layout.fragment_explore, container, false)
        bindView(view)

        BusProvider.register(this)

        // Runs after the views are bound, because the presenter shows the loading view at once.
        // It sets up Featured and Latest before the pager gets the adapter.
        mPresenter.onCreate()

        categoriesAdapter = CategoriesAdapter(activity, topics)
        viewPager.adapter = categoriesAdapter
        smartTabLayout.setViewPager(viewPager)

        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        BusProvider.unregister(this)
    }

    override val activity: Activity
        get() = getActivity()!!

    override fun setShowLoading(show: Boolean) {
        progressBar.visibility = if (show) View.VISIBLE else View.GONE
    }

    /**
     * Appends the loaded topics and categories after Featured and Latest. The tab strip does not
     * follow adapter changes, so it is given the pager again.
     */
    override fun onTopicsLoaded(contentCategories: ArrayList<Topic>) {
        topics.addAll(contentCategories)
        categoriesAdapter?.notifyDataSetChanged()
        smartTabLayout.setViewPager(viewPager)
    }

    override fun clearTopics() {
        topics.clear()
    }

    override fun addTopic(topic: Topic) {
        topics.add(topic)
    }

    override fun onHomeContentLoaded(homeContent: HomeDataBean) {
    }

    @Subscribe
    fun onLoadingContentEvent(event: LoadingContentEvent) {
        toolBarProgressBar.visibility = if (event.isLoading) View.VISIBLE else View.GONE
    }
}
