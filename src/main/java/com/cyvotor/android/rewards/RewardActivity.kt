/*
 * Screen for one reward. onCreate finds every view, wires the redeem button and starts
 * RewardPresenter with the launch extras. After that the presenter drives the screen only through
 * RewardView: texts for title, description, cost, value and status; visibility of the cost,
 * status, lock overlay, button and progress indicator; and the button's alpha and enabled state. A
 * redeem tap calls back into the presenter. The presenter then reports through onRewardRedeemed,
 * which shows a long toast, or onRewardNotRedeemed, which only logs. rewardImage is part of
 * RewardView, so the presenter reaches the image view directly.
 */
package com.cyvotor.android.rewards

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks
import com.cyvotor.android.base.BaseActivity
import com.cyvotor.android.base.presenter.BasePresenter
import com.cyvotor.android.helper.Logger
import com.cyvotor.android.library.R
import com.cyvotor.android.rewards.presenter.RewardPresenter
import com.cyvotor.android.rewards.view.RewardView
import com.wang.avi.AVLoadingIndicatorView

/**
 * One reward with its cost, value and state, and the button that redeems it. Started with the
 * extras "reward" (the reward as JSON) and "availablePoints".
 */
class RewardActivity : BaseActivity(), RewardView {

    val TAG = "RewardActivity"

    /**
     * Overrides a RewardView property. Unlike the other views, the presenter reads it rather than
     * calling a setter.
     */
    override lateinit var rewardImage: ImageView
    lateinit var rewardTitleTextView: TextView
    lateinit var rewardDescriptionTextView: TextView
    lateinit var redeemPointsTextView: TextView
    lateinit var rewardValueTextView: TextView
    lateinit var redeemStatusTextView: TextView
    lateinit var preRedeemMessageTextView: TextView
    /**
     * Kept as a plain View because only its visibility is changed.
     */
    lateinit var lockedView: View
    lateinit var redeemButton: Button
    lateinit var rewardProgressBar: AVLoadingIndicatorView

    val mPresenter = RewardPresenter(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        Logger.i(TAG, "onCreate")
        super.onCreate(savedInstanceState)
        setContentView(R.layout.reward_activity)
        rewardImage = findViewById(R.id.rewardImageView) as ImageView
        rewardTitleTextView = findViewById(R.id.rewardTitleTextView) as TextView
        rewardDescriptionTextView = findViewById(R.id.rewardDescriptionTextView) as TextView
        redeemPointsTextView = findViewById(R.id.redeemPointsTextView) as TextView
        rewardValueTextView = findViewById(R.id.rewardValueTextView) as TextView
        redeemStatusTextView = findViewById(R.id.redeemStatusTextView) as TextView
        preRedeemMessageTextView = findViewById(R.id.preRedeemMessageTextView) as TextView
        lockedView = findViewById(R.id.lockedView)
        redeemButton = findViewById(R.id.redeemButton) as Button
        rewardProgressBar = findViewById(R.id.rewardProgressBar) as AVLoadingIndicatorView
        // The click listener is installed through the instrumentation helper with the button as
        // target. Each tap goes to the presenter's onRewardRedeemClicked.
        InstrumentationCallbacks.setOnClickListenerCalled(redeemButton, object : View.OnClickListener {
            override fun onClick(v: View?) {
                mPresenter.onRewardRedeemClicked()
            }
        })
        // The reward comes from the extras, which a restored state does not carry.
        mPresenter.onCreate(intent.extras)
    }

    override fun getPresenter(): BasePresenter? {
        return mPresenter
    }

    override fun setRewardTitle(title: String) {
        rewardTitleTextView.text = title
    }

    override fun setRewardDescription(description: String) {
        rewardDescriptionTextView.text = description
    }

    override fun setRedeemRewardPoints(text: String) {
        redeemPointsTextView.text = text
    }

    override fun setRewardValue(text: String) {
        rewardValueTextView.text = text
    }

    override fun setShowRedeemPoints(show: Boolean) {
        // Hiding uses GONE, so the hidden cost line leaves no gap.
        redeemPointsTextView.visibility = if (show) View.VISIBLE else View.GONE
    }

    override fun setShowRedeemButton(show: Boolean) {
        redeemButton.visibility = if (show) View.VISIBLE else View.GONE
    }

    override fun setRedeemStatus(status: String) {
        redeemStatusTextView.text = status
    }

    override fun setShowRedeemStatus(show: Boolean) {
        redeemStatusTextView.visibility = if (show) View.VISIBLE else View.GONE
    }

    override fun setShowLockedView(show: Boolean) {
        lockedView.visibility = if (show) View.VISIBLE else View.GONE
    }

    override fun setPreRedeemMessage(message: String) {
        preRedeemMessageTextView.text = message
        // This setter also makes the message visible, and nothing in this class hides it again.
        preRedeemMessageTextView.visibility = View.VISIBLE
    }

    override fun setRedeemButtonAlpha(alpha: Float) {
        // Standard View alpha from 0 to 1, for example 0.5 draws the button half transparent. It
        // does not block taps on its own.
        redeemButton.alpha = alpha
    }

    override fun setEnableRedeemButton(enable: Boolean) {
        // Controls whether taps are accepted, separately from the look set by
        // setRedeemButtonAlpha.
        redeemButton.isEnabled = enable
    }

    override fun setShowProgressBar(show: Boolean) {
        rewardProgressBar.visibility = if (show) View.VISIBLE else View.GONE
    }

    override fun onRewardRedeemed() {
        // Confirms with a long toast. The screen is otherwise left as it is.
        Toast.makeText(this, getString(R.string.reward_redeemed), Toast.LENGTH_LONG).show()
    }

    override fun onRewardNotRedeemed() {
        // Only logs. The screen is unchanged, so any message to the user must come through the
        // other setters.
        Logger.i(TAG, "onRewardNotRedeemed")
    }
}
