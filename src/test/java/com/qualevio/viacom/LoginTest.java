/*
 * Robolectric tests of signing in against the backend reached through the base class. They cover
 * stored credentials logging in at start-up, form checks and the backend's error messages, and
 * logging in again after an expired session. They also cover the recruitment and forgot-password
 * links and the errors shown offline. Each test builds LoginActivity, either through openLogin or
 * directly, types into its fields with logInWith, then waits on views, toasts, preferences or the
 * shared cookie store. Several tests check that the credentials reach MyPreferences only after a
 * successful login, by asserting that the stored user name is still null after a failure.
 */
package com.qualevio.viacom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import com.cyvotor.android.api.QualeVioApi;
import com.cyvotor.android.helper.MyPreferences;
import com.cyvotor.android.home.HomeActivity;
import com.cyvotor.android.login.ForgotPasswordActivity;
import com.cyvotor.android.login.LoginActivity;
import com.cyvotor.android.web.WebContainerActivity;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class LoginTest extends BackendTest {

    /**
     * Builds and sets up a login screen and returns it only after its form layout is visible, so
     * callers can type and click straight away.
     */
    private static LoginActivity openLogin() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        waitUntil("the login form", () -> login.animatedLayout.getVisibility() == View.VISIBLE);
        return login;
    }

    /**
     * Fills both fields and presses the login button. An empty string leaves that field blank,
     * which the form rejects on its own.
     */
    private static void logInWith(LoginActivity login, String name, String password) {
        login.userNameEditText.setText(name);
        login.passwordEditText.setText(password);
        click(login.loginButton);
    }

    @Test
    public void storedCredentialsLogInAtStartAndSkipTheLoginScreen() {
        // Emptying the cookie store first means the wait below can only pass if start-up itself
        // opened a session.
        QualeVioApi.Companion.getCookiesStore().removeAll();
        MyPreferences.Companion.saveUserName("alice");
        MyPreferences.Companion.savePassword("alice123");
        // Calling the application's onCreate again re-runs start-up with the saved credentials in
        // place.
        RuntimeEnvironment.getApplication().onCreate();
        waitUntil("the session", () -> !QualeVioApi.Companion.getCookiesStore().getCookies().isEmpty());
        // the session FCApp opened answers without a redirect to the login
        assertFalse(QualeVioApi.Companion.getEndpoints().getAlerts().toBlocking().first().getError());

        // With a live session, the login screen forwards to home and finishes instead of waiting
        // for input.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(HomeActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(login.isFinishing());
    }

    @Test
    public void logInChecksTheFieldsAndThePasswordThenOpensHome() {
        LoginActivity login = openLogin();
        logInWith(login, "alice", "");
        // The alert is read right after the click, with no wait, so the blank-field message is
        // expected at once.
        assertEquals(login.getString(R.string.username_password_must_be_filled), alertText(login));

        // Three failed attempts follow, each expected to show a different error string.
        logInWith(login, "alice", "wrong");
        waitUntil("the error", () -> alertShown(login.getString(R.string.invalid_password)));
        logInWith(login, "nobody", "alice123");
        waitUntil("the error", () -> alertShown(login.getString(R.string.invalid_username)));
        logInWith(login, "dave", "dave123");
        waitUntil("the error", () -> alertShown(login.getString(R.string.invalid_login)));
        // None of the failed attempts may leave a user name in preferences.
        assertNull(MyPreferences.Companion.getUserName());

        logInWith(login, "alice", "alice123");
        waitUntil("home", login::isFinishing);
        assertEquals(HomeActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertEquals("alice", MyPreferences.Companion.getUserName());
        assertEquals("alice123", MyPreferences.Companion.getPassword());
        // The stored user id is the backend's id for alice, here 1.
        assertEquals("1", MyPreferences.Companion.getUserId());
    }

    @Test
    public void storedCredentialsDoNotHoldTheStartWhileTheBackendDoesNotAnswer() throws Exception {
        MyPreferences.Companion.saveUserName("alice");
        MyPreferences.Companion.savePassword("alice123");
        goOffline();
        // a backend that takes the connection and never answers
        try (ServerSocket silent = new ServerSocket(URI.create(BuildConfig.API_URL).getPort(), 50, InetAddress.getByName("127.0.0.1"))) {
            long start = System.currentTimeMillis();
            RuntimeEnvironment.getApplication().onCreate();
            assertTrue(System.currentTimeMillis() - start < 5000);
        }
    }

    @Test
    public void anExpiredSessionLogsInAgainWithoutTheMainThread() throws InterruptedException {
        logIn("alice", "alice123");
        // Keeps the value of the current session's first cookie, to tell when a new login replaces
        // it.
        String expired = QualeVioApi.Companion.getCookiesStore().getCookies().get(0).getValue();
        // After the reset the backend no longer knows the old session, so the next request finds
        // it expired.
        backend.reset();
        List<Boolean> answers = new ArrayList<>();
        // An error in the stream is recorded as true, so a failed request also fails the final
        // check.
        QualeVioApi.Companion.run(() -> QualeVioApi.Companion.getEndpoints().getAlerts())
                .subscribe(answer -> answers.add(answer.getError()), error -> answers.add(true));
        // the main looper does not run (as while it draws): the new login must not wait for it
        long end = System.currentTimeMillis() + 5000;
        // Plain 20 ms sleeps hold this thread for at most 5000 ms. The loop ends as soon as the
        // first cookie's value differs from the expired one.
        while (expired.equals(QualeVioApi.Companion.getCookiesStore().getCookies().get(0).getValue())
                && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertFalse(expired.equals(QualeVioApi.Companion.getCookiesStore().getCookies().get(0).getValue()));
        waitUntil("the answer", () -> !answers.isEmpty());
        // Exactly one answer is expected, and it must carry no error, so the retried request
        // succeeded with the new session.
        assertEquals(List.of(false), answers);
    }

    @Test
    public void notAMemberOpensTheRecruitmentLink() {
        LoginActivity login = openLogin();
        click(login.notMemberText);
        Intent web = shadowOf(login).getNextStartedActivity();
        assertEquals(WebContainerActivity.class.getName(), web.getComponent().getClassName());
        // The link is the backend's base URL plus /page/join, passed in the url extra.
        assertEquals(backend.baseUrl() + "/page/join", web.getStringExtra("url"));
    }

    @Test
    public void forgotPasswordSendsTheInstructionsToKnownAddressesOnly() {
        LoginActivity login = openLogin();
        click(login.forgotPasswordText);
        Intent next = shadowOf(login).getNextStartedActivity();
        // The intent the login screen started is reused to build the forgot-password screen.
        ForgotPasswordActivity forgot = Robolectric.buildActivity(ForgotPasswordActivity.class, next).setup().get();
        assertEquals(Color.parseColor("#0A7E8C"), forgot.cancelText.getCurrentTextColor());

        forgot.emailEditText.setText("nobody@example.com");
        click(forgot.resetButton);
        // An unknown address gives an alert and keeps the reset form visible.
        waitUntil("the error", () -> alertText(forgot) != null);
        assertEquals(View.VISIBLE, forgot.resetPasswordLayout.getVisibility());

        forgot.emailEditText.setText("alice@example.com");
        click(forgot.resetButton);
        // A known address replaces the form with the instructions layout.
        waitUntil("the instructions", () -> forgot.resetPasswordInstructionLayout.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, forgot.resetPasswordLayout.getVisibility());

        click(forgot.cancelText);
        assertTrue(forgot.isFinishing());
    }

    @Test
    public void offlineTheLoginScreenSaysSoAndLetsTheMemberTryAgain() {
        LoginActivity login = openLogin();
        // Going offline only after the form is open, so only the login request fails.
        goOffline();
        String wrong = login.getString(R.string.application_error_msg);
        logInWith(login, "alice", "alice123");
        // Waits until both the application error toast has appeared and the button is enabled
        // again, so the member can retry.
        waitUntil("the error", () -> login.loginButton.isEnabled()
                && wrong.equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        assertNull(MyPreferences.Companion.getUserName());

        // Toasts are cleared so the next wait can only match a toast raised by the new screen.
        org.robolectric.shadows.ShadowToast.reset();
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        waitUntil("the error", () -> wrong.equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        // A login screen opened while offline shows the same toast and hides its progress
        // background rather than staying busy.
        assertEquals(View.GONE, again.progressBackground.getVisibility());
    }
}
