// Stand-in for Google Play services' Api (a Google service that is not on this machine).
// Names an API that a GoogleApiClient is built with, e.g. LocationServices.API.
package com.google.android.gms.common.api;

public final class Api {
    private final String name;

    public Api(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
