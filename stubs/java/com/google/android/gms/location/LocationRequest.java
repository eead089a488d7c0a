// Stand-in for Google Play services' LocationRequest (a Google service that is not on this machine).
// PRIORITY_HIGH_ACCURACY asks for GPS as well as network fixes; any other priority asks for network fixes.
package com.google.android.gms.location;

public final class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;

    private int priority;
    private long interval;

    private LocationRequest() {
    }

    public static LocationRequest create() {
        return new LocationRequest();
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    /** Wanted time between updates, in milliseconds. */
    public long getInterval() {
        return interval;
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }
}
