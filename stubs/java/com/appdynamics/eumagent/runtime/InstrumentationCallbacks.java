// Stand-in for the AppDynamics EUM agent's InstrumentationCallbacks (the agent is not served on Maven Central).
// The lifecycle and network hooks record nothing. The listener hooks do what the code they replace did:
// they set the listener on the view, otherwise nothing could be clicked. getInputStream opens the stream.
package com.appdynamics.eumagent.runtime;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;

public class InstrumentationCallbacks {

    public static void setOnClickListenerCalled(View view, View.OnClickListener listener) {
        view.setOnClickListener(listener);
    }

    public static void setOnItemClickListenerCalled(AdapterView<?> adapterView, AdapterView.OnItemClickListener listener) {
        adapterView.setOnItemClickListener(listener);
    }

    public static InputStream getInputStream(URLConnection connection) throws IOException {
        return connection.getInputStream();
    }

    public static void requestAboutToBeSent(URLConnection connection) {
    }

    public static void requestSent(URLConnection connection) {
    }

    public static void requestHarvestable(URLConnection connection) {
    }

    public static void networkError(URLConnection connection, IOException e) {
    }

    public static void onCreateCalled(Activity activity, Bundle savedInstanceState) {
    }

    public static void onStartCalled(Activity activity) {
    }

    public static void onResumeCalled(Activity activity) {
    }

    public static void onPauseCalled(Activity activity) {
    }

    public static void onStopCalled(Activity activity) {
    }

    public static void onRestartCalled(Activity activity) {
    }

    public static void onDestroyCalled(Activity activity) {
    }

    public static void onConfigurationChangedCalled(Activity activity, Configuration configuration) {
    }

    public static void dispatchTouchEventCalled(Activity activity, MotionEvent event) {
    }
}
