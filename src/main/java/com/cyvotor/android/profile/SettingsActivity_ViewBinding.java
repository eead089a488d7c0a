/*
 * Binds the settings screen's two text views to a SettingsActivity and attaches click handlers to
 * four layouts, each forwarding the clicked view to a method on the activity. The clickable
 * layouts have no field on the target; each is kept in a field here only so unbind can detach its
 * listener. unbind clears the text-view fields, removes the four listeners and can run only once.
 */
package com.cyvotor.android.profile;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.qualevio.viacom.R;

public final class SettingsActivity_ViewBinding implements Unbinder {
  private SettingsActivity target;

  private View updateShippingInfoLayoutView;

  private View resetPasswordLayoutView;

  private View contactModeratorLayoutView;

  private View logoutLayoutView;

  @UiThread
  public SettingsActivity_ViewBinding(SettingsActivity target) {
    // Searches the whole window via its decor view; every lookup below is required, so a missing
    // id throws.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SettingsActivity_ViewBinding(final SettingsActivity target, View source) {
    this.target = target;

    View view;
    target.contactModeratorTextView = Utils.findRequiredViewAsType(source, R.id.contactModeratorTextView, "field 'contactModeratorTextView'", TextView.class);
    target.versionTextView = Utils.findRequiredViewAsType(source, R.id.versionTextView, "field 'versionTextView'", TextView.class);
    // Only a method is bound, so findRequiredView returns a plain View and no cast is made.
    view = Utils.findRequiredView(source, R.id.updateShippingInfoLayout, "method 'onUpdateShippingInformationClicked'");
    updateShippingInfoLayoutView = view;
    InstrumentationCallbacks.setOnClickListenerCalled(view, new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onUpdateShippingInformationClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.resetPasswordLayout, "method 'onResetPasswordClicked'");
    resetPasswordLayoutView = view;
    InstrumentationCallbacks.setOnClickListenerCalled(view, new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onResetPasswordClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.contactModeratorLayout, "method 'onContactModeratorLayout'");
    contactModeratorLayoutView = view;
    InstrumentationCallbacks.setOnClickListenerCalled(view, new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onContactModeratorLayout(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.logoutLayout, "method 'onLogoutClicked'");
    logoutLayoutView = view;
    InstrumentationCallbacks.setOnClickListenerCalled(view, new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLogoutClicked(p0);
      }
    });
  }

  @Override
  public void unbind() {
    SettingsActivity target = this.target;
    // A second unbind finds target null and throws, since the first call clears it just below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.contactModeratorTextView = null;
    target.versionTextView = null;

    // Each listener is removed with null and its view reference dropped, so the anonymous
    // listeners holding target no longer keep the activity reachable.
    InstrumentationCallbacks.setOnClickListenerCalled(updateShippingInfoLayoutView, null);
    updateShippingInfoLayoutView = null;
    InstrumentationCallbacks.setOnClickListenerCalled(resetPasswordLayoutView, null);
    resetPasswordLayoutView = null;
    InstrumentationCallbacks.setOnClickListenerCalled(contactModeratorLayoutView, null);
    contactModeratorLayoutView = null;
    InstrumentationCallbacks.setOnClickListenerCalled(logoutLayoutView, null);
    logoutLayoutView = null;
  }
}
