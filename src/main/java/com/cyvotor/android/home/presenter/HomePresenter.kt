/*
 * Drives the home screen: a bottom navigation bar bound to a ViewPager, network calls made when
 * the screen is created, automatic location check-ins and a moderator message banner.
 * onCreateChild starts the post-login and alert requests and reads the theme colours.
 * setupBottomNavigation must run before any icon work, because it assigns the lateinit bar that
 * setShowAlertBadge, resetNavigationIcons and onMenuItemSelected use, and it then selects the
 * first tab. MyPreferences carries state between calls: the unread-notification flag, the last
 * check-in position and time, and the last dismissed moderator message. onStart and onStop connect
 * and disconnect the location manager only when location is enabled.
 */
package com.cyvotor.android.home.presenter

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.location.Location
import android.location.LocationListener
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.support.v4.view.ViewPager
import android.util.Log
import android.view.MenuItem

import com.cyvotor.android.FCApp
import com.cyvotor.android.analytics.EventDetails
import com.cyvotor.android.analytics.EventName
import com.cyvotor.android.annoucments.AnnouncementsFragment
import com.cyvotor.android.api.QualeVioApi
import com.cyvotor.android.api.model.ActionRequired
import com.cyvotor.android.api.model.GeoLocationCheckInType
import com.cyvotor.android.base.presenter.BasePresenter
import com.cyvotor.android.events.ModeratorMessageEvent
import com.cyvotor.android.helper.DistanceUtils
import com.cyvotor.android.helper.HtmlHelper
import com.cyvotor.android.helper.LocationManager
import com.cyvotor.android.helper.Logger
import com.cyvotor.android.helper.MyPreferences
import com.cyvotor.android.helper.WebViewHelper
import com.cyvotor.android.home.adapter.ExploreFragmentsAdapter
import com.cyvotor.android.home.fragment.ExploreFragment
import com.cyvotor.android.home.view.HomeView
import com.cyvotor.android.library.R
import com.cyvotor.android.notifications.NotificationsFragment
import com.cyvotor.android.profile.ProfileQuestionsActivity
import com.cyvotor.android.profile.fragment.ProfileFragment
import com.cyvotor.android.rewards.RewardsFragment
import com.ittianyu.bottomnavigationviewex.BottomNavigationViewEx

import org.jetbrains.anko.bundleOf
import org.jetbrains.anko.itemsSequence

class HomePresenter(view: HomeView) : BasePresenter(view) {
    var TAG = "HomePresenter"
    var mView = view

    /**
     * Stays null until onCreateChild runs; resetNavigationIcons and onMenuItemSelected read it
     * with !!, so onCreateChild has to come before them.
     */
    var themeColor : Int? = null
    /**
     * Background given to unselected tabs by resetNavigationIcons; also null until onCreateChild
     * runs.
     */
    var defaultItemBackgroundColor : Int? = null

    /**
     * Assigned only in setupBottomNavigation; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var bottomNavigation : BottomNavigationViewEx

    /**
     * Description of the banner message now on screen, kept so onCloseModeratorMessage can persist
     * it and the same text is not shown again.
     */
    private var moderatorMessage : String? = null

    //A check-in call is made when more than GEO_CHECK_IN_TIME has passed since the last one
    //or the position has moved more than GEO_CHECK_IN_DISTANCE, whichever condition is met first

    val GEO_CHECK_IN_DISTANCE = 0.5
    val GEO_CHECK_IN_TIME = (60 * 1000).toDouble() // 60,000 milli secs or 1 minute
    /**
     * Both API calls below are asynchronous, so their callbacks can run after the colours and view
     * flags further down have been set.
     */
    override fun onCreateChild(savedInstance: Bundle?) {
        Logger.i(TAG, "onCreateChild: backgroundColor: %s. themeColor:%s".format(defaultItemBackgroundColor, themeColor))

        processPostLoginSettings()
        processAlerts()

        // Color.parseColor throws IllegalArgumentException when the stored string is not a valid
        // colour.
        themeColor = Color.parseColor(MyPreferences.getThemeColor())
        defaultItemBackgroundColor = ContextCompat.getColor(mView.baseActivity, R.color.white)

        mView.setShowActionBar(false)
        mView.setShowBottomBanner(false)
    }

    override fun getActionBarTitle(): String? {
        return null
    }

    override fun onReadOnlyAccess() {

    }

