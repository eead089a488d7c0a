/*
 * Starts the app's first activity under Robolectric and follows each activity it starts in turn;
 * when start.user is set, it logs in and follows the chain again. It then prints the visible text
 * of the final screen and draws its window into a PNG. settle gives background work a fixed three
 * seconds after each step, and follow chases started intents until none are queued.
 */
package com.qualevio.viacom;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): the backend stand-in, then SimpleApp under Robolectric. Prints the screen that then
 * shows and saves it as target/start-screen.png. With -Dstart.user and -Dstart.password it also logs in.
 * Not a test of its own: surefire runs it only when named with -Dtest=StartScreen.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartScreen extends BackendTest {

    @Test
    public void start() throws Exception {
        Activity screen = follow(Robolectric.buildActivity(SimpleApp.class).setup().get());
        settle();
        String user = System.getProperty("start.user");
        if (user != null) {
            TextView name = screen.findViewById(R.id.usenameEditText);
            TextView password = screen.findViewById(R.id.passwordEditText);
            name.setText(user);
            // A missing start.password property leaves the password field empty.
            password.setText(System.getProperty("start.password", ""));
            screen.findViewById(R.id.loginButton).performClick();
            settle();
            // Logging in starts further screens from the login screen, so the chain is followed
            // again from there.
            screen = follow(screen);
            settle();
        }
        System.out.println("SCREEN " + screen.getClass().getName());
        print(screen.getWindow().getDecorView());
        View root = screen.getWindow().getDecorView();
        // Bitmap.createBitmap rejects a zero width or height, so a window that has not been laid
        // out still gets a 1 by 1 bitmap.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        // Drawing into a real bitmap relies on the NATIVE graphics mode set on the class.
        root.draw(new Canvas(bitmap));
        File png = new File("target/start-screen.png");
        // mkdirs creates target when it is missing; opening the file would fail without it.
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("PNG " + png.getAbsolutePath());
    }

    private static Activity follow(Activity current) throws Exception {
        Intent next = shadowOf(current).getNextStartedActivity();
        // Stops at the first screen that started nothing, or whose next intent has no component
        // and so names no class to build.
        while (next != null && next.getComponent() != null) {
            // asSubclass throws ClassCastException if the named class is not an Activity.
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            current = Robolectric.buildActivity(type, next).setup().get();
            settle();
            next = shadowOf(current).getNextStartedActivity();
        }
        return current;
    }

    private static void settle() {
        // The condition turns true only after the deadline, so this always waits about three
        // seconds of wall time, whatever the screen does.
        long end = System.currentTimeMillis() + 3000;
        waitUntil("the screen", () -> System.currentTimeMillis() > end);
    }

    private static void print(View view) {
        // An INVISIBLE or GONE view hides its whole subtree, so nothing under it is printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            CharSequence hint = ((TextView) view).getHint();
            // Text wins over the hint; the hint is printed, in brackets, only for an empty field.
            if (text != null && text.length() > 0) {
                System.out.println("  " + text);
            } else if (hint != null && hint.length() > 0) {
                System.out.println("  [" + hint + "]");
            }
        }
        if (view instanceof ViewGroup) {
            // Children are visited depth first in child index order.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
