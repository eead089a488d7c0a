/*
 * Binds a ProfileFragment's views under a given root view and wires two click handlers, the
 * edit-profile button and the settings icon, each forwarding the clicked view. Both clickable
 * views are also stored as fields on the fragment, and kept here a second time so unbind can
 * detach their listeners after those fields are nulled. unbind runs once.
 */
package com.cyvotor.android.profile.fragment;

import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.qualevio.viacom.R;
import com.wang.avi.AVLoadingIndicatorView;

public final class ProfileFragment_ViewBinding implements Unbinder {
  private ProfileFragment target;

  private View editProfileButtonView;

  private View settingsImageViewView;

  /**
   * Only this constructor exists, so the caller must pass the fragment's inflated root view; a
   * fragment has no window to default to.
   */
  @UiThread
  public ProfileFragment_ViewBinding(final ProfileFragment target, View source) {
    this.target = target;

    View view;
    target.nameTextView = Utils.findRequiredViewAsType(source, R.id.nameTextView, "field 'nameTextView'", TextView.class);
    target.subTextView = Utils.findRequiredViewAsType(source, R.id.subTextView, "field 'subTextView'", TextView.class);
    // The description names both the field and the method, so a missing id reports both uses in
    // the exception.
    view = Utils.findRequiredView(source, R.id.editProfileButton, "field 'editProfileButton' and method 'onEditProfileButtonClicked'");
    // castView throws IllegalStateException if the view under this id is not a Button.
    target.editProfileButton = Utils.castView(view, R.id.editProfileButton, "field 'editProfileButton'", Button.class);
    editProfileButtonView = view;
    InstrumentationCallbacks.setOnClickListenerCalled(view, new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onEditProfileButtonClicked(p0);
      }
    });
    target.profileImageView = Utils.findRequiredViewAsType(source, R.id.profileImageView, "field 'profileImageView'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.settingsImageView, "field 'settingsImageView' and method 'onSettingsClicked'");
    target.settingsImageView = Utils.castView(view, R.id.settingsImageView, "field 'settingsImageView'", ImageView.class);
    settingsImageViewView = view;
    InstrumentationCallbacks.setOnClickListenerCalled(view, new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSettingsClicked(p0);
      }
    });
    target.list = Utils.findRequiredViewAsType(source, R.id.list, "field 'list'", RecyclerView.class);
    // This progress bar is an AVLoadingIndicatorView, not a platform ProgressBar, so the layout
    // must declare that type for the cast to succeed.
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", AVLoadingIndicatorView.class);
    target.profileLayout = Utils.findRequiredViewAsType(source, R.id.profileLayout, "field 'profileLayout'", LinearLayout.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.toolbarTitleText = Utils.findRequiredViewAsType(source, R.id.toolbarTitleText, "field 'toolbarTitleText'", TextView.class);
  }

  @Override
  public void unbind() {
    ProfileFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first means a repeated unbind throws above rather than running again.
    this.target = null;

    target.nameTextView = null;
    target.subTextView = null;
    target.editProfileButton = null;
    target.profileImageView = null;
    target.settingsImageView = null;
    target.list = null;
    target.progressBar = null;
    target.profileLayout = null;
    target.toolbar = null;
    target.toolbarTitleText = null;

    // Listeners go last; editProfileButtonView still points at the button even though
    // target.editProfileButton was nulled above.
    InstrumentationCallbacks.setOnClickListenerCalled(editProfileButtonView, null);
    editProfileButtonView = null;
    InstrumentationCallbacks.setOnClickListenerCalled(settingsImageViewView, null);
    settingsImageViewView = null;
  }
}