    private fun processPostLoginSettings(){
        val timeBefore = System.currentTimeMillis()
        // Screen size is sent with the request; the !! throws before the request is made if either
        // value is still null.
        QualeVioApi.run { QualeVioApi.endpoints.postLogin(FCApp.screenWidth!!, FCApp.screenHeight!!) }
            .subscribe(
                {
                    Logger.i(TAG, "Time After Execution - PostLogin: %s".format(System.currentTimeMillis() - timeBefore))
                    // Any null in the chain throws inside the success callback, so the steps after
                    // it are skipped for that response.
                    MyPreferences.saveReadOnly(it.data?.loggedinUser?.readOnlyAccess!!)

                    // Profile questions open only for users without read-only access; the survey
                    // branch does not check that flag.
                    if (it.data?.actionRequired == ActionRequired.PROFILE_QUESTIONS && !it.data?.loggedinUser?.readOnlyAccess!!) {
                        showProfileQuestions()
                    }
                    else if (it.data?.actionRequired == ActionRequired.CONTENT_SURVEY) {
                        WebViewHelper.showSurvey(mView.baseActivity, it.data?.requiredSurvey?.link!!)
                    }

                    val announcementsLabel: String? = it.data?.labels?.ANNOUNCEMENTS
                    // An empty or missing label leaves the value saved earlier in place, whereas
                    // the messages label below is saved even when null.
                    if(!announcementsLabel.isNullOrEmpty()){
                        MyPreferences.saveAnnouncementsLabel(announcementsLabel)
                    }

                    val notificationsLabel: String? = it.data?.labels?.notifications
                    if(!notificationsLabel.isNullOrEmpty()){
                        MyPreferences.saveNotificationsLabel(notificationsLabel)
                    }

                    MyPreferences.saveMessagesLabel(it.data?.labels?.MESSAGES)

                },
                {
                    it.printStackTrace()
                })

    }

    private fun processAlerts(){
        QualeVioApi.run { QualeVioApi.endpoints.getAlerts() }
            .subscribe(
                {
                    // The flag is true only when a count is present and above zero: a count of 3
                    // gives true, while 0 or null gives false.
                    MyPreferences.saveNewNotification(if (it.data?.newNotificationsCount != null) it.data?.newNotificationsCount!! > 0 else false)
                    if(MyPreferences.hasNewNotification()){
                        setShowAlertBadge(true)
                        FCApp.analyticsManager?.logEvent(EventDetails(EventName.SHOWED_NOTIFICATION_ALERT))
                    }
                },
                {
                    it.printStackTrace()
                })
    }

    private fun showProfileQuestions(){
        val intent = Intent(mView.baseActivity, ProfileQuestionsActivity::class.java)
        mView.baseActivity.startActivity(intent)
    }

    /**
     * Walks every menu item but changes only the notification item; false puts back the plain
     * icon.
     */
    private fun setShowAlertBadge(showAlert : Boolean){
        bottomNavigation.menu.itemsSequence().forEach {
            if(it.itemId == R.id.itemNotification){
                it.icon = if(showAlert) ContextCompat.getDrawable(mView.baseActivity, R.drawable.notif_with_dot) else ContextCompat.getDrawable(mView.baseActivity, R.drawable.notif)
            }
        }
    }

