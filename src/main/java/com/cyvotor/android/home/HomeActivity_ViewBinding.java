/*
 * Fills HomeActivity's view fields with views looked up by id under a root view, and wires the
 * close-moderator-message view to call onCloseModeratorMessageClick. The one-argument constructor
 * uses the window's decor view as that root. unbind nulls every field, removes the click listener
 * and may run only once.
 */
package com.cyvotor.android.home;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.cyvotor.android.view.CustomViewPager;
import com.qualevio.viacom.R;
import com.ittianyu.bottomnavigationviewex.BottomNavigationViewEx;

public final class HomeActivity_ViewBinding implements Unbinder {
  /**
   * Becomes null after unbind; a second unbind uses this to detect that it already ran.
   */
  private HomeActivity target;

  /**
   * Kept so unbind can remove the listener from the same view it was set on.
   */
  private View view2131755427;

  @UiThread
  public HomeActivity_ViewBinding(HomeActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public HomeActivity_ViewBinding(final HomeActivity target, View source) {
    this.target = target;

    View view;
    // Each lookup throws if the id is missing or the view has the wrong type; the quoted text
    // names the field in that error.
    target.bottomNavigation = Utils.findRequiredViewAsType(source, R.id.bottom_navigation, "field 'bottomNavigation'", BottomNavigationViewEx.class);
    target.sliderView = Utils.findRequiredViewAsType(source, R.id.slideView, "field 'sliderView'", RelativeLayout.class);
    target.fragmentContainer = Utils.findRequiredViewAsType(source, R.id.fragmentContainer, "field 'fragmentContainer'", FrameLayout.class);
    target.arrowImageView = Utils.findRequiredViewAsType(source, R.id.arrowImageView, "field 'arrowImageView'", ImageView.class);
    target.bannerTextTitle = Utils.findRequiredViewAsType(source, R.id.bannerTitleText, "field 'bannerTextTitle'", TextView.class);
    target.bannerSubTitleText = Utils.findRequiredViewAsType(source, R.id.bannerSubTitleText, "field 'bannerSubTitleText'", TextView.class);
    // Looked up as a plain View, with no type check.
    target.transparentView = Utils.findRequiredView(source, R.id.transparentView, "field 'transparentView'");
    target.bannerDescriptionText = Utils.findRequiredViewAsType(source, R.id.bannerDescriptionText, "field 'bannerDescriptionText'", TextView.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.pager, "field 'viewPager'", CustomViewPager.class);
    view = Utils.findRequiredView(source, R.id.closeModeratorMessageImageView, "method 'onCloseModeratorMessageClick'");
    view2131755427 = view;
    // The listener is set through the instrumentation helper rather than directly. A debouncing
    // listener drops further clicks until the main thread posts its next frame, then forwards one
    // click to the activity.
    InstrumentationCallbacks.setOnClickListenerCalled(view, new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onCloseModeratorMessageClick();
      }
    });
  }

  @Override
  public void unbind() {
    HomeActivity target = this.target;
    // A second call throws because target was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.bottomNavigation = null;
    target.sliderView = null;
    target.fragmentContainer = null;
    target.arrowImageView = null;
    target.bannerTextTitle = null;
    target.bannerSubTitleText = null;
    target.transparentView = null;
    target.bannerDescriptionText = null;
    target.viewPager = null;

    // Passing null removes the click listener before the view reference is dropped.
    InstrumentationCallbacks.setOnClickListenerCalled(view2131755427, null);
    view2131755427 = null;
  }
}
