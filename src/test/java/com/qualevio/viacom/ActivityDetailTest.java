/*
 * Robolectric tests that drive ActivityDetailActivity against the backend set up by BackendTest,
 * checking what the screen shows and which screens or requests it starts. open logs in, stores the
 * theme colour and read-only flag as the login screens would, builds the activity and waits for
 * its content. server and serverAttachments read the backend's state back through the same API
 * client, so a test can check what a tap changed. Several tests edit the backend's stored JSON
 * before opening, so the screen loads the changed data.
 */
package com.qualevio.viacom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spannable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import com.cyvotor.android.activity.ActivityDetailActivity;
import com.cyvotor.android.api.QualeVioApi;
import com.cyvotor.android.api.model.Attachment;
import com.cyvotor.android.api.model.Content;
import com.cyvotor.android.api.model.ContentBean;
import com.cyvotor.android.comments.CommentsActivity;
import com.cyvotor.android.events.GeoUnlockEvent;
import com.cyvotor.android.events.NewLikeEvent;
import com.cyvotor.android.gallery.FullImageActivity;
import com.cyvotor.android.gallery.GalleryActivity;
import com.cyvotor.android.helper.BusProvider;
import com.cyvotor.android.helper.LocationManager;
import com.cyvotor.android.helper.MyPreferences;
import com.cyvotor.android.web.WebContainerActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.squareup.otto.Subscribe;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ActivityDetailTest extends BackendTest {

    /** Logs in as the login and home screens do (theme colour, read-only flag) and opens an activity. */
    private static ActivityDetailActivity open(String user, String id, boolean mod) {
        // The password is formed from the login name, so each test login needs only its name here.
        logIn(user, user + "123");
        MyPreferences.Companion.saveThemeColor("#0A7E8C");
        // Only one of the test logins is marked read-only. The tests that expect hidden like,
        // rating and posting controls open with that login.
        MyPreferences.Companion.saveReadOnly(user.equals("bob"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityDetailActivity.class)
                .putExtra("activityId", id).putExtra("isModContent", mod);
        ActivityDetailActivity detail = Robolectric.buildActivity(ActivityDetailActivity.class, intent).setup().get();
        // Content counts as ready once the scroll view is visible and the progress bar is gone.
        // open returns only after both hold.
        waitUntil("the activity", () -> detail.scrollView.getVisibility() == View.VISIBLE
                && detail.progressBar.getVisibility() == View.GONE);
        return detail;
    }

    private static ContentBean server(String id) {
        // toBlocking().first() waits for the response, so the result reflects every change a
        // finished request made.
        return QualeVioApi.Companion.getEndpoints().getContent(id).toBlocking().first().getData();
    }

    private static List<Attachment> serverAttachments(String id) {
        return QualeVioApi.Companion.getEndpoints().getActivityAttachments(id).toBlocking().first().getData().getAttachments();
    }

    private static Intent nextStarted(Activity activity) {
        // Idling the main looper first runs queued work, so an activity started from a posted
        // callback is already recorded. Each call consumes one started intent and gives null when
        // none is left.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    private static View block(ActivityDetailActivity detail, int position) {
        // Needs the row at that position to be laid out; otherwise there is no holder to take
        // itemView from.
        return detail.descriptionBlockListView.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Hears on the bus what the home and member lists hear. */
    private static class ListsListener {
        /**
         * Records each event as a short string. A like on 101 that brings its count to 2 becomes
         * "liked 101 2".
         */
        final List<String> heard = new ArrayList<>();

        @Subscribe
        public void onLike(NewLikeEvent event) {
            heard.add("liked " + event.getActivityId() + " " + event.getCount());
        }

        @Subscribe
        public void onGeoUnlock(GeoUnlockEvent event) {
            heard.add("unlocked " + event.getId());
        }
    }

    private static int drawableOf(ImageView view) {
        // Returns the resource id the drawable was created from, so a button's icon can be
        // compared with R.drawable ids.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void viewShowsTitleControlsCommentsPhotosAndSurveys() {
        ActivityDetailActivity detail = open("alice", "101", true);
        assertEquals("Welcome to the community", detail.titleTextView.getText().toString());
        assertEquals("Discussions", detail.subTitleTextView.getText().toString());
        assertEquals(View.VISIBLE, detail.thumbnailImageView.getVisibility());
        assertEquals("View comments (3)", detail.commentsTextView.getText().toString());
        assertEquals(View.VISIBLE, detail.commentsButton.getVisibility());
        assertEquals(View.VISIBLE, detail.likeButton.getVisibility());
        assertEquals(View.GONE, detail.ratingbar.getVisibility());
        // This test opens the content with the moderator flag set. The flag test opens with the
        // flag off and finds the button visible.
        assertEquals(View.GONE, detail.flagButton.getVisibility());
        // Six description blocks, the ones descriptionBlocksShowAndOpenTheirContent walks through
        // at positions 0 to 5.
        assertEquals(6, detail.descriptionBlockListView.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, detail.descriptionBlockListView.getVisibility());
        // five attachments and the add-media cell
        assertEquals(6, detail.gridView.getAdapter().getCount());
        assertEquals(View.VISIBLE, detail.gridView.getVisibility());
        assertEquals(1, detail.surveyListView.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, detail.surveyListView.getVisibility());
        click(detail.commentsButton);
        Intent comments = nextStarted(detail);
        assertEquals(CommentsActivity.class.getName(), comments.getComponent().getClassName());
        // The flag reaches the comments screen as the string "true", not as a boolean extra.
        assertEquals("true", comments.getStringExtra("isModContent"));

        // Content 102 offers rating instead of likes, so the like button hides and the rating bar
        // shows.
        ActivityDetailActivity rating = open("alice", "102", true);
        assertEquals(View.GONE, rating.likeButton.getVisibility());
        assertEquals(View.VISIBLE, rating.ratingbar.getVisibility());
        // attaching is off: its one photo and no add-media cell
        assertEquals(1, rating.gridView.getAdapter().getCount());
    }

    @Test
    public void descriptionBlocksShowAndOpenTheirContent() {
        ActivityDetailActivity detail = open("alice", "101", true);
        // Links are built on the backend's base URL so they point at the site the app loads from.
        String base = backend.baseUrl();
        TextView html = block(detail, 0).findViewById(R.id.contentTextView);
        assertTrue(html.getText().toString().contains("what brought you here"));
        // a tapped link to the site opens the activity it names; one with no id or no number after the keyword opens nothing
        for (String link : new String[] {base + "/content", base + "/content/what-is-new", base + "/content/201"}) {
            // Each link replaces the text, then a tap at 0,0, where the only link sits, goes
            // through the view's movement method.
            html.setText(Html.fromHtml("<a href=\"" + link + "\">link</a>"));
            MotionEvent tap = MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0);
            // The movement method consumes every tap, including taps on links that start nothing.
            assertTrue(html.getMovementMethod().onTouchEvent(html, (Spannable) html.getText(), tap));
        }
        // Three taps start only one activity, from the numbered link. The read after it finds
        // nothing left.
        Intent linked = nextStarted(detail);
        assertEquals("201", linked.getStringExtra("activityId"));
        assertNull(nextStarted(detail));

        View pdf = block(detail, 1);
        assertEquals("View this PDF", ((TextView) pdf.findViewById(R.id.actionTextView)).getText().toString());
        click(pdf.findViewById(R.id.actionLayout));
        // A PDF block hands its file URL to the started screen in the url extra.
        assertEquals(base + "/files/docs/guide.pdf", nextStarted(detail).getStringExtra("url"));

        View overlay = block(detail, 2);
        assertEquals("Community rules", ((TextView) overlay.findViewById(R.id.titleTextView)).getText().toString());
        click(overlay.findViewById(R.id.actionLayout));
        // An overlay block passes its HTML in the htmlData extra.
        assertEquals("<p>Read the rules first</p>", nextStarted(detail).getStringExtra("htmlData"));

        View survey = block(detail, 3);
        assertEquals("Take this survey", ((TextView) survey.findViewById(R.id.actionTextView)).getText().toString());
        click(survey.findViewById(R.id.actionLayout));
        assertEquals(base + "/survey/301", nextStarted(detail).getStringExtra("url"));

        View image = block(detail, 4);
        // Compared after trimming, so whitespace around the caption text does not matter.
        assertEquals("Our team", ((TextView) image.findViewById(R.id.captionTextView)).getText().toString().trim());
        click(image.findViewById(R.id.imageView));
        Intent full = nextStarted(detail);
        assertEquals(FullImageActivity.class.getName(), full.getComponent().getClassName());
        // Building the full-image screen from the captured intent checks that it starts with its
        // action bar hidden.
        FullImageActivity fullImage = Robolectric.buildActivity(FullImageActivity.class, full).setup().get();
        assertFalse(fullImage.getSupportActionBar().isShowing());

        View video = block(detail, 5);
        assertEquals(View.VISIBLE, video.findViewById(R.id.videoIcon).getVisibility());
        click(video.findViewById(R.id.videoIcon));
        Intent web = nextStarted(detail);
        assertEquals(WebContainerActivity.class.getName(), web.getComponent().getClassName());
        // A video block opens the web container on the video file's URL.
        assertEquals(base + "/files/gallery/welcome.mp4", web.getStringExtra("url"));
    }

    @Test
    public void reusedBlockRowsShowOnlyTheirOwnBlockAndAFileWhoseAttachmentIsGoneStillShows() throws ReflectiveOperationException {
        // the moderators add a photo without caption, the recipes survey (alice took it, no retakes) and a file since deleted
        JsonArray blocks = stored("contents").get(101).getAsJsonArray("blocks");
        // Appended after the six seeded blocks, these three land at positions 6, 7 and 8.
        blocks.add(new JsonParser().parse("{\"type\": \"FILE\", \"attachmentId\": 202}"));
        blocks.add(new JsonParser().parse("{\"type\": \"SURVEY\", \"surveyId\": 302, \"buttonTextColor\": \"#FFFFFF\"}"));
        blocks.add(new JsonParser().parse("{\"type\": \"FILE\", \"attachmentId\": 999}"));
        ActivityDetailActivity detail = open("alice", "101", true);
        // The row for an attachment the activity no longer lists still shows the generic file
        // text.
        assertEquals("View this file", ((TextView) block(detail, 8).findViewById(R.id.actionTextView)).getText().toString());
        // The survey at position 7 was already taken, so its completed layout shows.
        assertEquals(View.VISIBLE, block(detail, 7).findViewById(R.id.completedSurveyLayout).getVisibility());

        // the list binds a row it showed before to another block of the same layout
        RecyclerView list = detail.descriptionBlockListView;
        RecyclerView.ViewHolder captioned = list.findViewHolderForAdapterPosition(4);
        // Rebinds position 4's captioned image row to the photo at 6. The caption must come out
        // empty, not keep "Our team".
        list.getAdapter().bindViewHolder(captioned, 6);
        assertEquals("", ((TextView) captioned.itemView.findViewById(R.id.captionTextView)).getText().toString());
        RecyclerView.ViewHolder completed = list.findViewHolderForAdapterPosition(7);
        // A row showing a completed survey is rebound to the overlay block at 2, which shares its
        // layout. The completed marker must hide, and a tap must open the overlay's own HTML.
        list.getAdapter().bindViewHolder(completed, 2);
        assertEquals(View.GONE, completed.itemView.findViewById(R.id.completedSurveyLayout).getVisibility());
        click(completed.itemView.findViewById(R.id.actionLayout));
        assertEquals("<p>Read the rules first</p>", nextStarted(detail).getStringExtra("htmlData"));
    }

    @Test
    public void likeAndRateOnceWithTheServerCountsReadOnlySeesNeither() {
        ListsListener lists = new ListsListener();
        // Registered before opening so the like's event is heard, and unregistered once checked.
        BusProvider.Companion.register(lists);
        ActivityDetailActivity detail = open("alice", "101", true);
        assertEquals(R.drawable.like_default, drawableOf(detail.likeButton));
        click(detail.likeButton);
        waitUntil("the like", () -> drawableOf(detail.likeButton) == R.drawable.like_filled);
        // The event carries the activity id and the new count, which the server also reports as 2.
        waitUntil("the lists told", () -> lists.heard.equals(List.of("liked 101 2")));
        BusProvider.Companion.unregister(lists);
        assertTrue(server("101").getContent().isLiked());
        assertEquals(2, server("101").getContent().getLikeCount());

        ActivityDetailActivity rating = open("alice", "102", true);
        // Child 0 is the summary: tapping it expands the row. Child 4 is the fourth star, so the
        // score sent is 4.
        click(rating.ratingbar.getChildAt(0));
        click(rating.ratingbar.getChildAt(4));
        waitUntil("the rating", () -> server("102").getContent().isRated());
        Content rated = server("102").getContent();
        assertEquals(4, rated.getRatedScore());
        // One rating here brings the count to 2.
        assertEquals(2, rated.getRatingCount());
        // rated: the bar stays closed
        click(rating.ratingbar.getChildAt(0));
        // Tapping the summary no longer expands the row, so the star children stay GONE.
        assertEquals(View.GONE, rating.ratingbar.getChildAt(4).getVisibility());

        // The read-only login sees no like button on 101 and no rating bar on 102.
        ActivityDetailActivity readOnly = open("bob", "101", true);
        assertEquals(View.GONE, readOnly.likeButton.getVisibility());
        ActivityDetailActivity readOnlyRating = open("bob", "102", true);
        assertEquals(View.GONE, readOnlyRating.ratingbar.getVisibility());
    }

    @Test
    public void flagSendsTheReasonAndShowsTheFlag() {
        // Opened with the moderator flag off, the case in which the flag button shows.
        ActivityDetailActivity detail = open("alice", "601", false);
        assertEquals(View.VISIBLE, detail.flagButton.getVisibility());
        assertEquals(R.drawable.flag_default, drawableOf(detail.flagButton));
        click(detail.flagButton);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog's custom frame holds the reason field as its first child.
        EditText reason = (EditText) ((ViewGroup) dialog.findViewById(R.id.custom)).getChildAt(0);
        assertEquals(detail.getString(R.string.why_flag), reason.getHint().toString());
        // an empty reason is sent as it is
        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        // The flag button turns disabled once the flag request has finished.
        waitUntil("the flag", () -> !detail.flagButton.isEnabled());
        assertEquals(R.drawable.flag_selected, drawableOf(detail.flagButton));
        assertTrue(server("601").getContent().isFlagged());
    }

    @Test
    public void requiredSurveyOpensFirstAndItsEndClosesTheActivityAsLandingSays() throws ReflectiveOperationException {
        // This login has not taken the required survey, so opening the activity starts the survey
        // with no tap.
        ActivityDetailActivity detail = open("carol", "102", true);
        Intent survey = nextStarted(detail);
        assertEquals(WebContainerActivity.class.getName(), survey.getComponent().getClassName());
        assertEquals(backend.baseUrl() + "/survey/302", survey.getStringExtra("url"));
        // Cancelling the survey finishes the detail screen.
        shadowOf(detail).receiveResult(survey, Activity.RESULT_CANCELED, null);
        assertTrue(detail.isFinishing());

        // the web screen hands back its own intent, with the survey's url
        ActivityDetailActivity landing = open("carol", "102", true);
        Intent taken = nextStarted(landing);
        // Copying the started intent keeps its url and adds finishedSurvey, the form in which the
        // web screen returns it.
        shadowOf(landing).receiveResult(taken, Activity.RESULT_OK, new Intent(taken).putExtra("finishedSurvey", true));
        // With landing allowed, a finished survey keeps the activity open and marks its survey row
        // completed.
        assertFalse(landing.isFinishing());
        waitUntil("the survey marked taken", () -> landing.surveyListView.getChildCount() == 1
                && landing.surveyListView.getChildAt(0).findViewById(R.id.completedSurveyLayout).getVisibility() == View.VISIBLE);
        Intent finished = new Intent().putExtra("finishedSurvey", true);
        // A login that already took the survey starts nothing on open.
        assertNull(nextStarted(open("alice", "102", true)));

        // the moderators disable landing on the activity
        stored("contents").get(102).addProperty("contentLandingDisabled", true);
        ActivityDetailActivity noLanding = open("carol", "102", true);
        // With landing disabled, even a finished survey closes the activity.
        shadowOf(noLanding).receiveResult(nextStarted(noLanding), Activity.RESULT_OK, finished);
        assertTrue(noLanding.isFinishing());
        // A login that took the survey is also closed as soon as the activity opens.
        assertTrue(open("alice", "102", true).isFinishing());
    }

    /** The app keeps one location client for its whole run; each phase here is a fresh start of the app. */
    static void freshLocationClient(double latitude, double longitude) throws ReflectiveOperationException {
        // Sets LocationManager's static INSTANCE field to null through reflection, so the old
        // client is not reused.
        Field instance = LocationManager.class.getDeclaredField("INSTANCE");
        instance.setAccessible(true);
        instance.set(null, null);
        android.location.LocationManager system = (android.location.LocationManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location location = new Location(android.location.LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        // Enabling GPS and simulating this fix, stamped with the current time, gives the new
        // client a location to read.
        shadowOf(system).setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true);
        shadowOf(system).simulateLocation(location);
    }

    @Test
    public void geoLockedActivityUnlocksOnlyWithinItsRadius() throws ReflectiveOperationException {
        ListsListener lists = new ListsListener();
        BusProvider.Companion.register(lists);
        ActivityDetailActivity detail = open("alice", "103", true);
        assertEquals("Downtown scavenger hunt", detail.titleTextView.getText().toString());
        assertTrue(detail.contentTextView.getText().toString().contains("Check in at City Hall Park"));
        assertEquals(View.VISIBLE, detail.unlockGeoContentButton.getVisibility());
        // While locked, the screen shows no attachments grid and no like button.
        assertEquals(View.GONE, detail.gridView.getVisibility());
        assertEquals(View.GONE, detail.likeButton.getVisibility());

        // City Hall Park, but the location permission is not given
        freshLocationClient(40.7128, -74.0060);
        click(detail.unlockGeoContentButton);
        // Without the permission the app asks for it, and the server keeps the activity locked.
        waitUntil("the permission question", () -> alertShown(detail.getString(R.string.location_is_needed)));
        assertTrue(server("103").getGeoLocationMap().getGeoLocationLocked());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        // Times Square lies outside the half-mile radius
        freshLocationClient(40.7580, -73.9855);
        click(detail.unlockGeoContentButton);
        // A position outside the radius gives the refusal toast and leaves the unlock button
        // showing.
        waitUntil("the refusal", () -> detail.getString(R.string.cannot_unlock_geo_content).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, detail.unlockGeoContentButton.getVisibility());
        assertTrue(server("103").getGeoLocationMap().getGeoLocationLocked());

        // Back inside the radius with the permission granted, the unlock goes through.
        freshLocationClient(40.7128, -74.0060);
        click(detail.unlockGeoContentButton);
        waitUntil("the unlocked activity", () -> detail.gridView.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, detail.unlockGeoContentButton.getVisibility());
        assertEquals(View.VISIBLE, detail.likeButton.getVisibility());
        assertTrue(detail.contentTextView.getText().toString().contains("You found the hidden spot"));
        assertFalse(server("103").getGeoLocationMap().getGeoLocationLocked());
        // Exactly one unlock event reaches the lists, so the refused attempts sent none.
        assertEquals(List.of("unlocked 103"), lists.heard);
        BusProvider.Companion.unregister(lists);
    }

    /** Answers the picker the app opened with a file of this name and content, as a document provider would. */
    private static void pick(Activity activity, String name, byte[] bytes) {
        Intent picker = nextStarted(activity);
        Uri uri = Uri.parse("content://picked.documents/" + name);
        // The cursor has one row, since moveToFirst returns true, and answers every column with
        // the file name, so a name query reads that name.
        shadowOf(activity.getContentResolver()).setCursor(uri, new BaseCursor() {
            @Override
            public boolean moveToFirst() {
                return true;
            }

            @Override
            public String getString(int column) {
                return name;
            }

            @Override
            public void close() {
            }
        });
        // Registers the bytes the app reads when it opens this uri.
        shadowOf(activity.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(bytes));
        // The uri comes back as the result data for the very intent the picker was started with.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(uri));
    }

    private static void chooseInAttachDialog(ActivityDetailActivity detail, int option) {
        // The add-media cell is last in the grid, so its index is the count minus one: 5 with five
        // attachments.
        int last = detail.gridView.getAdapter().getCount() - 1;
        click(detail.gridView.getAdapter().getView(last, null, detail.gridView));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // option is the id of the dialog's photo or file choice.
        click(dialog.findViewById(option));
    }

    @Test
    public void addPhotoAndFileUploadToTheActivityAndTheGridReloads() {
        // Storage read permission is granted first, so picking a file is not blocked.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        ActivityDetailActivity detail = open("alice", "101", true);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // Compresses a 40 by 30 bitmap to PNG, giving the upload real image bytes.
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);

        chooseInAttachDialog(detail, R.id.textPickPhoto);
        pick(detail, "beach.png", png.toByteArray());
        // The count goes from 6 to 7: the five seeded attachments, the new photo and the add-media
        // cell.
        waitUntil("the new photo", () -> detail.gridView.getAdapter().getCount() == 7);
        // A dialog with a number progress bar was shown during the upload.
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.findViewById(R.id.numberProgressBar) != null));
        // The photo is the sixth attachment on the server, at index 5 after the five seeded ones.
        assertEquals("IMAGE", serverAttachments("101").get(5).getType().name());

        chooseInAttachDialog(detail, R.id.textPickFile);
        pick(detail, "notes.pdf", "%PDF-1.4 notes".getBytes());
        waitUntil("the new file", () -> detail.gridView.getAdapter().getCount() == 8);
        // The file lands next, at index 6, typed as PDF. Its bytes begin with a PDF header.
        assertEquals("PDF", serverAttachments("101").get(6).getType().name());

        ActivityDetailActivity readOnly = open("bob", "101", true);
        int last = readOnly.gridView.getAdapter().getCount() - 1;
        click(readOnly.gridView.getAdapter().getView(last, null, readOnly.gridView));
        // A read-only login tapping the add-media cell gets the no-posting toast.
        assertEquals(readOnly.getString(R.string.no_posting_only_read), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void offlineUploadAndLoadEndTheLoadingAndSaySo() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        ActivityDetailActivity detail = open("alice", "101", true);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // Going offline after the content has loaded makes only the upload fail.
        goOffline();
        chooseInAttachDialog(detail, R.id.textPickPhoto);
        pick(detail, "beach.png", png.toByteArray());
        waitUntil("the failed upload told", () -> detail.getString(R.string.api_error).equals(alertText(detail)));
        // The failed upload still ends loading: the scroll view is back, the progress bar is
        // hidden and the grid keeps its 6 cells.
        assertEquals(View.VISIBLE, detail.scrollView.getVisibility());
        assertEquals(View.GONE, detail.progressBar.getVisibility());
        assertEquals(6, detail.gridView.getAdapter().getCount());

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityDetailActivity.class)
                .putExtra("activityId", "102").putExtra("isModContent", true);
        // Opened directly on 102 while offline, so its content load fails.
        ActivityDetailActivity offline = open(ActivityDetailActivity.class, intent);
        waitUntil("the failed load told", () -> offline.getString(R.string.api_error).equals(alertText(offline)));
        // A failed load hides the progress bar and shows the API error.
        assertEquals(View.GONE, offline.progressBar.getVisibility());
    }

    @Test
    public void photoOpensTheGalleryAtItsPosition() {
        ActivityDetailActivity detail = open("alice", "101", true);
        // Position 1 is the second attachment, and the gallery receives the same index.
        click(detail.gridView.getAdapter().getView(1, null, detail.gridView));
        Intent gallery = nextStarted(detail);
        assertEquals(GalleryActivity.class.getName(), gallery.getComponent().getClassName());
        assertEquals("101", gallery.getStringExtra("activityId"));
        assertEquals(1, gallery.getIntExtra("position", -1));
        // The gallery type is passed as a fixed string for moderator content.
        assertEquals("Mod_Activity", gallery.getStringExtra("galleryType"));
    }
}
