/*
 * Drives the home screen's notification and announcement tabs under Robolectric against the
 * backend that BackendTest provides, with other members' actions sent as raw HTTP posts on their
 * own sessions. Helpers log a member in and open a bottom-navigation tab by menu id, then find its
 * fragment. Further helpers wait for the notification list to reach a row count that leaves out
 * footers, read row texts, and tap the row of a given type to capture the intent it starts. Each
 * test first changes the backend, by posting as another member or by editing stored JSON through
 * stored(), and only then opens home, so the data is there before the first fetch.
 */
package com.qualevio.viacom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import com.cyvotor.android.activity.ActivityDetailActivity;
import com.cyvotor.android.activity.MemberForumActivity;
import com.cyvotor.android.annoucments.AnnouncementsFragment;
import com.cyvotor.android.api.QualeVioApi;
import com.cyvotor.android.api.model.NotificationBean;
import com.cyvotor.android.api.model.NotificationType;
import com.cyvotor.android.comments.CommentsActivity;
import com.cyvotor.android.helper.MyPreferences;
import com.cyvotor.android.home.HomeActivity;
import com.cyvotor.android.notifications.NotificationAsyntask;
import com.cyvotor.android.notifications.NotificationsFragment;
import com.cyvotor.android.rewards.RewardActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import org.junit.Test;

public class NotificationsTest extends BackendTest {

    /** Does what a member does in another app, with its own session: the backend then notifies. */
    private static void act(String user, String path, String form) throws IOException {
        // Logs in on a fresh connection with no cookie, using the user name followed by 123 as the
        // password, the same rule home() uses. Only the name=value part of the Set-Cookie header,
        // the text before the first ';', is sent on with the action, so cookie attributes such as
        // Path are dropped.
        HttpURLConnection login = post(null, "/api/login", "name=" + user + "&password=" + user + "123");
        post(login.getHeaderField("Set-Cookie").split(";")[0], path, form);
    }

