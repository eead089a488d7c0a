/*
 * Routes taps on links in a TextView. When the finger lifts, it maps the touch point to a
 * character offset, finds a URLSpan there and dispatches on its URL. A URL whose base matches the
 * configured base URL is scanned for "content" or "userContentModule" segments, which open the
 * detail or member-forum screen. A "mailto" URL opens a send chooser, and any other URL goes to
 * the web view helper. getInstance hands out one shared instance and also stores the Activity used
 * to start screens, so it must be called before touches arrive, and the last caller's Activity is
 * the one used.
 */
package com.cyvotor.android.helper;

import android.app.Activity;
import android.content.Intent;
import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.TextView;

import com.cyvotor.android.activity.ActivityDetailActivity;
import com.cyvotor.android.activity.MemberForumActivity;

/**
 * An implementation of link movement method that allows a click on links without
 * requiring the link to be already focused.
 */
public class CustomLinkMovementMethod extends LinkMovementMethod {

    /**
     * One shared instance, returned by getInstance to every caller.
     */
    private static CustomLinkMovementMethod linkMovementMethod = new CustomLinkMovementMethod();
    /**
     * Static, so it holds the Activity from the most recent getInstance call; every navigation and
     * chooser start uses it.
     */
    private static Activity activity;


    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer,
                                MotionEvent event) {
        int action = event.getAction();

        // Only the finger lift is handled here; down and move events fall through to the parent,
        // so a tap with no link under it keeps its default behavior.
        if (action == MotionEvent.ACTION_UP) {
            int x = (int) event.getX();
            int y = (int) event.getY();

            // Converts view coordinates into layout coordinates by subtracting padding and adding
            // scroll. For example, a touch at y 120 with top padding 20 and scroll 300 gives a
            // layout y of 400.
            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();

            x += widget.getScrollX();
            y += widget.getScrollY();

            Layout layout = widget.getLayout();
            int line = layout.getLineForVertical(y);
            // off is the character offset nearest to x on that line, so a tap past the end of a
            // line lands on that line's last offset.
            int off = layout.getOffsetForHorizontal(line, x);

            // A zero-width range at off returns the spans covering that position; when several
            // overlap, only the first is used.
            URLSpan[] link = buffer.getSpans(off, off, URLSpan.class);

            if (link.length != 0) {
                String urlString = link[0].getURL();

                // Links to the app's own site open in-app screens; other links open
                // the mail client or a web view
                if (URLHelper.Companion.areBaseURLsSimilar(ConfigHelper.Companion.getBaseUrl(), urlString)) {
                    // Splitting ".../content/42" yields [..., "content", "42"] and opens the
                    // detail page for 42. The segment after the keyword must parse as an int.
                    // Every segment but the last is scanned, so one URL can open more than one
                    // screen; a segment that is not an int opens nothing.
                    String[] components = urlString.split("/");

                    // The bound stops one short so components[i + 1] is always in range; a keyword
                    // that is the last segment is ignored.
                    for (int i = 0; i < components.length - 1; i++) {
                        if (components[i].equalsIgnoreCase("content")) {
                            String activityId = components[i + 1];
                            Log.v("Content ID = ", activityId);
                            try {
                                // A non-numeric id throws NumberFormatException, which is caught
                                // and printed, and the loop goes on to the next segment.
                                navigateToContentDetailPage(Integer.parseInt(activityId));
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                        }

                        if (components[i].equalsIgnoreCase("userContentModule")) {
                            String activityId = components[i + 1];
                            Log.v("Content ID = ", activityId);
                            try {
                                navigateToMemberForum(Integer.parseInt(activityId));
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } else {
                    // The prefix check is case-sensitive.
                    if (urlString.startsWith("mailto")) {
                        openMailClient(activity, urlString);
                    } else {
                        WebViewHelper.Companion.showWebsite(activity, urlString);
                    }
                }
                // The event is consumed even when a same-site URL had no matching keyword and so
                // opened nothing.
                return true;
            }
        }
        return super.onTouchEvent(widget, buffer, event);
    }

    private static void openWebView(Activity activity, String url) {
    }

    /**
     * Builds an ACTION_SEND intent from the mailto URL. The address, subject and body parameters
     * become extras, and the title parameter labels the chooser.
     */
    private static void openMailClient(Activity activity, String url) {
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setType("plain/text");

        String email = URLHelper.Companion.getMailAddressFromUrl(url);
        emailIntent.putExtra(Intent.EXTRA_EMAIL,
                new String[]{email});

        String subject = URLHelper.Companion.getParameterFromUrl(url, "subject");
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);

        String body = URLHelper.Companion.getParameterFromUrl(url, "body");
        emailIntent.putExtra(Intent.EXTRA_TEXT, body);


        String title = URLHelper.Companion.getParameterFromUrl(url, "title");

        activity.startActivity(Intent.createChooser(emailIntent, title));
    }

    /**
     * Each call replaces the stored Activity and returns the same shared instance.
     */
    public static MovementMethod getInstance(Activity activityToUse) {
        activity = activityToUse;
        return linkMovementMethod;
    }

    public void navigateToContentDetailPage(int activityId) {
        Intent detailIntent = new Intent(activity, ActivityDetailActivity.class);
        // The id is sent as a string under "activityId", with "isModContent" set to false.
        detailIntent.putExtra("activityId", String.valueOf(activityId));
        detailIntent.putExtra("isModContent", false);
        activity.startActivity(detailIntent);
    }

    public void navigateToMemberForum(int moduleContentId) {
        Intent detailIntent = new Intent(activity, MemberForumActivity.class);
        // Uses the same "activityId" key as the detail page, even though the value here is a
        // module content id.
        detailIntent.putExtra("activityId", String.valueOf(moduleContentId));
        activity.startActivity(detailIntent);
    }

}
