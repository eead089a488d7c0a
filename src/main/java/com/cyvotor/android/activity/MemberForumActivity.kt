/*
 * Shows one member forum and applies each state change that MemberForumPresenter sends through the
 * MemberForumView methods. onCreate inflates the layout and connects the post list to a vertical
 * RecyclerView. It connects the featured posts to a ViewPager with a dot indicator, and then
 * starts the presenter. Button taps and activity results go straight to the presenter, which
 * decides what happens. Each view setter below changes only the text, visibility or color of one
 * view, so the activity holds no forum state of its own beyond the two adapters' data.
 */
package com.cyvotor.android.activity

import android.content.Intent
import android.os.Bundle
import android.support.v4.view.ViewPager
import android.support.v4.widget.NestedScrollView
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Spanned
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import butterknife.BindView
import butterknife.OnClick

import com.cyvotor.android.activity.presenter.MemberForumPresenter
import com.cyvotor.android.activity.view.MemberForumView
import com.cyvotor.android.api.model.Content
import com.cyvotor.android.base.BaseActivity
import com.cyvotor.android.base.presenter.BasePresenter
import com.cyvotor.android.helper.CustomLinkMovementMethod
import com.cyvotor.android.home.adapter.MemberForumActivitiesAdapter
import com.cyvotor.android.home.adapter.UserContentAdapter
import com.qualevio.viacom.R
import com.wang.avi.AVLoadingIndicatorView

import me.relex.circleindicator.CircleIndicator

/**
 * A member forum: its description, the members' posts and the button to add one. The presenter
 * drives every visible state.
 */
class MemberForumActivity : BaseActivity(), MemberForumView {

    @BindView(R.id.scrollView)
    lateinit var nestedScrollView: NestedScrollView

    @BindView(R.id.list)
    lateinit var recyclerView: RecyclerView

    @BindView(R.id.titleTextView)
    lateinit var titleTextView: TextView

    @BindView(R.id.subTitleTextView)
    lateinit var subTitleTextView: TextView

    @BindView(R.id.contentTextView)
    lateinit var contentTextView: TextView

    @BindView(R.id.progressBar)
    lateinit var progressBar: AVLoadingIndicatorView

    @BindView(R.id.unlockGeoContentButton)
    lateinit var unlockGeoContentButton: RelativeLayout

    @BindView(R.id.addPostButton)
    lateinit var addPostButton: RelativeLayout

    @BindView(R.id.emptyLayout)
    lateinit var emptyLayout: LinearLayout

    @BindView(R.id.mainLayout)
    lateinit var mainLayout: LinearLayout

    @BindView(R.id.viewPager)
    lateinit var userContentPager: ViewPager

    @BindView(R.id.indicator)
    lateinit var indicator: CircleIndicator

    @BindView(R.id.userContentLayout)
    lateinit var userContentLayout: RelativeLayout

    @BindView(R.id.featuredContentTextView)
    lateinit var featuredContentTextView: TextView

    @BindView(R.id.geoUnlockedMessageLayout)
    lateinit var geoUnlockedMessageLayout: RelativeLayout

    @BindView(R.id.geoUnlockedMessageTextView)
    lateinit var geoUnlockedMessageTextView: TextView

    @BindView(R.id.instructionTextView)
    lateinit var instructionTextView: TextView

    /**
     * Bound by ButterKnife to the geo-unlock button. The presenter runs a location check-in and
     * then reloads the forum.
     */
    @OnClick(R.id.unlockGeoContentButton)
    fun onUnlockGeoContentClicked(view: View) {
        mPresenter.onUnlockGeoContentClicked()
    }

    /**
     * Bound to the add-post button. The presenter either refuses with a toast in read-only mode or
     * opens the new-post screen for a result.
     */
    @OnClick(R.id.addPostButton)
    fun onAddPostClicked(view: View) {
        mPresenter.onAddPostClicked()
    }

    val TAG: String = "MemberForumActivity"
    /**
     * Created when the activity object is constructed, before onCreate, so the adapters and
     * presenter exist by the time the views are wired to them.
     */
    private var mPresenter: MemberForumPresenter = MemberForumPresenter(this)
    private var mAdapter: MemberForumActivitiesAdapter = MemberForumActivitiesAdapter(this)
    private var mUserContentAdapter: UserContentAdapter = UserContentAdapter(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.member_forum_activity)

