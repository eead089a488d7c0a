/*
 * Loads one member forum, fills the view, and handles geo-lock check-ins and new posts.
 * loadMemberForum fetches the first 20 posts in ascending order and passes the response to
 * processMemberForumApiResponse. That method sets the texts and applies the geo-lock state, and it
 * shows posts only when the forum is not locked. The unlock button starts a location check-in; a
 * successful check-in sets isCheckingIn and reloads, and the reload's lock state decides between a
 * toast and a GeoUnlockEvent. A new post returning RESULT_OK also triggers a reload.
 */
package com.cyvotor.android.activity.presenter

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.location.Location
import android.location.LocationListener
import android.os.Bundle
import android.os.Handler
import android.widget.Toast

import com.cyvotor.android.FCApp
import com.cyvotor.android.activity.NewPostActivity
import com.cyvotor.android.activity.view.MemberForumView
import com.cyvotor.android.analytics.EventDetails
import com.cyvotor.android.analytics.EventName
import com.cyvotor.android.analytics.EventProperty
import com.cyvotor.android.api.QualeVioApi
import com.cyvotor.android.api.model.ApiResponse
import com.cyvotor.android.api.model.Content
import com.cyvotor.android.api.model.GeoLocationCheckInType
import com.cyvotor.android.api.model.MemberForumDetail
import com.cyvotor.android.base.presenter.BasePresenter
import com.cyvotor.android.events.GeoUnlockEvent
import com.cyvotor.android.helper.BusProvider
import com.cyvotor.android.helper.HtmlHelper
import com.cyvotor.android.helper.LocationManager
import com.cyvotor.android.helper.Logger
import com.cyvotor.android.helper.MyPreferences
import com.cyvotor.android.library.R

/**
 * Presenter for the member forum screen. It keeps the forum id, the last lock state and whether a
 * check-in result is still pending.
 */
class MemberForumPresenter(view: MemberForumView) : BasePresenter(view) {

    val TAG = "MemberForumPresenter"
    var mView: MemberForumView = view

    /**
     * Page size of the single load: posts from offset 0 up to 20, with no later pages fetched.
     */
    val NUMBER_CONTENTS = 20

    lateinit var activityId: String
    /**
     * Holds the lock state from the last successful load.
     */
    var isGeoLocked = false
    /**
     * Set when a check-in succeeds and cleared by the next processed successful response, which
     * then reports the check-in outcome.
     */
    var isCheckingIn = false

    override fun onCreateChild(savedInstance: Bundle?) {
        // The bundle must hold "activityId", the id of the member forum module.
        activityId = savedInstance?.getString("activityId")!!
        // Theme colors are applied before the first load, so the buttons are colored when they
        // appear.
        setupThemeUI()
        loadMemberForum()
    }

    override fun onReadOnlyAccess() {
    }

    override fun getActionBarTitle(): String? {
        return null
    }

    private fun setupThemeUI() {
        // The stored theme color is parsed with Color.parseColor, which throws
        // IllegalArgumentException for a string it cannot read.
        mView.setAddPostButtonBackgroundColor(Color.parseColor(MyPreferences.themeColor))
        mView.setGeoUnlockButtonBackgroundColor(Color.parseColor(MyPreferences.themeColor))
    }

    /**
     * Example: false hides the scroll view and shows the spinner; true does the reverse.
     */
    fun setShowContent(show: Boolean) {
        mView.setShowContent(show)
        mView.setShowLoading(!show)
    }

    private fun loadMemberForum() {
        // The spinner shows for each load, including reloads after a check-in or a new post.
        setShowContent(false)
        QualeVioApi.run { QualeVioApi.endpoints.getMemberForumContent(activityId, 0, NUMBER_CONTENTS, "asc") }
                .subscribe({
                    Logger.i(TAG, String.format("loaded member forum: %s", it.data?.contents?.size))
                    setShowContent(true)
                    processMemberForumApiResponse(it)
                }, {
                    // A failed request only prints the stack trace; the view stays as it was, with
                    // the spinner showing.
                    it.printStackTrace()
                })
    }

