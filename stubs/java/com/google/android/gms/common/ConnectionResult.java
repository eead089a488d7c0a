// Stand-in for Google Play services' ConnectionResult (a Google service that is not on this machine).
// Only the type is used, as the parameter of OnConnectionFailedListener; connecting to the device's
// own location service does not fail here, so none is ever made.
package com.google.android.gms.common;

public class ConnectionResult {
}
