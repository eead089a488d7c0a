package com.qualevio.viacom;

/**
 * Build settings read by reflection through ConfigHelper. API_URL is scheme, host and port with no
 * trailing slash (paths are appended as "/api/..."); it defaults to the backend stand-in on this
 * machine and can be changed with the "api.url" system property.
 */
public final class BuildConfig {
    public static final String API_URL = System.getProperty("api.url", "http://127.0.0.1:8765");
    public static final String MIX_PANEL_TOKEN = "local-mixpanel-token";
    public static final String QUALEVIO_PACKAGE = "com.qualevio.viacom";
    public static final String APPDYNAMICS_KEY = "local-appdynamics-key";
    public static final String GOOGLE_PROJECT_NUMBER = "000000000000";
}
