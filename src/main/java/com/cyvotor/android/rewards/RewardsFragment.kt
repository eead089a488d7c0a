/*
 * Rewards tab of the home screen, showing available and redeemed rewards as two tabs over a pager.
 * onCreateView inflates the layout, colors the title and tab indicator with the theme color from
 * preferences, attaches RewardsPagerAdapter on the child fragment manager, and links the tabs to
 * the pager. It then posts HomeViewChangedEvent. The adapter is an inner class so its titles can
 * use the fragment's getString.
 */
package com.cyvotor.android.rewards

import android.graphics.Color
import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.content.ContextCompat
import android.support.v4.view.ViewPager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.cyvotor.android.base.fragment.BaseFragment
import com.cyvotor.android.events.HomeViewChangedEvent
import com.cyvotor.android.helper.BusProvider
import com.cyvotor.android.helper.Logger
import com.cyvotor.android.helper.MyPreferences
import com.cyvotor.android.library.R

/**
 * Rewards tab of the home screen: the available rewards and the redeemed ones, as two tabs.
 */
class RewardsFragment : BaseFragment() {

    val TAG = "RewardsFragment"

    lateinit var toolbarTitleText: TextView
    lateinit var tabLayout: TabLayout
    lateinit var viewPager: ViewPager

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        Logger.i(TAG, "onCreateView")

        val view = inflater!!.inflate(R.layout.rewards_fragment, container, false)
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse. A value
        // such as "#FF0000" gives opaque red.
        val themeColor = Color.parseColor(MyPreferences.getThemeColor())

        toolbarTitleText = view.findViewById(R.id.toolbarTitleText) as TextView
        toolbarTitleText.text = getString(R.string.rewards_title)
        toolbarTitleText.setTextColor(themeColor)

        viewPager = view.findViewById(R.id.rewardsViewPager) as ViewPager
        // The child fragment manager makes both pages belong to this fragment rather than to the
        // activity.
        viewPager.adapter = RewardsPagerAdapter(childFragmentManager)

        tabLayout = view.findViewById(R.id.rewardsTabLayout) as TabLayout
        // Builds the tabs from the adapter's page titles, so the adapter must be set first.
        tabLayout.setupWithViewPager(viewPager)
        tabLayout.setSelectedTabIndicatorColor(themeColor)
        // The first color is for unselected tabs; the theme color marks the selected one.
        tabLayout.setTabTextColors(ContextCompat.getColor(view.context, R.color.login_profile_tab_text), themeColor)

        BusProvider.post(HomeViewChangedEvent())

        return view
    }

    inner class RewardsPagerAdapter(fragmentManager: FragmentManager) : FragmentPagerAdapter(fragmentManager) {

        override fun getItem(position: Int): Fragment {
            // Position 0 gives the available rewards. Any other position gives the redeemed ones,
            // and with a count of 2 only 0 and 1 occur.
            return if (position == 0) AvailableRewardsFragment() else RedeemedRewardsFragment()
        }

        override fun getCount(): Int {
            // Fixed at two pages, matching the two cases in getItem and getPageTitle.
            return 2
        }

        override fun getPageTitle(position: Int): CharSequence {
            // Uses the same position split as getItem, so each tab title matches its page.
            return getString(if (position == 0) R.string.available_rewards else R.string.redeemed_rewards)
        }
    }
}
