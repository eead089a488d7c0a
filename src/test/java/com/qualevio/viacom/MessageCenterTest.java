/*
 * Robolectric tests of the message center, reached from the settings screen's contact-moderator
 * entry. Each test logs in and opens the center through openMessageCenter, which waits until
 * either the message list or the empty layout is visible. It then checks the rows, the composer
 * opened by a reply or new-message button, or the attachment dialog. The composer is started for a
 * result. A successful send finishes it with RESULT_OK, and the test then waits for the list to
 * reload with one more row.
 */
package com.qualevio.viacom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import com.cyvotor.android.api.QualeVioApi;
import com.cyvotor.android.messaging_center.MessageCenterActivity;
import com.cyvotor.android.messaging_center.MessageComposerActivity;
import com.cyvotor.android.profile.SettingsActivity;
import java.text.SimpleDateFormat;
import java.util.Date;
import org.junit.Test;

public class MessageCenterTest extends BackendTest {

    /** Settings → "Contact moderator", as the member does. */
    private MessageCenterActivity openMessageCenter() {
        SettingsActivity settings = open(SettingsActivity.class, null);
        click(settings.findViewById(R.id.contactModeratorLayout));
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(MessageCenterActivity.class.getName(), next.getComponent().getClassName());
        MessageCenterActivity center = open(MessageCenterActivity.class, next);
        // Either layout counts as loaded, so the same helper serves members with and without
        // messages.
        waitUntil("the messages", () -> shown(center, R.id.messages_parent_layout) || shown(center, R.id.messages_empty_layout));
        return center;
    }

