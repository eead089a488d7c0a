/*
 * Wraps any subclass layout in a shared frame that holds a toolbar, a toolbar loading indicator
 * and a no-connection error layout, and reacts to app-wide bus events. onCreate inflates the frame
 * and starts watching connectivity. setContentView then nests the subclass view inside the frame,
 * binds ButterKnife to it and tracks keyboard height. Between onResume and onPause a listener
 * object on the bus shows the upload progress dialog, API error alerts and the loading indicator.
 * Connectivity changes swap the subclass view for the error layout and tell the presenter when the
 * app reconnects.
 */
package com.cyvotor.android.base

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Rect
import android.net.NetworkInfo
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import butterknife.ButterKnife
import butterknife.Unbinder

import com.daimajia.numberprogressbar.NumberProgressBar
import com.cyvotor.android.FCApp
import com.cyvotor.android.base.presenter.BasePresenter
import com.cyvotor.android.base.view.BaseView
import com.cyvotor.android.events.ApiErrorEvent
import com.cyvotor.android.events.CancelUploadEvent
import com.cyvotor.android.events.KeyboardShowEvent
import com.cyvotor.android.events.LoadingContentEvent
import com.cyvotor.android.events.UploadFileEvent
import com.cyvotor.android.helper.BusProvider
import com.cyvotor.android.helper.ForegroundCheckTask
import com.cyvotor.android.helper.KeyboardHelper
import com.cyvotor.android.helper.Logger
import com.cyvotor.android.helper.MyPreferences
import com.cyvotor.android.library.R
import com.github.pwittchen.reactivenetwork.library.rx2.ReactiveNetwork
import com.squareup.otto.Subscribe
import com.wang.avi.AVLoadingIndicatorView

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import org.jetbrains.anko.textColor

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper

/**
 * Subclasses must call setContentView only after super.onCreate, because setContentView
 * dereferences rootView with !! and rootView is first set in onCreate.
 */
abstract class BaseActivity : AppCompatActivity(), BaseView {

    val BASE_TAG = "BaseActivity"

    /**
     * The frame inflated in onCreate; this, not the subclass view, is what is finally handed to
     * super.setContentView.
     */
    var rootView: RelativeLayout? = null
    /**
     * Holds the saved state if there is one, otherwise the launching intent's extras; it can be
     * null.
     */
    var mBundle: Bundle? = null
    var toolbar: Toolbar? = null
    var alertDialog: AlertDialog? = null
    var uploadAlertDialog: AlertDialog? = null
    var toolBarProgressBar: AVLoadingIndicatorView? = null
    var progressSubText: TextView? = null
    /**
     * Set only by setContentView(Int); if a subclass calls setContentView(View) directly, this
     * stays null and onConnected never hides or shows its content.
     */
    var subView: View? = null
    var unbinder: Unbinder? = null
    var backClickEnabled: Boolean = true
    var errorLayout: LinearLayout? = null
    var connectionProgressBar: AVLoadingIndicatorView? = null
    var tryConnectingTextView: TextView? = null
    var isConnected: Boolean = true
    var numberProgressBar: NumberProgressBar? = null
    var currentFileUploading: String? = null
    var progressMap: HashMap<Int, Int> = HashMap()
    var networkDisposable: Disposable? = null

    /**
     * May return null; onConnected calls onReconnected on it only when it is non-null.
     */
    abstract fun getPresenter(): BasePresenter?

    override fun onCreate(savedInstanceState: Bundle?) {
        Logger.i(BASE_TAG, "onCreate()")
        super.onCreate(savedInstanceState)

        // Saved state wins over intent extras, so after a recreation the restored bundle is used
        // even if the intent also carried extras.
        var bundle = savedInstanceState
        if (bundle == null) {
            bundle = if (intent != null) intent.extras else null
        }

        mBundle = bundle

        // With a null parent, the attachToRoot flag has no effect and the frame is returned
        // unattached.
        rootView = layoutInflater.inflate(R.layout.base_activity, null, true) as RelativeLayout
        errorLayout = ButterKnife.findById(rootView!!, R.id.errorLayout)
        toolbar = rootView?.findViewById<Toolbar>(R.id.toolbar)
        tryConnectingTextView = rootView?.findViewById<TextView>(R.id.tryConnectingTextView)
        connectionProgressBar = rootView?.findViewById<AVLoadingIndicatorView>(R.id.progressBar)

        // The indicator is looked up inside the toolbar, so a null toolbar leaves it null.
        toolBarProgressBar = toolbar?.findViewById<AVLoadingIndicatorView>(R.id.toolBarProgressBar)

        // Each connectivity emission updates the layout two seconds later and reads subView and
        // errorLayout at that time.
        listenToNetworkChanges()
    }

    override fun setEnableBackClick(enable: Boolean) {
        backClickEnabled = enable
    }

