/*
 * Connects the member forum layout to MemberForumActivity's fields and two click handlers. The
 * constructor looks up each required view by ID under a root view, casts it, and stores it in the
 * activity. The unlock and add-post views also get listeners that call back into the activity.
 * unbind, allowed only once, nulls those fields and then removes both listeners.
 */
package com.cyvotor.android.activity;

import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.qualevio.viacom.R;
import com.wang.avi.AVLoadingIndicatorView;

import me.relex.circleindicator.CircleIndicator;

public final class MemberForumActivity_ViewBinding implements Unbinder {
  /**
   * This field is cleared by unbind. A null value here tells a repeated unbind call to throw.
   */
  private MemberForumActivity target;

  /**
   * Both button views are kept here so their listeners can still be removed after unbind has
   * nulled the matching activity fields.
   */
  private View unlockGeoContentButtonView;

  private View addPostButtonView;

  @UiThread
  public MemberForumActivity_ViewBinding(MemberForumActivity target) {
    // Lookups start at the window's decor view, so the content layout must already be set.
    // Otherwise a required lookup throws IllegalStateException.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MemberForumActivity_ViewBinding(final MemberForumActivity target, View source) {
    this.target = target;

    View view;
    // The ID comes from the slideup library's R class. The layout must use that library's
    // scrollView ID or this lookup throws.
    target.nestedScrollView = Utils.findRequiredViewAsType(source, com.mancj.slideup.R.id.scrollView, "field 'nestedScrollView'", NestedScrollView.class);
    // The RecyclerView is found under the generic ID list, not under an ID matching its field
    // name.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.list, "field 'recyclerView'", RecyclerView.class);
    target.titleTextView = Utils.findRequiredViewAsType(source, R.id.titleTextView, "field 'titleTextView'", TextView.class);
    target.subTitleTextView = Utils.findRequiredViewAsType(source, R.id.subTitleTextView, "field 'subTitleTextView'", TextView.class);
    target.contentTextView = Utils.findRequiredViewAsType(source, R.id.contentTextView, "field 'contentTextView'", TextView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", AVLoadingIndicatorView.class);
    // Each button is looked up once, cast for the activity's field, stored for unbind, and given a
    // DebouncingOnClickListener. That listener drops a click that arrives while an earlier one is
    // still being handled.
    view = Utils.findRequiredView(source, R.id.unlockGeoContentButton, "field 'unlockGeoContentButton' and method 'onUnlockGeoContentClicked'");
    target.unlockGeoContentButton = Utils.castView(view, R.id.unlockGeoContentButton, "field 'unlockGeoContentButton'", RelativeLayout.class);
    unlockGeoContentButtonView = view;
    InstrumentationCallbacks.setOnClickListenerCalled(view, new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onUnlockGeoContentClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.addPostButton, "field 'addPostButton' and method 'onAddPostClicked'");
    target.addPostButton = Utils.castView(view, R.id.addPostButton, "field 'addPostButton'", RelativeLayout.class);
    addPostButtonView = view;
    InstrumentationCallbacks.setOnClickListenerCalled(view, new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        // Both handlers receive the view that was clicked.
        target.onAddPostClicked(clickedView);
      }
    });
    target.emptyLayout = Utils.findRequiredViewAsType(source, R.id.emptyLayout, "field 'emptyLayout'", LinearLayout.class);
    target.mainLayout = Utils.findRequiredViewAsType(source, R.id.mainLayout, "field 'mainLayout'", LinearLayout.class);
    // The pager is found under the ID viewPager but is stored as userContentPager.
    target.userContentPager = Utils.findRequiredViewAsType(source, R.id.viewPager, "field 'userContentPager'", ViewPager.class);
    target.indicator = Utils.findRequiredViewAsType(source, R.id.indicator, "field 'indicator'", CircleIndicator.class);
    target.userContentLayout = Utils.findRequiredViewAsType(source, R.id.userContentLayout, "field 'userContentLayout'", RelativeLayout.class);
    target.featuredContentTextView = Utils.findRequiredViewAsType(source, R.id.featuredContentTextView, "field 'featuredContentTextView'", TextView.class);
    target.geoUnlockedMessageLayout = Utils.findRequiredViewAsType(source, R.id.geoUnlockedMessageLayout, "field 'geoUnlockedMessageLayout'", RelativeLayout.class);
    target.geoUnlockedMessageTextView = Utils.findRequiredViewAsType(source, R.id.geoUnlockedMessageTextView, "field 'geoUnlockedMessageTextView'", TextView.class);
    target.instructionTextView = Utils.findRequiredViewAsType(source, R.id.instructionTextView, "field 'instructionTextView'", TextView.class);
  }

  @Override
  public void unbind() {
    MemberForumActivity target = this.target;
    // The first unbind clears target. Any later call fails here instead of acting on an activity
    // that was already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // The activity's view fields are cleared before the listeners. The saved button views remain
    // available for the listener removal below.
    target.nestedScrollView = null;
    target.recyclerView = null;
    target.titleTextView = null;
    target.subTitleTextView = null;
    target.contentTextView = null;
    target.progressBar = null;
    target.unlockGeoContentButton = null;
    target.addPostButton = null;
    target.emptyLayout = null;
    target.mainLayout = null;
    target.userContentPager = null;
    target.indicator = null;
    target.userContentLayout = null;
    target.featuredContentTextView = null;
    target.geoUnlockedMessageLayout = null;
    target.geoUnlockedMessageTextView = null;
    target.instructionTextView = null;

    // Setting each listener to null removes the anonymous class that captured the activity. The
    // stored view reference is dropped right after.
    InstrumentationCallbacks.setOnClickListenerCalled(unlockGeoContentButtonView, null);
    unlockGeoContentButtonView = null;
    InstrumentationCallbacks.setOnClickListenerCalled(addPostButtonView, null);
    addPostButtonView = null;
  }
}
