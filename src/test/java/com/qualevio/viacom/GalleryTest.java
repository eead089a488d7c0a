/*
 * Robolectric tests of GalleryActivity against the backend reached through QualeVioApi endpoints.
 * Each test logs in, builds the activity with open(), and waits on views whose content arrives
 * asynchronously. The page helpers locate a pager page by a view predicate, and details() reads an
 * attachment back from the server so UI taps can be checked against stored state. The scenarios
 * cover browsing an activity's attachments or a comment's attachments, liking, rating, flagging,
 * read-only hiding and posting comments with a picked photo.
 */
package com.qualevio.viacom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import com.cyvotor.android.api.QualeVioApi;
import com.cyvotor.android.api.model.Attachment;
import com.cyvotor.android.api.model.CommentsListBean;
import com.cyvotor.android.gallery.GalleryActivity;
import com.cyvotor.android.helper.MyPreferences;
import com.cyvotor.android.web.WebContainerActivity;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.function.Predicate;
import javax.imageio.ImageIO;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class GalleryTest extends BackendTest {

    // gallery of activity 101 by post date: 201 image, 203 video, 205 pdf, 202 image, 204 video still processing
    private static GalleryActivity open(String activityId, String attachments, int position) {
        // A null activityId selects the "Comments" gallery type and any other selects
        // "Mod_Activity", so the attachments-only test opens the Comments path.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GalleryActivity.class)
                .putExtra("position", position)
                .putExtra("galleryType", activityId == null ? "Comments" : "Mod_Activity");
        // Extras are added only when non-null, so the activity sees no activityId at all for a
        // comment gallery rather than a null value.
        if (activityId != null) intent.putExtra("activityId", activityId);
        if (attachments != null) intent.putExtra("attachments", attachments);
        // Robolectric's setup() drives the activity through create, start, resume and visible, so
        // views exist when this returns, though server data may still be loading.
        return Robolectric.buildActivity(GalleryActivity.class, intent).setup().get();
    }

    private static String title(GalleryActivity gallery) {
        // The toolbar title is 1-based "n of m", so pager position 4 of five attachments reads "5
        // of 5".
        return gallery.customToolbarTitleText.getText().toString();
    }

    /** The page of the pager whose views match. */
    private static View page(GalleryActivity gallery, Predicate<View> which) {
        // waitUntil only yields a boolean, so once a match exists the page is looked up a second
        // time to return it.
        waitUntil("the page", () -> findPage(gallery, which) != null);
        return findPage(gallery, which);
    }

    private static View findPage(GalleryActivity gallery, Predicate<View> which) {
        // Only pages currently attached as pager children are searched, and the first one matching
        // the predicate wins; null means none is attached yet.
        for (int i = 0; i < gallery.viewPager.getChildCount(); i++) {
            if (which.test(gallery.viewPager.getChildAt(i))) return gallery.viewPager.getChildAt(i);
        }
        return null;
    }

    private static Attachment details(String attachmentId) {
        // Blocks on the first emission of the attachment request and unwraps the content
        // attachment, giving the server's view of likes, ratings and flags.
        return QualeVioApi.Companion.getEndpoints().getActivityAttachment(attachmentId).toBlocking().first()
                .getData().getContentAttachment();
    }

    private static String firstComment(GalleryActivity gallery) {
        // An empty comment list yields "" rather than indexing into it, so conditions polled
        // before the comments load do not throw.
        return gallery.getComments().isEmpty() ? "" : gallery.getComments().get(0).getMessage();
    }

    private static RequestBody text(String value) {
        // Each multipart field is sent as a text/plain body holding the raw string.
        return RequestBody.create(MediaType.parse("text/plain"), value);
    }

    private static String commentsTitle(GalleryActivity gallery, int count) {
        // Builds the expected comments header from the view_comments format, e.g. count 1 gives
        // the singular header the UI should show.
        return gallery.getString(R.string.view_comments, count);
    }

    @Test
    public void browsesTheActivityGalleryFromTheOpenedPage() {
        logIn("alice", "alice123");
        // Posts "Is it ready?" on attachment 204 before the gallery opens, so the last page
        // already has one comment to show.
        RequestBody[] parts = {text("101"), text("204"), text("Is it ready?"), text("0"), text("204"), text("Is it ready?")};
        QualeVioApi.Companion.getEndpoints().postAttachmentComment(parts[0], parts[1], parts[2], parts[3], parts[4], parts[5],
                new ArrayList<>()).toBlocking().first();
        // Position 4 is the fifth attachment by post date, 204, the video still processing.
        GalleryActivity gallery = open("101", null, 4);
        // the attachments answer on the main thread once they have come
        waitUntil("the attachments", () -> gallery.getGalleryAdapter().getCount() == 5);
        assertEquals("5 of 5", title(gallery));
        assertEquals(4, gallery.viewPager.getCurrentItem());
        waitUntil("its comments", () -> firstComment(gallery).equals("Is it ready?"));

        // the video still processing does not play: a tap tells so
        View video = page(gallery, p -> p.findViewById(R.id.imageView).hasOnClickListeners());
        // The player stays GONE because the video cannot play yet; the tap below shows the
        // processing alert instead.
        assertEquals(View.GONE, video.findViewById(R.id.player).getVisibility());
        click(video.findViewById(R.id.imageView));
        assertEquals(gallery.getString(R.string.video_processing_message), alertText(gallery));

        // Moving to item 0, image 201, updates the title at once and triggers a load of that
        // attachment's own comments.
        gallery.viewPager.setCurrentItem(0);
        assertEquals("1 of 5", title(gallery));
        waitUntil("the first page's comments", () -> firstComment(gallery).equals("Nice team photo"));
        assertEquals(commentsTitle(gallery, 1), gallery.commentsTextView.getText().toString());
    }

    @Test
    public void browsesTheAttachmentsOfAComment() {
        logIn("alice", "alice123");
        // Two attachments given inline as JSON: an image and a PDF with its own thumbnail, with
        // relative file URLs.
        String attachments = "[{\"id\":301,\"type\":\"IMAGE\",\"fileUrl\":\"/files/gallery/team.png\"},"
                + "{\"id\":302,\"type\":\"PDF\",\"fileUrl\":\"/files/docs/guide.pdf\",\"thumbnailUrl\":\"/files/docs/pdf-thumb.png\"}]";
        // Position 1 opens on the PDF, so the title is "2 of 2".
        GalleryActivity gallery = open(null, attachments, 1);
        assertEquals(2, gallery.getGalleryAdapter().getCount());
        assertEquals("2 of 2", title(gallery));
        // no activity: no comments panel, no flag menu
        assertEquals(View.GONE, gallery.sliderView.getVisibility());
        assertNull(gallery.customToolbar.getMenu().findItem(R.id.itemFlag));

        // The PDF page is the one whose fileLayout is visible.
        View file = page(gallery, p -> p.findViewById(R.id.fileLayout).getVisibility() == View.VISIBLE);
        click(file.findViewById(R.id.fileLayout));
        Intent web = shadowOf(gallery).getNextStartedActivity();
        assertEquals(WebContainerActivity.class.getName(), web.getComponent().getClassName());
        // The web screen receives the relative fileUrl prefixed with the backend base URL.
        assertEquals(backend.baseUrl() + "/files/docs/guide.pdf", web.getStringExtra("url"));
    }

    @Test
    public void likesAndRatesAttachmentsButNotReadOnly() {
        logIn("alice", "alice123");
        // Position 3 is attachment 202, an image.
        GalleryActivity gallery = open("101", null, 3);
        waitUntil("the like button", () -> gallery.likeButton.getVisibility() == View.VISIBLE);
        click(gallery.likeButton);
        // The like is confirmed on the server; a count of 1 shows it was the first like.
        waitUntil("the like", () -> details("202").isLiked());
        assertEquals(1, details("202").getLikeCount());

        GalleryActivity recipes = open("102", null, 0);
        waitUntil("the rating bar", () -> recipes.ratingLayout.getVisibility() == View.VISIBLE);
        ViewGroup stars = recipes.ratingLayout.findViewById(R.id.ratingbar);
        // Child 0 opens the rating bar; child 4 then gives score 4, so the stars start at child 1.
        click(stars.getChildAt(0));
        click(stars.getChildAt(4));
        waitUntil("the rating", () -> details("206").isRated());
        assertEquals(4, details("206").getRatedScore());
        // rated: the bar stays shut
        click(stars.getChildAt(0));
        // Once rated, tapping child 0 no longer reveals the stars, so child 1 stays GONE.
        assertEquals(View.GONE, stars.getChildAt(1).getVisibility());

        logIn("bob", "bob123");
        // Read-only is saved after bob's login and before opening, so both galleries below start
        // in read-only mode.
        MyPreferences.Companion.saveReadOnly(true);
        GalleryActivity readOnly = open("102", null, 0);
        // The comments button appearing marks that the details have loaded, so the hidden rating
        // bar is a read-only decision, not a pending load.
        waitUntil("the details", () -> readOnly.commentsButton.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, readOnly.ratingLayout.getVisibility());
        GalleryActivity readOnlyLikes = open("101", null, 3);
        waitUntil("the details", () -> readOnlyLikes.commentsButton.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, readOnlyLikes.likeButton.getVisibility());
    }

    @Test
    public void flagsTheAttachmentWithAReasonFromTheMenu() {
        logIn("alice", "alice123");
        GalleryActivity gallery = open("101", null, 3);
        // the item can show, as inflated, before the attachment's details arrive: tap it once they have
        waitUntil("the details", () -> gallery.likeButton.getVisibility() == View.VISIBLE);
        waitUntil("the flag item", () -> {
            MenuItem flag = gallery.customToolbar.getMenu().findItem(R.id.itemFlag);
            return flag != null && flag.isVisible();
        });
        shadowOf(gallery).clickMenuItem(R.id.itemFlag);
        // The flag dialog is the support AlertDialog, so its positive button can be fetched
        // directly.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) find(dialog.getWindow().getDecorView(), EditText.class)).setText("Not my photo");
        // Confirming submits the typed reason with the flag request.
        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        // a second load of the details hides the item too while it runs: wait for the flag itself
        waitUntil("the flag", () -> details("202").isFlagged());
        // No null check is needed here: the item was found earlier and only its visibility
        // changes.
        waitUntil("the flag item to hide", () -> !gallery.customToolbar.getMenu().findItem(R.id.itemFlag).isVisible());
    }

    @Test
    public void listsAndPostsCommentsOfTheAttachmentOnScreen() throws Exception {
        logIn("alice", "alice123");
        GalleryActivity gallery = open("101", null, 0);
        // Attachment 201 starts with one comment.
        waitUntil("its comments", () -> gallery.recyclerView.getAdapter().getItemCount() == 1);
        assertEquals(commentsTitle(gallery, 1), gallery.commentsTextView.getText().toString());
        click(gallery.commentsButton);
        assertTrue(gallery.getSlider().isShowing());

        // Sending with an empty message shows the empty-message toast and posts nothing.
        click(gallery.sendImageView);
        assertEquals(gallery.getString(R.string.comment_message_empty), ShadowToast.getTextOfLatestToast());

        // with a photo from the picker
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        // Storage permission is granted first so the add-media tap reaches the picker dialog.
        click(gallery.addMediaImageView);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.textPickPhoto));
        // The captured picker intent is needed to deliver a result back to the same request.
        ShadowActivity.IntentForResult pick = shadowOf(gallery).getNextStartedActivityForResult();
        // A real 16x16 PNG is written so the activity can read an actual image from the returned
        // URI.
        File photo = File.createTempFile("photo", ".png");
        ImageIO.write(new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB), "png", photo);
        // Delivering RESULT_OK with the file URI mimics the user picking the photo.
        shadowOf(gallery).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        waitUntil("the attachment", () -> gallery.attachmentsViewLayout.getVisibility() == View.VISIBLE);

        gallery.editTextMessage.setText("Great shot");
        click(gallery.sendImageView);
        // The new comment raises the count from 1 to 2.
        waitUntil("the new comment", () -> gallery.recyclerView.getAdapter().getItemCount() == 2);
        // The newest comment comes first, since firstComment reads index 0.
        assertEquals("Great shot", firstComment(gallery));
        assertEquals(commentsTitle(gallery, 2), gallery.commentsTextView.getText().toString());
        // The message field is cleared after a successful send.
        assertEquals("", gallery.editTextMessage.getText().toString());
        // The server confirms the stored total and that the newest comment carries the one photo.
        CommentsListBean stored = QualeVioApi.Companion.getEndpoints().getContentAttachmentComments("201").toBlocking().first().getData();
        assertEquals(2, stored.getTotalCommentsCount());
        assertEquals(1, stored.getComments().get(0).getAttachments().size());
    }

    /**
     * Depth-first search returning the first view, the root included, that is an instance of the
     * type; returns null if none matches.
     */
    private static View find(View root, Class<?> type) {
        if (type.isInstance(root)) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
