/*
 * Presenter for an activity detail screen. It reads the activity id and a moderation flag from the
 * bundle, then loads the content, its surveys (fetched only for mod content) and its attachments
 * in sequence, handing each response to the view. Geo-locked content gets only a preview and an
 * unlock button. Unlocking listens for location, checks in, and reloads with isCheckingIn set so
 * the result can be reported. The cached responses and the flags isGeoLocked, hasRequiredSurvey
 * and isShowingSurvey are shared between the load handlers, survey-result handling, bus-event
 * handlers and user actions such as flag, like, rate and comment.
 */
package com.cyvotor.android.activity.presenter

import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.location.Location
import android.location.LocationListener
import android.os.Bundle
import android.os.Handler
import android.support.v7.app.AlertDialog
import android.view.KeyEvent
import android.widget.EditText
import com.cyvotor.android.FCApp
import com.cyvotor.android.activity.view.ActivityDetailView
import com.cyvotor.android.analytics.EventDetails
import com.cyvotor.android.analytics.EventName
import com.cyvotor.android.analytics.EventProperty
import com.cyvotor.android.api.QualeVioApi
import com.cyvotor.android.api.model.ApiResponse
import com.cyvotor.android.api.model.Attachment
import com.cyvotor.android.api.model.AttachmentsApiResponse
import com.cyvotor.android.api.model.ContentBean
import com.cyvotor.android.api.model.ContentVotingType
import com.cyvotor.android.api.model.GeoLocationCheckInType
import com.cyvotor.android.api.model.SurveyType
import com.cyvotor.android.api.model.SurveysApiResponse
import com.cyvotor.android.base.presenter.BasePresenter
import com.cyvotor.android.comments.CommentsActivity
import com.cyvotor.android.events.CommentPostedEvent
import com.cyvotor.android.events.DeletedCommentEvent
import com.cyvotor.android.events.FinishedSurveyEvent
import com.cyvotor.android.events.GeoUnlockEvent
import com.cyvotor.android.events.NewLikeEvent
import com.cyvotor.android.events.UploadedPhotoInActivityEvent
import com.cyvotor.android.helper.BusProvider
import com.cyvotor.android.helper.HtmlHelper
import com.cyvotor.android.helper.KeyboardHelper
import com.cyvotor.android.helper.LikeType
import com.cyvotor.android.helper.LocationManager
import com.cyvotor.android.helper.Logger
import com.cyvotor.android.helper.MyPreferences
import com.cyvotor.android.helper.RatingListener
import com.cyvotor.android.helper.RatingType
import com.cyvotor.android.helper.WebViewHelper
import com.cyvotor.android.helper.constructActivitySubTitle
import com.cyvotor.android.library.R
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1

class ActivityDetailPresenter(view: ActivityDetailView) : BasePresenter(view) {

    val TAG = "ActivityDetailPresenter"
    /**
     * Holds the same view that is passed to BasePresenter, typed so the screen-specific setters
     * can be reached.
     */
    var mView: ActivityDetailView = view

    /**
     * Set in onCreateChild; any API call or event handler that runs before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var activityId: String
    /**
     * Decides whether surveys are fetched, whether the flag button is set up, and which type is
     * logged for likes and ratings.
     */
    var isModContent = false
    /**
     * Recomputed from every activity response; while true, the survey and attachment handlers skip
     * their display work.
     */
    var isGeoLocked = false
    /**
     * Set only when a required survey the user has not taken is opened; onActivityResult and the
     * back-key listener read it to decide whether to close the screen.
     */
    var hasRequiredSurvey = false
    var isShowingSurvey = false
    /**
     * True only between a successful check-in and the next activity response, which then reports
     * whether the unlock worked.
     */
    var isCheckingIn = false

    /**
     * The activity response is read with !! by the rating listener, the comment-count handlers and
     * the survey/attachment handlers, so those must run only after the first load has stored it.
     */
    var surveysApiResponse: ApiResponse<SurveysApiResponse>? = null
    var attachmentsApiResponse: ApiResponse<AttachmentsApiResponse>? = null
    var activityApiResponse: ApiResponse<ContentBean>? = null

