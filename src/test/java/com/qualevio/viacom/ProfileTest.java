/*
 * Exercises the profile area under Robolectric against the backend from BackendTest: the profile
 * tab, edit profile with avatar cropping and upload, the paged profile questions, settings,
 * password change, shipping address, logout, and how each behaves offline. Screens are mostly
 * reached by clicking in one activity and then launching the started intent with next(), so the
 * intent the app built is the one that runs. Results are checked on screen and also by reading the
 * account back through QualeVioApi's blocking calls, which use the app's session. Offline tests
 * call goOffline() after their screens have loaded, so only the later requests fail.
 */
package com.qualevio.viacom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import com.cyvotor.android.api.QualeVioApi;
import com.cyvotor.android.api.model.Author;
import com.cyvotor.android.api.model.RewardUserInfo;
import com.cyvotor.android.helper.MyPreferences;
import com.cyvotor.android.home.HomeActivity;
import com.cyvotor.android.login.LoginActivity;
import com.cyvotor.android.messaging_center.MessageCenterActivity;
import com.cyvotor.android.profile.EditProfileActivity;
import com.cyvotor.android.profile.ProfileQuestionsActivity;
import com.cyvotor.android.profile.ResetPasswordActivity;
import com.cyvotor.android.profile.SettingsActivity;
import com.cyvotor.android.profile.UserAddressActivity;
import com.cyvotor.android.profile.fragment.ProfileFragment;
import com.google.gson.JsonObject;
import com.theartofdev.edmodo.cropper.CropImageActivity;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.time.LocalDate;
import java.time.Period;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ProfileTest extends BackendTest {

    /** Opens the screen the given one has just started. */
    private <T extends Activity> T next(Activity from, Class<T> type) {
        // Consumes the latest started intent, asserts its target class and launches it;
        // Robolectric lists starts for a result here too, which is how settings opens from the
        // profile tab.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return open(type, intent);
    }

    private ProfileFragment profileTab(HomeActivity home) {
        // The tab is picked by position, because the bottom navigation exposes item views only
        // that way.
        int position = home.bottomNavigation.getMenuItemPosition(home.bottomNavigation.getMenu().findItem(R.id.itemProfile));
        click(home.bottomNavigation.getBottomNavigationItemView(position));
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof ProfileFragment) {
                ProfileFragment profile = (ProfileFragment) f;
                // Returns once the account layout is visible, that is after the account has loaded
                // into the tab.
                waitUntil("the account", () -> profile.profileLayout.getVisibility() == View.VISIBLE);
                return profile;
            }
        }
        throw new AssertionError("no profile tab");
    }

    private static void save(Activity screen) {
        // Every form in these tests saves through the toolbar's right-hand text view.
        click(screen.findViewById(R.id.toolbarRightText));
    }

    private static String text(TextView view) {
        return view.getText().toString();
    }

    private static Author account() {
        // Reads the account straight from the backend and blocks, so assertions see what the
        // server stored rather than what a screen shows.
        return QualeVioApi.Companion.getEndpoints().getUserAccount().toBlocking().first().getData().getUser();
    }

    private EditProfileActivity openEditProfile(Activity from) {
        EditProfileActivity edit = next(from, EditProfileActivity.class);
        // The form's scroll view is shown once the account has loaded into the fields.
        waitUntil("the form", () -> edit.scrollView.getVisibility() == View.VISIBLE);
        return edit;
    }

    @Test
    public void profileTabShowsTheAccountAndOpensEditAndSettings() {
        logIn("alice", "alice123");
        HomeActivity home = open(HomeActivity.class, null);
        ProfileFragment profile = profileTab(home);
        assertEquals("alice", text(profile.nameTextView));
        assertEquals("alice@example.com", text(profile.subTextView));
        assertEquals(View.GONE, profile.progressBar.getVisibility());
        // The avatar loads asynchronously; a BitmapDrawable means an image actually arrived.
        waitUntil("the avatar", () -> profile.profileImageView.getDrawable() instanceof BitmapDrawable);

        click(profile.editProfileButton);
        // Edit profile is a plain start; settings is started for a result, and its request code is
        // checked too.
        assertEquals(EditProfileActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        click(profile.settingsImageView);
        ShadowActivity.IntentForResult settings = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(SettingsActivity.class.getName(), settings.intent.getComponent().getClassName());
        assertEquals(834, settings.requestCode);
    }

    @Test
    public void editProfileSavesTheNamesAndTheProfileTabShowsThem() {
        logIn("alice", "alice123");
        HomeActivity home = open(HomeActivity.class, null);
        ProfileFragment profile = profileTab(home);
        click(profile.editProfileButton);
        EditProfileActivity edit = openEditProfile(home);
        assertEquals("Alice", text(edit.firstNameEditText));
        assertEquals("Walker", text(edit.lastNameEditText));
        assertEquals("alice", text(edit.usernameEditText));
        // The occupation field is shown for this member.
        assertEquals(View.VISIBLE, edit.occupationTextLayout.getVisibility());
        // born on 6 April 1990
        assertEquals(String.valueOf(Period.between(LocalDate.of(1990, 4, 6), LocalDate.now()).getYears()), edit.getAge());
        // The stored birth date is kept to prove that saving the names leaves it as it was.
        long birthDate = account().getBirthDate();

        edit.firstNameEditText.setText("Alicia");
        edit.lastNameEditText.setText("Stone");
        edit.usernameEditText.setText("alicia");
        save(edit);
        waitUntil("saved", edit::isFinishing);
        Author saved = account();
        // Joined into one string so a single assertion covers all three saved fields.
        assertEquals("Alicia Stone alicia", saved.getFirstName() + " " + saved.getLastName() + " " + saved.getUsername());
        assertEquals(birthDate, (long) saved.getBirthDate());
        // The profile tab still under home shows the new username without being reopened.
        assertEquals("alicia", text(profile.nameTextView));

        click(profile.editProfileButton);
        EditProfileActivity again = openEditProfile(home);
        // The reopened form loads from the server again, so the new values made the round trip.
        assertEquals("Alicia", text(again.firstNameEditText));
        assertEquals("alicia", text(again.usernameEditText));
    }

    @Test
    public void changeAvatarCropsThePictureAndUploadsItAfterTheSave() throws Exception {
        logIn("alice", "alice123");
        HomeActivity home = open(HomeActivity.class, null);
        ProfileFragment profile = profileTab(home);
        click(profile.editProfileButton);
        EditProfileActivity edit = openEditProfile(home);

        // Tapping the avatar starts the cropper for a result, and the request code it is started
        // with is checked.
        click(edit.profileImageView);
        ShadowActivity.IntentForResult cropping = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(203, cropping.requestCode);
        // The cropper is launched from that intent and asks in turn for a picture to crop.
        CropImageActivity crop = open(CropImageActivity.class, cropping.intent);
        // the member picks a picture of 400 x 300
        File picture = new File(crop.getCacheDir(), "picked.png");
        // A solid blue 400 x 300 PNG in the cropper's cache directory serves as the picked
        // picture.
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.BLUE);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Answers the cropper's own picture request with RESULT_OK and the file's Uri.
        shadowOf(crop).receiveResult(shadowOf(crop).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picture)));
        // The Crop button is found by its label by walking the view tree.
        Button cropButton = findButton(crop.getWindow().getDecorView(), "Crop");
        click(cropButton);
        // Cropping finishes the cropper at once; its result code and intent then go back to edit
        // profile under the original cropping request.
        assertTrue(crop.isFinishing());
        shadowOf(edit).receiveResult(cropping.intent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        // Until the save, the server still holds the old avatar: the crop changes only the form.
        assertEquals("/files/avatars/alice.png", account().getAvatar());

        save(edit);
        // Saving shows a dialog with a numeric progress bar while the picture uploads.
        waitUntil("the upload dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.numberProgressBar));
        // The upload counts as done when the form has finished and the server path has changed.
        waitUntil("the upload", () -> edit.isFinishing() && !account().getAvatar().equals("/files/avatars/alice.png"));
        assertTrue(account().getAvatar().startsWith("/files/avatars/1-"));
        // the profile tab shows the cropped picture (ProfileImageUpdated): 300 x 300, where the old one is 320 x 200
        waitUntil("the new avatar", () -> profile.profileImageView.getDrawable() != null
                && profile.profileImageView.getDrawable().getIntrinsicWidth() == 300);
        // Three seconds of main looper time pass before the dialog must be gone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    private static Button findButton(View view, String text) {
        // Depth-first search for a Button whose text equals text; it returns the first match in
        // child order, or null when none is found.
        if (view instanceof Button && text.contentEquals(((Button) view).getText())) return (Button) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = findButton(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The page of the current question. */
    private static View page(ProfileQuestionsActivity questions) {
        // ViewPager keeps nearby pages as children in no fixed order, so the current page is found
        // by matching its question text with the adapter's question at the current position; if
        // two questions shared a message, the first matching child would win.
        int position = questions.viewPager.getCurrentItem();
        String message = ((com.cyvotor.android.profile.adapter.ProfileQuestionsAdapter) questions.viewPager.getAdapter())
                .getProfileQuestions().get(position).getMessage();
        for (int i = 0; i < questions.viewPager.getChildCount(); i++) {
            View page = questions.viewPager.getChildAt(i);
            if (message.contentEquals(((TextView) page.findViewById(R.id.questionTextView)).getText())) return page;
        }
        throw new AssertionError("no page " + position);
    }

    private static void next(ProfileQuestionsActivity questions, int expected) {
        // Taps submit on the current page and waits for the pager to move to expected; if
        // validation keeps the page, the wait times out.
        click(page(questions).findViewById(R.id.submitButton));
        waitUntil("page " + expected, () -> questions.viewPager.getCurrentItem() == expected);
    }

    /** Taps a check box or radio button (their performClick answers false without a click listener). */
    private static void check(View button) {
        // The always-true wait runs first, so whatever waitUntil does before it returns happens
        // before the tap, and performClick's result is ignored.
        waitUntil("the tap", () -> true);
        button.performClick();
    }

    private static void choose(ProfileQuestionsActivity questions, int index) {
        // index is the position of the button among the radio group's children.
        check(((RadioGroup) page(questions).findViewById(R.id.radioGroup)).getChildAt(index));
    }

    private ProfileQuestionsActivity openQuestions() {
        // Edit profile is opened directly without home, and its questions row starts the questions
        // screen.
        EditProfileActivity edit = open(EditProfileActivity.class, null);
        click(edit.findViewById(R.id.editProfileQuestionsLayout));
        ProfileQuestionsActivity questions = next(edit, ProfileQuestionsActivity.class);
        // Waits for the adapter and at least one page view, since page() reads the pager's
        // children.
        waitUntil("the questions", () -> questions.viewPager.getAdapter() != null && questions.viewPager.getChildCount() > 0);
        return questions;
    }

    @Test
    public void profileQuestionsGoPageByPageAndKeepTheAnswers() {
        logIn("carol", "carol123");
        ProfileQuestionsActivity questions = openQuestions();
        // text, radio, check box, drop-down, then the grid as one page per row
        assertEquals(6, questions.viewPager.getAdapter().getCount());
        // The first page's button reads Next.
        assertEquals(questions.getString(R.string.next), text(page(questions).findViewById(R.id.submitButton)));
        // Submitting the empty text answer keeps the pager on page 0.
        click(page(questions).findViewById(R.id.submitButton));
        assertEquals(0, questions.viewPager.getCurrentItem());

        ((EditText) page(questions).findViewById(R.id.editText)).setText("Tom & Jerry");
        // Each next() waits for the page index, so reaching it proves the answer given before it
        // was accepted.
        next(questions, 1);
        choose(questions, 1);
        next(questions, 2);
        ViewGroup choices = page(questions).findViewById(R.id.answersListView);
        // The check boxes are added asynchronously, three of them for this question.
        waitUntil("the check boxes", () -> choices.getChildCount() == 3);
        check(choices.getChildAt(1));
        next(questions, 3);
        ((Spinner) page(questions).findViewById(R.id.spinner)).setSelection(2);
        next(questions, 4);
        choose(questions, 0);
        next(questions, 5);
        // The last page's button reads Submit; tapping it sends all answers and closes the screen.
        assertEquals(questions.getString(R.string.submit), text(page(questions).findViewById(R.id.submitButton)));
        choose(questions, 1);
        click(page(questions).findViewById(R.id.submitButton));
        waitUntil("submitted", questions::isFinishing);

        // Reopening reads the answers back from the server, so each answer type must round-trip,
        // the ampersand in the text answer included.
        ProfileQuestionsActivity again = openQuestions();
        assertEquals("Tom & Jerry", text(page(again).findViewById(R.id.editText)));
        next(again, 1);
        assertTrue(((RadioButton) ((RadioGroup) page(again).findViewById(R.id.radioGroup)).getChildAt(1)).isChecked());
        next(again, 2);
        ViewGroup checked = page(again).findViewById(R.id.answersListView);
        waitUntil("the check boxes", () -> checked.getChildCount() == 3);
        assertTrue(((CheckBox) checked.getChildAt(1)).isChecked());
        // Only the tapped box is checked, and box 0 stays clear.
        assertFalse(((CheckBox) checked.getChildAt(0)).isChecked());
        next(again, 3);
        assertEquals(2, ((Spinner) page(again).findViewById(R.id.spinner)).getSelectedItemPosition());
    }

    @Test
    public void settingsShowTheVersionAndTheMessagesLabelAndOpenTheMessageCenter() {
        logIn("alice", "alice123");
        HomeActivity home = open(HomeActivity.class, null);
        click(profileTab(home).settingsImageView);
        // The package info is changed before settings opens, and the version text is read after it
        // opens.
        android.content.pm.PackageInfo info = shadowOf(home.getPackageManager()).getInternalMutablePackageInfo(home.getPackageName());
        info.versionName = "2.3.1";
        info.versionCode = 45;
        SettingsActivity settings = next(home, SettingsActivity.class);
        // The version shows as v, the name, a dash and the code, here v2.3.1 - 45.
        assertEquals("v2.3.1 - 45", text(settings.versionTextView));
        assertEquals("Contact a moderator", text(settings.contactModeratorTextView));
        click(settings.findViewById(R.id.contactModeratorLayout));
        assertEquals(MessageCenterActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void changePasswordNeedsTheOldPasswordAndAMatchingConfirmationAndLastsToTheNextStart() {
        logIn("alice", "alice123");
        SettingsActivity settings = open(SettingsActivity.class, null);
        click(settings.findViewById(R.id.resetPasswordLayout));
        ResetPasswordActivity reset = next(settings, ResetPasswordActivity.class);
        View saveButton = reset.findViewById(R.id.toolbarRightText);

        reset.oldPasswordEditText.setText("wrong");
        reset.newPasswordEditText.setText("secret9");
        reset.confirmPasswordEditText.setText("secret9");
        save(reset);
        // The server refuses a wrong current password; its error code and message show in an
        // alert, and save is enabled again.
        waitUntil("the error", () -> alertShown("INVALID_PASSWORD: the current password does not match") && saveButton.isEnabled());
        reset.oldPasswordEditText.setText("alice123");
        reset.confirmPasswordEditText.setText("secret8");
        save(reset);
        // A confirmation that differs from the new password gets its own message, and the screen
        // stays open.
        waitUntil("the error", () -> alertShown("The new passwords do not match") && saveButton.isEnabled());
        assertFalse(reset.isFinishing());

        reset.confirmPasswordEditText.setText("secret9");
        save(reset);
        waitUntil("changed", reset::isFinishing);
        // Success shows a toast, and the server now accepts the new password.
        assertEquals(reset.getString(R.string.password_changed), ShadowToast.getTextOfLatestToast());
        assertFalse(QualeVioApi.Companion.getEndpoints().login("alice", "secret9").toBlocking().first().getError());

        // the next start without a session logs in with the new password
        QualeVioApi.Companion.getEndpoints().logout().toBlocking().first();
        // Re-running the application's onCreate acts as a fresh start after the logout and must
        // sign in from the stored credentials, which now hold the new password.
        RuntimeEnvironment.getApplication().onCreate();
        // A non-empty cookie store shows that this login made a session.
        waitUntil("the session", () -> !QualeVioApi.Companion.getCookiesStore().getCookies().isEmpty());
        assertNotNull(QualeVioApi.Companion.getEndpoints().getAlerts().toBlocking().first());
    }

    @Test
    public void shippingAddressFillsFromTheAccountAndNeedsTheRequiredFields() {
        logIn("carol", "carol123");
        SettingsActivity settings = open(SettingsActivity.class, null);
        click(settings.findViewById(R.id.updateShippingInfoLayout));
        UserAddressActivity address = next(settings, UserAddressActivity.class);
        // The form opens from settings and fills the name and email from the account.
        waitUntil("the form", () -> address.addressLayout.getVisibility() == View.VISIBLE);
        assertEquals("Carol", text(address.firstNameEditText));
        assertEquals("carol@example.com", text(address.emailNameEditText));

        address.address1EditText.setText("5 Oak Ave");
        address.cityEditText.setText("Portland");
        address.stateEditText.setText("OR");
        save(address);
        // With the zip left empty the save is refused with a toast and the screen stays open.
        assertEquals(address.getString(R.string.shipping_address_entries_empty), ShadowToast.getTextOfLatestToast());
        assertFalse(address.isFinishing());

        address.zipEditText.setText("97201");
        save(address);
        waitUntil("saved", address::isFinishing);
        RewardUserInfo saved = QualeVioApi.Companion.getEndpoints().getRewardUserInfo().toBlocking().first().getData();
        // The last name was never typed here, so finding it shows the save kept the fields already
        // stored.
        assertEquals("5 Oak Ave Portland OR 97201 Newman", saved.getAddressLine1() + " " + saved.getCity() + " "
                + saved.getState() + " " + saved.getZip() + " " + saved.getLastName());
    }

    @Test
    public void logoutEndsTheSessionForgetsTheCredentialsAndClosesHome() {
        logIn("alice", "alice123");
        HomeActivity home = open(HomeActivity.class, null);
        click(profileTab(home).settingsImageView);
        // The start for result is kept so settings' result can go back to home under the same
        // request.
        ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        SettingsActivity settings = open(SettingsActivity.class, started.intent);
        click(settings.findViewById(R.id.logoutLayout));
        waitUntil("logged out", settings::isFinishing);
        // Logout opens the login screen, clears the stored name and password, and ends the server
        // session, so the next blocking call throws.
        assertEquals(LoginActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        assertNull(MyPreferences.Companion.getUserName());
        assertNull(MyPreferences.Companion.getPassword());
        assertThrows(RuntimeException.class, () -> QualeVioApi.Companion.getEndpoints().getAlerts().toBlocking().first());

        // Handing settings' result back to home under the same request makes home finish.
        shadowOf(home).receiveResult(started.intent, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
        assertTrue(home.isFinishing());
    }

    @Test
    public void offlineTheProfileTabEditProfileAndShippingAddressStopLoadingAndSaySo() {
        logIn("alice", "alice123");
        // with the rewards tab before it, the profile tab is made only when it is opened
        MyPreferences.Companion.saveEnabledRewards(true);
        HomeActivity home = open(HomeActivity.class, null);
        // The stored messages label shows that home finished its first load while still online.
        waitUntil("home", () -> "Contact a moderator".equals(MyPreferences.Companion.getMessagesLabel()));
        goOffline();
        String wrong = home.getString(R.string.something_went_wrong);

        int position = home.bottomNavigation.getMenuItemPosition(home.bottomNavigation.getMenu().findItem(R.id.itemProfile));
        click(home.bottomNavigation.getBottomNavigationItemView(position));
        // A one-element array lets the lambda keep the fragment it finds.
        ProfileFragment[] profile = new ProfileFragment[1];
        // The fragment appears only after the tab is picked, so the search runs inside the wait
        // along with the check that loading ended.
        waitUntil("the profile tab", () -> {
            for (Fragment f : home.getSupportFragmentManager().getFragments()) {
                if (f instanceof ProfileFragment) profile[0] = (ProfileFragment) f;
            }
            return profile[0] != null && profile[0].progressBar.getVisibility() == View.GONE;
        });
        assertEquals(wrong, ShadowToast.getTextOfLatestToast());
        // On failure a generic toast shows and the account layout stays hidden.
        assertEquals(View.GONE, profile[0].profileLayout.getVisibility());

        // Resetting the toast lets each screen's own error toast be checked.
        ShadowToast.reset();
        EditProfileActivity edit = open(EditProfileActivity.class, null);
        waitUntil("the edit form", () -> edit.progressBar.getVisibility() == View.GONE);
        assertEquals(wrong, ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, edit.scrollView.getVisibility());
        // Save stays disabled when the form never loaded.
        assertFalse(edit.findViewById(R.id.toolbarRightText).isEnabled());

        ShadowToast.reset();
        UserAddressActivity address = open(UserAddressActivity.class, null);
        waitUntil("the address form", () -> address.progressBar.getVisibility() == View.GONE);
        assertEquals(wrong, ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, address.addressLayout.getVisibility());
    }

    @Test
    public void offlineThePasswordAddressAndAnswersStayToBeSavedAgain() {
        logIn("alice", "alice123");
        // All three forms are opened and loaded while online, and the questions are stepped to the
        // last page so its Submit sends the answers.
        ResetPasswordActivity reset = open(ResetPasswordActivity.class, null);
        UserAddressActivity address = open(UserAddressActivity.class, null);
        waitUntil("the address form", () -> address.addressLayout.getVisibility() == View.VISIBLE);
        ProfileQuestionsActivity questions = openQuestions();
        for (int page = 1; page < 6; page++) {
            next(questions, page);
        }
        goOffline();
        String wrong = reset.getString(R.string.something_went_wrong);

        reset.oldPasswordEditText.setText("alice123");
        reset.newPasswordEditText.setText("secret9");
        reset.confirmPasswordEditText.setText("secret9");
        View resetSave = reset.findViewById(R.id.toolbarRightText);
        save(reset);
        // The failure shows the generic toast and enables save again, and the screen stays open.
        waitUntil("the password error", () -> resetSave.isEnabled() && wrong.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(reset.isFinishing());
        // The stored password is unchanged, since the change never reached the server.
        assertEquals("alice123", MyPreferences.Companion.getPassword());

        ShadowToast.reset();
        address.zipEditText.setText("97202");
        View addressSave = address.findViewById(R.id.toolbarRightText);
        save(address);
        waitUntil("the address error", () -> addressSave.isEnabled() && wrong.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(address.isFinishing());

        ShadowToast.reset();
        click(page(questions).findViewById(R.id.submitButton));
        waitUntil("the answers error", () -> wrong.equals(ShadowToast.getTextOfLatestToast()));
        // After the failure the questions screen hides its progress bar and stays open.
        assertEquals(View.GONE, questions.progressBar.getVisibility());
        assertFalse(questions.isFinishing());
    }

    @Test
    public void logoutWhileOfflineStillForgetsTheCredentials() {
        logIn("alice", "alice123");
        SettingsActivity settings = open(SettingsActivity.class, null);
        goOffline();
        // Logout clears the credentials and opens the login screen even when the server cannot be
        // reached.
        click(settings.findViewById(R.id.logoutLayout));
        waitUntil("logged out", settings::isFinishing);
        assertEquals(LoginActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        assertNull(MyPreferences.Companion.getUserName());
        assertNull(MyPreferences.Companion.getPassword());
    }

    @Test
    public void editProfileOfAMemberWithoutEmailOrBirthDateLoadsAndSaves() throws Exception {
        logIn("alice", "alice123");
        EditProfileActivity edit;
        // While holding the monitor of stubApi(), the stored record loses its email and birth date
        // and the form opens; the disabled save button is checked there, before the account has
        // arrived.
        synchronized (stubApi()) {
            JsonObject alice = stored("members").get(1);
            alice.remove("email");
            alice.remove("birthDate");
            // the account has not answered yet
            edit = open(EditProfileActivity.class, null);
            assertFalse(edit.findViewById(R.id.toolbarRightText).isEnabled());
        }
        waitUntil("the form", () -> edit.scrollView.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, edit.progressBar.getVisibility());
        // A missing email loads as empty text.
        assertEquals("", text(edit.emailEditText));

        edit.firstNameEditText.setText("Alicia");
        save(edit);
        waitUntil("saved", edit::isFinishing);
        Author saved = account();
        assertEquals("Alicia", saved.getFirstName());
        // Saving without them must leave both absent on the server, not empty or zero.
        assertNull(saved.getEmail());
        assertNull(saved.getBirthDate());
    }
}
