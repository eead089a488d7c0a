package com.qualevio.viacom;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import com.google.gson.JsonObject;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;
import com.cyvotor.android.api.QualeVioApi;
import com.cyvotor.android.base.BaseActivity;
import com.cyvotor.android.helper.BusProvider;
import com.cyvotor.android.helper.MyPreferences;
import java.net.URI;
import java.util.function.BooleanSupplier;
import android.app.Activity;
import android.content.Intent;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import stubserver.StubBackend;

/** Runs each test against the backend stand-in on this machine (BuildConfig.API_URL), reset to its seed. */
@RunWith(RobolectricTestRunner.class)
public abstract class BackendTest {
    protected static StubBackend backend;

    @Before
    public void resetBackend() {
        if (backend == null) {
            backend = StubBackend.start(URI.create(BuildConfig.API_URL).getPort());
        }
        backend.reset();
        // the app keeps its preferences in a static: start each test as a fresh install
        try {
            java.lang.reflect.Field prefs = MyPreferences.class.getDeclaredField("sharedPreferences");
            prefs.setAccessible(true);
            ((android.content.SharedPreferences) prefs.get(null)).edit().clear().commit();
            // ButterKnife re-enables taps from the looper, which the last test's end cleared
            java.lang.reflect.Field taps = butterknife.internal.DebouncingOnClickListener.class.getDeclaredField("enabled");
            taps.setAccessible(true);
            taps.set(null, true);
            // screens of earlier tests still listen on the app's static bus: a fresh start has none
            java.lang.reflect.Field listeners = BusProvider.class.getDeclaredField("registeredObjects");
            listeners.setAccessible(true);
            java.util.List<?> registered = (java.util.List<?>) listeners.get(null);
            for (Object listener : registered) {
                BusProvider.Companion.getInstance().unregister(listener);
            }
            registered.clear();
            // an image fetch of an earlier test that answered after its end stays pending in AQuery, and
            // later fetches of that URL wait on it: a fresh start has none
            com.androidquery.callback.AjaxCallback.cancel();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        if (System.getProperty("test.log") != null) {
            org.robolectric.shadows.ShadowLog.stream = System.out;
        }
    }

    /** Takes the backend stand-in off the network, as when the device is offline; the next test starts it again. */
    protected static void goOffline() {
        backend.stop();
        backend = null;
    }

    /** The backend stand-in's state; it answers one request at a time, holding this object. */
    protected static Object stubApi() throws ReflectiveOperationException {
        java.lang.reflect.Field api = StubBackend.class.getDeclaredField("api");
        api.setAccessible(true);
        return api.get(backend);
    }

    /** The backend stand-in's own records of this name (members, contents, forums, rewards...): what the moderators' tools, which the app has not, would change. */
    @SuppressWarnings("unchecked")
    protected static Map<?, JsonObject> stored(String name) throws ReflectiveOperationException {
        java.lang.reflect.Field state = stubApi().getClass().getDeclaredField(name);
        state.setAccessible(true);
        return (Map<?, JsonObject>) state.get(stubApi());
    }

    private final List<ActivityController<?>> opened = new ArrayList<>();

    /** Screens stay on the app's static bus until destroyed: end each test's screens. */
    @After
    public void closeScreens() {
        for (ActivityController<?> controller : opened) {
            controller.pause().stop().destroy();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens a screen as the system does for this intent; it is closed after the test. */
    protected <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    /** Runs the main looper until the app's background calls have answered and the condition holds. */
    public static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue("timed out waiting for " + what, condition.getAsBoolean());
    }

    /** Taps a view as a user would: after the main looper has run (ButterKnife ignores taps in the same frame). */
    public static void click(View view) {
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(view.performClick());
    }

    /** The message of the alert the screen shows, or null. */
    public static String alertText(BaseActivity activity) {
        AlertDialog dialog = activity.getAlertDialog();
        if (dialog == null || !dialog.isShowing()) {
            return null;
        }
        TextView message = dialog.findViewById(android.R.id.message);
        return message.getText().toString();
    }

    /** Whether the screen has shown an alert with this message. */
    public static boolean alertShown(String message) {
        for (android.app.Dialog dialog : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            TextView text = dialog.findViewById(android.R.id.message);
            if (text != null && message.contentEquals(text.getText())) {
                return true;
            }
        }
        return false;
    }

    /** Logs in as the login screen does: the session cookie and the stored credentials. */
    public static void logIn(String userName, String password) {
        QualeVioApi.Companion.getEndpoints().login(userName, password).toBlocking().first();
        MyPreferences.Companion.saveUserName(userName);
        MyPreferences.Companion.savePassword(password);
    }
}