    override fun onCreateChild(savedInstance: Bundle?) {

        // A null bundle or a missing "activityId" throws here; past this line the bundle is known
        // to be non-null, so the next call needs no safe call.
        activityId = savedInstance?.getString("activityId")!!
        isModContent = savedInstance.getBoolean("isModContent", false)
        hasRequiredSurvey = false

        isShowingSurvey = false
        // Hides content and shows the loading indicator until the concatenated load completes.
        setShowContent(false)
        setShowActionBar(false)
        setupThemeUI()
        // Registered before loading; its callback dereferences activityApiResponse, so a rating
        // given before the first response arrives would throw.
        setUpRatingListener()
        loadActivity()
        FCApp.analyticsManager?.logEvent(EventDetails(EventName.ACTIVITY_VIEW))
    }

    override fun getActionBarTitle(): String? {
        return mView.baseActivity.resources.getString(R.string.activity_title)
    }

    override fun onReadOnlyAccess() {
        mView.setShowLikeButton(false)
        mView.setShowRating(false)
    }

    private fun loadActivity() {

        val activityObservable: Observable<ApiResponse<ContentBean>>
                = QualeVioApi.run { QualeVioApi.endpoints.getContent(activityId) }

        // For non-mod content this slot is a single locally built response, so concat still has
        // three sources and the survey endpoint is never called.
        var surveysObservable: Observable<ApiResponse<SurveysApiResponse>>
                = Observable.just(ApiResponse<SurveysApiResponse>()).observeOn(AndroidSchedulers.mainThread())
        val attachmentsObservable: Observable<ApiResponse<AttachmentsApiResponse>>
                = QualeVioApi.run { QualeVioApi.endpoints.getActivityAttachments(activityId) }

        if (isModContent) {
            surveysObservable = QualeVioApi.run { QualeVioApi.endpoints.getActivitySurveys(activityId) }
        }

        // Start time for logging how long the whole chain takes; the delta is taken when the
        // attachments, the last source, arrive.
        val timeBefore = System.currentTimeMillis()

        // concat subscribes to the three sources one after another, so the activity response
        // always arrives before the surveys and attachments. Both later handlers read
        // activityApiResponse with !!, so this order must be kept. Content is shown only once all
        // three complete. After an error, onCompleted never runs: the loading indicator is hidden
        // and the error is shown instead.
        Observable.concat(activityObservable, surveysObservable, attachmentsObservable)
                .doOnCompleted { setShowContent(true) }
                .subscribe(Action1 {
                    // Concat merges three response types into one stream, so each item is routed
                    // by the runtime type of its data; an item with null data matches no branch.
                    if (it.data is ContentBean) {
                        activityApiResponse = it as ApiResponse<ContentBean>
                        mView.setShowGeoUnLockedMessageLayout(false)
                        // The geo check runs first. If the content is locked, only the preview set
                        // up there is shown and the full content is not processed.
                        isGeoLocked = processGeoLockedActivity(it)
                        if (!isGeoLocked) {
                            processActivityApiResponse(it)
                        }
                        // After a check-in reload, an unlocked result hides the unlock button and
                        // broadcasts GeoUnlockEvent, while a still-locked result shows the
                        // cannot-unlock message.
                        if (isCheckingIn) {
                            isCheckingIn = false
                            mView.setShowUnlockGeoContentButton(isGeoLocked)
                            if (isGeoLocked) mView.setShowCannotGeoLockContent(true) else BusProvider.post(GeoUnlockEvent(activityId))
                        }
                    }
                    if (it.data is SurveysApiResponse) {
                        surveysApiResponse = it as ApiResponse<SurveysApiResponse>
                        if (!isGeoLocked) {
                            processSurveysApiResponse(it)
                        }
                    }
                    if(it.data is AttachmentsApiResponse) {
                        val totalTime = System.currentTimeMillis() - timeBefore
                        Logger.i(TAG, String.format("Time After Execution - LoadActivity: %s", totalTime))
                        attachmentsApiResponse = it as ApiResponse<AttachmentsApiResponse>
                        if (!isGeoLocked) { processAttachmentsApiResponse(it) }
                    }
                }, Action1<Throwable> {
                    // Any failure in any of the three sources ends the whole chain here.
                    it.printStackTrace()
                    mView.setShowLoading(false)
                    mView.onApiError(mView.baseActivity.getString(R.string.api_error))
                })

    }

