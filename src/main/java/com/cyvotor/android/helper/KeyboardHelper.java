package com.cyvotor.android.helper;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Java, so Kotlin can use both the field (KeyboardHelper.isKeyboardShowing) and the method
 * (KeyboardHelper.isKeyboardShowing()).
 */
public class KeyboardHelper {

    /**
     * Set by BaseActivity's layout listener when the keyboard covers more than 15% of the screen.
     */
    public static boolean isKeyboardShowing = false;

    public static boolean isKeyboardShowing() {
        return isKeyboardShowing;
    }

    public static void showKeyboard(Activity activity, View view) {
        showKeyboard(activity, view, false);
    }

    /**
     * Focuses the view and asks for the keyboard. Forced shows it even when the view is not yet
     * attached (e.g. an EditText in a dialog about to show).
     */
    public static void showKeyboard(Activity activity, View view, boolean isForced) {
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        if (isForced) {
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
        } else {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static void hideSoftKeyboard(Activity activity) {
        if (activity == null) {
            return;
        }
        View focused = activity.getCurrentFocus();
        if (focused == null) {
            focused = activity.getWindow().getDecorView();
        }
        hideKeyboard(activity, focused);
    }

    public static void hideKeyboard(Activity activity, View view) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
