/*
 * Shows redeemed rewards in the same grid layout and view contract as the available list, driven
 * by a RedeemedRewardsPresenter. The presenter loads the data and calls back through RewardsView,
 * and this fragment maps those calls onto bound views. Unlike the available list, it ignores the
 * formatted points text.
 */
package com.cyvotor.android.rewards

import android.app.Activity
import android.os.Bundle
import android.support.v4.widget.NestedScrollView
import android.text.Spannable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import butterknife.BindView
import com.cyvotor.android.api.model.Reward
import com.cyvotor.android.base.fragment.BaseFragment
import com.cyvotor.android.helper.BusProvider
import com.cyvotor.android.rewards.adapter.RewardsAdapter
import com.cyvotor.android.rewards.presenter.RedeemedRewardsPresenter
import com.cyvotor.android.rewards.view.RewardsView
import com.cyvotor.android.view.InnerGridView
import com.qualevio.viacom.R
import com.wang.avi.AVLoadingIndicatorView
import java.util.ArrayList

/**
 * Lists redeemed rewards. Only its presenter is registered with BusProvider, and it is unregistered
 * on destroy.
 */
class RedeemedRewardsFragment : BaseFragment(), RewardsView {

    @BindView(com.mancj.slideup.R.id.scrollView)
    lateinit var scrollView: NestedScrollView

    @BindView(R.id.rewardsGridView)
    lateinit var rewardsGridView: InnerGridView

    @BindView(R.id.emptyRewardsTextView)
    lateinit var emptyRewardsTextView: TextView

    @BindView(R.id.rewardsLayout)
    lateinit var rewardsLayout: RelativeLayout

    @BindView(R.id.availablePointsTextView)
    lateinit var availablePointsTextView: TextView

    @BindView(R.id.progressBar)
    lateinit var progressBar: AVLoadingIndicatorView

    private lateinit var mRewardsAdapter: RewardsAdapter

    /**
     * Holds this fragment from construction; its callbacks reach lateinit views, so they must come
     * after bindView in onCreateView.
     */
    private var mPresenter = RedeemedRewardsPresenter(this)

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        // Reuses the available-rewards layout, so every id bound above must exist in it.
        val view = inflater!!.inflate(com.cyvotor.android.library.R.layout.fragment_available_rewards, container, false)
        bindView(view)

        // Runs before the adapter below is assigned; onRewardsLoaded needs that adapter, so
        // results must arrive after onCreateView returns.
        mPresenter.onCreate(savedInstanceState)

        // true here and false in the available list; both screens share the adapter class.
        mRewardsAdapter = RewardsAdapter(activity, true)
        rewardsGridView.adapter = mRewardsAdapter

        return view
    }

    /**
     * Drops the formatted points, so availablePointsTextView keeps its layout text and only its
     * visibility can still change.
     */
    override fun setAvailablePoints(content: Spannable) {

    }

    override fun onRewardsLoaded(rewards: ArrayList<Reward>, availablePoints: Int) {
        mRewardsAdapter.setRewards(rewards, availablePoints)
    }

    override fun getParentActivity(): Activity {
        return activity
    }

    override fun setShowRewardView(show: Boolean) {
        // GONE frees the layout space, unlike INVISIBLE; the toggles below do the same.
        rewardsLayout.visibility = if (show) View.VISIBLE else View.GONE
    }

    override fun setShowRewardEmptyView(show: Boolean) {
        emptyRewardsTextView.visibility = if (show) View.VISIBLE else View.GONE
    }

    override fun setShowLoading(show: Boolean) {
        progressBar.visibility = if (show) View.VISIBLE else View.GONE
    }

    override fun setShowAvailablePoints(show: Boolean) {
        availablePointsTextView.visibility = if (show) View.VISIBLE else View.GONE
    }

    override fun scrollViewToTop() {
    }

    public override fun setEmptyViewText(text: String) {
        emptyRewardsTextView.text = text
    }

    override fun onDestroy() {
        super.onDestroy()
        BusProvider.unregister(mPresenter)
    }

}
