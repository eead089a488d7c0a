/*
 * Keeps one process-wide instance that connects a GoogleApiClient and, once connected, asks for
 * location permissions through RxPermissions using the weakly held activity. If permission is
 * granted, it uses the last known fix when that fix is under 30 minutes old; otherwise it asks for
 * high-accuracy updates every 5 seconds. Each fix is stored, saved to MyPreferences and passed to
 * the listeners registered by class name, and the updates are removed after that fix. Callers get
 * the instance, register with listenToLocation, then call connect; disconnect drops the activity.
 */
package com.cyvotor.android.helper

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.location.Location
import android.os.Build
import android.os.Bundle
import com.cyvotor.android.FCApp
import com.cyvotor.android.library.R
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.location.LocationListener
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.tbruyelle.rxpermissions.RxPermissions
import rx.functions.Action1
import java.lang.ref.WeakReference

class LocationManager(activity: Activity) : GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
    LocationListener {

    /**
     * Null until the first fix arrives. The companion's getCurrentLocation also reads this field.
     */
    private var currentLocation: Location? = null
    private var isUpdatingLocation: Boolean = false
    private var mGoogleApiClient: GoogleApiClient? = null
    // Held weakly, as the singleton outlives the screen that made it
    private var activityReference: WeakReference<Activity>? = null
    private var mActivity: Activity?
        get() = activityReference?.get()
        set(value) { activityReference = value?.let { WeakReference(it) } }
    /**
     * Keyed by class name, so each class holds at most one listener and registering again replaces
     * it.
     */
    private val locationListeners = HashMap<String, android.location.LocationListener>()

    companion object {

        private val TAG = LocationManager::class.java.simpleName

        // Created lazily by getInstance and never reset in the code shown.
        private var INSTANCE: LocationManager? = null

        var loggedLocationNotSupported: Boolean = false

        // The activity is used only when the instance is first created. Later calls return the
        // existing instance and keep its original activity.
        fun getInstance(activity: Activity): LocationManager {
            if (INSTANCE == null) {
                INSTANCE =
                    LocationManager(
                        activity
                    )
            }
            return INSTANCE!!
        }

        // Returns null if no instance exists yet or no fix has arrived.
        fun getCurrentLocation(): Location? {
            return INSTANCE?.currentLocation
        }
    }

    init {
        this.mActivity = activity
    }

    override fun onConnected(bundle: Bundle?) {
        Logger.i(TAG, "onConnected")
        Logger.i(
            TAG,
            "onConnected"
        )
        // RxPermissions and the dialog both need a live activity. isDestroyed exists only from API
        // 17, so older versions are checked for null only.
        if (mActivity != null && !(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && mActivity!!.isDestroyed)) {

            val rxPermissions = RxPermissions(mActivity!!)
            rxPermissions.request(
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION
            ).subscribe(object : Action1<Boolean> {
                override fun call(granted: Boolean?) {
                    Logger.i(
                        TAG,
                        String.format("RxPermissions. granted:%s", granted)
                    )
                    // RxPermissions emits true here only when both requested permissions are
                    // granted.
                    if (granted!!) {
                        MyPreferences.saveEnabledLocation(true)
                        val location =
                            LocationServices.FusedLocationApi.getLastLocation(
                                mGoogleApiClient
                            )
                        // The default of 100,000,000 ms is larger than the 30-minute limit of
                        // 1,800,000 ms, so a missing last location always takes the update branch.
                        var timeDifference: Long = 100000000
                        if (location != null) {
                            timeDifference = System.currentTimeMillis() - location.time
                        }
                        Logger.i(
                            TAG,
                            String.format("Location time difference: %s", timeDifference)
                        )
                        // For example, a fix 10 minutes old gives 600,000 < 1,800,000 and is used
                        // directly. location!! cannot fail here, because a null location keeps the
                        // difference at 100,000,000.
                        if (timeDifference < 30 * 60 * 1000) {
                            handleLocationUpdate(location!!)
                        } else {
                            Logger.i(
                                TAG,
                                "Requesting new location update"
                            )
                            // The interval is 5,000 ms, but handleLocationUpdate removes the
                            // updates after the first fix, so this request yields one delivery.
                            val UPDATE_INTERVAL = 5000
                            val mLocationRequest = LocationRequest.create()
                            mLocationRequest.priority =
                                LocationRequest.PRIORITY_HIGH_ACCURACY
                            mLocationRequest.interval = UPDATE_INTERVAL.toLong()
                            LocationServices.FusedLocationApi.requestLocationUpdates(
                                mGoogleApiClient,
                                mLocationRequest,
                                this@LocationManager
                            )
                        }

                    } else {
                        // A denial shows a message with an OK button that only dismisses it. The
                        // saved preference is left unchanged.
                        val alertDialog = AlertDialog.Builder(
                            mActivity,
                            android.R.style.Theme_Material_Dialog_NoActionBar
                        )
                            .setMessage(FCApp.application?.getString(R.string.location_is_needed))
                            .setPositiveButton(
                                FCApp.application?.getString(R.string.ok_txt),
                                null
                            ).create()
                        alertDialog.show()
                    }
                }
            })
        }

    }

    override fun onConnectionSuspended(cause: Int) {

    }

    override fun onConnectionFailed(connectionResult: ConnectionResult) {
    }

    override fun onLocationChanged(location: Location) {
        Logger.i(
            TAG,
            "onLocationChanged"
        )
        handleLocationUpdate(location)
    }

    /**
     * Latitude and longitude are saved as Float, so they keep about seven significant digits.
     */
    private fun handleLocationUpdate(location: Location) {
        currentLocation = location
        MyPreferences.setCoordinate(
            currentLocation!!.latitude.toFloat(),
            currentLocation!!.longitude.toFloat()
        )
        Logger.i(
            TAG,
            String.format(
                "onConnected. MyApplication: lat,lng= %s, %s ", currentLocation!!.latitude,
                currentLocation!!.longitude
            )
        )

        if (mGoogleApiClient != null) {
            if (mGoogleApiClient?.isConnected == true) {
                // Updates are removed only while the client is connected. After removal, a new fix
                // comes only through a later onConnected.
                LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this)
            }
        }

        // Let others know that location has been updated
        for (locationListener in locationListeners.values) {
            // Every registered listener receives the same Location, in the HashMap's iteration
            // order.
            locationListener.onLocationChanged(location)
        }
    }

    private fun initLocation() {
        Logger.i(
            TAG,
            "initLocation"
        )

        // The client is built and connected only once. Later reconnects go through connect on the
        // existing client.
        if (mGoogleApiClient == null) {
            isUpdatingLocation = true


            mGoogleApiClient = GoogleApiClient.Builder(FCApp.application!!).addConnectionCallbacks(this)

                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API).build()
            mGoogleApiClient!!.connect()
        }
    }

    fun listenToLocation(clss: Class<*>, locationListener: android.location.LocationListener) {
        Logger.i(
            TAG,
            String.format("listenToLocation. currentLocation=:%s", currentLocation)
        )

        // A caller registering after a fix receives it at once, before it is stored for later
        // updates.
        if (currentLocation != null) {
            locationListener.onLocationChanged(currentLocation!!)
        }
        val savedLocationListener = locationListeners[clss.name]
        Logger.i(
            TAG,
            String.format("listenToLocation. savedLocationListener=:%s", savedLocationListener)
        )
        if (savedLocationListener == null) {
            locationListeners[clss.name] = locationListener
        } else {
            // Removing and then putting has the same effect as the single put in the other branch.
            locationListeners.remove(clss.name)
            locationListeners[clss.name] = locationListener
        }
    }

    fun connect() {
        if (mGoogleApiClient == null) {
            initLocation()
        } else {
            mGoogleApiClient!!.connect()

        }
    }

    /**
     * Clearing the activity makes any later onConnected skip the permission request and the
     * dialog. getInstance cannot restore the activity, because it only uses one on creation.
     */
    fun disconnect() {
        if (mGoogleApiClient != null) {
            mGoogleApiClient!!.disconnect()
            mActivity = null
        }
    }
}
