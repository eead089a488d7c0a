package com.qualevio.viacom;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import com.cyvotor.android.api.QualeVioApi;
import com.cyvotor.android.helper.MyPreferences;
import java.util.function.BooleanSupplier;
import org.junit.Before;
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
            backend = StubBackend.start(StubBackend.DEFAULT_PORT);
        }
        backend.reset();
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

    /** Logs in as the login screen does: the session cookie and the stored credentials. */
    public static void logIn(String userName, String password) {
        QualeVioApi.Companion.getEndpoints().login(userName, password).toBlocking().first();
        MyPreferences.Companion.saveUserName(userName);
        MyPreferences.Companion.savePassword(password);
    }
}
