// Stand-in for Google Play services' location LocationListener (a Google service that is not on this machine).
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
