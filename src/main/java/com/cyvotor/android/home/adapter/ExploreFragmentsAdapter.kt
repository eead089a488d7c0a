package com.cyvotor.android.home.adapter

import android.app.Activity
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter

import com.cyvotor.android.annoucments.AnnouncementsFragment
import com.cyvotor.android.home.fragment.ExploreFragment
import com.cyvotor.android.notifications.NotificationsFragment
import com.cyvotor.android.profile.fragment.ProfileFragment
import com.cyvotor.android.rewards.RewardsFragment

/**
 * The home pages, one per bottom navigation item. Without rewards the menu has four items and the
 * rewards page is left out, so the last three pages are counted from the end, as HomePresenter does.
 */
class ExploreFragmentsAdapter(activity: Activity, fragmentManager: FragmentManager, count: Int) : FragmentPagerAdapter(fragmentManager) {

    val mActivity: Activity = activity
    val mCount: Int = count

    override fun getItem(position: Int): Fragment {
        return when (position) {
            0 -> ExploreFragment()
            mCount - 3 -> ProfileFragment()
            mCount - 2 -> NotificationsFragment()
            mCount - 1 -> AnnouncementsFragment()
            else -> RewardsFragment()
        }
    }

    override fun getCount(): Int {
        return mCount
    }
}
