// Stand-in for Google Play services' ProviderInstaller (a Google service that is not on this machine).
// On Play services it patches the device's security provider; here the platform's own provider is
// used as it is, so there is nothing to install.
package com.google.android.gms.security;

import android.content.Context;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

public class ProviderInstaller {

    public static void installIfNeeded(Context context)
            throws GooglePlayServicesRepairableException, GooglePlayServicesNotAvailableException {
    }
}