    private static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static ViewGroup rows(Activity center) {
        return center.findViewById(R.id.messages_layout);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Taps a button that starts the composer and opens the composer it started. */
    private MessageComposerActivity compose(Activity center, int button) {
        click(center.findViewById(button));
        // The composer is started for a result, so its intent is taken from that queue and then
        // used to build the composer.
        Intent next = shadowOf(center).getNextStartedActivityForResult().intent;
        assertEquals(MessageComposerActivity.class.getName(), next.getComponent().getClassName());
        return open(MessageComposerActivity.class, next);
    }

    private static void send(MessageComposerActivity composer, String message) {
        ((EditText) composer.findViewById(R.id.message_edittext)).setText(message);
        // Only the message text is set here. The subject is whatever the caller typed or the
        // composer prefilled.
        click(composer.findViewById(R.id.send_message_button));
    }

    @Test
    public void contactModeratorShowsTheThreadNewestFirst() {
        logIn("alice", "alice123");
        backend.reset(); // the session has expired: the list logs in again
        MessageCenterActivity center = openMessageCenter();
        // Rows are newest first: index 0 is the moderator's reply and index 1 is the member's
        // question.
        assertFalse(shown(center, R.id.messages_empty_layout));
        assertFalse(shown(center, R.id.progressBar));
        assertEquals(2, rows(center).getChildCount());

        View reply = rows(center).getChildAt(0);
        assertEquals("Moderator", text(reply, R.id.username_textview));
        assertEquals("Question about rewards", text(reply, R.id.subject_textview));
        assertEquals("Within two weeks. Here is the rewards guide.", text(reply, R.id.message_textview));
        // The expected date is worked out at run time as now minus 3 × 86,400,000 ms, formatted
        // MM/dd/yyyy in the default time zone.
        String threeDaysAgo = new SimpleDateFormat("MM/dd/yyyy").format(new Date(System.currentTimeMillis() - 3 * 86_400_000L));
        assertEquals(threeDaysAgo, text(reply, R.id.date_textview));
        // Only the reply carries an attachment, so its attachment view is visible while the
        // question's is gone.
        assertEquals(View.VISIBLE, reply.findViewById(R.id.message_attachment_view).getVisibility());
        // The avatar may arrive after the row is shown, so the test waits for a drawable instead
        // of asserting it at once.
        waitUntil("the avatar", () -> ((ImageView) reply.findViewById(R.id.avatar_imageview)).getDrawable() != null);

        View question = rows(center).getChildAt(1);
        assertEquals("alice", text(question, R.id.username_textview));
        assertEquals("When does my water bottle ship?", text(question, R.id.message_textview));
        assertEquals(View.GONE, question.findViewById(R.id.message_attachment_view).getVisibility());
    }

    @Test
    public void noMessagesShowTheEmptyLayoutThatCreatesOne() {
        logIn("carol", "carol123");
        MessageCenterActivity center = openMessageCenter();
        // carol has no messages, so only the empty layout shows.
        assertTrue(shown(center, R.id.messages_empty_layout));
        assertFalse(shown(center, R.id.messages_parent_layout));

        // The empty layout's create button starts a composer with a blank subject.
        MessageComposerActivity composer = compose(center, R.id.create_new_message_button);
        assertEquals("", ((EditText) composer.findViewById(R.id.subject_edittext)).getText().toString());
    }

    @Test
    public void newMessagesAndRepliesAreSentAndTheListReloads() {
        logIn("alice", "alice123");
        MessageCenterActivity center = openMessageCenter();

        MessageComposerActivity reply = compose(center, R.id.reply_message_button);
        // A reply prefills the thread's subject.
        assertEquals("Question about rewards", ((EditText) reply.findViewById(R.id.subject_edittext)).getText().toString());
        send(reply, "Thanks!");
        waitUntil("the reply sent", reply::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(reply).getResultCode());
        // After RESULT_OK the center reloads. Its 2 rows become 3, and the reply is newest at
        // index 0 with the thread's subject.
        waitUntil("the list reloaded", () -> rows(center).getChildCount() == 3);
        assertEquals("Thanks!", text(rows(center).getChildAt(0), R.id.message_textview));
        assertEquals("Question about rewards", text(rows(center).getChildAt(0), R.id.subject_textview));

        MessageComposerActivity empty = compose(center, R.id.new_message_button);
        ((EditText) empty.findViewById(R.id.subject_edittext)).setText("Hello");
        send(empty, "");
        // An empty message gives an alert and keeps the composer open, so the same composer is
        // reused for the valid send.
        waitUntil("the error", () -> alertShown("The message is empty"));
        assertFalse(empty.isFinishing());

        send(empty, "A new question");
        waitUntil("the message sent", empty::isFinishing);
        // There are now 4 rows. The newest carries the typed subject and the sender's name.
        waitUntil("the list reloaded", () -> rows(center).getChildCount() == 4);
        assertEquals("Hello", text(rows(center).getChildAt(0), R.id.subject_textview));
        assertEquals("alice", text(rows(center).getChildAt(0), R.id.username_textview));
    }

    @Test
    public void attachmentOpensInTheWebViewDialog() {
        // WebView cookies are cleared first, so the final check depends on cookies set while
        // opening the attachment.
        CookieManager.getInstance().removeAllCookies(null);
        logIn("alice", "alice123");
        MessageCenterActivity center = openMessageCenter();
        click(rows(center).getChildAt(0).findViewById(R.id.message_attachment_btn));
        // The dialog fragment is looked up by the empty tag it is shown with.
        waitUntil("the dialog", () -> center.getFragmentManager().findFragmentByTag("") != null);

        DialogFragment dialog = (DialogFragment) center.getFragmentManager().findFragmentByTag("");
        assertTrue(dialog.getDialog().isShowing());
        WebView web = dialog.getView().findViewById(R.id.dialog_webview);
        // The loaded URL is the backend base URL plus the attachment's file path.
        assertEquals(backend.baseUrl() + "/files/docs/rewards-guide.pdf", shadowOf(web).getLastLoadedUrl());
        String session = QualeVioApi.Companion.getCookiesStore().getCookies().get(0).toString();
        // The WebView cookies for the backend must equal the string form of the API session's
        // first cookie.
        assertEquals(session, CookieManager.getInstance().getCookie(backend.baseUrl()));
    }
}