    /**
     * Keeps the content area and the loading indicator mutually exclusive.
     */
    fun setShowContent(show: Boolean) {
        mView.setShowContent(show)
        mView.setShowLoading(!show)
    }

    private fun setupThemeUI() {
        mView.setCommentsButtonBackgroundColor(Color.parseColor(MyPreferences.themeColor))
        mView.setGeoUnlockButtonBackgroundColor(Color.parseColor(MyPreferences.themeColor))
    }

    /**
     * Returns true only when geoLocationMap is present, enabled and locked. When it is enabled but
     * unlocked, it shows the unlocked-message layout and returns false. A present map whose
     * enabled flag is null throws at the !!.
     */
    private fun processGeoLockedActivity(activityApiResponse: ApiResponse<ContentBean>): Boolean {

        if (activityApiResponse.data?.geoLocationMap != null) {
            if (activityApiResponse.data!!.geoLocationMap?.geoLocationEnabled!!) {
                if (activityApiResponse.data!!.geoLocationMap!!.geoLocationEnabled!!
                        && activityApiResponse.data!!.geoLocationMap!!.geoLocationLocked) {
                    // Needed because concat has not completed yet when this runs, so without it
                    // the preview would stay hidden behind the loading indicator.
                    setShowContent(true)
                    mView.setShowDescriptionText(true)
                    mView.setShowSurveyTitle(false)
                    mView.setShowSurveys(false)
                    mView.setShowPhotosGridView(false)
                    mView.setShowPhotosTitle(false)
                    mView.setShowDescriptionBlocks(false)
                    mView.setShowRating(false)
                    mView.setShowLikeButton(false)
                    mView.setTitle(activityApiResponse.data?.content?.title!!)
                    // The preview text is rendered as HTML; a null preview leaves the description
                    // as it was.
                    val geoLockMessage = activityApiResponse.data!!.geoLocationMap!!.geoLocationPreviewText
                    geoLockMessage?.let { mView.setDescription(HtmlHelper.fromHtml(geoLockMessage)) }
                    mView.setShowUnlockGeoContentButton(true)
                    mView.setShowLoading(false)
                    return true
                }
                mView.setShowGeoUnLockedMessageLayout(true)
            }
        }
        return false
    }

    /**
     * When the response carries the error flag, all view updates are skipped and only the
     * analytics event at the end is logged, which still requires non-null data.
     */
    fun processActivityApiResponse(activityApiResponse: ApiResponse<ContentBean>) {
        if (!activityApiResponse.error) {
            if(!isModContent) {
                // The flag button is set up only for user content; a null isFlagged throws.
                setActivityFlagged(activityApiResponse.data?.content?.isFlagged!!)
            }
            if (activityApiResponse.data?.content?.widgetCover != null) {
                mView.setThumbnailImage(activityApiResponse.data?.content?.widgetCover!!)
            }
            mView.setShowLikeButton(true)
            mView.ratingBar.collapseImmediately()
            mView.setShowRating(true)
            mView.setShowDescriptionBlocks(true)

            // Plain description text is shown only when there are no hyper items to render as
            // blocks and a description exists; the description is still set either way.
            if (activityApiResponse.data?.content?.descriptionHyperMessage == null
                    || activityApiResponse.data?.content?.descriptionHyperMessage?.hyperItems == null) {
                if (activityApiResponse.data?.content?.description != null) {
                    mView.setShowDescriptionText(true)
                }
            }
            mView.setDescription(HtmlHelper.fromHtml(activityApiResponse.data?.content?.description))
            mView.setTitle(activityApiResponse.data?.content?.title!!)
            val content = activityApiResponse.data!!.content!!
            mView.setSubTitle(constructActivitySubTitle(content))
            if (content.descriptionHyperMessage?.hyperItems != null) {
                mView.onDescriptionBlocksLoaded(content.descriptionHyperMessage?.hyperItems!!)
            }

            // The rating bar appears only for the RATING voting type. If the user already rated,
            // the stored score is shown and the bar is locked.
            if (content.contentVotingType == ContentVotingType.RATING) {
                mView.ratingBar.collapseImmediately()
                mView.setShowRating(true)
                if (content.isRated) {
                    mView.setRatingValue(content.ratedScore)
                    mView.ratingBar.setRatingEnabled(false)
                }
            } else {
                mView.setShowRating(false)
            }

            mView.setShowCommentsButton(content.commentingEnabled)
            if (content.commentingEnabled) {
                var commentsText: String
                // With 3 comments the title is view_comments formatted with "3"; with 0 it falls
                // back to the add_comment string.
                if(content.commentCount > 0){
                    commentsText = String.format(
                            mView.baseActivity.getString(R.string.view_comments), content.commentCount.toString())
                } else {
                    commentsText = mView.baseActivity.getString(R.string.add_comment)
                }
                mView.setCommentsButtonTitle(commentsText)
            }

            if (content.contentVotingType == ContentVotingType.LIKE) {
                mView.setShowLikeButton(true)
                mView.onActivityLiked(content.isLiked)
            } else {
                mView.setShowLikeButton(false)
            }
            // Read-only access runs last so it overrides the like and rating visibility set above.
            if (isReadOnly) onReadOnlyAccess()
        }
        FCApp.analyticsManager?.logEvent(
                EventDetails(EventName.LOADED_ACTIVITY).withProperties(
                        EventProperty.getLoadedActivityProperties(isModContent, activityApiResponse.data!!)))
    }