    /**
     * Returning true consumes every menu item. Only home is acted on, and it goes through
     * onBackPressed, so backClickEnabled also blocks the toolbar up button.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> onBackPressed()
        }
        return true
    }

    override fun onResume() {
        super.onResume()
        try {
            // Any exception from registering is only printed, so the activity keeps running
            // without receiving bus events.
            BusProvider.register(busEventListener)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    override fun onPause() {
        super.onPause()
        // Paired with the register in onResume, so bus events posted while the activity is paused
        // are not delivered here.
        BusProvider.unregister(busEventListener)
    }

    override fun onDestroy() {
        super.onDestroy()
        unbinder?.unbind()
        // Stops connectivity callbacks from reaching views of a destroyed activity.
        networkDisposable?.dispose()
    }

    override fun setContentView(res: Int) {
        // Inflated against rootView only to get layout params; it is attached later by
        // setContentView(View).
        setContentView(layoutInflater.inflate(res, rootView, false).also { subView = it })
    }

    override fun setContentView(view: View) {
        val containerLayout = ButterKnife.findById<RelativeLayout>(rootView!!, R.id.childLayout)
        containerLayout.addView(view)

        // Added again on every setContentView(View) call, and it posts a KeyboardShowEvent on each
        // layout pass even when the state has not changed. Example: with a screen height of 2000
        // and a visible bottom of 1200, keypadHeight is 800, which is more than 300, so the
        // keyboard counts as shown.
        containerLayout.viewTreeObserver.addOnGlobalLayoutListener {
            val rect = Rect()
            containerLayout.getWindowVisibleDisplayFrame(rect)
            val screenHeight = containerLayout.rootView.height
            val keypadHeight = screenHeight - rect.bottom
            Logger.i(BASE_TAG, "keypadHeight = " + keypadHeight)
            // The keyboard counts as shown once it covers more than 15% of the screen
            KeyboardHelper.isKeyboardShowing = keypadHeight > screenHeight * 0.15

            BusProvider.post(KeyboardShowEvent(KeyboardHelper.isKeyboardShowing))

        }

        // Binds to the subclass view rather than the frame; a second call overwrites the earlier
        // unbinder.
        unbinder = ButterKnife.bind(this, view)
        super.setContentView(rootView)
    }

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase))
    }

    override fun onApiError(message: String) {
        showAlertDialog(getString(R.string.dialog_alert_title), message)
    }

    override fun navigateToActivity(intent: Intent) {
        startActivity(intent)
    }

    override fun getBaseActivity(): AppCompatActivity {
        return this
    }

    override fun setShowActionBar(show: Boolean) {
        if (show) {
            supportActionBar?.show()
        } else {
            supportActionBar?.hide()
        }
    }


    override fun onBackPressed() {
        if (backClickEnabled) {
            super.onBackPressed()
        }
    }

    fun getBundle(): Bundle {
        return mBundle!!
    }

    fun setShowToolBar(show: Boolean) {
        if (toolbar != null) {
            toolbar!!.visibility = if (show) View.VISIBLE else View.GONE

        }
    }

    /**
     * Any dialog still showing is dismissed first, so only the latest message is visible. On
     * Lollipop and later the material light dialog theme is used.
     */
    override fun showAlertDialog(title: String, message: String) {
        if (alertDialog != null) {
            if (alertDialog!!.isShowing) {
                alertDialog!!.dismiss()
            }
        }

        val dialog: AlertDialog.Builder

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            dialog = AlertDialog.Builder(this@BaseActivity, android.R.style.Theme_Material_Light_Dialog)
        } else {
            dialog = AlertDialog.Builder(this@BaseActivity)
        }

