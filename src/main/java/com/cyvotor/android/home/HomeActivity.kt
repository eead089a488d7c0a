/*
 * Runs the home screen: a bottom navigation bar over a pager, a fragment container and a slide-up
 * banner that shows moderator messages. Lifecycle calls, menu choices, banner slides and bus
 * events are handed to HomePresenter, which answers through the HomeView methods here to set
 * banner text, background alpha, arrow rotation, banner visibility and the shown fragment. The
 * activity is on the event bus from the end of onCreate until onDestroy. A session-expired intent
 * clears stored credentials and sends the user to login.
 */
package com.cyvotor.android.home

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.design.widget.BottomNavigationView
import android.support.v4.app.Fragment
import android.text.Spanned
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import butterknife.BindView
import butterknife.OnClick

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks
import com.cyvotor.android.base.BaseActivity
import com.cyvotor.android.base.presenter.BasePresenter
import com.cyvotor.android.events.HomeViewChangedEvent
import com.cyvotor.android.events.ModeratorMessageEvent
import com.cyvotor.android.helper.BusProvider
import com.cyvotor.android.helper.CustomLinkMovementMethod
import com.cyvotor.android.helper.Logger
import com.cyvotor.android.home.adapter.ExploreFragmentsAdapter
import com.cyvotor.android.home.presenter.HomePresenter
import com.cyvotor.android.home.view.HomeView
import com.cyvotor.android.helper.MyPreferences
import com.cyvotor.android.login.LoginActivity
import com.cyvotor.android.notifications.ThinkPassengerConstants
import com.cyvotor.android.profile.presenter.ProfilePresenter
import com.cyvotor.android.view.CustomViewPager
import com.qualevio.viacom.R
import com.ittianyu.bottomnavigationviewex.BottomNavigationViewEx
import com.mancj.slideup.SlideUp
import com.mancj.slideup.SlideUpBuilder
import com.squareup.otto.Subscribe

class HomeActivity : BaseActivity(), HomeView {

    var TAG = "HomeActivity"
    /**
     * Built when the field initialises, before onCreate, so the presenter receives the activity
     * before any of its views exist.
     */
    var mPresenter: HomePresenter = HomePresenter(this)

    @BindView(R.id.pager)
    lateinit var viewPager: CustomViewPager

    @BindView(R.id.bottom_navigation)
    lateinit var bottomNavigation: BottomNavigationViewEx

    @BindView(R.id.slideView)
    lateinit var sliderView: RelativeLayout

    @BindView(R.id.bannerDescriptionText)
    lateinit var bannerDescriptionText: TextView

    @BindView(R.id.bannerSubTitleText)
    lateinit var bannerSubTitleText: TextView

    @BindView(R.id.bannerTitleText)
    lateinit var bannerTextTitle: TextView

    @BindView(R.id.arrowImageView)
    lateinit var arrowImageView: ImageView

    @BindView(R.id.transparentView)
    lateinit var transparentView: View

    @BindView(R.id.fragmentContainer)
    lateinit var fragmentContainer: FrameLayout

    @OnClick(R.id.closeModeratorMessageImageView)
    fun onCloseModeratorMessageClick() {
        mPresenter.onCloseModeratorMessage()
    }

    var pagerAdapter : ExploreFragmentsAdapter? = null

    lateinit var slideUp: SlideUp

