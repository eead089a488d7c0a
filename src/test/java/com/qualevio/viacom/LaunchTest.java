/*
 * Robolectric tests of app start-up. Launching SimpleApp must start the login screen and finish
 * itself, with the cookie store and analytics manager already set. The login screen, once its form
 * is visible, must use the theme colour and rewards flag held in MyPreferences.
 */
package com.qualevio.viacom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import com.cyvotor.android.FCApp;
import com.cyvotor.android.helper.MyPreferences;
import com.cyvotor.android.login.LoginActivity;
import org.junit.Test;
import org.robolectric.Robolectric;

public class LaunchTest extends BackendTest {

    @Test
    public void simpleAppOpensLoginAndFinishes() {
        SimpleApp app = Robolectric.buildActivity(SimpleApp.class).setup().get();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // Once the login screen is started, SimpleApp is expected to finish, so it does not stay
        // on the back stack.
        assertTrue(app.isFinishing());
        assertTrue(FCApp.Companion.getCookieStore() != null && FCApp.Companion.getAnalyticsManager() != null);
    }

    @Test
    public void loginScreenTakesThePreLoginSettings() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The checks run only after the form layout turns visible, so they see the screen as it is
        // shown rather than right after setup.
        waitUntil("the login form", () -> login.animatedLayout.getVisibility() == View.VISIBLE);
        int linkColor = Color.parseColor("#0A7E8C");
        assertEquals(linkColor, login.forgotPasswordText.getCurrentTextColor());
        assertEquals(View.VISIBLE, login.notMemberText.getVisibility());
        // The same hex value is expected both as the stored theme colour and, parsed to an int
        // above, as the link colour.
        assertEquals("#0A7E8C", MyPreferences.Companion.getThemeColor());
        assertTrue(MyPreferences.Companion.isRewardsEnabled());
    }
}
