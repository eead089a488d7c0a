/*
 * Sets up process-wide state when the application starts, storing it in companion fields that the
 * rest of the app reads. onCreate configures the default font, analytics, vector drawables, the
 * screen size, the security provider, a background login and the persistent cookie store. MultiDex
 * is installed in attachBaseContext, which runs before onCreate. The order inside onCreate
 * matters: the static application reference is set first because later steps read it instead of
 * using this.
 */
package com.cyvotor.android

import android.content.Context
import android.graphics.Point
import android.support.multidex.MultiDex
import android.support.multidex.MultiDexApplication
import android.support.v7.app.AppCompatDelegate
import android.util.TypedValue

import com.cyvotor.android.analytics.AnalyticsManager
import com.cyvotor.android.api.QualeVioApi
import com.cyvotor.android.helper.ImageHelper
import com.cyvotor.android.helper.MyPreferences
import com.cyvotor.android.helper.PersistentCookieStore
import com.cyvotor.android.library.R
import com.google.android.gms.common.GooglePlayServicesNotAvailableException
import com.google.android.gms.common.GooglePlayServicesRepairableException
import com.google.android.gms.security.ProviderInstaller

import javax.net.ssl.SSLContext

import org.jetbrains.anko.windowManager

import uk.co.chrisjenx.calligraphy.CalligraphyConfig

class FCApp : MultiDexApplication() {

    override fun onCreate() {
        super.onCreate()

        // Must stay ahead of processScreenSize and initializeCookieStore, which both read this
        // field; while it is null, processScreenSize would leave the screen size at 0 by 0.
        application = this

        CalligraphyConfig.initDefault(CalligraphyConfig.Builder().setDefaultFontPath(getString(R.string.font_regular)).setFontAttrId(R.attr.fontPath).build())

        analyticsManager = AnalyticsManager(this)

        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)

        processScreenSize()

        initializeSSLContext(this)
        initializeSession()
        initializeCookieStore()
    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // Installed here so that classes in secondary dex files can be loaded by the time onCreate
        // and the rest of startup run.
        MultiDex.install(this)
    }

    private fun initializeCookieStore() {
        cookieStore = PersistentCookieStore(application)
    }

    // Logs in with the stored credentials, if any
    private fun initializeSession() {
        val userName = MyPreferences.getUserName()
        val password = MyPreferences.getPassword()

        if (userName != null && password != null) {
            try {
                // Runs on the endpoints' io scheduler, so onCreate does not wait for it. Any
                // failure is only logged, and startup continues without a session.
                QualeVioApi.endpoints.login(userName, password).subscribe({ }, { e -> e.printStackTrace() })
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }

    private fun processScreenSize() {
        val windowManager = application?.windowManager
        val display = windowManager?.defaultDisplay
        val size = Point()
        // When there is no display, getSize is skipped and both dimensions stay at the Point
        // defaults of 0.
        display?.getSize(size)
        screenWidth = size.x
        screenHeight = size.y
    }

    fun initializeSSLContext(context: Context) {
        try {
            // The returned context is discarded; if TLSv1.2 is unavailable the exception is only
            // printed.
            SSLContext.getInstance("TLSv1.2")
        } catch (e: Exception) {
            e.printStackTrace()
        }

        try {
            // Blocks while Google Play services updates the security provider; either failure is
            // only printed, and startup continues with the existing provider.
            ProviderInstaller.installIfNeeded(context.applicationContext)
        } catch (e: GooglePlayServicesRepairableException) {
            e.printStackTrace()
        } catch (e: GooglePlayServicesNotAvailableException) {
            e.printStackTrace()
        }
    }

    fun convertDpToPixels(dp: Float): Float {
        // Scales by display density, e.g. 16dp at density 2.0 gives 32px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.displayMetrics)
    }

    fun convertPixelsToDp(px: Float): Float {
        // Inverse of convertDpToPixels: 32px at density 2.0 gives 16dp.
        return px / resources.displayMetrics.density
    }

    companion object {
        /**
         * Global mutable state; the nullable fields stay null until onCreate assigns them.
         */
        var application: FCApp? = null
        var cookieStore: PersistentCookieStore? = null
        var analyticsManager: AnalyticsManager? = null

        var screenWidth: Int? = null
        var screenHeight: Int? = null
        var isConnectedToInternet: Boolean = true
        var cancelGlobalUpload = false
        var imageHelper: ImageHelper = ImageHelper()
        var applicationId: String? = ""
    }
}