    /**
     * Builds a listener that decides on each fix whether to call the check-in API, then registers
     * it with the location manager.
     */
    private fun autoChecking(){
        Logger.i(TAG, "autoChecking")

        val locationListener = object : LocationListener{
            override fun onLocationChanged(location: Location) {
                Logger.i(TAG, "onLocationChanged: %s, %s".format(location.latitude, location.longitude))
                val lastLatitude = MyPreferences.getLat()
                val lastLongitude = MyPreferences.getLong()
                val lastRecordedTimeMillis = MyPreferences.getLastCheckedTime()
                Logger.i(TAG, "timeMillis: %s".format(lastRecordedTimeMillis))
                //Allow a call to be made if the distance delta is greater than the checking constraint specified above
                var allowCall = false

                // A stored position of 0,0 counts as no earlier check-in, so the first fix always
                // allows a call.
                if (lastLatitude == 0F && lastLongitude == 0F) {
                    allowCall = true
                } else {
                    // Distance from the last stored position to the new fix, compared with
                    // GEO_CHECK_IN_DISTANCE.
                    val distanceKm = DistanceUtils.distance(lastLatitude, lastLongitude, location.latitude.toFloat(), location.longitude.toFloat(), "M")
                    if (distanceKm > GEO_CHECK_IN_DISTANCE) {
                        allowCall = true
                    }
                }

                // Checked apart from the distance test: with the last check 30,000 ms ago and
                // little movement no call is made, while at 61,000 ms a call is made.
                if ((System.currentTimeMillis() - lastRecordedTimeMillis) > GEO_CHECK_IN_TIME) {
                    allowCall = true
                }

                if (allowCall) {
                    Logger.i(TAG, "Calling API: %s, %s".format(location.latitude, location.longitude))
                    // The time is saved before the request is made, so a failed request still
                    // restarts the one-minute window.
                    MyPreferences.setLastCheckedTime(System.currentTimeMillis())
                    QualeVioApi.run { QualeVioApi.endpoints.checkIn(location.latitude, location.longitude, GeoLocationCheckInType.AUTO.toString().lowercase()) }
                        .subscribe(
                            {
                                Logger.i(TAG, it.data.toString())
                            },
                            {
                                it.printStackTrace()
                            })

                }
            }

            override fun onStatusChanged(provider: String, status: Int, extras: Bundle) {

            }

            override fun onProviderEnabled(provider: String) {

            }

            override fun onProviderDisabled(provider: String) {

            }
        }
        // The listener is registered under this class, and no other method of this class removes
        // it.
        LocationManager.getInstance(mView.baseActivity).listenToLocation(javaClass, locationListener)
    }

    /**
     * Gives every tab its outline icon tinted with the theme colour and the default background, so
     * that onMenuItemSelected can then highlight a single tab.
     */
    private fun resetNavigationIcons(initialLoad : Boolean){
        Logger.i(TAG, "resetNavigationIcons: backgroundColor: %s. themeColor:%s".format(defaultItemBackgroundColor, themeColor))

        loop@ for (item in bottomNavigation.menu.itemsSequence()) {
            var resIcon : Drawable? = null
            resIcon = when(item.itemId){
                R.id.itemExplore -> ContextCompat.getDrawable(mView.baseActivity, R.drawable.explore_line)
                R.id.itemRewards -> ContextCompat.getDrawable(mView.baseActivity, R.drawable.rewards_lined)
                R.id.itemProfile ->ContextCompat.getDrawable(mView.baseActivity, R.drawable.profile_lines)
                R.id.itemNotification -> {
                    // After the first load, an unread flag makes the loop skip the notification
                    // item, keeping its badge icon and leaving its background as it is.
                    if(!initialLoad && MyPreferences.hasNewNotification()){
                        continue@loop
                    } else {
                        ContextCompat.getDrawable(mView.baseActivity, R.drawable.notif)
                    }
                }
                R.id.itemAnnouncements -> ContextCompat.getDrawable(mView.baseActivity, R.drawable.group)
                else -> resIcon
            }

            // SRC_ATOP applies the theme colour only where the drawable has pixels, so its
            // transparent areas stay clear.
            resIcon?.setColorFilter(themeColor!!, PorterDuff.Mode.SRC_ATOP)
            item.icon = resIcon

            bottomNavigation.getBottomNavigationItemView(bottomNavigation.getMenuItemPosition(item))?.setBackgroundColor(defaultItemBackgroundColor!!)
        }
    }

