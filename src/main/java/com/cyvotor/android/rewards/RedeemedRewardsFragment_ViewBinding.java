/*
 * Connects the same six view fields of RedeemedRewardsFragment, found by id under source, and
 * clears them on unbind. Each lookup checks that the view exists and has the expected class, so
 * layout mismatches fail at construction. unbind is one-shot: it drops the stored target first,
 * and a second call throws.
 */
package com.cyvotor.android.rewards;

import android.support.annotation.UiThread;
import android.support.v4.widget.NestedScrollView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cyvotor.android.view.InnerGridView;
import com.qualevio.viacom.R;
import com.wang.avi.AVLoadingIndicatorView;

/**
 * Field-only binding for RedeemedRewardsFragment. There is no single-argument constructor, so
 * source must be the fragment's own inflated root view.
 */
public final class RedeemedRewardsFragment_ViewBinding implements Unbinder {
  /**
   * Holds the fragment until unbind. Null afterwards marks the binding as already cleared.
   */
  private RedeemedRewardsFragment target;

  @UiThread
  public RedeemedRewardsFragment_ViewBinding(RedeemedRewardsFragment target, View source) {
    this.target = target;

    // This id comes from the slideup library's R class, not the app's.
    target.scrollView = Utils.findRequiredViewAsType(source, com.mancj.slideup.R.id.scrollView, "field 'scrollView'", NestedScrollView.class);
    // Throws with the quoted field description if rewardsGridView is missing under source or is
    // not an InnerGridView.
    target.rewardsGridView = Utils.findRequiredViewAsType(source, R.id.rewardsGridView, "field 'rewardsGridView'", InnerGridView.class);
    target.emptyRewardsTextView = Utils.findRequiredViewAsType(source, R.id.emptyRewardsTextView, "field 'emptyRewardsTextView'", TextView.class);
    target.rewardsLayout = Utils.findRequiredViewAsType(source, R.id.rewardsLayout, "field 'rewardsLayout'", RelativeLayout.class);
    target.availablePointsTextView = Utils.findRequiredViewAsType(source, R.id.availablePointsTextView, "field 'availablePointsTextView'", TextView.class);
    // The view with this id must be the loading indicator type, or the type check throws.
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", AVLoadingIndicatorView.class);
  }

  @Override
  public void unbind() {
    RedeemedRewardsFragment target = this.target;
    // One-shot; a second unbind() throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Dropped before the fields are cleared, so a repeat call is caught by the check above.
    this.target = null;

    // After this, the fragment's fields read null, so its code must not touch them past unbind.
    target.scrollView = null;
    target.rewardsGridView = null;
    target.emptyRewardsTextView = null;
    target.rewardsLayout = null;
    target.availablePointsTextView = null;
    target.progressBar = null;
  }
}