        // These steps use the bound views, so they come after setContentView, and the presenter is
        // started only once the lists and pager have their adapters.
        recyclerView.layoutManager = LinearLayoutManager(this)
        // Turns off the list's own nested scrolling, so it does not act as a nested scrolling
        // child while it shows a whole page of posts.
        recyclerView.isNestedScrollingEnabled = false
        recyclerView.adapter = mAdapter
        userContentPager.adapter = mUserContentAdapter
        indicator.setViewPager(userContentPager)
        // The indicator's observer is notified when the pager adapter's data changes, so the dot
        // count follows each featured-content load.
        mUserContentAdapter.registerDataSetObserver(indicator.dataSetObserver)
        // The subtitle holds HTML spans built by the presenter, and this movement method lets taps
        // on its links be handled.
        subTitleTextView.movementMethod = CustomLinkMovementMethod.getInstance(this)

        mPresenter.onCreate(savedInstanceState)
    }

    /**
     * A RESULT_OK from the new-post screen makes the presenter load the forum again.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        mPresenter.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Supplies this screen's presenter to the base activity's hook.
     */
    override fun getPresenter(): BasePresenter? {
        return mPresenter
    }

    override fun setTitle(title: String?) {
        titleTextView.text = title
    }

    override fun setSubTitle(subTitle: Spanned?) {
        subTitleTextView.text = subTitle
    }

    override fun setDescription(description: Spanned?) {
        contentTextView.text = description
    }

    override fun setShowDescriptionText(show: Boolean) {
        contentTextView.visibility = if (show) View.VISIBLE else View.GONE
    }

    override fun setInstructions(instructions: Spanned?) {
        instructionTextView.text = instructions
    }

    override fun setShowInstructions(show: Boolean) {
        instructionTextView.visibility = if (show) View.VISIBLE else View.GONE
    }

    /**
     * Receives a new list copied by the presenter on each successful unlocked load.
     */
    override fun onContentsLoaded(contents: ArrayList<Content>) {
        mAdapter.setData(contents)
    }

    override fun onFeaturedContentsLoaded(contents: ArrayList<Content>) {
        mUserContentAdapter.setData(contents)
    }

    override fun setShowFeaturedContents(show: Boolean) {
        userContentLayout.visibility = if (show) View.VISIBLE else View.GONE
    }

    override fun setShowList(show: Boolean) {
        recyclerView.visibility = if (show) View.VISIBLE else View.GONE
    }

    override fun setShowEmptyView(show: Boolean) {
        emptyLayout.visibility = if (show) View.VISIBLE else View.GONE
    }

    override fun setShowLoading(show: Boolean) {
        progressBar.visibility = if (show) View.VISIBLE else View.GONE
    }

    /**
     * The presenter always calls this together with setShowLoading, using the opposite value, so
     * the scroll view and the spinner take turns.
     */
    override fun setShowContent(show: Boolean) {
        nestedScrollView.visibility = if (show) View.VISIBLE else View.GONE
    }

    override fun setShowAddPostButton(show: Boolean) {
        addPostButton.visibility = if (show) View.VISIBLE else View.GONE
    }

    override fun setShowUnlockGeoContentButton(show: Boolean) {
        unlockGeoContentButton.visibility = if (show) View.VISIBLE else View.GONE
    }

    override fun setShowGeoUnLockedMessageLayout(show: Boolean) {
        geoUnlockedMessageLayout.visibility = if (show) View.VISIBLE else View.GONE
    }

    override fun setShowCannotGeoLockContent(show: Boolean) {
        Toast.makeText(this, resources.getString(R.string.cannot_unlock_geo_content), Toast.LENGTH_LONG).show()
    }

    override fun setAddPostButtonBackgroundColor(color: Int) {
        addPostButton.setBackgroundColor(color)
    }

    override fun setGeoUnlockButtonBackgroundColor(color: Int) {
        unlockGeoContentButton.setBackgroundColor(color)
    }
}