    /**
     * Resets all icons, then gives the chosen tab its filled icon, the theme background and the
     * checked state, and moves the pager to the matching page.
     */
    fun onMenuItemSelected(item : MenuItem, initialLoad : Boolean){
        Logger.i(TAG, "onMenuItemSelected: backgroundColor: %s. themeColor:%s".format(defaultItemBackgroundColor, themeColor))

        resetNavigationIcons(initialLoad)

        var resIcon : Drawable? = null
        val viewPagerLocation : Int

        when(item.itemId){
            R.id.itemExplore -> {
                viewPagerLocation = 0
                resIcon = ContextCompat.getDrawable(mView.baseActivity, R.drawable.explore)

                // Sets Explore fragment if necessary
                var newFragment = fragmentsMap.get(R.id.itemExplore)
                // Explore, rewards and profile fragments are created once and cached in
                // fragmentsMap under the item id.
                if (newFragment == null) {
                    newFragment = ExploreFragment::class.java.newInstance().apply { arguments = bundleOf() }
                    fragmentsMap.put(R.id.itemExplore, newFragment)
                }
            }

            R.id.itemRewards -> {
                viewPagerLocation = 1
                resIcon = ContextCompat.getDrawable(mView.baseActivity, R.drawable.rewards_filled)
                var newFragment = fragmentsMap.get(R.id.itemRewards)
                if (newFragment == null) {
                    newFragment = RewardsFragment::class.java.newInstance().apply { arguments = bundleOf("userName" to "Rewards - Not Implemented Yet") }
                    fragmentsMap.put(R.id.itemRewards, newFragment)
                }

                FCApp.analyticsManager?.logEvent(EventDetails(EventName.REWARDS_VIEW))
                FCApp.analyticsManager?.logEvent(EventDetails(EventName.AVAILABLE_REWARDS_VIEW))
            }

            R.id.itemProfile -> {
                // The last three positions count back from the menu size so they follow the
                // inflated menu: with five items profile is 2, notifications 3 and announcements
                // 4.
                viewPagerLocation = bottomNavigation.menu.size() - 3
                resIcon = ContextCompat.getDrawable(mView.baseActivity, R.drawable.profile_filled)
                var newFragment = fragmentsMap.get(R.id.itemProfile)
                if (newFragment == null) {
                    newFragment = ProfileFragment::class.java.newInstance().apply { arguments = bundleOf("userName" to "Profile - Not Implemented Yet") }
                    fragmentsMap.put(R.id.itemProfile, newFragment)
                }

                FCApp.analyticsManager?.logEvent(EventDetails(EventName.PROFILE_VIEW))
            }

            R.id.itemNotification -> {
                viewPagerLocation = bottomNavigation.menu.size() - 2
                resIcon = ContextCompat.getDrawable(mView.baseActivity, R.drawable.alerts_selected)
                val newFragment = NotificationsFragment::class.java.newInstance().apply { arguments = bundleOf() }
                // Opening notifications clears the unread flag, so the next reset gives this tab
                // its plain icon again.
                MyPreferences.saveNewNotification(false)

                FCApp.analyticsManager?.logEvent(EventDetails(EventName.NOTIFICATIONS_VIEW))
            }

            R.id.itemAnnouncements -> {
                viewPagerLocation = bottomNavigation.menu.size() - 1
                resIcon = ContextCompat.getDrawable(mView.baseActivity, R.drawable.group_2)
                val newFragment = AnnouncementsFragment::class.java.newInstance().apply { arguments = bundleOf() }

                FCApp.analyticsManager?.logEvent(EventDetails(EventName.ANNOUNCEMENTS_VIEW))
            }

            else -> {
                // An unknown id leaves resIcon null, so the !! below throws.
                viewPagerLocation = -1
            }
        }

        item.icon = resIcon!!
        // Only the selected tab gets the theme colour here; resetNavigationIcons has already set
        // the others to the default background.
        bottomNavigation.getBottomNavigationItemView(bottomNavigation.getMenuItemPosition(item))?.setBackgroundColor(themeColor!!)

        item.isChecked = true
        // Jumps without animation; nothing happens if setupBottomNavigation has not set the pager.
        mViewPager?.setCurrentItem(viewPagerLocation, false)
    }

    /**
     * Connecting and starting auto check-in both depend on the same preference that onStop checks
     * before disconnecting.
     */
    fun onStart(){
        if(MyPreferences.hasLocationEnabled()){
            LocationManager.getInstance(mView.baseActivity).connect()
            autoChecking()
        }
    }

    fun onStop(){
        if(MyPreferences.hasLocationEnabled()){
            LocationManager.getInstance(mView.baseActivity).disconnect()
        }
    }

    /**
     * Treats slideOffset as 0 to 100 and fades the backdrop inversely: an offset of 40 gives
     * percent 0.4 and alpha 0.6.
     */
    fun onBannerSlideUp(slideOffset: Float){
        Log.i("SlideUp", "percent: %s".format(slideOffset))
        val percent = (slideOffset / 100.0f)
        mView.setModeratorAlphaBackgroundView(1 - percent)
        // At zero the arrow turns to -180 and a viewed event is logged; above 80 it returns to 0,
        // and values in between leave the rotation unchanged.
        if(percent == 0F){
            mView.setBannerArrowImageRotation( -180f)
            FCApp.analyticsManager?.logEvent(EventDetails(EventName.VIEWED_MOD_MESSAGE))

        } else if(slideOffset > 80){
            mView.setBannerArrowImageRotation( 0f)
        }
    }

