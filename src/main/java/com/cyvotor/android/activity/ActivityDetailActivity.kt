package com.cyvotor.android.activity

import android.content.Intent
import android.os.Bundle
import android.support.v4.widget.NestedScrollView
import android.support.v7.widget.RecyclerView
import android.text.Spanned
import android.view.View
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import butterknife.BindView
import butterknife.OnClick

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks
import com.cyvotor.android.FCApp
import com.cyvotor.android.activity.adapter.ActivitySurveysAdapter
import com.cyvotor.android.activity.adapter.DescriptionBlocksAdapter
import com.cyvotor.android.activity.adapter.PhotosAdapter
import com.cyvotor.android.activity.presenter.ActivityDetailPresenter
import com.cyvotor.android.activity.view.ActivityDetailView
import com.cyvotor.android.api.model.Attachment
import com.cyvotor.android.api.model.DescriptionBlock
import com.cyvotor.android.api.model.Survey
import com.cyvotor.android.base.BaseActivity
import com.cyvotor.android.base.presenter.BasePresenter
import com.cyvotor.android.events.CommentPostedEvent
import com.cyvotor.android.events.DeletedCommentEvent
import com.cyvotor.android.events.FinishedSurveyEvent
import com.cyvotor.android.events.UploadedPhotoInActivityEvent
import com.cyvotor.android.helper.BusProvider
import com.cyvotor.android.helper.CustomLinkMovementMethod
import com.cyvotor.android.helper.Logger
import com.cyvotor.android.view.InnerGridView
import com.cyvotor.android.view.RatingView
import com.qualevio.viacom.R
import com.squareup.otto.Subscribe
import com.wang.avi.AVLoadingIndicatorView

import java.util.ArrayList

/**
 * Passive screen implementing ActivityDetailView: it holds no state of its own beyond adapters,
 * turns each presenter call into a visibility, text or adapter update, and forwards clicks,
 * activity results and bus events back to the presenter.
 */
class ActivityDetailActivity : BaseActivity(), ActivityDetailView {

    @BindView(R.id.surveyTitleTextView)
    lateinit var surveyTitleTextView: TextView

    @BindView(R.id.thumbnailImageView)
    lateinit var thumbnailImageView: ImageView

    @BindView(R.id.titleTextView)
    lateinit var titleTextView: TextView

    @BindView(R.id.subTitleTextView)
    lateinit var subTitleTextView: TextView

    @BindView(R.id.contentTextView)
    lateinit var contentTextView: TextView

    @BindView(R.id.progressBar)
    lateinit var progressBar: AVLoadingIndicatorView

    @BindView(R.id.scrollView)
    lateinit var scrollView: NestedScrollView

    @BindView(R.id.surveysListView)
    lateinit var surveyListView: RecyclerView

    @BindView(R.id.descriptionBlockListView)
    lateinit var descriptionBlockListView: RecyclerView

    @BindView(R.id.photosGridView)
    lateinit var gridView: InnerGridView

    @BindView(R.id.photosTitleTextView)
    lateinit var photosTitleTextView: TextView

    @BindView(R.id.commentsButton)
    lateinit var commentsButton: RelativeLayout

    @BindView(R.id.commentsTextView)
    lateinit var commentsTextView: TextView

    @BindView(R.id.likeButton)
    lateinit var likeButton: ImageView

    @BindView(R.id.flagButton)
    lateinit var flagButton: ImageView

    @BindView(R.id.geoUnlockedMessageLayout)
    lateinit var geoUnlockedMessageLayout: RelativeLayout

    @BindView(R.id.geoUnlockedMessageTextView)
    lateinit var geoUnlockedMessageTextView: TextView

    @BindView(R.id.unlockGeoContentButton)
    lateinit var unlockGeoContentButton: RelativeLayout

    @BindView(R.id.ratingbar)
    lateinit var ratingbar: RatingView

    /**
     * Each click handler only forwards to the presenter, which decides what the tap does and calls
     * back into the setters below.
     */
    @OnClick(R.id.flagButton)
    fun onClickFlagButton() {
        mPresenter.flagActivity()
    }

    @OnClick(R.id.likeButton)
    fun onLikeButtonClicked() {
        mPresenter.onLikeClicked()
    }

    @OnClick(R.id.backButton)
    fun onBackButtonClicked() {
        mPresenter.onBackButtonClicked()
    }

    @OnClick(R.id.commentsButton)
    fun onCommentsClicked(view: View) {
        mPresenter.onCommentsClicked()
    }

    @OnClick(R.id.unlockGeoContentButton)
    fun onUnlockGeoContentClicked(view: View) {
        mPresenter.onUnlockGeoContentClicked()
    }

