/*
 * Robolectric tests of HomeActivity after login: the required-survey and profile-question
 * redirects, the read-only notice, location check-in, the bottom navigation, the moderator banner,
 * paged explore tabs and the actions on feed rows. openHome logs in before opening, explore()
 * finds the first pager fragment by its adapter tag, and tab() selects an explore page and returns
 * its RecyclerView once rows exist. titles() and row() read the lists back. addEmptyForums edits
 * the backend's stored forums before the home screen opens, so it must run first.
 */
package com.qualevio.viacom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;
import com.cyvotor.android.activity.ActivityDetailActivity;
import com.cyvotor.android.activity.MemberForumActivity;
import com.cyvotor.android.annoucments.AnnouncementsFragment;
import com.cyvotor.android.api.QualeVioApi;
import com.cyvotor.android.api.model.ActivityType;
import com.cyvotor.android.api.model.Content;
import com.cyvotor.android.api.model.ContentModulesBean;
import com.cyvotor.android.comments.CommentsActivity;
import com.cyvotor.android.events.GeoUnlockEvent;
import com.cyvotor.android.helper.BusProvider;
import com.cyvotor.android.helper.MyPreferences;
import com.cyvotor.android.home.HomeActivity;
import com.cyvotor.android.home.adapter.ActivitiesAdapter;
import com.cyvotor.android.home.adapter.MemberForumActivitiesAdapter;
import com.cyvotor.android.home.fragment.ExploreFragment;
import com.cyvotor.android.notifications.NotificationsFragment;
import com.cyvotor.android.profile.ProfileQuestionsActivity;
import com.cyvotor.android.profile.fragment.ProfileFragment;
import com.cyvotor.android.rewards.RewardsFragment;
import com.cyvotor.android.web.WebContainerActivity;
import com.google.gson.JsonObject;
import com.ittianyu.bottomnavigationviewex.BottomNavigationViewEx;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class HomeTest extends BackendTest {

    private HomeActivity openHome(String user, String password) {
        logIn(user, password);
        // A null intent opens the home screen with no extras.
        return open(HomeActivity.class, null);
    }

    private static int createdFrom(Drawable drawable) {
        // Icons are compared by the drawable resource they were inflated from, e.g. notif versus
        // notif_with_dot.
        return shadowOf(drawable).getCreatedFromResId();
    }

    private static ExploreFragment explore(HomeActivity home) {
        // FragmentPagerAdapter tags its fragments "android:switcher:<pager id>:<position>", so
        // position 0 is the explore page; null until that fragment is added.
        return (ExploreFragment) home.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":0");
    }

    /** Shows the explore tab and returns its list once its first page has loaded. */
    private static RecyclerView tab(ExploreFragment explore, int position) throws ReflectiveOperationException {
        // Six tabs means Featured, Latest and four topics have loaded.
        waitUntil("the tabs", () -> explore.viewPager.getAdapter().getCount() == 6);
        // No smooth scroll, so the page switch happens immediately.
        explore.viewPager.setCurrentItem(position, false);
        // ViewPager children are not ordered by adapter position, so the private position field of
        // each child's layout params is read by reflection to match the tab.
        Field pagePosition = ViewPager.LayoutParams.class.getDeclaredField("position");
        pagePosition.setAccessible(true);
        // A one-element array lets the polled lambda hand the found list back out.
        RecyclerView[] list = new RecyclerView[1];
        waitUntil("tab " + position, () -> {
            for (int i = 0; i < explore.viewPager.getChildCount(); i++) {
                View page = explore.viewPager.getChildAt(i);
                try {
                    if (pagePosition.getInt(page.getLayoutParams()) == position) {
                        list[0] = (RecyclerView) page;
                    }
                } catch (IllegalAccessException e) {
                    // The lambda cannot throw checked exceptions, so reflection failure becomes an
                    // assertion error.
                    throw new AssertionError(e);
                }
            }
            // Adapter items and laid-out children are both required, so row() can find view
            // holders afterwards.
            return list[0] != null && list[0].getAdapter().getItemCount() > 0 && list[0].getChildCount() > 0;
        });
        return list[0];
    }

    private static List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        for (ContentModulesBean module : ((ActivitiesAdapter) list.getAdapter()).getContent()) {
            // USER modules, such as forums, carry their own title; other modules are named by
            // their first content's title.
            titles.add(module.getType() == ActivityType.USER ? module.getTitle() : module.getContents().get(0).getTitle());
        }
        return titles;
    }

    private static RecyclerView.ViewHolder row(RecyclerView list, int position) {
        // Scrolling and then idling the main looper lays the row out; the holder is null if it
        // still is not bound.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position);
    }

    /** Adds member forums nobody has posted in yet, after the seeded ones (lowest priority, oldest). */
    private static void addEmptyForums(int count) throws ReflectiveOperationException {
        @SuppressWarnings("unchecked")
        Map<Integer, JsonObject> map = (Map<Integer, JsonObject>) stored("forums");
        for (int i = 1; i <= count; i++) {
            JsonObject forum = new JsonObject();
            // Forum ids start at 511, e.g. count 8 gives 511 to 518.
            forum.addProperty("id", 510 + i);
            forum.addProperty("title", "Forum " + i);
            forum.addProperty("description", "<p>Nothing posted yet</p>");
            // Each forum is (30 + i) days old in milliseconds (86,400,000 per day), so Forum 1 at
            // 31 days is newer than Forum 2 at 32 and sorts first.
            forum.addProperty("postDate", System.currentTimeMillis() - (30L + i) * 86_400_000L);
            map.put(510 + i, forum);
        }
    }

    @Test
    public void postLoginStepsOpenTheRequiredSurveyThenTheProfileQuestionsAndTheAlertPutsTheDot() throws Exception {
        HomeActivity alice = openHome("alice", "alice123");
        Menu aliceMenu = alice.bottomNavigation.getMenu();
        // Alice has an unread alert, so the notifications icon switches to the dotted drawable.
        waitUntil("the dot", () -> createdFrom(aliceMenu.findItem(R.id.itemNotification).getIcon()) == R.drawable.notif_with_dot);
        waitUntil("the labels", () -> "Contact a moderator".equals(MyPreferences.Companion.getMessagesLabel()));
        // Alice has no pending survey, so nothing is started.
        assertNull(shadowOf(alice).getNextStartedActivity());

        HomeActivity carol = openHome("carol", "carol123");
        waitUntil("the survey", () -> shadowOf(carol).peekNextStartedActivity() != null);
        Intent survey = shadowOf(carol).getNextStartedActivity();
        assertEquals(WebContainerActivity.class.getName(), survey.getComponent().getClassName());
        // Carol's required survey 302 opens in the web container at the backend's survey URL.
        assertEquals(backend.baseUrl() + "/survey/302", survey.getStringExtra("url"));
        assertTrue(survey.getBooleanExtra("hasRequiredSurvey", false));
        // Carol has no unread alert, so her icon keeps the plain notif drawable.
        assertEquals(R.drawable.notif, createdFrom(carol.bottomNavigation.getMenu().findItem(R.id.itemNotification).getIcon()));

        // carol takes the survey: the profile questions are next
        HttpURLConnection post = (HttpURLConnection) new URL(backend.baseUrl() + "/survey/302").openConnection();
        // Enabling output turns the connection into a POST of the survey form.
        post.setDoOutput(true);
        // The API client's session cookies are copied so the form is submitted as carol.
        for (HttpCookie cookie : QualeVioApi.Companion.getCookiesStore().getCookies()) {
            post.addRequestProperty("Cookie", cookie.toString());
        }
        try (OutputStream out = post.getOutputStream()) {
            out.write("q1=Dinner".getBytes());
        }
        assertEquals(200, post.getResponseCode());
        // With the survey done, a fresh home screen moves on to the profile questions.
        HomeActivity again = openHome("carol", "carol123");
        waitUntil("the questions", () -> shadowOf(again).peekNextStartedActivity() != null);
        assertEquals(ProfileQuestionsActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aReadOnlyMemberGetsTheNoticeInsteadOfTheRequiredSurvey() {
        HomeActivity bob = openHome("bob", "bob123");
        // Bob is read-only, so a toast appears instead of the survey and no activity starts.
        waitUntil("the notice", () -> bob.getString(R.string.no_survey_only_read).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(MyPreferences.Companion.getReadOnly());
        assertNull(shadowOf(bob).getNextStartedActivity());
    }

    @Test
    public void homeChecksInWhereLocationIsAllowedAndUnlocksNearbyContent() throws ReflectiveOperationException {
        // Location is enabled and permitted, and the client is fixed at the given coordinates
        // before login, so the home screen can check in at once.
        MyPreferences.Companion.saveEnabledLocation(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        ActivityDetailTest.freshLocationClient(40.7128, -74.0060);
        logIn("alice", "alice123");
        open(HomeActivity.class, null);
        // The check-in is confirmed once content 103 reports its geo lock cleared on the server.
        waitUntil("the check-in", () -> !QualeVioApi.Companion.getEndpoints().getContent("103").toBlocking().first()
                .getData().getGeoLocationMap().getGeoLocationLocked());
    }

    @Test
    public void bottomNavigationSwitchesPagesAndFillsTheSelectedTabInTheThemeColour() {
        // Rewards enabled gives five tabs; the theme colour fills the selected tab.
        MyPreferences.Companion.saveEnabledRewards(true);
        MyPreferences.Companion.saveThemeColor("#0A7E8C");
        HomeActivity home = openHome("alice", "alice123");
        BottomNavigationViewEx nav = home.bottomNavigation;
        // Waiting for the alert ensures the dot exists before the loop checks it.
        waitUntil("the alert", MyPreferences.Companion::hasNewNotification);
        assertEquals(5, nav.getItemCount());
        // Indexes match the tab order Explore, Rewards, Profile, Notifications, Announcements.
        int[] filled = {R.drawable.explore, R.drawable.rewards_filled, R.drawable.profile_filled, R.drawable.alerts_selected, R.drawable.group_2};
        int[] lined = {R.drawable.explore_line, R.drawable.rewards_lined, R.drawable.profile_lines, R.drawable.notif, R.drawable.group};
        List<Class<?>> pages = Arrays.asList(ExploreFragment.class, RewardsFragment.class, ProfileFragment.class,
                NotificationsFragment.class, AnnouncementsFragment.class);
        // Notifications (3) is visited after tabs 1 and 2, so the dot is seen before and after it
        // is cleared; the loop ends back on Explore.
        for (int selected : new int[]{1, 2, 3, 4, 0}) {
            click(nav.getBottomNavigationItemView(selected));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(selected, home.viewPager.getCurrentItem());
            assertEquals(pages.get(selected), home.getSupportFragmentManager()
                    .findFragmentByTag("android:switcher:" + R.id.pager + ":" + selected).getClass());
            for (int i = 0; i < 5; i++) {
                assertEquals(i == selected, nav.getMenu().getItem(i).isChecked());
                // the notifications tab keeps its dot until it is opened
                int icon = i == selected ? filled[i] : i == 3 && MyPreferences.Companion.hasNewNotification() ? R.drawable.notif_with_dot : lined[i];
                assertEquals(icon, createdFrom(nav.getMenu().getItem(i).getIcon()));
                int background = ((ColorDrawable) nav.getBottomNavigationItemView(i).getBackground()).getColor();
                // Only the selected tab's background takes the theme colour; the rest are white.
                assertEquals(i == selected ? Color.parseColor("#0A7E8C") : Color.WHITE, background);
            }
        }
        // opening the notifications cleared the dot
        assertFalse(MyPreferences.Companion.hasNewNotification());

        MyPreferences.Companion.saveEnabledRewards(false);
        HomeActivity noRewards = openHome("alice", "alice123");
        // Without rewards there are four tabs, so index 1 becomes Profile.
        assertEquals(4, noRewards.bottomNavigation.getItemCount());
        assertNull(noRewards.bottomNavigation.getMenu().findItem(R.id.itemRewards));
        click(noRewards.bottomNavigation.getBottomNavigationItemView(1));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ProfileFragment.class, noRewards.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager + ":1").getClass());
    }

    @Test
    public void moderatorMessageShowsTogglesOnTapAndStaysClosedOnceClosed() {
        HomeActivity home = openHome("alice", "alice123");
        // The banner appears only after the moderator message loads.
        waitUntil("the message", () -> home.sliderView.getVisibility() == View.VISIBLE);
        assertEquals(home.getString(R.string.special_message_from_moderator), home.bannerTextTitle.getText().toString());
        // trim drops whitespace that the rendered HTML may leave around the text.
        assertEquals("Welcome back! This month's challenge is the scavenger hunt.", home.bannerDescriptionText.getText().toString().trim());
        assertFalse(home.slideUp.isShowing());
        click(home.sliderView);
        assertTrue(home.slideUp.isShowing());
        click(home.sliderView);
        assertFalse(home.slideUp.isShowing());

        click(home.findViewById(R.id.closeModeratorMessageImageView));
        // Closing hides the banner as INVISIBLE, keeping its space.
        assertEquals(View.INVISIBLE, home.sliderView.getVisibility());
        // The closed message is remembered in preferences in its raw HTML form.
        assertEquals("<p>Welcome back! This month's challenge is <b>the scavenger hunt</b>.</p>", MyPreferences.Companion.getModeratorMessage());

        HomeActivity again = openHome("alice", "alice123");
        // Waits for the whole feed so a late message would have shown before the banner is
        // checked.
        waitUntil("the feed", () -> explore(again) != null && explore(again).toolBarProgressBar.getVisibility() == View.GONE
                && explore(again).getTopics().size() == 6);
        assertEquals(View.INVISIBLE, again.sliderView.getVisibility());
    }

    @Test
    public void offlineTheExploreTabStopsLoadingAndKeepsFeaturedAndLatest() {
        logIn("alice", "alice123");
        // The connection drops before the home screen opens, so every explore request fails.
        goOffline();
        HomeActivity home = open(HomeActivity.class, null);
        waitUntil("the explore tab", () -> explore(home) != null);
        ExploreFragment explore = explore(home);
        waitUntil("the loading to end", () -> explore.progressBar.getVisibility() == View.GONE
                && explore.toolBarProgressBar.getVisibility() == View.GONE);
        // Without topics only Featured and Latest remain.
        assertEquals(2, explore.viewPager.getAdapter().getCount());
    }

    @Test
    public void exploreTabsListTheirActivitiesTenAtATime() throws Exception {
        // Eight extra forums make Featured exceed one page of ten.
        addEmptyForums(8);
        HomeActivity home = openHome("alice", "alice123");
        ExploreFragment explore = explore(home);
        RecyclerView featured = tab(explore, 0);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            names.add(explore.viewPager.getAdapter().getPageTitle(i).toString());
        }
        assertEquals(Arrays.asList("Featured", "Latest", "Wellness", "Travel", "Challenges", "Discussions"), names);
        assertEquals(View.GONE, explore.progressBar.getVisibility());

        // First page: four seeded activities, then Forums 1 to 6 by priority and age.
        assertEquals(Arrays.asList("Welcome to the community", "Rate our new recipes", "Downtown scavenger hunt",
                "Share your travel photos", "Forum 1", "Forum 2", "Forum 3", "Forum 4", "Forum 5", "Forum 6"), titles(featured));
        RecyclerView latest = tab(explore, 1);
        assertEquals(10, latest.getAdapter().getItemCount());
        assertEquals("Share your travel photos", titles(latest).get(0));
        waitUntil("both pages", () -> explore.toolBarProgressBar.getVisibility() == View.GONE);
        // scrolled to the end, a list loads its next page (here the last two)
        for (RecyclerView list : Arrays.asList(latest, tab(explore, 0))) {
            list.scrollBy(0, 100_000);
            waitUntil("the next page", () -> list.getAdapter().getItemCount() == 12);
        }
        assertEquals(Arrays.asList("Forum 7", "Forum 8"), titles(featured).subList(10, 12));

        // Each topic tab lists only the activities in that topic.
        assertEquals(Arrays.asList("Welcome to the community", "Rate our new recipes"), titles(tab(explore, 2)));
        assertEquals(Arrays.asList("Share your travel photos", "Downtown scavenger hunt"), titles(tab(explore, 3)));
        assertEquals(Arrays.asList("Rate our new recipes", "Downtown scavenger hunt"), titles(tab(explore, 4)));
        assertEquals(Arrays.asList("Welcome to the community"), titles(tab(explore, 5)));
    }

    @Test
    public void feedRowsOpenTheirScreensLikeAndShowTheGeoLock() throws Exception {
        addEmptyForums(1);
        HomeActivity home = openHome("alice", "alice123");
        RecyclerView featured = tab(explore(home), 0);
        // Row 0 is the moderator activity 101, opened as mod content.
        ActivitiesAdapter.ModActivityViewHolder welcome = (ActivitiesAdapter.ModActivityViewHolder) row(featured, 0);
        click(welcome.getView());
        Intent detail = shadowOf(home).getNextStartedActivity();
        assertEquals(ActivityDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("101", detail.getStringExtra("activityId"));
        assertTrue(detail.getBooleanExtra("isModContent", false));

        // The comments count on the row is 3; tapping it opens the comments screen.
        assertEquals("3", welcome.getCommentsTextView().getText().toString());
        click(welcome.getCommentsTextView());
        Intent comments = shadowOf(home).getNextStartedActivity();
        assertEquals(CommentsActivity.class.getName(), comments.getComponent().getClassName());
        assertEquals("101", comments.getStringExtra("activityId"));

        // Tapping likes raises the shown count from 1 to 2, and the server confirms it.
        assertEquals("1", welcome.getLikesTextView().getText().toString());
        click(welcome.getLikesTextView());
        waitUntil("the like", () -> "2".contentEquals(welcome.getLikesTextView().getText()));
        Content liked = QualeVioApi.Companion.getEndpoints().getContent("101").toBlocking().first().getData().getContent();
        assertTrue(liked.isLiked());
        assertEquals(2, liked.getLikeCount());

        ActivitiesAdapter.ActivityViewHolder hunt = (ActivitiesAdapter.ActivityViewHolder) row(featured, 2);
        // Activity 103 is geo-locked, shown by the locked text and the group_4 icon.
        assertEquals(home.getString(R.string.activity_item_locked_content), hunt.getSubTitleTextView().getText().toString());
        assertEquals(R.drawable.group_4, createdFrom(hunt.getSubTitleTextView().getCompoundDrawables()[0]));
        // A GeoUnlockEvent for 103 on the bus swaps the icon once the main looper runs.
        BusProvider.Companion.post(new GeoUnlockEvent("103"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.drawable.unlocked_sm, createdFrom(hunt.getSubTitleTextView().getCompoundDrawables()[0]));

        // Row 3 is the seeded forum 501 and opens MemberForumActivity.
        click(((ActivitiesAdapter.ActivityViewHolder) row(featured, 3)).getView());
        Intent forum = shadowOf(home).getNextStartedActivity();
        assertEquals(MemberForumActivity.class.getName(), forum.getComponent().getClassName());
        assertEquals("501", forum.getStringExtra("activityId"));
        // a post row that showed a rated post and is reused for a liked one shows the likes again
        stored("contents").get(602).addProperty("contentVotingType", "RATING");
        MemberForumActivity posts = open(MemberForumActivity.class, forum);
        waitUntil("the posts", () -> posts.recyclerView.getChildCount() == 2);
        MemberForumActivitiesAdapter.ActivityViewHolder reused =
                (MemberForumActivitiesAdapter.ActivityViewHolder) posts.recyclerView.findViewHolderForAdapterPosition(1);
        // Position 1 holds the rated post, so its likes view is GONE.
        assertEquals(View.GONE, reused.getLikesTextView().getVisibility());
        // Rebinding that holder to the liked post at position 0 must show likes again.
        posts.recyclerView.getAdapter().bindViewHolder(reused, 0);
        assertEquals("My trip to the coast", reused.getTitleTextView().getText().toString());
        assertEquals(View.VISIBLE, reused.getLikesTextView().getVisibility());
        // Row 4 is Forum 1, id 511.
        click(((ActivitiesAdapter.UserActivityViewHolder) row(featured, 4)).getUserContentLayout());
        assertEquals("511", shadowOf(home).getNextStartedActivity().getStringExtra("activityId"));

        // a read-only member cannot start a post
        HomeActivity bob = openHome("bob", "bob123");
        RecyclerView bobFeatured = tab(explore(bob), 0);
        waitUntil("read-only", MyPreferences.Companion::getReadOnly);
        // Earlier started activities are cleared so the null check reflects only this tap.
        shadowOf(bob).clearNextStartedActivities();
        click(((ActivitiesAdapter.UserActivityViewHolder) row(bobFeatured, 4)).getUserContentLayout());
        // Read-only members get the no-posting toast and stay on the home screen.
        assertEquals(bob.getString(R.string.no_posting_only_read), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(bob).getNextStartedActivity());
    }
}