    /**
     * Each required survey the user has not taken opens in a web view; several such surveys each
     * call showSurvey. A required survey already taken on content with landing disabled closes the
     * screen instead.
     */
    fun processSurveysApiResponse(surveysApiResponse: ApiResponse<SurveysApiResponse>) {

        if (surveysApiResponse.data?.surveys != null) {
            for (survey in surveysApiResponse.data!!.surveys!!) {
                if (survey.type == SurveyType.REQUIRED && !survey.takenByUser && !isGeoLocked) {
                    hasRequiredSurvey = true
                    isShowingSurvey = true
                    WebViewHelper.showSurvey(mView.baseActivity, survey.link)
                } else if (survey.type == SurveyType.REQUIRED
                        && survey.takenByUser
                        && activityApiResponse?.data?.content!!.contentLandingDisabled) {
                    mView.baseActivity.finish()
                }
            }

            // Cleared first so that a reload, for example after a check-in, replaces the list
            // rather than adding to it.
            mView.clearSurveys()
            mView.onActivitySurveysLoaded(surveysApiResponse.data!!.surveys!!)
            if (surveysApiResponse.data!!.surveys!!.isNotEmpty() && !isGeoLocked) {
                mView.setShowSurveyTitle(true)
                mView.setShowSurveys(true)
            }
        }
    }

    /**
     * A null attachment list is treated as empty. The grid and its title appear when attaching is
     * allowed or at least one attachment exists, so an empty grid still shows if the user may add
     * photos.
     */
    fun processAttachmentsApiResponse(attachmentsApiResponse: ApiResponse<AttachmentsApiResponse>) {
        this.attachmentsApiResponse = attachmentsApiResponse
        val attachments = attachmentsApiResponse.data?.attachments ?: ArrayList<Attachment>()
        mView.getAttachments().clear()

        // A null attachToContentEnabled throws here.
        val isAttachingEnabled = activityApiResponse?.data?.content?.attachToContentEnabled!!
        mView.onAttachmentsLoaded(isAttachingEnabled, isModContent, attachments)
        if (!isGeoLocked) {
            if (isAttachingEnabled || !attachments.isEmpty()) {
                mView.setShowPhotosTitle(true)
                mView.setShowPhotosGridView(true)
            }
        }
    }

    private fun setUpRatingListener() {
        mView.ratingBar.setRatingListener(object : RatingListener {
            override fun finishedRating(rating: Int) {

                val content = activityApiResponse?.data?.content!!

                // Posts only when the content was not already rated, so an existing rating cannot
                // be resubmitted from the bar.
                if (!content.isRated) {
                    onRatingClicked(rating)
                }
            }
        })
    }