    /**
     * Tag passed to Logger for every log line from this screen.
     */
    val TAG: String = "ActivityDetailActivity"
    /**
     * Nullable because it is only built in onCreate, after the presenter has run its own onCreate,
     * so any access before then sees null.
     */
    private var mPhotosAdapter: PhotosAdapter? = null
    /**
     * Created at field initialisation with this screen as its view, so it exists before onCreate;
     * it must not drive the bound views until setContentView and binding have happened.
     */
    private var mPresenter: ActivityDetailPresenter = ActivityDetailPresenter(this)
    /**
     * Both list adapters are created eagerly and never replaced, so data pushed into them later
     * always reaches the same instances the RecyclerViews use.
     */
    private var mSurveyAdapter: ActivitySurveysAdapter = ActivitySurveysAdapter(this)
    private var mDescriptionBlocksAdapter: DescriptionBlocksAdapter = DescriptionBlocksAdapter(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.detail_activity_activity)


        mPresenter.onCreate(savedInstanceState)

        // mBundle?.getBoolean yields null when there is no bundle, so the adapter receives a
        // nullable flag rather than false.
        mPhotosAdapter = PhotosAdapter(this, mBundle?.getBoolean("isModContent"))


        descriptionBlockListView.adapter = mDescriptionBlocksAdapter
        surveyListView.adapter = mSurveyAdapter
        gridView.adapter = mPhotosAdapter
        // The adapter gets the grid itself as well as being set as its adapter, so it holds a
        // reference to the view it fills.
        mPhotosAdapter?.setGridView(gridView)
        // The item listener is registered through the instrumentation helper and only logs the
        // tapped position; it triggers no action.
        InstrumentationCallbacks.setOnItemClickListenerCalled(gridView, object : AdapterView.OnItemClickListener {
            override fun onItemClick(adapterView: AdapterView<*>?, view: View?, position: Int, id: Long) {
                Logger.i(TAG, "onItemClick $position")
            }
        })
        // Touches on the description text go through CustomLinkMovementMethod, which is needed for
        // spans in the Spanned set by setDescription to react.
        contentTextView.movementMethod = CustomLinkMovementMethod.getInstance(this)
        // Registration here is paired with unregister in onDestroy, so the @Subscribe methods
        // below can receive events for the whole life of the screen, including while it is
        // stopped.
        BusProvider.register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        BusProvider.unregister(this)
    }

    override fun setThumbnailImage(imageUri: String) {
        FCApp.imageHelper.loadRedirectedImage(imageUri, thumbnailImageView)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)


        // Every result goes first to the presenter and then to the photos adapter, which gets it
        // only once onCreate has built it.
        mPresenter.onActivityResult(requestCode, resultCode, data)
        if (mPhotosAdapter != null) {
            mPhotosAdapter!!.onActivityResult(requestCode, resultCode, data)
        }

    }

    override fun setTitle(title: String) {
        titleTextView.text = title

    }

    override fun setSubTitle(subTitle: String) {
        subTitleTextView.text = subTitle
    }

    /**
     * A null description leaves the text view empty rather than failing.
     */
    override fun setDescription(description: Spanned?) {
        contentTextView.text = description
    }

    override fun setShowDescriptionText(show: Boolean) {
        contentTextView.visibility = if (show) View.VISIBLE else View.GONE
    }

    /**
     * After new survey data arrives the scroll view jumps to the top, so the user does not stay at
     * an old scroll offset.
     */
    override fun onActivitySurveysLoaded(surveys: ArrayList<Survey>) {
        mSurveyAdapter.setData(surveys)
        scrollView.fullScroll(View.FOCUS_UP)
    }


    override fun setShowSurveyTitle(show: Boolean) {
        surveyTitleTextView.visibility = if (show) View.VISIBLE else View.GONE

    }

    override fun setShowLoading(show: Boolean) {
        progressBar.visibility = if (show) View.VISIBLE else View.GONE
    }

    override fun setShowContent(show: Boolean) {
        scrollView.visibility = if (show) View.VISIBLE else View.GONE
    }

    override fun onAttachmentsLoaded(isAttachedContentEnabled: Boolean, isModContent: Boolean, attachments: ArrayList<Attachment>) {
        mPhotosAdapter?.setAttachments(isAttachedContentEnabled, isModContent, attachments)
    }

    override fun setShowPhotosGridView(show: Boolean) {
        gridView.visibility = if (show) View.VISIBLE else View.GONE
    }

    override fun setShowPhotosTitle(show: Boolean) {
        photosTitleTextView.visibility = if (show) View.VISIBLE else View.GONE
    }

    override fun setCommentsButtonTitle(title: String) {
        commentsTextView.text = title
    }

    override fun setShowCommentsButton(show: Boolean) {
        commentsButton.visibility = if (show) View.VISIBLE else View.GONE
    }

    override fun clearSurveys() {
        mSurveyAdapter.clearData()
    }

    override fun setShowUnlockGeoContentButton(show: Boolean) {
        unlockGeoContentButton.visibility = if (show) View.VISIBLE else View.GONE
    }

    /**
     * Each call shows a long toast with the cannot-unlock message.
     */
    override fun setShowCannotGeoLockContent(show: Boolean) {
        Toast.makeText(this, resources.getString(R.string.cannot_unlock_geo_content), Toast.LENGTH_LONG).show()
    }

    override fun onRatingComplete(rating: Int) {
    }

    override fun setShowRating(show: Boolean) {
        ratingbar.visibility = if (show) View.VISIBLE else View.GONE
    }

    /**
     * The rating is passed straight to RatingView, which handles any range rules.
     */
    override fun setRatingValue(rating: Int) {
        ratingbar.setRatingValue(rating)
    }

    override fun onDescriptionBlocksLoaded(descriptionBlocks: ArrayList<DescriptionBlock>) {
        mDescriptionBlocksAdapter.setData(descriptionBlocks)
    }

    override fun onActivityLiked(isLiked: Boolean) {
        // Swaps between the filled and default like icons; the presenter supplies the current
        // liked state.
        likeButton.setImageResource(if (isLiked) R.drawable.like_filled else R.drawable.like_default)
    }

    override fun setShowLikeButton(show: Boolean) {
        likeButton.visibility = if (show) View.VISIBLE else View.GONE
    }

    override fun setCommentsButtonBackgroundColor(color: Int) {
        commentsButton.setBackgroundColor(color)
    }


    /**
     * Hands the presenter to BaseActivity, which returns it through the nullable BasePresenter
     * type.
     */
    override fun getPresenter(): BasePresenter? {
        return mPresenter
    }

    override fun setShowGeoUnLockedMessageLayout(show: Boolean) {
        geoUnlockedMessageLayout.visibility = if (show) View.VISIBLE else View.GONE
    }

    override fun setGeoUnlockedText(text: String) {
        geoUnlockedMessageTextView.text = text
    }

    override fun setShowDescriptionBlocks(show: Boolean) {
        descriptionBlockListView.visibility = if (show) View.VISIBLE else View.GONE
    }

    /**
     * Exposes the rating view itself so the presenter can work with it directly instead of through
     * the setters.
     */
    override fun getRatingBar(): RatingView {
        return ratingbar
    }

    override fun scrollToTop() {
        // Moves to the top immediately, unlike the fullScroll used after surveys load.
        scrollView.scrollTo(0, 0)
    }

    override fun setEnableRating(enable: Boolean) {
        ratingbar.setEnableRating(enable)
    }

    override fun setGeoUnlockButtonBackgroundColor(color: Int) {
        unlockGeoContentButton.setBackgroundColor(color)
    }

    override fun getAttachments(): ArrayList<Attachment> {
        // Precondition: onCreate must have built the photos adapter and its content must be
        // non-null, otherwise the !! throws a NullPointerException.
        return mPhotosAdapter?.content!!
    }

    /**
     * The presenter chooses the drawable, so the flag icon can change without this screen knowing
     * what it means.
     */
    override fun setFlagButtonResource(resource: Int) {
        flagButton.setImageResource(resource)
    }

    override fun setEnableFlagButton(enable: Boolean) {
        flagButton.isEnabled = enable
    }

    override fun setShowFlagButton(show: Boolean) {
        flagButton.visibility = if (show) View.VISIBLE else View.GONE
    }

    override fun setShowSurveys(show: Boolean) {
        surveyListView.visibility = if (show) View.VISIBLE else View.GONE
    }

    /**
     * Upload progress is logged and then handled entirely by the presenter.
     */
    @Subscribe fun onUploadedPhotoInActivityEvent(event: UploadedPhotoInActivityEvent) {
        Logger.i(TAG, String.format("onUploadedPhotoInActivityEvent: %s", event.isUploading))
        mPresenter.onUploadedPhotoInActivityEvent(event)
    }

    /**
     * The posted comments are logged before the presenter updates the comment state.
     */
    @Subscribe fun onCommentPostedEvent(event: CommentPostedEvent) {
        Logger.i(TAG, String.format("onCommentPostedEvent: %s", event.comments))
        mPresenter.onCommentPostedEvent(event)
    }

    /**
     * Deleted comments are passed on to the presenter with no logging.
     */
    @Subscribe fun onDeletedCommentEvent(event: DeletedCommentEvent) {
        mPresenter.onDeletedCommentEvent(event)
    }

    @Subscribe fun onFinishedSurveyEvent(event: FinishedSurveyEvent) {
        // Unlike the other events, a finished survey goes straight to the survey adapter, keyed by
        // the event's url, without passing through the presenter.
        mSurveyAdapter.onFinishedSurvey(event.url)
    }
}