    override fun onCreate(savedInstanceState: Bundle?) {
        Logger.i(BASE_TAG, "onCreate()")
        super.onCreate(savedInstanceState)
        setContentView(R.layout.home_activity)
        // The bound views read from here on must already be bound once setContentView returns.
        mPresenter.onCreate(savedInstanceState)
        mPresenter.setupBottomNavigation(bottomNavigation, viewPager, pagerAdapter)
        bottomNavigation.setOnNavigationItemSelectedListener(object : BottomNavigationView.OnNavigationItemSelectedListener {
            override fun onNavigationItemSelected(item: MenuItem): Boolean {
                mPresenter.onMenuItemSelected(item, false)
                // Returning false tells the navigation bar not to mark the tapped item as
                // selected, so the presenter's handling decides what the screen shows.
                return false
            }
        })
        // The listener reads slideUp only when a click happens, so assigning slideUp a few lines
        // later is fine as long as no click arrives before onCreate finishes.
        InstrumentationCallbacks.setOnClickListenerCalled(sliderView, object : View.OnClickListener {
            override fun onClick(view: View?) {
                if (slideUp.isShowing) {
                    slideUp.hide()
                } else {
                    slideUp.show()
                }
            }
        })
        // The banner starts hidden at the bottom edge, and its collapsed height comes from the
        // moderator_message_layout_height dimension.
        slideUp = SlideUpBuilder(sliderView)
                .withListeners(object : SlideUp.Listener.Events {
                    override fun onVisibilityChanged(visibility: Int) {

                    }

                    override fun onSlide(percent: Float) {
                        // Each slide step passes the open fraction on, and the presenter can
                        // answer through setModeratorAlphaBackgroundView and
                        // setBannerArrowImageRotation.
                        mPresenter.onBannerSlideUp(percent)
                    }

                })
                .withBannerHeight(resources.getDimension(R.dimen.moderator_message_layout_height))
                .withStartGravity(Gravity.BOTTOM)
                .withLoggingEnabled(true)
                .withGesturesEnabled(true)
                .withStartState(SlideUp.State.HIDDEN)
                .build()
        BusProvider.register(this)
        // Touches on the Spanned text that setModeratorMessage puts here go through this movement
        // method.
        bannerDescriptionText.movementMethod = CustomLinkMovementMethod.getInstance(this)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Sent by the notifications and message screens when logging in again failed: the stored
        // credentials no longer work, so they are cleared and the login screen opens.
        if (ThinkPassengerConstants.INTENT_EXTRA_SESSION_EXPIRED == intent.getStringExtra(ThinkPassengerConstants.INTENT_ACTION)) {
            MyPreferences.removePassword()
            MyPreferences.removeUserName()
            startActivity(Intent(this, LoginActivity::class.java))
            // Finishing removes the home screen from the back stack, so pressing back on the login
            // screen does not return to it.
            finish()
        }
    }

    override fun setModeratorAlphaBackgroundView(alpha: Float) {
        transparentView.alpha = alpha
    }

    override fun setBannerArrowImageRotation(rotation: Float) {
        // Rotation is around the horizontal axis, so a value of 180 shows the arrow flipped upside
        // down.
        arrowImageView.rotationX = rotation
    }

    override fun onStart() {
        super.onStart()
        mPresenter.onStart()
    }

    override fun onStop() {
        super.onStop()
        mPresenter.onStop()
    }

    override fun onDestroy() {
        super.onDestroy()
        BusProvider.unregister(this)
    }

    override fun switchToFragment(fragment: Fragment) {
        // Replace removes whatever fragment the container held. Commit is scheduled rather than
        // run at once, so the new fragment appears on a later frame.
        supportFragmentManager.beginTransaction().replace(R.id.fragmentContainer, fragment).commit()
    }

    override fun setShowBottomBanner(show: Boolean) {
        // INVISIBLE keeps the banner's layout space. isSliderViewVisible returns true only for
        // VISIBLE.
        sliderView.visibility = if (show) View.VISIBLE else View.INVISIBLE
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Logger.i(TAG, String.format("onActivityResult: %s", requestCode))
        // The home screen closes only when both conditions hold, that is, when the settings screen
        // started under SETTINGS_CODE returns RESULT_OK. Any other result leaves it open.
        if (resultCode == Activity.RESULT_OK && requestCode == ProfilePresenter.SETTINGS_CODE) {
            finish()
        }
    }

    override fun setBannerTitle(title: String) {
        bannerTextTitle.text = title
    }

    override fun setModeratorMessage(message: Spanned) {
        bannerDescriptionText.text = message
    }

    override fun setSubTitle(subTitle: String) {
        bannerSubTitleText.text = subTitle
    }

    /**
     * The base activity reads the presenter through this override.
     */
    override fun getPresenter(): BasePresenter {
        return mPresenter
    }

    override fun closeSlider() {
        slideUp.hide()
    }

    override fun isSliderViewVisible(): Boolean {
        return sliderView.visibility == View.VISIBLE
    }

    /**
     * Otto delivers this only while the activity is registered, from the end of onCreate until
     * onDestroy.
     */
    @Subscribe
    fun onModeratorMessageEvent(message: ModeratorMessageEvent) {
        Logger.i(TAG, String.format("onModeratorMessageEvent: %s", message.moderatorMessage))
        mPresenter.onModeratorMessageEvent(message)
    }

    @Subscribe
    fun onHomeViewChangedEvent(event: HomeViewChangedEvent) {
        mPresenter.onHomeViewChangedEvent()
    }
}
