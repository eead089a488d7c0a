package com.qualevio.viacom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest.permission;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import com.cyvotor.android.activity.ActivityDetailActivity;
import com.cyvotor.android.api.QualeVioApi;
import com.cyvotor.android.api.model.Attachment;
import com.cyvotor.android.api.model.Comment;
import com.cyvotor.android.comments.CommentsActivity;
import com.cyvotor.android.comments.adapter.CommentsAdapter;
import com.cyvotor.android.events.DeletedCommentEvent;
import com.cyvotor.android.gallery.GalleryActivity;
import com.cyvotor.android.helper.BusProvider;
import com.cyvotor.android.helper.MyPreferences;
import com.cyvotor.android.web.WebContainerActivity;
import com.squareup.otto.Subscribe;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import javax.imageio.ImageIO;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Every expected text, order and count below follows from the seed the base class resets before
 * each test, plus what the test itself posts.
 */
public class CommentsTest extends BackendTest {

    // activity 101, newest first: 703 (Moderator), 701 (carol) with the reply 702 (alice); 701 is liked by alice

    private CommentsActivity open(String... extras) {
        // Extras come as key, value pairs, all put as strings: ("activityId", "101",
        // "isModContent", "true") runs i = 0 and i = 2. An odd count makes extras[i + 1] throw.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommentsActivity.class);
        for (int i = 0; i < extras.length; i += 2) intent.putExtra(extras[i], extras[i + 1]);
        return open(intent);
    }

    /** Screens still subscribed to the app's bus: each test closes its own, so later tests don't get their events. */
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @After
    public void closeScreens() {
        // Pause, stop, destroy follows the order the system uses when it ends a screen.
        for (ActivityController<?> screen : screens) screen.pause().stop().destroy();
    }

