/*
 * Sets up the shared toolbar for a screen's presenter and offers helpers to restyle or swap it.
 * onCreate looks up the toolbar and its two text views, tints them with the preference theme
 * colour, and sets the title, in that order. It then hands control to the subclass through
 * onCreateChild, and afterwards to onReadOnlyAccess when the read-only preference is set. The
 * toolbar helpers touch lateinit fields, so they must only run after onCreate.
 */
package com.cyvotor.android.base.presenter

import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.Toolbar
import android.view.View
import android.widget.TextView

import butterknife.ButterKnife

import com.cyvotor.android.base.BaseActivity
import com.cyvotor.android.base.view.BaseView
import com.cyvotor.android.helper.Logger
import com.cyvotor.android.helper.MyPreferences
import com.cyvotor.android.library.R

abstract class BasePresenter(view: BaseView) {

  val BASE_TAG = "BasePresenter"
  private var mBaseView: BaseView = view
  lateinit var toolbar: Toolbar
  lateinit var titleTextView: TextView
  lateinit var rightTextView: TextView
  var savedInstance: Bundle? = null
  var isReadOnly = false

  open fun onCreate(savedInstance: Bundle?) {
    Logger.i(BASE_TAG, "onCreate")

    // With no saved state, the launching intent's extras are used, so subclasses read their
    // arguments from one bundle either way.
    this.savedInstance = savedInstance ?: mBaseView.baseActivity.intent.extras
    toolbar = ButterKnife.findById(mBaseView.baseActivity, R.id.toolbar)
    titleTextView = ButterKnife.findById(mBaseView.baseActivity, R.id.toolbarTitleText)
    rightTextView = ButterKnife.findById(mBaseView.baseActivity, R.id.toolbarRightText)
    mBaseView.baseActivity.setSupportActionBar(toolbar)
    mBaseView.baseActivity.supportActionBar?.setDisplayHomeAsUpEnabled(true)
    mBaseView.baseActivity.supportActionBar?.setDisplayShowTitleEnabled(false)

    // Color.parseColor throws IllegalArgumentException if the stored theme colour string cannot be
    // parsed.
    setActionBarBackButtonColor(Color.parseColor(MyPreferences.getThemeColor()))
    setActionBarTitleColor(Color.parseColor(MyPreferences.getThemeColor()))

    // The title is applied only when the subclass returns a non-null title.
    getActionBarTitle()?.apply { setActionBarTitle(this) }

    // The subclass sets up before the read-only check, so onReadOnlyAccess can change views that
    // onCreateChild has already prepared.
    onCreateChild(this.savedInstance)

    isReadOnly = MyPreferences.getReadOnly()
    if (isReadOnly) {
      onReadOnlyAccess()
    }
  }

  fun setActionBarBackButtonColor(color: Int) {
    val upArrow = ContextCompat.getDrawable(mBaseView.baseActivity, R.drawable.abc_ic_ab_back_material)
    if (upArrow != null) {
      upArrow.setColorFilter(color, PorterDuff.Mode.SRC_ATOP)
      mBaseView.baseActivity.supportActionBar?.setHomeAsUpIndicator(upArrow)
    }
  }

  /**
   * Hides the toolbar found in onCreate before replacing it, so only the new one shows; it is not
   * re-tinted or set as the support action bar here.
   */
  fun setupActionBar(toolbar: Toolbar) {
    this.toolbar.visibility = View.GONE
    this.toolbar = toolbar
  }

  /**
   * The new title view takes no colour from setActionBarTitleColor unless that is called again.
   */
  fun setupActionBarTitleText(titleTextView: TextView) {
    this.titleTextView = titleTextView
  }

  fun setRightActionBarTitle(title: String) {
    rightTextView.text = title
  }

  fun setActionBarTitleColor(color: Int) {
    titleTextView.setTextColor(color)
    rightTextView.setTextColor(color)
  }

  fun setRightActionBarTitleOnClickListener(listener: View.OnClickListener) {
    rightTextView.setOnClickListener(listener)
  }

  fun setEnableRightActionBar(enable: Boolean) {
    rightTextView.isEnabled = enable
  }

  fun setRightActionBarAlpha(alpha: Float) {
    rightTextView.alpha = alpha
  }

  fun setActionBarTitle(title: String) {
    titleTextView.text = title
  }

  fun setActionBarColor(color: Int) {
    toolbar.setBackgroundColor(color)
  }

  fun setShowActionBar(show: Boolean) {
    (mBaseView.baseActivity as BaseActivity).setShowActionBar(show)
  }

  fun setShowActionBarBackButton(show: Boolean) {
    mBaseView.baseActivity.supportActionBar?.setDisplayHomeAsUpEnabled(show)
  }

  abstract fun onCreateChild(savedInstance: Bundle?)

  abstract fun onReadOnlyAccess()

  abstract fun getActionBarTitle(): String?

  fun onReconnected() {
    // Only the subclass setup is replayed with the bundle kept from onCreate; toolbar setup and
    // the read-only check do not run again.
    onCreateChild(savedInstance)
  }
}
