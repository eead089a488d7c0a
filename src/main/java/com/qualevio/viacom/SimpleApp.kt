/*
 * Start-up activity that never shows its own screen. onCreate sets the application id, records an
 * app-open event with both the app's analytics manager and Firebase, launches LoginActivity,
 * starts the monitoring agent and finishes itself. Every lifecycle and input override reports to
 * InstrumentationCallbacks before calling the superclass. A companion initializer sets a BuildInfo
 * flag when the class loads.
 */
package com.qualevio.viacom

import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.util.Log
import android.view.MotionEvent

import com.appdynamics.eumagent.runtime.AgentConfiguration
import com.appdynamics.eumagent.runtime.BuildInfo
import com.appdynamics.eumagent.runtime.Instrumentation
import com.appdynamics.eumagent.runtime.InstrumentationCallbacks
import com.cyvotor.android.FCApp
import com.cyvotor.android.analytics.EventDetails
import com.cyvotor.android.analytics.EventName
import com.cyvotor.android.analytics.EventProperty
import com.cyvotor.android.helper.ConfigHelper
import com.cyvotor.android.login.LoginActivity
import com.google.firebase.analytics.FirebaseAnalytics

class SimpleApp : Activity() {

    /**
     * Analytics - Firebase
     */
    private var mFirebaseAnalytics: FirebaseAnalytics? = null

    private val TAG = "SimpleApp"

    override fun onCreate(savedInstanceState: Bundle?) {
        InstrumentationCallbacks.onCreateCalled(this, savedInstanceState)
        Log.i(TAG, "onCreate")
        super.onCreate(savedInstanceState)

        /* Initialize Analytics */
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this)

        // Set before the analytics calls below; a null analyticsManager skips both the super
        // properties and the OPENED_APP event.
        FCApp.applicationId = "com.qualevio.viacom"
        FCApp.analyticsManager?.setSuperProperties(EventProperty.getSuperProperties())
        FCApp.analyticsManager?.logEvent(EventDetails(EventName.OPENED_APP))

        /* Firebase Analytics - app open event */
        val bundle = Bundle()
        // These values are fixed, so every app_open event carries the same item id, name and
        // content type.
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "Id")
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Name")
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "image")
        mFirebaseAnalytics?.logEvent("app_open", bundle)

        // The login screen is started before the agent is set up and before finish, so this
        // activity only passes through.
        startActivity(Intent(this, LoginActivity::class.java))

        initAppDynamics()

        finish()
    }

    /**
     * Starts the agent with the application name and key from ConfigHelper, the application
     * context and logging turned on, then tags the user data with the package id.
     */
    private fun initAppDynamics() {
        Log.i(TAG, "initAppDynamics")
        Instrumentation.start(AgentConfiguration.builder()
                .withApplicationName(ConfigHelper.qualeVioPackage)
                .withAppKey(ConfigHelper.appDynamicsKey)
                .withContext(applicationContext)
                .withLoggingEnabled(true)
                .build())

        Instrumentation.setUserData("packageId", "com.qualevio.viacom")
    }

    /**
     * This override and the lifecycle overrides below share one pattern: report the event to
     * InstrumentationCallbacks first, then run the default handling.
     */
    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        InstrumentationCallbacks.dispatchTouchEventCalled(this, event)
        return super.dispatchTouchEvent(event)
    }

    override fun onConfigurationChanged(configuration: Configuration) {
        InstrumentationCallbacks.onConfigurationChangedCalled(this, configuration)
        super.onConfigurationChanged(configuration)
    }

    override fun onDestroy() {
        InstrumentationCallbacks.onDestroyCalled(this)
        super.onDestroy()
    }

    override fun onPause() {
        InstrumentationCallbacks.onPauseCalled(this)
        super.onPause()
    }

    override fun onRestart() {
        InstrumentationCallbacks.onRestartCalled(this)
        super.onRestart()
    }

    override fun onResume() {
        InstrumentationCallbacks.onResumeCalled(this)
        super.onResume()
    }

    override fun onStart() {
        InstrumentationCallbacks.onStartCalled(this)
        super.onStart()
    }

    override fun onStop() {
        InstrumentationCallbacks.onStopCalled(this)
        super.onStop()
    }

    companion object {

        /**
         * Runs once when the class is loaded. The flag is written only when it is false, and any
         * Throwable is swallowed so loading cannot fail here.
         */
        init {
            try {
                if (!BuildInfo.appdynamicsGeneratedBuildId_4275d01f_7612_4e8c_b96e_e9dfa29ab6d3) {
                    BuildInfo.appdynamicsGeneratedBuildId_4275d01f_7612_4e8c_b96e_e9dfa29ab6d3 = true
                }
            } catch (e: Throwable) {
            }

        }
    }
}