    /**
     * setDoOutput makes HttpURLConnection send a POST with the form as its body. Reading the input
     * stream completes the request, and it throws IOException on an HTTP error status. The JSON
     * body is then checked for an error flag, with the whole body as the failure message. The
     * connection is returned so callers can read headers such as Set-Cookie.
     */
    private static HttpURLConnection post(String cookie, String path, String form) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(backend.baseUrl() + path).openConnection();
        c.setDoOutput(true);
        if (cookie != null) c.setRequestProperty("Cookie", cookie);
        c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        String body = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertFalse(body, body.contains("\"error\":true"));
        return c;
    }

    /**
     * Logs in with the same name-plus-123 password rule, then opens home with a null intent, so
     * the screen starts already signed in.
     */
    private HomeActivity home(String user) {
        logIn(user, user + "123");
        return open(HomeActivity.class, null);
    }

    private static <T extends Fragment> T openTab(HomeActivity home, int itemId, Class<T> type) {
        // The bottom navigation exposes item views by position, not by id, so the menu item is
        // first turned into its position; clicking that view switches tabs as a tap does.
        int position = home.bottomNavigation.getMenuItemPosition(home.bottomNavigation.getMenu().findItem(itemId));
        click(home.bottomNavigation.getBottomNavigationItemView(position));
        // Returns the first fragment that is an instance of type, so passing Fragment.class
        // returns whichever fragment comes first; callers do that where only the tab switch
        // matters.
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static ListView notifications(HomeActivity home, int rows) {
        ListView list = openTab(home, R.id.itemNotification, NotificationsFragment.class).getView().findViewById(R.id.list_view_notification);
        // getCount includes footer views, so they are subtracted and rows counts notification rows
        // alone; the wait polls because pages arrive asynchronously.
        waitUntil(rows + " notifications", () -> list.getCount() - list.getFooterViewsCount() == rows);
        return list;
    }

    private static String row(ListView list, int i) {
        // Builds row i afresh through the adapter instead of reading an on-screen child, so rows
        // outside the visible area can be read too.
        return ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.notificationTextView)).getText().toString();
    }

    private static int notifIcon(HomeActivity home) {
        // Gives the drawable resource the notification menu icon was created from, which is how
        // tests tell the dotted icon from the plain one.
        return shadowOf(home.bottomNavigation.getMenu().findItem(R.id.itemNotification).getIcon()).getCreatedFromResId();
    }

    /** Taps the notification about this and returns what it opened. */
    private static Intent tap(HomeActivity home, ListView list, NotificationType type, String title) {
        // Scans only real rows and taps the first whose type matches and, when title is non-null,
        // whose content module title equals it; a null title matches any row of that type.
        for (int i = 0; i < list.getCount() - list.getFooterViewsCount(); i++) {
            NotificationBean n = (NotificationBean) list.getItemAtPosition(i);
            if (n.getType() == type && (title == null || title.equals(n.getContentModuleTitle()))) {
                // performItemClick with a freshly built row view fires the list's item click
                // listener as a tap at position i would.
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                // peek waits for the start without consuming it; getNextStartedActivity then
                // removes it, so a later tap in the same test sees only its own start.
                waitUntil("the screen", () -> shadowOf(home).peekNextStartedActivity() != null);
                return shadowOf(home).getNextStartedActivity();
            }
        }
        throw new AssertionError("no " + type);
    }

    @Test
    public void notificationsTellWhatHappenedToTheMemberAndOpeningTheTabClearsTheDot() throws Exception {
        // The reply is posted before the member opens home, so it already exists when the alerts
        // and the list first load; the dot shows that the unseen count reached the icon.
        act("carol", "/api/contentComment/reply", "contentId=101&parentCommentId=702&message=Thanks!");
        HomeActivity home = home("alice");
        waitUntil("the dot", () -> notifIcon(home) == R.drawable.notif_with_dot);

        // Four rows are the reply just posted plus the ones the backend starts with; the reply is
        // row 0, so the list shows the newest first.
        ListView list = notifications(home, 4);
        assertTrue(row(list, 0), row(list, 0).startsWith("carol replied to the post Welcome to the community\n"));
        assertEquals(home.getString(R.string.notifications_unlocked_reward), row(list, 1));
        assertTrue(row(list, 2).startsWith("carol liked the post My trip to the coast\n"));
        // Showing the list clears the stored new-notification flag; the icon is checked after
        // switching to another tab.
        assertFalse(MyPreferences.Companion.hasNewNotification());
        openTab(home, R.id.itemExplore, Fragment.class);
        assertEquals(R.drawable.notif, notifIcon(home));
        // The backend's unseen count is zero as well, so viewing the list was reported to the
        // server and not only kept locally.
        assertEquals(0, (int) QualeVioApi.Companion.getEndpoints().getAlerts().toBlocking().first().getData().getNewNotificationsCount());

        // the session ends: the list logs in again with the stored credentials and asks once more
        StringBuilder cookies = new StringBuilder();
        // Rebuilds a Cookie header from the app's own cookie store, so the logout ends the session
        // the app is using.
        for (HttpCookie c : QualeVioApi.Companion.getCookiesStore().getCookies()) cookies.append(c.getName()).append("=").append(c.getValue()).append("; ");
        post(cookies.toString(), "/api/logout", "");
        // Calls the task's fetch method directly, with offset 0 and page size 20, and it must
        // still return all four rows after the session was ended.
        assertEquals(4, new NotificationAsyntask(home, 0, 20, true).getNotificiationList(0, 20).getNotifications().size());
    }

    @Test
    public void withoutNotificationsTheTabSaysSo() {
        // A member for whom the backend holds no notifications, so the empty message replaces the
        // list.
        HomeActivity home = home("bob");
        NotificationsFragment tab = openTab(home, R.id.itemNotification, NotificationsFragment.class);
        TextView none = tab.getView().findViewById(R.id.no_notification_textview);
        waitUntil("the message", () -> none.getVisibility() == View.VISIBLE);
        assertEquals(home.getString(R.string.no_notifications_to_display), none.getText().toString());
        assertEquals(View.GONE, tab.getView().findViewById(R.id.list_view_notification).getVisibility());
    }

    @Test
    public void tappingANotificationOpensWhatItNames() throws Exception {
        // the travel forum is locked to the same park as the scavenger hunt: one check-in unlocks both
        stored("forums").get(501).add("geo", new JsonParser().parse("{latitude:40.7128,longitude:-74.006,radiusMiles:0.5}"));
        // The check-in unlocks the content tied to that location and so adds geo-unlock
        // notifications; together with the reply, the list then holds six rows.
        act("alice", "/api/location/checkin", "latitude=40.7128&longitude=-74.006&type=manual");
        act("carol", "/api/contentComment/reply", "contentId=101&parentCommentId=702&message=Thanks!");
        HomeActivity home = home("alice");
        ListView list = notifications(home, 6);

        // A comment notification opens the comments screen at the post and parent comment it
        // names.
        Intent comment = tap(home, list, NotificationType.CONTENT_COMMENT, null);
        assertEquals(CommentsActivity.class.getName(), comment.getComponent().getClassName());
        assertEquals("101", comment.getStringExtra("activityId"));
        assertEquals("702", comment.getStringExtra("parentCommentId"));
        // The reply's id is assigned by the backend when it is posted, so only a lower bound is
        // checked.
        assertTrue(Integer.parseInt(comment.getStringExtra("commentId")) > 705);

        // The title picks one of several geo-unlock rows; moderator content opens the detail
        // screen with isModContent set.
        Intent unlocked = tap(home, list, NotificationType.UNLOCK_GEO_LOCATION, "Downtown scavenger hunt");
        assertEquals(ActivityDetailActivity.class.getName(), unlocked.getComponent().getClassName());
        assertEquals("103", unlocked.getStringExtra("activityId"));
        assertTrue(unlocked.getBooleanExtra("isModContent", false));

        // The forum unlock opens the forum screen instead, keyed by the forum's id.
        Intent forum = tap(home, list, NotificationType.UNLOCK_GEO_LOCATION, "Share your travel photos");
        assertEquals(MemberForumActivity.class.getName(), forum.getComponent().getClassName());
        assertEquals("501", forum.getStringExtra("activityId"));

        // The like is on the member's own post, so the moderator flag is false; the default of
        // true makes a missing extra fail.
        Intent liked = tap(home, list, NotificationType.CONTENT_LIKE, null);
        assertEquals(ActivityDetailActivity.class.getName(), liked.getComponent().getClassName());
        assertEquals("601", liked.getStringExtra("activityId"));
        assertFalse(liked.getBooleanExtra("isModContent", true));
    }

    @Test
    public void aRewardNotificationOpensTheRewardWithTheMembersPoints() throws Exception {
        HomeActivity home = home("alice");
        ListView list = notifications(home, 3);
        // The tapped intent is then launched for real, so the reward screen loads the reward and
        // the member's points.
        Intent reward = tap(home, list, NotificationType.QUEST_REWARD_AUTHORIZATION, null);
        assertEquals(RewardActivity.class.getName(), reward.getComponent().getClassName());
        RewardActivity bottle = open(RewardActivity.class, reward);
        assertEquals("A steel bottle with the community logo.", bottle.rewardDescriptionTextView.getText().toString());
        assertEquals("You have 120 points", bottle.rewardTitleTextView.getText().toString());
        // Redeeming finishes the screen, and the points drop from 120 to 70, so this reward costs
        // 50.
        click(bottle.redeemButton);
        waitUntil("redeemed", bottle::isFinishing);
        assertEquals(70, QualeVioApi.Companion.getEndpoints().getRewards().toBlocking().first().getData().getAvailablePoints());

        // The points are set to 30 straight in the stored member record under key 1, below the 50
        // the reward costs, so the reopened screen must refuse the redeem.
        stored("members").get(1).addProperty("points", 30);
        RewardActivity tooFew = open(RewardActivity.class, tap(home, list, NotificationType.QUEST_REWARD_AUTHORIZATION, null));
        assertEquals("You have 30 points", tooFew.rewardTitleTextView.getText().toString());
        assertEquals(home.getString(R.string.no_enough_points_to_redeem), tooFew.preRedeemMessageTextView.getText().toString());
        assertFalse(tooFew.redeemButton.isEnabled());
    }

    /** carol comments on alice's trip post this many times: a notification for alice each. */
    private static void commentsForAlice(int count) throws IOException {
        // Logs in once and reuses that session cookie for every comment post.
        String cookie = post(null, "/api/login", "name=carol&password=carol123").getHeaderField("Set-Cookie").split(";")[0];
        for (int i = 0; i < count; i++) {
            post(cookie, "/api/contentComment/post", "contentId=601&message=Nice+" + i);
        }
    }

    /** Shows the end of the list as a member scrolling down does. */
    private static void scrollToEnd(ListView list, int rows) throws Exception {
        // Selecting the last row stands in for a scroll to the end. The sleep between the two
        // idles gives work running off the main looper time to post back, and the second idle runs
        // those posts.
        list.setSelection(rows - 1);
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void olderNotificationsLoadAtTheEndOfTheListUntilAShortPage() throws Exception {
        // The 22 new comments plus the three rows the member already has make 25: a first page of
        // 20, then a short second page of 5.
        commentsForAlice(22);
        ListView list = notifications(home("alice"), 20);
        scrollToEnd(list, 20);
        waitUntil("25 notifications", () -> list.getCount() - list.getFooterViewsCount() == 25);
        // notificationsSeen records per member what the latest request asked for; its entry under
        // key 1 staying the same after another scroll shows a short page stops further loading.
        Map<?, ?> seen = stored("notificationsSeen");
        Object asked = seen.get(1);
        scrollToEnd(list, 25);
        assertEquals(asked, seen.get(1));

        // exactly 40: the third page is empty and the rows stay
        commentsForAlice(15);
        // home() opens a new HomeActivity, so the list starts again from the first page.
        ListView forty = notifications(home("alice"), 20);
        scrollToEnd(forty, 20);
        waitUntil("40 notifications", () -> forty.getCount() - forty.getFooterViewsCount() == 40);
        Object second = seen.get(1);
        scrollToEnd(forty, 40);
        // Because the second page was full, scrolling to the end asks for a third page, and the
        // recorded request changes.
        waitUntil("the third page", () -> !second.equals(seen.get(1)));
        // The empty third page must neither clear the rows already shown nor hide the list.
        scrollToEnd(forty, 40);
        assertEquals(40, forty.getCount() - forty.getFooterViewsCount());
        assertEquals(View.VISIBLE, forty.getVisibility());
    }

    @Test
    public void announcementsAreListedUnderTheirLabelAndOpenOnTap() {
        HomeActivity home = home("alice");
        AnnouncementsFragment tab = openTab(home, R.id.itemAnnouncements, AnnouncementsFragment.class);
        // Waits for a bound first row and for the progress bar to be gone, so the count and the
        // empty view are read after loading.
        waitUntil("the announcements", () -> tab.list.findViewHolderForAdapterPosition(0) != null && tab.progressBar.getVisibility() == View.GONE);
        assertEquals(1, tab.list.getAdapter().getItemCount());
        assertEquals("Announcements", tab.toolbarTitleText.getText().toString());
        RecyclerView.ViewHolder row = tab.list.findViewHolderForAdapterPosition(0);
        assertEquals("Community guidelines update", ((TextView) row.itemView.findViewById(R.id.titleTextView)).getText().toString());
        assertEquals(View.GONE, tab.noAnnouncementsTextView.getVisibility());

        click(row.itemView);
        // The intent is read right after the click with no wait, so the row starts the detail
        // screen synchronously.
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(ActivityDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("104", opened.getStringExtra("activityId"));
    }

    @Test
    public void withoutAnnouncementsTheTabShowsTheEmptyView() throws Exception {
        // the moderators take their announcement down
        for (JsonObject c : stored("contents").values()) c.remove("announcement");

        // The announcement flag was removed from every stored content before home opened, so the
        // first fetch returns nothing.
        HomeActivity home = home("alice");
        AnnouncementsFragment tab = openTab(home, R.id.itemAnnouncements, AnnouncementsFragment.class);
        waitUntil("the empty view", () -> tab.noAnnouncementsTextView.getVisibility() == View.VISIBLE);
        assertEquals(0, tab.list.getAdapter().getItemCount());
    }
}
