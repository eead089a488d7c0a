/*
 * Exercises WebViewHelper and the web screen it opens under Robolectric, whose WebView fetches
 * nothing itself. The tests read what the shadow was asked to load and play the engine's part by
 * calling the page client and answering the JavaScript callback. browse fetches the same pages
 * over HTTP with the cookies the app handed to CookieManager, so the backend's real answers decide
 * whether a survey counts as complete. The tests cover which hosts get the session cookie, the
 * survey's return to its caller, embeds across recreation, and file links.
 */
package com.qualevio.viacom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import com.cyvotor.android.api.QualeVioApi;
import com.cyvotor.android.api.model.Survey;
import com.cyvotor.android.helper.MyPreferences;
import com.cyvotor.android.helper.WebViewHelper;
import com.cyvotor.android.helper.WebViewType;
import com.cyvotor.android.web.WebContainerActivity;
import com.cyvotor.android.web.WebViewFragment;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;
import com.sun.net.httpserver.HttpServer;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

public class WebTest extends BackendTest {

    /** Runs a WebViewHelper call from a screen and opens the web screen it started. */
    private static WebContainerActivity openWeb(Consumer<Activity> call) {
        // A bare Activity serves as the caller, so the helper's started intent can be read from
        // its shadow.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        call.accept(caller);
        // The first intent the caller started becomes the web screen's intent.
        return Robolectric.buildActivity(WebContainerActivity.class, shadowOf(caller).getNextStartedActivity()).setup().get();
    }

    private static WebViewFragment page(WebContainerActivity web) {
        // The page fragment is the one in the R.id.fragment container; the cast fails if another
        // fragment sits there.
        return (WebViewFragment) web.getSupportFragmentManager().findFragmentById(R.id.fragment);
    }

    private static String loaded(WebContainerActivity web) {
        // The last URL the app asked the WebView to load, or null before any load.
        return shadowOf(page(web).getWebview()).getLastLoadedUrl();
    }

    private static boolean covered(WebContainerActivity web) {
        // The full-screen empty view covers the page while it loads; the embed test sees it
        // visible before pageLoaded and gone after.
        return web.findViewById(R.id.fullScreenEmptyView).getVisibility() == View.VISIBLE;
    }

    /**
     * Plays the web engine: the page has loaded, and the app's completion check (run on the page by
     * the real WebView) answers as the page's document does.
     */
    private static void pageLoaded(WebView view, String html) {
        ShadowWebView web = shadowOf(view);
        // Reports the finish for the URL last loaded, as the engine would after a real load.
        web.getWebViewClient().onPageFinished(view, web.getLastLoadedUrl());
        // The app must have evaluated exactly the completion-check script from its string
        // resource; anything else fails here, before the callback is answered.
        assertEquals(view.getContext().getString(R.string.java_script_complete_method), web.getLastEvaluatedJavascript());
        // The check is answered with the text "true" or "false", true only when the page's HTML
        // contains the surveyComplete element id.
        web.getLastEvaluatedJavascriptCallback().onReceiveValue(String.valueOf(html.contains("id=\"surveyComplete\"")));
    }

