// Stand-in for the AppDynamics EUM agent's Instrumentation entry point (the agent is not served on Maven Central).
// Plain: nothing is sent anywhere; with logging enabled it writes what it was given to the Android log.
package com.appdynamics.eumagent.runtime;

import android.util.Log;

public class Instrumentation {
    private static final String TAG = "AppDynamicsStandIn";
    private static AgentConfiguration configuration;

    public static void start(AgentConfiguration agentConfiguration) {
        configuration = agentConfiguration;
        if (configuration.loggingEnabled) {
            Log.i(TAG, "start: application " + configuration.applicationName);
        }
    }

    public static void setUserData(String key, String value) {
        if (configuration != null && configuration.loggingEnabled) {
            Log.i(TAG, "setUserData: " + key + "=" + value);
        }
    }
}
