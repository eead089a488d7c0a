/*
 * Robolectric tests of a member forum screen opened for activity 501, run against the backend's
 * stored contents. They check what the forum shows: title texts, a pager of featured posts with
 * one indicator child per page, and either post rows or an empty layout. They also check that a
 * row opens its post and its comments and can be liked. Finally they walk through writing a post
 * with a photo, which must then appear both in the forum list and in the home feed's row for the
 * same forum. Helpers open the forum, fetch a row's view holder, search a view tree for a text,
 * and read a post back from the API to confirm what the backend saved.
 */
package com.qualevio.viacom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.cyvotor.android.activity.ActivityDetailActivity;
import com.cyvotor.android.activity.MemberForumActivity;
import com.cyvotor.android.activity.NewPostActivity;
import com.cyvotor.android.api.QualeVioApi;
import com.cyvotor.android.api.model.Content;
import com.cyvotor.android.api.model.ContentModulesBean;
import com.cyvotor.android.comments.CommentsActivity;
import com.cyvotor.android.helper.MyPreferences;
import com.cyvotor.android.home.adapter.ActivitiesAdapter;
import com.cyvotor.android.home.adapter.MemberForumActivitiesAdapter;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;
import javax.imageio.ImageIO;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class MemberForumTest extends BackendTest {

    /**
     * Passes activityId 501 as an extra and returns once the title text is non-empty, so later
     * checks see loaded content.
     */
    private static MemberForumActivity openForum() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MemberForumActivity.class).putExtra("activityId", "501");
        MemberForumActivity forum = Robolectric.buildActivity(MemberForumActivity.class, intent).setup().get();
        waitUntil("the forum", () -> forum.titleTextView.length() > 0);
        return forum;
    }

    /**
     * Returns the holder at that adapter position, or null when no row is laid out there, so
     * callers wait for the rows to appear first.
     */
    private static MemberForumActivitiesAdapter.ActivityViewHolder row(MemberForumActivity forum, int position) {
        return (MemberForumActivitiesAdapter.ActivityViewHolder) forum.recyclerView.findViewHolderForAdapterPosition(position);
    }

    /** Whether a TextView under root shows this text. */
    private static boolean shows(View root, String text) {
        // Searches depth-first. A TextView matches on its exact text, a ViewGroup matches if any
        // child subtree does, and any other view never matches.
        if (root instanceof TextView) {
            // contentEquals compares characters, so styled or editable text still matches a plain
            // string.
            return text.contentEquals(((TextView) root).getText());
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (shows(((ViewGroup) root).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Reads the post straight from the API with a blocking call, to check the backend's state
     * rather than what the screen shows.
     */
    private static Content post(String id) {
        return QualeVioApi.Companion.getEndpoints().getContent(id).toBlocking().first().getData().getContent();
    }

    @Test
    public void forumShowsItsTextFeaturedPostsAndPostsOrTheEmptyLayout() throws Exception {
        logIn("alice", "alice123");
        MemberForumActivity forum = openForum();
        assertEquals("Share your travel photos", forum.titleTextView.getText().toString());
        assertEquals("Where have you been lately?", forum.subTitleTextView.getText().toString().trim());
        assertEquals("Post one photo and a few words.", forum.instructionTextView.getText().toString().trim());
        assertEquals(View.VISIBLE, forum.instructionTextView.getVisibility());
        assertEquals(View.VISIBLE, forum.userContentLayout.getVisibility());
        // There are two featured posts, and the pager and its indicator must agree on that count.
        assertEquals(2, forum.userContentPager.getAdapter().getCount());
        assertEquals(2, forum.indicator.getChildCount());
        assertTrue(shows(forum.userContentPager, "Mountain hike"));

        // Rows are laid out after the header texts, so the test waits for two children before
        // reading their holders.
        waitUntil("the posts", () -> forum.recyclerView.getChildCount() == 2);
        MemberForumActivitiesAdapter.ActivityViewHolder first = row(forum, 0);
        assertEquals("Posted by alice", first.getUserNameTextView().getText().toString());
        assertEquals("My trip to the coast", first.getTitleTextView().getText().toString());
        assertEquals("Windy but beautiful.", first.getSubTitleTextView().getText().toString().trim());
        assertEquals("1", first.getCommentsTextView().getText().toString());
        assertEquals("1", first.getLikesTextView().getText().toString());
        assertEquals("Mountain hike", row(forum, 1).getTitleTextView().getText().toString());
        assertEquals(View.GONE, forum.emptyLayout.getVisibility());
        assertEquals(View.VISIBLE, forum.addPostButton.getVisibility());

        // a forum nobody has posted in yet
        stored("contents").values().removeIf(c -> c.has("forumId"));
        // Removing every stored content with a forumId leaves the forum with no posts. A newly
        // opened forum must then show the empty layout, have zero items and hide the featured
        // section.
        MemberForumActivity empty = openForum();
        assertEquals(View.VISIBLE, empty.emptyLayout.getVisibility());
        assertEquals(0, empty.recyclerView.getAdapter().getItemCount());
        assertEquals(View.GONE, empty.userContentLayout.getVisibility());
    }

    @Test
    public void postRowOpensThePostAndItsCommentsAndLikesIt() {
        logIn("alice", "alice123");
        MemberForumActivity forum = openForum();
        waitUntil("the posts", () -> forum.recyclerView.getChildCount() == 2);

        // A row tap starts the detail screen with post id 601 and isModContent false. The default
        // of true in getBooleanExtra makes a missing extra fail the check.
        click(row(forum, 0).itemView);
        Intent detail = shadowOf(forum).getNextStartedActivity();
        assertEquals(ActivityDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("601", detail.getStringExtra("activityId"));
        assertFalse(detail.getBooleanExtra("isModContent", true));
        // Building the detail screen from the captured intent checks that the id really loads the
        // right post.
        ActivityDetailActivity post = Robolectric.buildActivity(ActivityDetailActivity.class, detail).setup().get();
        waitUntil("the post", () -> "My trip to the coast".contentEquals(post.titleTextView.getText()));

        // Tapping the comment count opens the comments screen for the same post.
        click(row(forum, 0).getCommentsTextView());
        Intent comments = shadowOf(forum).getNextStartedActivity();
        assertEquals(CommentsActivity.class.getName(), comments.getComponent().getClassName());
        assertEquals("601", comments.getStringExtra("activityId"));
        CommentsActivity thread = Robolectric.buildActivity(CommentsActivity.class, comments).setup().get();
        waitUntil("the comments", () -> shows(thread.recyclerView, "Which beach is that?"));

        click(row(forum, 0).getLikesTextView());
        // A like raises the shown count from 1 to 2. The API read-back then confirms the backend
        // saved the like and marks the post liked.
        waitUntil("the like", () -> "2".contentEquals(row(forum, 0).getLikesTextView().getText()));
        assertEquals(2, post("601").getLikeCount());
        assertTrue(post("601").isLiked());
    }

    @Test
    public void newPostNeedsTitleAndDescriptionAndShowsInTheForumAndTheFeed() throws Exception {
        logIn("bob", "bob123");
        // In the first pass, as bob, the read-only flag is taken from a fresh login response and
        // saved in preferences.
        MyPreferences.Companion.saveReadOnly(QualeVioApi.Companion.getEndpoints().postLogin(480, 800).toBlocking().first()
                .getData().getLoggedinUser().getReadOnlyAccess());
        MemberForumActivity readOnly = openForum();
        // A read-only member gets a toast, and no screen is started.
        click(readOnly.addPostButton);
        assertEquals(readOnly.getString(R.string.no_posting_only_read), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(readOnly).getNextStartedActivity());

        // The flag is cleared before switching to alice so that the add button starts the new-post
        // screen again.
        MyPreferences.Companion.saveReadOnly(false);
        logIn("alice", "alice123");
        MemberForumActivity forum = openForum();
        // the home feed's row of this forum
        ActivitiesAdapter feed = new ActivitiesAdapter(forum);
        // The feed adapter is built by hand with only module 501 from the home content, so its
        // single row shows this forum's posts.
        List<ContentModulesBean> modules = QualeVioApi.Companion.getEndpoints().getHomeContent(0, 10, "priority").toBlocking()
                .first().getData().getContentModules();
        modules.removeIf(m -> m.getId() != 501);
        feed.addContent(new java.util.ArrayList<>(modules));
        RecyclerView feedList = new RecyclerView(forum);
        feedList.setLayoutManager(new LinearLayoutManager(forum));
        feedList.setAdapter(feed);
        // Attaching the list to the forum's layout lets it be measured and laid out with the
        // activity, so the wait below can see a child.
        forum.mainLayout.addView(feedList);
        waitUntil("the feed row", () -> feedList.getChildCount() == 1);
        ActivitiesAdapter.UserActivityViewHolder feedRow = (ActivitiesAdapter.UserActivityViewHolder) feedList.findViewHolderForAdapterPosition(0);
        // The feed row's pager starts with the forum's 2 posts.
        assertEquals(2, feedRow.getUserContentAdapter().getCount());

        click(forum.addPostButton);
        ShadowActivity.IntentForResult started = shadowOf(forum).getNextStartedActivityForResult();
        assertEquals(NewPostActivity.class.getName(), started.intent.getComponent().getClassName());
        // The forum starts the new-post screen for a result with request code 837. The same intent
        // is used below to hand the result back.
        assertEquals(837, started.requestCode);
        NewPostActivity newPost = Robolectric.buildActivity(NewPostActivity.class, started.intent).setup().get();
        TextView postAction = newPost.findViewById(R.id.toolbarRightText);
        assertEquals(newPost.getString(R.string.post_txt), postAction.getText().toString());
        // The post action is enabled only while both title and description are non-empty. The
        // steps below toggle each field to check both conditions.
        assertFalse(postAction.isEnabled());
        newPost.titleEditText.setText("Sunset");
        assertFalse(postAction.isEnabled());
        newPost.descriptionEditText.setText("Red sky at night");
        assertTrue(postAction.isEnabled());
        newPost.titleEditText.setText("");
        assertFalse(postAction.isEnabled());
        newPost.titleEditText.setText("Sunset");
        assertTrue(postAction.isEnabled());

        // a photo from the gallery goes with the post
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        // With the permission granted, the image tap shows a dialog whose pick-photo choice starts
        // another activity for a result.
        click(newPost.uploadImageView);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.textPickPhoto));
        // A real 16×16 PNG is written to a temp file, so the picked image can actually be decoded.
        File photo = File.createTempFile("photo", ".png");
        ImageIO.write(new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB), "png", photo);
        // Delivers the file's URI as the result of the intent the new-post screen started.
        shadowOf(newPost).receiveResult(shadowOf(newPost).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(photo)));
        waitUntil("the photo", () -> newPost.attachmentsViewLayout.getVisibility() == View.VISIBLE);

        click(postAction);
        waitUntil("the post to be sent", newPost::isFinishing);
        // Sending finishes the new-post screen with RESULT_OK. The forum only gets that result
        // through receiveResult on the same intent.
        assertEquals(Activity.RESULT_OK, shadowOf(newPost).getResultCode());
        shadowOf(forum).receiveResult(started.intent, Activity.RESULT_OK, null);
        // Both the forum list and the feed row must grow from 2 to 3 items, so the new post
        // reaches both.
        waitUntil("the new post in the forum", () -> forum.recyclerView.getAdapter().getItemCount() == 3);
        waitUntil("the new post in the feed", () -> feedRow.getUserContentAdapter().getCount() == 3);
        // The new post is third in the feed row's contents. Its id is used to read the author,
        // description and attachments back from the API.
        Content sent = feedRow.getUserContentAdapter().getMContents().get(2);
        assertEquals("Sunset", sent.getTitle());
        assertEquals("alice", post(String.valueOf(sent.getId())).getAuthor().getUsername());
        assertEquals("Red sky at night", post(String.valueOf(sent.getId())).getDescription());
        // Exactly one attachment is expected: the photo picked above.
        assertEquals(1, QualeVioApi.Companion.getEndpoints().getActivityAttachments(String.valueOf(sent.getId())).toBlocking().first()
                .getData().getAttachments().size());
    }
}
