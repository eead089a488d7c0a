package com.cyvotor.android.base.view

import android.content.Intent
import android.support.v7.app.AppCompatActivity

/**
 * Implemented by screens whose presenter needs their activity and common UI actions.
 */
interface BaseView {

  val baseActivity: AppCompatActivity

  fun setShowActionBar(show: Boolean)

  fun setEnableBackClick(enable: Boolean)

  fun onApiError(message: String)

  fun navigateToActivity(intent: Intent)

  fun showAlertDialog(title: String, message: String)

}