    private fun processMemberForumApiResponse(memberForumApiResponse: ApiResponse<MemberForumDetail>) {
        // When the response reports an error nothing is updated, and a pending isCheckingIn stays
        // set.
        if (!memberForumApiResponse.error) {
            // A response without error is expected to carry data; a null here throws.
            val memberForumDetail = memberForumApiResponse.data!!
            mView.setTitle(memberForumDetail.title)
            mView.setSubTitle(HtmlHelper.fromHtml(memberForumDetail.description))
            mView.setInstructions(HtmlHelper.fromHtml(memberForumDetail.instructions))
            // Only a null hides the instructions, so an empty string still shows an empty view.
            mView.setShowInstructions(memberForumDetail.instructions != null)

            // The lock state is decided first, so a locked forum never receives its posts or
            // featured posts.
            isGeoLocked = processGeoLockedMemberForum(memberForumDetail)
            if (!isGeoLocked) {
                // A null post list becomes an empty copy. Example: contents null gives an empty
                // list, so the empty view shows.
                val contents = ArrayList<Content>(memberForumDetail.contents ?: ArrayList<Content>())
                mView.onContentsLoaded(contents)
                mView.setShowEmptyView(contents.isEmpty())
                val featuredContents = ArrayList<Content>(memberForumDetail.featuredContents ?: ArrayList<Content>())
                mView.onFeaturedContentsLoaded(featuredContents)
                mView.setShowFeaturedContents(featuredContents.isNotEmpty())
            }

            // A check-in reloads the forum, and the reloaded lock state tells whether it worked.
            if (isCheckingIn) {
                isCheckingIn = false
                if (isGeoLocked) {
                    mView.setShowCannotGeoLockContent(true)
                } else {
                    BusProvider.post(GeoUnlockEvent(activityId))
                }
            }

            // Logged after each successful load, which includes the reloads after a check-in and
            // after a new post.
            FCApp.analyticsManager?.logEvent(
                    EventDetails(EventName.LOADED_ACTIVITIES).withProperties(
                            EventProperty.getMemberForumViewProperties(memberForumDetail)))
        }
    }

    /**
     * Returns true only when geolocation is both enabled and locked. Then only the title, the
     * preview text and the unlock button are shown.
     */
    private fun processGeoLockedMemberForum(memberForumDetail: MemberForumDetail): Boolean {
        // A null map counts as not enabled. Example: enabled and unlocked returns false and shows
        // the unlocked message along with the list; not enabled hides the message and also returns
        // false.
        val geoLocationMap = memberForumDetail.geoLocationMap
        // Reset on each load, so the message appears only when the forum is enabled and unlocked.
        mView.setShowGeoUnLockedMessageLayout(false)
        if (geoLocationMap?.geoLocationEnabled == true) {
            if (geoLocationMap.geoLocationLocked) {
                mView.setShowList(false)
                mView.setShowEmptyView(false)
                mView.setShowAddPostButton(false)
                mView.setDescription(HtmlHelper.fromHtml(geoLocationMap.geoLocationPreviewText))
                mView.setShowDescriptionText(geoLocationMap.geoLocationPreviewText != null)
                mView.setShowUnlockGeoContentButton(true)
                return true
            }
            mView.setShowGeoUnLockedMessageLayout(true)
        }
        mView.setShowDescriptionText(false)
        mView.setShowUnlockGeoContentButton(false)
        mView.setShowList(true)
        mView.setShowAddPostButton(true)
        return false
    }

    fun onUnlockGeoContentClicked() {
        // Queued on the current thread's looper instead of being set at once, so the spinner
        // change runs after the current work.
        Handler().post { mView.setShowLoading(true) }
        LocationManager.getInstance(mView.baseActivity).connect()
        LocationManager.getInstance(mView.baseActivity).listenToLocation(javaClass,
                object : LocationListener {
                    override fun onLocationChanged(location: Location?) {
                        // The check-in tells the server where the member is; the reload then shows
                        // whether the forum is unlocked.
                        QualeVioApi.run {
                            // A null location throws here. The check-in is sent as the lowercase
                            // AUTO type for the "userContentModule" module.
                            QualeVioApi.endpoints.checkIn(location!!.latitude, location.longitude, activityId,
                                    GeoLocationCheckInType.AUTO.toString().lowercase(), "userContentModule")
                        }.subscribe({
                            // The flag is set before the reload, so the next processed response
                            // reports whether the forum is now unlocked.
                            isCheckingIn = true
                            loadMemberForum()
                        }, {
                            it.printStackTrace()
                        })
                    }

                    override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {
                    }

                    override fun onProviderEnabled(provider: String?) {
                    }

                    override fun onProviderDisabled(provider: String?) {
                    }
                })
    }

    fun onAddPostClicked() {
        // In read-only mode posting is refused with a toast, as in the home list.
        if (MyPreferences.readOnly) {
            Toast.makeText(mView.baseActivity, mView.baseActivity.getString(R.string.no_posting_only_read), Toast.LENGTH_LONG).show()
            return
        }
        // The forum id is passed on as "activityId", the key that NewPostActivityPresenter reads.
        val intent = Intent(mView.baseActivity, NewPostActivity::class.java)
        intent.putExtra("activityId", activityId)
        mView.baseActivity.startActivityForResult(intent, NewPostActivity.NEW_POST_ACTIVITY_CODE)
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        Logger.i(TAG, "onActivityResult")
        // A new post was sent, so the list is loaded again with it.
        if (requestCode == NewPostActivity.NEW_POST_ACTIVITY_CODE && resultCode == Activity.RESULT_OK) {
            loadMemberForum()
        }
    }
}