    /** What the web view fetches for the page (with the cookies it was given); a form is posted. */
    private static String browse(String url, String form) throws IOException {
        HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
        // Sends the cookies the app stored for this URL, so the backend sees the same session the
        // WebView would carry.
        con.setRequestProperty("Cookie", CookieManager.getInstance().getCookie(url));
        if (form != null) {
            // Writing a body makes HttpURLConnection send a POST instead of a GET, as a submitted
            // form would.
            con.setDoOutput(true);
            try (OutputStream out = con.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = con.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static String session() {
        // Takes the first cookie in the API client's store; this fails with an index error if
        // logging in stored none.
        return QualeVioApi.Companion.getCookiesStore().getCookies().get(0).toString();
    }

    @Test
    public void websiteOpensWithTheSessionCookieForTheApiHost() {
        // CookieManager is a single instance for the process, so earlier cookies are cleared
        // before checking what this login puts there.
        CookieManager.getInstance().removeAllCookies(null);
        logIn("alice", "alice123");
        String url = backend.baseUrl() + "/page/terms";
        WebContainerActivity web = openWeb(caller -> WebViewHelper.Companion.showWebsite(caller, url));
        waitUntil("the page", () -> url.equals(loaded(web)));
        // The web view's cookie for the backend page must equal the API session cookie exactly.
        assertEquals(session(), CookieManager.getInstance().getCookie(url));
        assertEquals(WebViewType.Link, page(web).getWebViewType());
        assertFalse(covered(web));
    }

    @Test
    public void pageOnAnotherHostGetsNoSessionCookie() throws IOException {
        CookieManager.getInstance().removeAllCookies(null);
        logIn("alice", "alice123");
        // another site (reached as localhost, not the backend's 127.0.0.1) notes the cookies it is sent
        List<String> sent = new ArrayList<>();
        HttpServer site = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        site.createContext("/", exchange -> {
            // A request without a Cookie header is noted as the text null, which passes the check
            // below.
            sent.add(String.valueOf(exchange.getRequestHeaders().getFirst("Cookie")));
            // A length of -1 answers with no body.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        site.start();
        try {
            String url = "http://localhost:" + site.getAddress().getPort() + "/news";
            WebContainerActivity web = openWeb(caller -> WebViewHelper.Companion.showWebsite(caller, url));
            waitUntil("the page", () -> url.equals(loaded(web)));
            // At least one request must have reached the site, or the cookie check would pass with
            // nothing to check.
            assertFalse(sent.isEmpty());
            for (String cookie : sent) {
                assertFalse(cookie, cookie.contains("JSESSIONID"));
            }
            // CookieManager must hold no cookie for the other host either.
            assertNull(CookieManager.getInstance().getCookie(url));
        } finally {
            // The server is stopped even when an assertion fails, which frees its port.
            site.stop(0);
        }
    }

    @Test
    public void finishedSurveyReturnsToTheCallerAndTheBackendMarksItTaken() throws IOException {
        logIn("carol", "carol123");
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // A relative survey path is resolved against the backend base URL, and the screen is
        // started for a result.
        WebViewHelper.Companion.showSurvey(caller, "/survey/302");
        ShadowActivity.IntentForResult survey = shadowOf(caller).getNextStartedActivityForResult();
        String url = backend.baseUrl() + "/survey/302";
        assertEquals(url, survey.intent.getStringExtra("url"));

        WebContainerActivity web = Robolectric.buildActivity(WebContainerActivity.class, survey.intent).setup().get();
        WebView view = page(web).getWebview();
        waitUntil("the survey page", () -> url.equals(loaded(web)));
        // The survey page fetched with a GET lacks the completion marker, so the check answers
        // false and the screen stays open.
        pageLoaded(view, browse(url, null));
        assertFalse(web.isFinishing());

        // Posting an answer returns a page with the marker; the true answer closes the screen with
        // RESULT_OK, the finishedSurvey flag and the survey URL.
        pageLoaded(view, browse(url, "q1=Dinner"));
        assertTrue(web.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(web).getResultCode());
        assertTrue(shadowOf(web).getResultIntent().getBooleanExtra("finishedSurvey", false));
        assertEquals(url, shadowOf(web).getResultIntent().getStringExtra("url"));
        // The backend also recorded the answer: in the survey list the API returns for "102", the
        // first survey is now flagged as taken by this user.
        Survey taken = QualeVioApi.Companion.getEndpoints().getActivitySurveys("102").toBlocking().first().getData().getSurveys().get(0);
        assertTrue(taken.getTakenByUser());

        // a read-only member (Home stores the access at login) gets a toast instead
        MyPreferences.Companion.saveReadOnly(true);
        // With the read-only flag set, the helper shows a toast and starts nothing; the flag is
        // set only after the first part, so that part could still open the survey.
        WebViewHelper.Companion.showSurvey(caller, "/survey/301");
        assertEquals(caller.getString(R.string.no_survey_only_read), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(caller).getNextStartedActivityForResult());
    }

    @Test
    public void embedShowsInTheFullScreenWebViewAndStaysWhenTheScreenIsRecreated() {
        // The embed is shown at twice its size: 560 by 315 becomes 1120 by 630 in the data the
        // WebView loads, with the source unchanged.
        String html = "<iframe width=\"560\" height=\"315\" src=\"https://video.example/embed/1\"></iframe>";
        String shown = "<iframe width=\"1120\" height=\"630\" src=\"https://video.example/embed/1\"></iframe>";
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        WebViewHelper.Companion.showEmbedView(caller, html);
        ActivityController<WebContainerActivity> screen =
                Robolectric.buildActivity(WebContainerActivity.class, shadowOf(caller).getNextStartedActivity()).setup();
        WebContainerActivity web = screen.get();
        WebView view = page(web).getWebview();
        assertEquals(shown, shadowOf(view).getLastLoadData().data);
        // An embed puts the WebView inside the full-screen child layout.
        assertEquals(R.id.fullScreenChildLayout, ((View) view.getParent()).getId());
        assertTrue(covered(web));
        // The page counts as loaded only once the completion check is answered; the cover then
        // goes away, and because this HTML has no surveyComplete id the screen stays open.
        pageLoaded(view, html);
        assertFalse(covered(web));
        assertFalse(web.isFinishing());

        // turned (recreated): the new screen shows the same embed, and the old one stops watching the network
        ConnectivityManager network = web.getSystemService(ConnectivityManager.class);
        // The screen registers a network callback after setup; the test waits for it before
        // copying the current set.
        waitUntil("the network watch", () -> !shadowOf(network).getNetworkCallbacks().isEmpty());
        Set<ConnectivityManager.NetworkCallback> old = new HashSet<>(shadowOf(network).getNetworkCallbacks());
        // recreate destroys the old activity and builds a new one from the same intent, which must
        // load the same enlarged embed.
        WebContainerActivity turned = screen.recreate().get();
        assertEquals(shown, shadowOf(page(turned).getWebview()).getLastLoadData().data);
        // Waits until a callback outside the old set appears, then checks that each old one was
        // unregistered.
        waitUntil("the new network watch", () -> !old.containsAll(shadowOf(network).getNetworkCallbacks()));
        for (ConnectivityManager.NetworkCallback callback : old) {
            assertFalse(shadowOf(network).getNetworkCallbacks().contains(callback));
        }
        // Tears down the recreated screen through the same controller.
        screen.pause().stop().destroy();
    }

    @Test
    public void fileLinkOpensInTheWebView() throws IOException {
        logIn("alice", "alice123");
        String file = backend.baseUrl() + "/files/docs/guide.pdf";
        WebContainerActivity web = openWeb(caller -> WebViewHelper.Companion.showWebsite(caller, file));
        waitUntil("the file", () -> loaded(web) != null);
        // A file URL is not loaded directly: the WebView gets the document viewer address with the
        // file URL, percent-encoded as UTF-8, as its url parameter, and the page's type is File.
        assertEquals("https://docs.google.com/gview?embedded=true&url=" + URLEncoder.encode(file, "UTF-8"), loaded(web));
        assertEquals(WebViewType.File, page(web).getWebViewType());
    }
}
