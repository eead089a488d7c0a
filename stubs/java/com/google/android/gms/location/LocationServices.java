// Stand-in for Google Play services' LocationServices (a Google service that is not on this machine).
// FusedLocationApi works over Android's own android.location.LocationManager (which Robolectric lets a
// test or a run set): the last location is the newest last-known fix of the enabled providers, and
// updates come from the enabled network provider (and GPS for PRIORITY_HIGH_ACCURACY) on the main looper.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

public class LocationServices {

    public static final Api API = new Api("LocationServices.API");

    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi() {

        private final Map<LocationListener, android.location.LocationListener> registered = new HashMap<>();

        private LocationManager locationManager(GoogleApiClient client) {
            return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
        }

        @Override
        public Location getLastLocation(GoogleApiClient client) {
            LocationManager locationManager = locationManager(client);
            Location newest = null;
            for (String provider : locationManager.getProviders(true)) {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                    newest = location;
                }
            }
            return newest;
        }

        @Override
        public void requestLocationUpdates(final GoogleApiClient client, LocationRequest request, final LocationListener listener) {
            removeLocationUpdates(client, listener);
            final LocationManager locationManager = locationManager(client);
            android.location.LocationListener forwarder = new android.location.LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    // A disconnected client gets no more updates.
                    if (client.isConnected()) {
                        listener.onLocationChanged(location);
                    } else {
                        locationManager.removeUpdates(this);
                        registered.remove(listener);
                    }
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                }

                @Override
                public void onProviderEnabled(String provider) {
                }

                @Override
                public void onProviderDisabled(String provider) {
                }
            };
            registered.put(listener, forwarder);
            boolean highAccuracy = request.getPriority() == LocationRequest.PRIORITY_HIGH_ACCURACY;
            for (String provider : locationManager.getProviders(true)) {
                if (LocationManager.NETWORK_PROVIDER.equals(provider)
                        || (highAccuracy && LocationManager.GPS_PROVIDER.equals(provider))) {
                    // Updates are delivered on the main looper whichever thread asks for them,
                    // whereas Play services delivers them on the calling thread's looper and needs
                    // that thread to have a looper.
                    locationManager.requestLocationUpdates(provider, request.getInterval(), 0f, forwarder, Looper.getMainLooper());
                }
            }
        }

        @Override
        public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
            android.location.LocationListener forwarder = registered.remove(listener);
            if (forwarder != null) {
                locationManager(client).removeUpdates(forwarder);
            }
        }
    };
}
