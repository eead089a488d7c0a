/*
 * Feeds a grid of rewards. setRewards swaps in the list and the user's points, then asks the grid
 * to redraw. Each cell is built by RewardsAdapterPresenter, which reads content, rewardPoints and
 * activity back through the RewardsAdapterView interface this class implements. getCount and
 * getItem read the same content list, so the row count and the cells come from one list.
 */
package com.cyvotor.android.rewards.adapter

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView

import com.cyvotor.android.api.model.Reward
import com.cyvotor.android.helper.Logger
import com.cyvotor.android.library.R
import com.cyvotor.android.rewards.presenter.RewardsAdapterPresenter
import com.cyvotor.android.rewards.view.RewardsAdapterView
import java.util.ArrayList

/**
 * Grid adapter for available or redeemed rewards. The presenter builds each cell.
 */
class RewardsAdapter(activity: Activity, isRedeemedReward: Boolean) : BaseAdapter(), RewardsAdapterView {

    val TAG = "RewardsAdapter"

    override val activity: Activity = activity
    override var content: ArrayList<Reward> = ArrayList()
    override var rewardPoints: Int = 0
    /**
     * Built with this adapter as its view, so the presenter reads content and rewardPoints here
     * each time it builds a cell. The redeemed flag is fixed for the adapter's life.
     */
    var mPresenter = RewardsAdapterPresenter(this, isRedeemedReward)

    /**
     * The list is replaced, not copied into. notifyDataSetChanged makes the grid call getCount and
     * getView again on the new list and points.
     */
    fun setRewards(rewards: ArrayList<Reward>, availablePoints: Int) {
        Logger.i(TAG, String.format("setRewards: %s", rewards.size))
        content = rewards
        rewardPoints = availablePoints
        notifyDataSetChanged()
    }

    override fun getCount(): Int {
        return content.size
    }

    override fun getItem(position: Int): Any {
        return content[position]
    }

    /**
     * The position is used as the id, so an id names a reward only until the list is replaced.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        return mPresenter.getView(position, convertView, parent)
    }

    /**
     * Finds a cell's image, points, name and lock views by id. A cast fails if the inflated layout
     * lacks any of these ids.
     */
    class ViewHolder(view: View) {
        var imageView = view.findViewById(R.id.imageView) as ImageView
        var pointsTextView = view.findViewById(R.id.pointsTextView) as TextView
        var rewardsNameTextview = view.findViewById(R.id.rewardsNameTextview) as TextView
        var lock = view.findViewById(R.id.lock) as View
    }
}