        alertDialog = dialog.setTitle(title).setMessage(message).setPositiveButton(android.R.string.ok) { dialog, _ -> dialog.dismiss() }.show()
    }

    var busEventListener: Any = object {
        @Synchronized
        @Subscribe
        fun onUploadFileEvent(event: UploadFileEvent) {
            Logger.i(BASE_TAG, String.format("onUploadFileEvent. cancelGlobalUpload: %s. event: %s, event progress: %s", FCApp.cancelGlobalUpload, event.index, event.progress))

            if (uploadAlertDialog != null) {
                if (!FCApp.cancelGlobalUpload && !uploadAlertDialog!!.isShowing && event.progress < 90) {
                    showUploadDialog()
                }
            } else {
                showUploadDialog()
            }

            Handler().postDelayed({
                numberProgressBar?.progress = event.progress
            }, 500)

            if (event.progress > 99 && event.index >= event.totalFiles - 1) {
                Handler().postDelayed({
                    uploadAlertDialog?.dismiss()
                }, 1000)
            }
        }

        @Subscribe
        fun onApiError(apiErrorEvent: ApiErrorEvent) {
            Logger.i(BASE_TAG, String.format("onApiError: %s", apiErrorEvent.error))
            // A null error falls back to the generic api_error text, and a message exactly equal
            // to "Invalid content" shows no alert.
            val string = apiErrorEvent.error ?: getString(R.string.api_error)

            if (string != null && !string.contentEquals("Invalid content")) {
                showAlertDialog(getString(R.string.dialog_alert_title), string)
            }
        }

        @Subscribe
        fun onLoadingContentEvent(event: LoadingContentEvent) {
            Logger.i(BASE_TAG, "onLoadingContentEvent: " + event.isLoading)
            // Showing happens at once, while hiding waits 500 ms.
            Handler().postDelayed({
                toolBarProgressBar?.visibility = if (event.isLoading) View.VISIBLE else View.GONE
            }, (if (event.isLoading) 0 else 500).toLong())
        }
    }

    /**
     * Updates the global flag at once, but the delayed block reads the flag two seconds later, so
     * it sees the newest value. onReconnected fires only on a change from offline to online; for
     * example, two online emissions in a row call it at most once.
     */
    private fun onConnected(connected: Boolean) {
        Handler().postDelayed({
            if (FCApp.isConnectedToInternet) {
                Logger.i(BASE_TAG, "Showing Connection Layout")
                if (errorLayout != null) {
                    errorLayout!!.visibility = View.GONE
                }
                if (subView != null) {
                    subView!!.visibility = View.VISIBLE
                }
            } else if (ForegroundCheckTask().execute(this@BaseActivity).get()) {
                Logger.i(BASE_TAG, "Showing No Connection Layout")
                if (errorLayout != null) {
                    errorLayout!!.visibility = View.VISIBLE
                }
                if (subView != null) {
                    subView!!.visibility = View.GONE
                }
            }
        }, 2000)



        if (!FCApp.isConnectedToInternet && connected) {
            getPresenter()?.onReconnected()
        }
        FCApp.isConnectedToInternet = connected
    }

    @SuppressLint("MissingPermission")
    private fun listenToNetworkChanges() {
        Logger.i(BASE_TAG, "listenToNetworkChanges")
        if (tryConnectingTextView != null) {
            // A tap re-runs onConnected with the current global flag instead of asking the network
            // again.
            tryConnectingTextView!!.setOnClickListener {
                connectionProgressBar?.visibility = View.VISIBLE
                onConnected(FCApp.isConnectedToInternet)
            }
        }
        // Work is subscribed on the io scheduler and results arrive on the main thread, so the
        // no-argument Handler in onConnected is bound to the main looper and can touch views.
        networkDisposable = ReactiveNetwork.observeNetworkConnectivity(this@BaseActivity)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    Logger.i(BASE_TAG, "observeNetworkConnectivity: " + it.state())
                    onConnected(connected = it.state() == NetworkInfo.State.CONNECTED)
                }, Throwable::printStackTrace)

    }

    /**
     * Each call builds a fresh dialog and view, replacing uploadAlertDialog and numberProgressBar.
     * Color.parseColor throws if the stored theme color is not a parsable color string.
     */
    private fun showUploadDialog() {
        Logger.i(BASE_TAG, "showUploadDialog")
        val dialogBuilder = AlertDialog.Builder(this@BaseActivity)
        val dialogView = layoutInflater.inflate(R.layout.dialog_file_upload, null)

        dialogBuilder.setView(dialogView)
        uploadAlertDialog = dialogBuilder.create()
        uploadAlertDialog?.window?.setWindowAnimations(R.style.DialogAnimation)

        val cancelText = dialogView.findViewById<TextView>(R.id.cancelText)
        cancelText.textColor = Color.parseColor(MyPreferences.getThemeColor())

        numberProgressBar = dialogView.findViewById(R.id.numberProgressBar)
        numberProgressBar?.setProgressTextColor(Color.parseColor(MyPreferences.getThemeColor()))
        numberProgressBar?.reachedBarColor = Color.parseColor(MyPreferences.getThemeColor())
        progressSubText = dialogView.findViewById(R.id.progressSubText)

        // Setting the global cancel flag stops onUploadFileEvent from reopening an existing
        // dialog. The delayed dismiss runs only on API 17 or later, where isDestroyed exists, and
        // only while the activity is alive.
        cancelText.setOnClickListener {
            FCApp.cancelGlobalUpload = true
            Logger.i(BASE_TAG, String.format("onUploadFileEvent. cancelGlobalUpload: %s", FCApp.cancelGlobalUpload))
            BusProvider.post(CancelUploadEvent(cancel = true))
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && !isDestroyed) {
                Handler().postDelayed({
                    uploadAlertDialog?.dismiss()
                }, 300)
            }
        }

        uploadAlertDialog?.show()
    }

}
