/*
 * Drives Home's Rewards tab against the backend the tests run on: each test logs in, enables
 * rewards in the preferences, opens Home and taps the Rewards item. It then reaches the catalog
 * and history child fragments through the tab's child fragment manager. The helpers wait for each
 * screen to finish loading (progress bar gone, grid filled, picture decoded) before the tests read
 * any view. The home field is shared state: rewardsTab sets it, and detail and the string lookups
 * need it, so rewardsTab must run first, and a second call replaces it with a fresh Home.
 */
package com.qualevio.viacom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import com.cyvotor.android.api.model.Reward;
import com.cyvotor.android.api.model.RewardStatus;
import com.cyvotor.android.helper.MyPreferences;
import com.cyvotor.android.home.HomeActivity;
import com.cyvotor.android.profile.UserAddressActivity;
import com.cyvotor.android.rewards.AvailableRewardsFragment;
import com.cyvotor.android.rewards.RedeemedRewardsFragment;
import com.cyvotor.android.rewards.RewardActivity;
import com.cyvotor.android.rewards.RewardsFragment;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class RewardsTest extends BackendTest {

    private HomeActivity home;

    /** Opens the screen of this type the given one starts (carol's required survey, which Home opens, is passed over). */
    private <T extends Activity> T next(Activity from, Class<T> type) {
        // A one-slot array holds the match, since the lambda can only capture effectively final
        // locals.
        Intent[] found = new Intent[1];
        waitUntil(type.getSimpleName(), () -> {
            // Each check drains started intents in order and stops at the first one whose
            // component is the wanted class; intents passed over are consumed and lost, while
            // those after the match stay queued for later calls.
            for (Intent i = shadowOf(from).getNextStartedActivity(); found[0] == null && i != null; i = shadowOf(from).getNextStartedActivity()) {
                // Intents with no component are skipped rather than compared.
                if (i.getComponent() != null && type.getName().equals(i.getComponent().getClassName())) found[0] = i;
            }
            return found[0] != null;
        });
        return open(type, found[0]);
    }

    /** Logs in with the rewards enabled and opens Home's Rewards tab. */
    private RewardsFragment rewardsTab(String user, String password) {
        logIn(user, password);
        // The preference is saved before Home is opened, so it is already stored when Home is
        // created.
        MyPreferences.Companion.saveEnabledRewards(true);
        home = open(HomeActivity.class, null);
        // The tab is clicked through the bottom bar's item view, found by the menu item's
        // position, so the app's own selection handling runs.
        int position = home.bottomNavigation.getMenuItemPosition(home.bottomNavigation.getMenu().findItem(R.id.itemRewards));
        click(home.bottomNavigation.getBottomNavigationItemView(position));
        waitUntil("the tab", () -> true);
        // Returns the first RewardsFragment Home holds; if there is none, the test fails at once.
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof RewardsFragment) return (RewardsFragment) f;
        }
        throw new AssertionError("no rewards tab");
    }

    private static AvailableRewardsFragment available(RewardsFragment rewards) {
        // Loading counts as done once the catalog fragment has been added and its progress bar is
        // GONE; until the fragment exists find gives null, hence the null check first.
        waitUntil("the catalog", () -> find(rewards, AvailableRewardsFragment.class) != null
                && find(rewards, AvailableRewardsFragment.class).progressBar.getVisibility() == View.GONE);
        return find(rewards, AvailableRewardsFragment.class);
    }

    private static RedeemedRewardsFragment redeemed(RewardsFragment rewards) {
        waitUntil("the history", () -> find(rewards, RedeemedRewardsFragment.class) != null
                && find(rewards, RedeemedRewardsFragment.class).progressBar.getVisibility() == View.GONE);
        return find(rewards, RedeemedRewardsFragment.class);
    }

    /**
     * Searches only the tab's child fragments and returns the first instance of the type, or null
     * while none has been added.
     */
    private static <T extends Fragment> T find(RewardsFragment rewards, Class<T> type) {
        for (Fragment f : rewards.getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        return null;
    }

    private static View item(GridView grid, int position) {
        // Waits until the grid has a child view for every adapter item, so that getChildAt, which
        // counts laid-out children, matches the adapter position; an empty adapter passes at once
        // with zero children.
        waitUntil("the grid", () -> grid.getChildCount() == grid.getAdapter().getCount());
        return grid.getChildAt(position);
    }

    private static String text(View view) {
        // Throws ClassCastException if the view is not a TextView.
        return ((TextView) view).getText().toString();
    }

    /** Taps a reward of the grid and opens its detail. */
    private RewardActivity detail(AvailableRewardsFragment available, int position) {
        click(item(available.rewardsGridView, position));
        // The detail screen is looked for among Home's started intents, since the grid is tapped
        // inside Home's fragment.
        RewardActivity reward = next(home, RewardActivity.class);
        // The picture counts as loaded once the image view holds a BitmapDrawable.
        waitUntil("the picture", () -> reward.rewardImage.getDrawable() instanceof BitmapDrawable);
        return reward;
    }

    @Test
    public void availableRewardsShowThePointsAndTheCatalogWithTheLocks() throws Exception {
        // In the backend data this account has 120 points; the item at 0 costs 50 and shows no
        // lock, while the item at 2 shows one.
        AvailableRewardsFragment available = available(rewardsTab("alice", "alice123"));
        assertEquals("You have 120 points", text(available.availablePointsTextView));
        assertEquals(View.VISIBLE, available.rewardsLayout.getVisibility());
        assertEquals(View.GONE, available.emptyRewardsTextView.getVisibility());
        assertEquals(4, available.rewardsGridView.getAdapter().getCount());
        View bottle = item(available.rewardsGridView, 0);
        assertEquals("Water bottle", text(bottle.findViewById(R.id.rewardsNameTextview)));
        assertEquals("50 points", text(bottle.findViewById(R.id.pointsTextView)));
        assertEquals(View.GONE, bottle.findViewById(R.id.lock).getVisibility());
        assertEquals(View.VISIBLE, item(available.rewardsGridView, 2).findViewById(R.id.lock).getVisibility());
        // The pictures load after the grid is filled, so the test waits for item 0's to be
        // decoded.
        waitUntil("the pictures", () -> ((ImageView) bottle.findViewById(R.id.imageView)).getDrawable() instanceof BitmapDrawable);

        // an empty catalog shows the empty text
        synchronized (stubApi()) {
            // The stored catalog is cleared while holding the lock on the object stubApi()
            // returns, so the change cannot interleave with other code synchronized on it; the
            // next rewardsTab call opens a new Home, which then shows an empty list.
            stored("rewards").clear();
        }
        AvailableRewardsFragment empty = available(rewardsTab("alice", "alice123"));
        assertEquals(0, empty.rewardsGridView.getAdapter().getCount());
        assertEquals(View.VISIBLE, empty.emptyRewardsTextView.getVisibility());
        assertEquals(home.getString(R.string.no_available_rewards), text(empty.emptyRewardsTextView));
    }

    @Test
    public void redeemedRewardsListTheRedemptionsWithTheirStatus() {
        RedeemedRewardsFragment redeemed = redeemed(rewardsTab("alice", "alice123"));
        // The history reuses the grid layout but hides the points line.
        assertEquals(View.GONE, redeemed.availablePointsTextView.getVisibility());
        assertEquals(1, redeemed.rewardsGridView.getAdapter().getCount());
        assertEquals(RewardStatus.COMPLETED, ((Reward) redeemed.rewardsGridView.getAdapter().getItem(0)).getRedemptionStatus());
        View stickers = item(redeemed.rewardsGridView, 0);
        assertEquals("Sticker pack", text(stickers.findViewById(R.id.rewardsNameTextview)));
        // Redeemed items take no taps, so the item view has no click listener.
        assertFalse(stickers.hasOnClickListeners());
    }

    @Test
    public void rewardDetailShowsTheRedeemedLockedAndTooExpensiveStates() {
        AvailableRewardsFragment available = available(rewardsTab("alice", "alice123"));
        // The four catalog items cover one state each: 0 costs 50 of the 120 points and can be
        // redeemed, 1 costs more than the balance, 2 is locked, and 3 was already redeemed and
        // completed.
        RewardActivity bottle = detail(available, 0);
        // The detail's title shows the balance, not the reward's name.
        assertEquals("You have 120 points", text(bottle.rewardTitleTextView));
        assertEquals("A steel bottle with the community logo.", text(bottle.rewardDescriptionTextView));
        assertEquals("Redeem for 50 points", text(bottle.redeemPointsTextView));
        assertTrue(bottle.redeemButton.isEnabled());
        assertEquals(View.GONE, bottle.preRedeemMessageTextView.getVisibility());

        RewardActivity giftCard = detail(available, 1);
        // An unaffordable reward shows the shortage message and disables the redeem button.
        assertEquals(home.getString(R.string.no_enough_points_to_redeem), text(giftCard.preRedeemMessageTextView));
        assertFalse(giftCard.redeemButton.isEnabled());

        RewardActivity vip = detail(available, 2);
        // A locked reward shows the lock view instead of the redeem button.
        assertEquals(View.VISIBLE, vip.lockedView.getVisibility());
        assertEquals(View.GONE, vip.redeemButton.getVisibility());

        RewardActivity stickers = detail(available, 3);
        // An already redeemed reward shows its completed status and hides both the button and the
        // price.
        assertEquals(View.VISIBLE, stickers.redeemStatusTextView.getVisibility());
        assertEquals(home.getString(R.string.redeemed_reward_completed), text(stickers.redeemStatusTextView));
        assertEquals(View.GONE, stickers.redeemButton.getVisibility());
        assertEquals(View.GONE, stickers.redeemPointsTextView.getVisibility());
    }

    @Test
    public void redeemAsksForTheAddressFirstThenMovesTheRewardToTheRedeemed() {
        // This account starts with an empty history and no saved address, so the first tap on
        // redeem opens the address form instead of redeeming.
        RewardsFragment rewards = rewardsTab("carol", "carol123");
        AvailableRewardsFragment available = available(rewards);
        assertEquals(0, redeemed(rewards).rewardsGridView.getAdapter().getCount());
        RewardActivity stickers = detail(available, 3);
        click(stickers.redeemButton);
        // The address screen is started by the detail, so its intent is read from the detail's
        // started intents.
        UserAddressActivity address = next(stickers, UserAddressActivity.class);
        waitUntil("the address form", () -> address.addressLayout.getVisibility() == View.VISIBLE);
        address.address1EditText.setText("5 Oak Ave");
        address.cityEditText.setText("Portland");
        address.stateEditText.setText("OR");
        address.zipEditText.setText("97201");
        // The toolbar's right-hand text saves the form; the screen finishing marks the save as
        // done.
        click(address.findViewById(R.id.toolbarRightText));
        waitUntil("the address saved", address::isFinishing);

        // With an address on file the second tap redeems, and the detail closes with a toast.
        click(stickers.redeemButton);
        waitUntil("redeemed", stickers::isFinishing);
        assertEquals(home.getString(R.string.reward_redeemed), ShadowToast.getTextOfLatestToast());
        // The catalog fragment, still alive behind the detail, updates its balance; the wait
        // covers that reload.
        waitUntil("the points", () -> "You have 10 points".equals(text(available.availablePointsTextView)));
        RedeemedRewardsFragment redeemed = redeemed(rewards);
        waitUntil("the redeemed reward", () -> redeemed.rewardsGridView.getAdapter().getCount() == 1);
        assertEquals("Sticker pack", text(item(redeemed.rewardsGridView, 0).findViewById(R.id.rewardsNameTextview)));
        // A new redemption enters the history as INITIATED, unlike the COMPLETED one in the first
        // account's history.
        assertEquals(RewardStatus.INITIATED, ((Reward) redeemed.rewardsGridView.getAdapter().getItem(0)).getRedemptionStatus());
    }
}