    /**
     * Saving the shown description lets onModeratorMessageEvent skip the same message when it
     * arrives again.
     */
    fun onCloseModeratorMessage(){
        mView.setShowBottomBanner(false)
        mView.setModeratorAlphaBackgroundView(0.0f)

        if(moderatorMessage != null) {
            MyPreferences.saveModeratorMessage(moderatorMessage!!)
        }

        FCApp.analyticsManager?.logEvent(EventDetails(EventName.CLOSED_MOD_MESSAGE))
    }

    /**
     * Set by setupBottomNavigation; onMenuItemSelected moves it to the page of the chosen tab.
     */
    private var mViewPager : ViewPager? = null

    private var mAdapter : ExploreFragmentsAdapter? = null

    /**
     * Per-item fragment cache keyed by menu item id; only explore, rewards and profile are stored
     * in it.
     */
    private var fragmentsMap : HashMap<Int, Fragment> = HashMap<Int, Fragment>()

    /**
     * The menu must be inflated before the adapter is built, because the adapter is sized from the
     * item count.
     */
    fun setupBottomNavigation(bottomNavigation : BottomNavigationViewEx, viewPager : ViewPager, adapter : ExploreFragmentsAdapter?){
        this.bottomNavigation = bottomNavigation
        this.mViewPager = viewPager
        this.mAdapter = adapter

        bottomNavigation.inflateMenu(if (MyPreferences.isRewardsEnabled()) R.menu.bottom_navigation_main_menu else R.menu.no_rewards_bottom_navigation_main_menu)

        // Replaces the adapter passed in, so the adapter parameter only matters for the assignment
        // just above.
        this.mAdapter = ExploreFragmentsAdapter(mView.baseActivity, mView.baseActivity.supportFragmentManager, bottomNavigation.itemCount)
        viewPager.adapter = mAdapter

        bottomNavigation.setupWithViewPager(viewPager)

        val iconSize : Int = mView.baseActivity.resources.getInteger(R.integer.navigation_menu_icon_size)
        val itemWidth : Float = mView.baseActivity.resources.getDimension(R.dimen.bottom_tab_width)
        val itemTopMargin : Float = mView.baseActivity.resources.getDimension(R.dimen.icon_margin_top)

        bottomNavigation.enableAnimation(false)
        bottomNavigation.enableItemShiftingMode(false)
        bottomNavigation.enableShiftingMode(false)
        bottomNavigation.setTextVisibility(false)
        bottomNavigation.setIconSize(iconSize, iconSize)
        bottomNavigation.setItemHeight(itemWidth.toInt())
        bottomNavigation.setIconsMarginTop(itemTopMargin.toInt())

        // The first item is selected with initialLoad true, so the notification tab gets its plain
        // icon whatever the unread flag says.
        val selectedItem = bottomNavigation.menu.getItem(0)
        onMenuItemSelected(selectedItem, true)
    }

    /**
     * Shows the banner only for a non-empty description that differs from the last dismissed one
     * saved in MyPreferences.
     */
    fun onModeratorMessageEvent(message: ModeratorMessageEvent){
        val moderatorMessage = message.moderatorMessage
        if(moderatorMessage != null && !moderatorMessage.description.isNullOrEmpty()){
            if((MyPreferences.getModeratorMessage()!=null
                    && moderatorMessage.description == MyPreferences.getModeratorMessage())
                && MyPreferences.getModeratorMessage()!=null){
                return
            }

            mView.setShowBottomBanner(true)
            mView.setBannerTitle(mView.baseActivity.getString(R.string.special_message_from_moderator))

            // The description is HTML, converted before display; a null result from fromHtml
            // throws here.
            mView.setModeratorMessage(HtmlHelper.fromHtml(moderatorMessage.description!!)!!)
            this.moderatorMessage = moderatorMessage.description
            // Closing the slider leaves the new banner collapsed until the user slides it up.
            mView.closeSlider()
        }
    }

    /**
     * False until the first home view change event, so that first event never closes the slider.
     */
    private var hasChangedHomeView = false

    /**
     * The first call only sets the flag; each later call closes the slider if it is visible.
     */
    public fun onHomeViewChangedEvent(){
        Logger.i(TAG, "onHomeViewChangedEvent")
        if(hasChangedHomeView && mView.isSliderViewVisible()) mView.closeSlider()
        hasChangedHomeView = true
    }
}