    /**
     * Shows a dialog with a free-text reason. OK sends that text to the flag endpoint and, on
     * success, marks the activity flagged; cancel only dismisses the dialog.
     */
    fun flagActivity() {
        val builder = AlertDialog.Builder(mView.baseActivity)
        builder.setTitle(mView.baseActivity.getString(R.string.report_concern))
        val input = EditText(mView.baseActivity)
        input.hint = mView.baseActivity.getString(R.string.why_flag)
        builder.setView(input)
        KeyboardHelper.showKeyboard(mView.baseActivity, input)
        builder.setPositiveButton(mView.baseActivity.getString(R.string.ok_txt),
                DialogInterface.OnClickListener { _, _ ->
                    QualeVioApi.run { QualeVioApi.endpoints.flagContent(activityId, input.text.toString()) }
                            .subscribe(Action1 { setActivityFlagged(true) }, Action1<Throwable> { it.printStackTrace() })
                })
        builder.setNegativeButton(mView.baseActivity.getString(R.string.cancel_txt),
                DialogInterface.OnClickListener { dialog, _ -> dialog.cancel() })

        builder.show()

    }

    fun setActivityFlagged(isFlagged: Boolean) {

        // A flagged activity shows the selected icon and disables the button, so it cannot be
        // flagged twice from this screen.
        mView.setFlagButtonResource(if (isFlagged)
            R.drawable.flag_selected else R.drawable.flag_default)

        mView.setEnableFlagButton(!isFlagged)
        mView.setShowFlagButton(true)
    }

    fun onCommentsClicked() {

        val commentsIntent = Intent(mView.baseActivity, CommentsActivity::class.java)
        commentsIntent.putExtra("activityId", activityId)
        // The mod flag is passed as the string "true" or "false", not as a boolean extra.
        commentsIntent.putExtra("isModContent", isModContent.toString())
        commentsIntent.putExtra("isPostingAttachmentEnabled",
                activityApiResponse?.data?.content?.attachToCommentsEnabled)
        mView.baseActivity.startActivity(commentsIntent)
    }

    fun onUnlockGeoContentClicked() {
        // Posted through a Handler so the loading indicator is shown on a later pass of the
        // current thread's message loop.
        Handler().post { mView.setShowLoading(true) }
        LocationManager.getInstance(mView.baseActivity).connect()
        // The listener is registered under this presenter's class.
        LocationManager.getInstance(mView.baseActivity).listenToLocation(javaClass,
                object : LocationListener {
                    override fun onLocationChanged(location: Location?) {
                        // Every location update checks in there, then reloads the full activity,
                        // which re-evaluates the geo lock.
                        QualeVioApi.run {
                            // A null location throws here; the check-in is sent with type AUTO in
                            // lowercase and the target "content".
                            QualeVioApi.endpoints.checkIn(location!!.latitude, location.longitude, activityId,
                                    GeoLocationCheckInType.AUTO.toString().lowercase(), "content")
                        }.subscribe(Action1 {
                            isCheckingIn = true
                            loadActivity()
                        }, Action1<Throwable> { it.printStackTrace() })
                    }

                    override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {
                    }

                    override fun onProviderEnabled(provider: String?) {
                    }

                    override fun onProviderDisabled(provider: String?) {
                    }
                })
    }

    /**
     * Sends the rating. When data comes back, the returned count is shown, further rating is
     * disabled and the event is logged; a null ratingCount throws.
     */
    fun onRatingClicked(rating: Int) {

        QualeVioApi.run { QualeVioApi.endpoints.rateActivity(activityId, rating) }
                .subscribe(Action1 {
                    if (it.data != null) {
                        val ratingCount = it.data!!.ratingCount
                        mView.onRatingComplete(ratingCount!!)
                        mView.ratingBar.setRatingEnabled(false)
                        FCApp.analyticsManager?.logEvent(
                                EventDetails(EventName.POSTED_RATING).withProperties(
                                        EventProperty.getRatingProperties(
                                                if(isModContent) RatingType.Mod_Activity else RatingType.User_Activity
                                                , rating)))
                    }
                }, Action1<Throwable> { it.printStackTrace() })
    }