    private <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() takes the screen through create, start and resume and makes it visible, as a
        // launch would.
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        screens.add(screen);
        return screen.get();
    }

    private CommentsActivity open(Intent intent) {
        CommentsActivity screen = start(CommentsActivity.class, intent);
        // The progress bar of the empty layout going GONE is taken as the end of the first load,
        // whether or not comments came back.
        waitUntil("the comments", () -> screen.emptyLayoutProgressBar.getVisibility() == View.GONE);
        return screen;
    }

    /** The row at this position of a (sub-)comment list, laid out tall enough to hold every row. */
    private static CommentsAdapter.ViewHolder row(RecyclerView list, int position) {
        // Returns null for a position the adapter lacks. The cast holds because both the main list
        // and each sub-comment list use CommentsAdapter.
        return (CommentsAdapter.ViewHolder) laidOut(list).findViewHolderForAdapterPosition(position);
    }

    private static RecyclerView laidOut(RecyclerView list) {
        // Idling first applies adapter changes posted by answers that have just arrived, before
        // the layout pass reads them.
        shadowOf(Looper.getMainLooper()).idle();
        int exactly = View.MeasureSpec.EXACTLY;
        // RecyclerView only binds rows that fall inside its bounds. An exact 1080 by 20000 size
        // puts every row of these short threads on screen, so findViewHolderForAdapterPosition
        // finds each one.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, exactly), View.MeasureSpec.makeMeasureSpec(20000, exactly));
        list.layout(0, 0, 1080, 20000);
        return list;
    }

    private static String text(CommentsAdapter.ViewHolder row) {
        return row.getDescriptionTextView().getText().toString();
    }

    private static int heart(CommentsAdapter.ViewHolder row) {
        // Element 0 of the relative compound drawables is the start drawable. Its source resource
        // tells a liked heart (selected_heart_line) from an unliked one (heart_line).
        return shadowOf(row.getLoveTextView().getCompoundDrawablesRelative()[0]).getCreatedFromResId();
    }

    private static void send(CommentsActivity screen, String message) {
        screen.editTextMessage.setText(message);
        // click idles the looper before tapping, so the text just set is in place when the send
        // handler runs.
        click(screen.sendImageView);
    }

    /** Picks a labelled item of the options list the screen shows. */
    private static void choose(String label) {
        // The options list is taken to be the most recent dialog the screen has shown. Labels are
        // matched by exact string equality against the adapter's items.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        for (int i = 0; i < dialog.getListView().getAdapter().getCount(); i++) {
            if (label.equals(dialog.getListView().getAdapter().getItem(i))) {
                // A null view is passed, with position i and id i, which is enough for the list's
                // item-click listener. The idle that follows runs whatever the chosen option
                // posted.
                dialog.getListView().performItemClick(null, i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // A missing label fails the test at once, rather than letting a later wait time out.
        throw new AssertionError("no option " + label);
    }

    private static <T extends View> T find(View root, Class<T> type) {
        // Depth-first and pre-order: the root itself counts, and the first match in child order
        // wins. Returns null when no view of the type exists.
        if (type.isInstance(root)) return type.cast(root);
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = find(((ViewGroup) root).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    private static Comment comment(String id) {
        // Reads the server's copy through the API client, blocking, so assertions see what was
        // stored rather than what the screen shows.
        return QualeVioApi.Companion.getEndpoints().getContentComment(id).toBlocking().first().getData().getComment();
    }

    private static List<Comment> comments(String activityId) {
        // Sorted by "date": the tests read get(0) as the newest entry. Replies appear in this flat
        // list too, for example the reply in the reply test.
        return QualeVioApi.Companion.getEndpoints().getContentComments(activityId, "date").toBlocking().first().getData().getComments();
    }

    /** Attaches a file as the picker would hand it back for the option tapped in the attach dialog. */
    private static void attach(CommentsActivity screen, int option, File file) throws Exception {
        // All four permissions are granted up front. The test then expects a started-for-result
        // intent straight after the option is tapped.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission.READ_EXTERNAL_STORAGE,
                permission.CAMERA, permission.RECORD_AUDIO, permission.WRITE_EXTERNAL_STORAGE);
        click(screen.addMediaImageView);
        click(ShadowDialog.getLatestDialog().findViewById(option));
        // Takes the request the screen made for the chosen option. Whether it carries EXTRA_OUTPUT
        // decides which of the two answers below is built.
        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        Uri output = request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Intent result = new Intent();
        if (output != null) {
            // a camera app writes the recording where it was asked to
            File recording = new File(Environment.getExternalStorageDirectory(), output.getPath().replaceFirst("/[^/]+/", ""));
            Files.copy(file.toPath(), recording.toPath());
        } else {
            // a gallery answers with content it names
            Uri picked = Uri.parse("content://gallery/photos/1");
            // A one-row cursor with DISPLAY_NAME answers the screen's query for the picked
            // content's name, here the temp file's name.
            RoboCursor name = new RoboCursor();
            name.setColumnNames(List.of(OpenableColumns.DISPLAY_NAME));
            name.setResults(new Object[][]{{file.getName()}});
            shadowOf(screen.getContentResolver()).setCursor(picked, name);
            // The registered stream hands the file's bytes to whatever the screen reads from the
            // picked URI.
            shadowOf(screen.getContentResolver()).registerInputStream(picked, new FileInputStream(file));
            result.setData(picked);
        }
        // RESULT_OK with the answer built above reaches the screen as the picker's result. The
        // attachment strip becoming visible marks it as accepted.
        shadowOf(screen).receiveResult(request.intent, Activity.RESULT_OK, result);
        waitUntil("the attachment", () -> screen.attachmentsViewLayout.getVisibility() == View.VISIBLE);
    }

    private static File png() throws Exception {
        File file = File.createTempFile("photo", ".png");
        // A new 16x16 RGB image has all pixels zero, so the PNG is a plain black square. Its
        // content does not matter, only that it is a valid image.
        ImageIO.write(new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB), "png", file);
        return file;
    }

    @Test
    public void viewsTheThreadWithRepliesLikesAndTheNotifiedComment() {
        logIn("alice", "alice123");
        // With the seed's newest-first order, row 0 is 703 and row 1 is 701.
        CommentsActivity screen = open("activityId", "101", "isModContent", "true");
        assertEquals("Comments", ((TextView) screen.findViewById(R.id.toolbarTitleText)).getText().toString());
        CommentsAdapter.ViewHolder first = row(screen.recyclerView, 0);
        assertEquals("Remember to read the community guide.", text(first));
        assertEquals("Moderator", first.getNameTextView().getText().toString());
        assertTrue(first.getTimeTextView().getText().toString().endsWith("ago"));
        CommentsAdapter.ViewHolder second = row(screen.recyclerView, 1);
        assertEquals("Glad to be here!", text(second));
        assertEquals("1", second.getLoveTextView().getText().toString());
        // 701 is the comment alice liked, so only its heart is the selected one.
        assertEquals(R.drawable.selected_heart_line, heart(second));
        assertEquals(R.drawable.heart_line, heart(first));
        // the image loader hands its results over in timed batches: let the clock run
        waitUntil("the avatar", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            return first.getProfileImageView().getDrawable() instanceof BitmapDrawable;
        });
        // The reply count and the sub-list both come from 701's single reply 702.
        assertEquals("1 replies", second.getRepliesTextView().getText().toString());
        assertEquals("Welcome, Carol!", text(row(second.getSubCommentsList(), 0)));
        assertEquals(View.VISIBLE, screen.postLayout.getVisibility());
        assertEquals(View.GONE, screen.viewActivityLayout.getVisibility());

        // Activity 102 has no comments in the seed, so the empty layout shows the no-comments
        // text.
        CommentsActivity empty = open("activityId", "102", "isModContent", "true");
        assertEquals(View.VISIBLE, empty.emptyLayout.getVisibility());
        assertEquals(empty.getString(R.string.no_comments), empty.emptyTextView.getText().toString());

        // opened from a notification of the reply 702: its parent, the reply, and a way to the activity
        CommentsActivity notified = open("activityId", "101", "parentCommentId", "701", "commentId", "702");
        // Only the parent 701 is listed, not the whole thread.
        assertEquals(1, notified.recyclerView.getAdapter().getItemCount());
        CommentsAdapter.ViewHolder parent = row(notified.recyclerView, 0);
        assertEquals("Glad to be here!", text(parent));
        assertEquals("Welcome, Carol!", text(row(parent.getSubCommentsList(), 0)));
        click(notified.viewActivityLayout);
        Intent detail = shadowOf(notified).getNextStartedActivity();
        assertEquals(ActivityDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("101", detail.getStringExtra("activityId"));
    }

    @Test
    public void sortsByDatePopularityOrLikes() {
        logIn("alice", "alice123");
        CommentsActivity screen = open("activityId", "101");
        assertEquals("Remember to read the community guide.", text(row(screen.recyclerView, 0)));
        for (int item : new int[]{R.id.itemLikes, R.id.itemPopularity, R.id.itemDate}) {
            assertTrue(shadowOf(screen).clickMenuItem(item));
            waitUntil("the sorted comments", () -> screen.emptyLayoutProgressBar.getVisibility() == View.GONE);
            assertEquals(2, screen.recyclerView.getAdapter().getItemCount());
            assertEquals(item == R.id.itemDate ? "Remember to read the community guide." : "Glad to be here!", text(row(screen.recyclerView, 0)));
        }
    }

    @Test
    public void postsACommentOnTopAndTheDetailCountsIt() {
        logIn("alice", "alice123");
        MyPreferences.Companion.saveThemeColor("#0A7E8C");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityDetailActivity.class)
                .putExtra("activityId", "601").putExtra("isModContent", false);
        ActivityDetailActivity detail = start(ActivityDetailActivity.class, intent);
        // The detail shows 601's one seeded comment before the comments screen is opened from it.
        waitUntil("the activity", () -> detail.commentsTextView.getText().toString().equals("View comments (1)"));
        click(detail.commentsButton);
        // The intent the detail's button started is opened as-is, with the extras the detail
        // chose.
        CommentsActivity screen = open(shadowOf(detail).getNextStartedActivity());
        assertEquals("Which beach is that?", text(row(screen.recyclerView, 0)));

        send(screen, "");
        // An empty message gets only a toast. The list and the server are checked only after the
        // real message below.
        assertEquals(screen.getString(R.string.comment_message_empty), ShadowToast.getTextOfLatestToast());
        send(screen, "Hello everyone");
        // The input box being cleared is the screen's sign that the post succeeded.
        waitUntil("the new comment", () -> screen.editTextMessage.getText().length() == 0);
        assertEquals("Hello everyone", text(row(screen.recyclerView, 0)));
        assertEquals("Hello everyone", comments("601").get(0).getMessage());
        // The detail screen, still open behind, updates its count without being reopened.
        waitUntil("the count on the detail", () -> detail.commentsTextView.getText().toString().equals("View comments (2)"));
    }

    @Test
    public void repliesToACommentWithTheNamePrefilledAndAPhoto() throws Exception {
        logIn("alice", "alice123");
        CommentsActivity screen = open("activityId", "101", "isModContent", "false");
        click(row(screen.recyclerView, 0).getReplyTextView());
        // Tapping reply fills the box with the author's name, an "@" and a trailing space.
        waitUntil("the reply box", () -> screen.editTextMessage.getText().toString().equals("@Moderator "));

        attach(screen, R.id.textPickPhoto, png());
        send(screen, "@Moderator Thanks!");
        // with a photo the reply shows once the photo is uploaded
        waitUntil("the reply", () -> "1 replies".contentEquals(row(screen.recyclerView, 0).getRepliesTextView().getText()));
        CommentsAdapter.ViewHolder parent = row(screen.recyclerView, 0);
        assertEquals("", screen.editTextMessage.getText().toString());
        assertEquals("@Moderator Thanks!", text(row(parent.getSubCommentsList(), 0)));
        // On the server the newest entry is the reply itself, linked to 703 by its parent id.
        assertEquals(Integer.valueOf(703), comments("101").get(0).getParentId());
        assertEquals("IMAGE", comments("101").get(0).getAttachments().get(0).getType().name());
    }

    @Test
    public void editsDeletesFlagsAndLikesFromTheRows() {
        logIn("alice", "alice123");
        // her reply as the web site stores it, with markup that the row and the edit box render away
        QualeVioApi.Companion.getEndpoints().editComment("101", "702", "Welcome, <b>Carol</b>!").toBlocking().first();
        CommentsActivity screen = open("activityId", "101");
        // edit her own reply
        click(row(row(screen.recyclerView, 1).getSubCommentsList(), 0).getDotsImageView());
        choose(screen.getString(R.string.edit_comment));
        // The edit box gets the text without the markup stored just above.
        assertEquals("Welcome, Carol!", screen.editTextMessage.getText().toString());
        send(screen, "Welcome aboard, Carol!");
        waitUntil("the edit", () -> screen.editTextMessage.getText().length() == 0);
        assertEquals("Welcome aboard, Carol!", text(row(row(screen.recyclerView, 1).getSubCommentsList(), 0)));
        assertEquals("Welcome aboard, Carol!", comment("702").getMessage());

        // her own comment cannot be liked; the moderator's can
        click(row(row(screen.recyclerView, 1).getSubCommentsList(), 0).getLoveTextView());
        assertEquals(screen.getString(R.string.cannot_like_comment), ShadowToast.getTextOfLatestToast());
        CommentsAdapter.ViewHolder moderator = row(screen.recyclerView, 0);
        click(moderator.getLoveTextView());
        // The like is confirmed by the row's heart turning to the selected drawable, then by the
        // server's record.
        waitUntil("the like", () -> heart(moderator) == R.drawable.selected_heart_line);
        assertTrue(comment("703").isLiked());

        // flag the moderator's comment with a reason
        click(row(screen.recyclerView, 0).getDotsImageView());
        choose(screen.getString(R.string.flag_comment));
        AlertDialog reason = (AlertDialog) ShadowDialog.getLatestDialog();
        // The reason dialog's only EditText is found by type, searching from the window's decor
        // view.
        find(reason.getWindow().getDecorView(), EditText.class).setText("Off topic");
        click(reason.getButton(DialogInterface.BUTTON_POSITIVE));
        waitUntil("the flag", () -> comment("703").isFlagged());

        // delete her reply: gone from the list and the server, and the activity's count goes down
        List<Object> deleted = new ArrayList<>();
        // A subscriber on the app's bus records each DeletedCommentEvent. Per the assertion below,
        // the event carries the activity id, not the comment id.
        Object counter = new Object() {
            @Subscribe public void on(DeletedCommentEvent event) {
                deleted.add(event.getId());
            }
        };
        BusProvider.Companion.getInstance().register(counter);
        click(row(row(screen.recyclerView, 1).getSubCommentsList(), 0).getDotsImageView());
        choose(screen.getString(R.string.delete_comment));
        // The server goes from three comments (703, 701, 702) to two once 702 is deleted.
        waitUntil("the deletion", () -> comments("101").size() == 2);
        waitUntil("the row to go", () -> row(screen.recyclerView, 1).getSubCommentsList().getAdapter().getItemCount() == 0);
        // Unregistered before the assertion, so a failure does not leave it listening.
        BusProvider.Companion.getInstance().unregister(counter);
        assertEquals(List.of("101"), deleted);
    }

    @Test
    public void attachesAPhotoThroughUploadFileAndOpensAttachments() throws Exception {
        logIn("alice", "alice123");
        // a document of her reply 702, for the web page
        RequestBody pdf = RequestBody.create(MediaType.parse("application/pdf"), "%PDF-1.4".getBytes());
        QualeVioApi.Companion.getEndpoints().uploadFile(RequestBody.create(MediaType.parse("text/plain"), "Comment"),
                RequestBody.create(MediaType.parse("text/plain"), "702"), MultipartBody.Part.createFormData("file", "rules.pdf", pdf))
                .toBlocking().first();
        CommentsActivity screen = open("activityId", "101", "isModContent", "true");
        attach(screen, R.id.textPickPhoto, png());
        send(screen, "Our team");
        waitUntil("the comment with its photo", () -> screen.editTextMessage.getText().length() == 0);
        // The attachment strip hides once the comment and its photo are posted.
        assertEquals(View.GONE, screen.attachmentsViewLayout.getVisibility());
        // Two seconds of looper time pass before the upload dialog is expected to be closed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(screen.getUploadAlertDialog().isShowing());
        CommentsAdapter.ViewHolder posted = row(screen.recyclerView, 0);
        assertEquals("Our team", text(posted));
        Attachment photo = comments("101").get(0).getAttachments().get(0);
        assertEquals("IMAGE", photo.getType().name());

        // The attachments list is laid out first so its first child exists to tap. An image
        // attachment opens the gallery.
        click(laidOut(posted.getAttachmentsListView()).getChildAt(0));
        Intent gallery = shadowOf(screen).getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), gallery.getComponent().getClassName());
        assertEquals("Comments", gallery.getStringExtra("galleryType"));
        assertTrue(gallery.getStringExtra("attachments").contains(photo.getFileUrl()));

        // After the new post, 703 is row 1 and 701 is row 2. Its reply 702 holds the PDF uploaded
        // above, which opens in the web container.
        click(laidOut(row(row(screen.recyclerView, 2).getSubCommentsList(), 0).getAttachmentsListView()).getChildAt(0));
        Intent web = shadowOf(screen).getNextStartedActivity();
        assertEquals(WebContainerActivity.class.getName(), web.getComponent().getClassName());
        assertTrue(web.getStringExtra("url").endsWith("/rules.pdf"));
    }

    /** Runs only with the backend on port 8765 (-Dstub.port=8765), where R.string.s3_base_url sends the S3 uploads. */
    @Test
    public void attachesAVideoToAReplyThroughTheS3StandIn() throws Exception {
        // assumeTrue skips the test, and does not fail it, when the backend runs on another port.
        assumeTrue(URI.create(BuildConfig.API_URL).getPort() == 8765);
        logIn("alice", "alice123");
        CommentsActivity screen = open("activityId", "101", "isModContent", "true");
        click(row(screen.recyclerView, 0).getReplyTextView());
        // on a device the public Movies folder lies in the external storage the FileProvider shares
        ShadowEnvironment.setExternalStoragePublicDirectory(
                Environment.getExternalStorageDirectory().toPath());
        File video = File.createTempFile("clip", ".mp4");
        // The clip's contents are not checked as video. Only its length, 8 bytes, is compared
        // after it comes back from storage.
        Files.write(video.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        // attach copies the clip to wherever the request's EXTRA_OUTPUT points, if the request
        // names one.
        attach(screen, R.id.textTakeVideo, video);
        send(screen, "@Moderator See the clip");
        waitUntil("the reply with its video", () -> screen.editTextMessage.getText().length() == 0
                && row(screen.recyclerView, 0).getSubCommentsList().getAdapter().getItemCount() == 1);
        CommentsAdapter.ViewHolder reply = row(row(screen.recyclerView, 0).getSubCommentsList(), 0);
        assertEquals(View.VISIBLE, reply.getAttachmentsListView().getVisibility());
        Attachment clip = comments("101").get(0).getAttachments().get(0);
        assertEquals("VIDEO", clip.getType().name());
        String url = clip.getFileUrl().startsWith("http") ? clip.getFileUrl() : backend.baseUrl() + clip.getFileUrl();
        try (InputStream in = new URL(url).openStream()) {
            assertEquals(8, in.readAllBytes().length);
        }
    }

    @Test
    public void openedAtAListPositionTheThreadStaysThere() {
        logIn("alice", "alice123");
        // Twelve comments are posted through the API on the empty activity 102. That gives a list
        // longer than one screen, so position 10 needs a scroll.
        for (int i = 1; i <= 12; i++) {
            RequestBody activity = RequestBody.create(MediaType.parse("text/plain"), "102");
            RequestBody message = RequestBody.create(MediaType.parse("text/plain"), "Recipe note " + i);
            QualeVioApi.Companion.getEndpoints().postComment(activity, message, RequestBody.create(MediaType.parse("text/plain"), "0"),
                    activity, message, new ArrayList<>()).toBlocking().first();
        }
        CommentsActivity screen = open(new Intent(RuntimeEnvironment.getApplication(), CommentsActivity.class)
                .putExtra("activityId", "102").putExtra("positionInList", 10));
        // One second of looper time is allowed for the screen to load the comments and scroll to
        // the requested position.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        LinearLayoutManager layout = (LinearLayoutManager) screen.recyclerView.getLayoutManager();
        // The first visible row above 0 shows the list left the top, and the last visible row of
        // at least 10 shows the requested row is on screen. This list keeps Robolectric's own
        // window size, not the size set by laidOut.
        assertTrue(layout.findFirstVisibleItemPosition() > 0);
        assertTrue(layout.findLastVisibleItemPosition() >= 10);
    }

    /** The send button comes back with a message when the server refuses a comment or cannot be reached. */
    @Test
    public void aFailedPostGivesTheSendButtonBack() {
        // bob was made read-only after this device stored his access: the server refuses his comment
        logIn("bob", "bob123");
        GalleryActivity gallery = start(GalleryActivity.class, new Intent(RuntimeEnvironment.getApplication(), GalleryActivity.class)
                .putExtra("activityId", "101").putExtra("galleryType", "Mod_Activity").putExtra("position", 0));
        // The gallery lists the activity's comments under the picture. Its one row shows the first
        // load is done.
        waitUntil("its comments", () -> gallery.recyclerView.getAdapter().getItemCount() == 1);
        gallery.editTextMessage.setText("Great shot");
        click(gallery.sendImageView);
        waitUntil("the send button", () -> gallery.sendImageView.getVisibility() == View.VISIBLE && gallery.sendImageView.isEnabled());
        assertEquals(View.GONE, gallery.sendProgressBar.getVisibility());
        // The server's refusal code is shown as the alert's message as it is.
        assertEquals("READ_ONLY_ACCESS", alertText(gallery));

        logIn("alice", "alice123");
        CommentsActivity screen = open("activityId", "101", "isModContent", "true");
        goOffline();
        String error = screen.getString(R.string.api_error);
        send(screen, "Hello everyone");
        waitUntil("the send button", () -> screen.sendImageView.getVisibility() == View.VISIBLE && screen.sendImageView.isEnabled());
        assertEquals(View.GONE, screen.sendProgressBar.getVisibility());
        assertEquals(error, alertText(screen));
        // The message stays in the box after the failure, so it can be sent again.
        assertEquals("Hello everyone", screen.editTextMessage.getText().toString());

        // Dismissing makes alertText return null until a new alert shows, so each wait below can
        // only pass on that step's own error.
        screen.getAlertDialog().dismiss();
        click(row(screen.recyclerView, 0).getReplyTextView());
        send(screen, "@Moderator Thanks!");
        waitUntil("the reply's error", () -> error.equals(alertText(screen)));
        assertTrue(screen.sendImageView.isEnabled());

        screen.getAlertDialog().dismiss();
        click(row(row(screen.recyclerView, 1).getSubCommentsList(), 0).getDotsImageView());
        choose(screen.getString(R.string.edit_comment));
        send(screen, "Welcome aboard, Carol!");
        waitUntil("the edit's error", () -> error.equals(alertText(screen)));
        assertTrue(screen.sendImageView.isEnabled());
        assertEquals(View.GONE, screen.sendProgressBar.getVisibility());
    }

    @Test
    public void readOnlyMembersCannotPostReplyOrLike() {
        logIn("bob", "bob123");
        // The read-only flag is set in the app's local preferences, before the screen opens and
        // reads it.
        MyPreferences.Companion.saveReadOnly(true);
        CommentsActivity screen = open("activityId", "101", "isModContent", "true");
        assertEquals(View.GONE, screen.postLayout.getVisibility());
        click(row(screen.recyclerView, 0).getReplyTextView());
        assertEquals(screen.getString(R.string.no_posting_only_read), ShadowToast.getTextOfLatestToast());
        // Clearing the toasts keeps the second check from passing on the first toast.
        ShadowToast.reset();
        click(row(screen.recyclerView, 0).getLoveTextView());
        assertEquals(screen.getString(R.string.no_posting_only_read), ShadowToast.getTextOfLatestToast());
        // The server still counts no likes on 703 after the tap.
        assertEquals(0, comment("703").getLikeCount());
    }
}