    /**
     * Marks the activity liked and broadcasts the new like count, which must be non-null, so other
     * screens can update.
     */
    fun onLikeClicked() {
        QualeVioApi.run { QualeVioApi.endpoints.likeContent(activityId) }
                .subscribe(Action1 {
                    Logger.i(TAG, String.format("liked content:%s", it.data?.id))
                    mView.onActivityLiked(true)
                    BusProvider.post(NewLikeEvent(activityId, it.data?.likeCount!!))
                    FCApp.analyticsManager?.logEvent(
                            EventDetails(EventName.POSTED_LIKE).withProperties(
                                    EventProperty.getLikeProperty(
                                    if(isModContent) LikeType.Mod_Activity else LikeType.User_Activity)))
                }, Action1<Throwable> { it.printStackTrace() })
    }

    /**
     * Events for other activities are ignored. The cached count is bumped, for example from 2 to
     * 3, and the title always uses view_comments, even when it previously read add_comment.
     */
    fun onCommentPostedEvent(event: CommentPostedEvent) {
        if (event.id != activityId) return
        val content = activityApiResponse?.data?.content!!
        content.commentCount = content.commentCount + 1
        mView.setCommentsButtonTitle(String.format(
                mView.baseActivity.getString(R.string.view_comments), activityApiResponse?.data?.content?.commentCount))
    }

    /**
     * A finished survey closes the screen only when content landing is disabled. Returning without
     * finishing while a required survey is pending always closes it, so the content is never shown
     * without the survey.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        Logger.i(TAG, "onActivityResult")
        var finishedSurvey = false
        var url: String? = null
        if(data != null) {
            finishedSurvey = data.getBooleanExtra("finishedSurvey", false)
            url = data.getStringExtra("url")
        }
        Logger.i(TAG, String.format("onActivityResult, finishedSurvey: %s, url: %s", finishedSurvey, url))

        if(finishedSurvey) {
            if (activityApiResponse?.data?.content!!.contentLandingDisabled) {
                mView.baseActivity.finish()
            }
        } else if(hasRequiredSurvey) {
            mView.baseActivity.finish()
        }
        // Any returned url is broadcast, whether or not the survey was finished.
        if(url != null) {
            BusProvider.post(FinishedSurveyEvent(url))
        }
    }

    fun onBackButtonClicked() {
        mView.baseActivity.onBackPressed()
    }

    /**
     * While uploading, the content is hidden. Afterwards a reload starts and the content is shown
     * again at once, before the reload completes.
     */
    fun onUploadedPhotoInActivityEvent(event: UploadedPhotoInActivityEvent) {
        if(event.isUploading) {
            mView.setShowLoading(true)
            setShowContent(false)
        } else {
            loadActivity()
            mView.setShowLoading(false)
            setShowContent(true)
        }
    }

    /**
     * Mirrors onCommentPostedEvent but decrements the cached count, for example from 3 to 2,
     * reusing the view_comments format.
     */
    fun onDeletedCommentEvent(event: DeletedCommentEvent) {
        Logger.i(TAG, "onDeletedCommentEvent")
        if (event.id != activityId) return
        val content = activityApiResponse?.data?.content!!
        content.commentCount = content.commentCount - 1
        mView.setCommentsButtonTitle(String.format(
                mView.baseActivity.getString(R.string.view_comments), content.commentCount))
    }

    /**
     * On key-down of Back while a required survey is showing, the whole screen backs out. It
     * returns false so the dialog still handles the key itself.
     */
    private val surveyWebViewKeyListener = object : DialogInterface.OnKeyListener {
        override fun onKey(dialog: DialogInterface, keyCode: Int, event: KeyEvent): Boolean {
            if (event.action == KeyEvent.ACTION_DOWN) {
                if (hasRequiredSurvey && isShowingSurvey) {
                    when (keyCode) {
                        KeyEvent.KEYCODE_BACK -> mView.baseActivity.onBackPressed()

                    }
                }
            }
            return false
        }
    }

}
