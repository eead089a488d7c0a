/*
 * Binds ten views of an address form on a UserAddressActivity, eight EditTexts plus a LinearLayout
 * and a ProgressBar, and clears them in unbind. No click handlers are bound, so it keeps no view
 * fields and detaches nothing.
 */
package com.cyvotor.android.profile;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.qualevio.viacom.R;

public final class UserAddressActivity_ViewBinding implements Unbinder {
  private UserAddressActivity target;

  @UiThread
  public UserAddressActivity_ViewBinding(UserAddressActivity target) {
    // Defaults the search root to the window's decor view, so the activity's content must already
    // be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public UserAddressActivity_ViewBinding(UserAddressActivity target, View source) {
    this.target = target;

    // Each lookup both finds and casts; a missing id or a view of another type throws an
    // IllegalStateException naming the field.
    target.firstNameEditText = Utils.findRequiredViewAsType(source, R.id.firstNameEditText, "field 'firstNameEditText'", EditText.class);
    target.lastNameEditText = Utils.findRequiredViewAsType(source, R.id.lastNameEditText, "field 'lastNameEditText'", EditText.class);
    target.address1EditText = Utils.findRequiredViewAsType(source, R.id.address1EditText, "field 'address1EditText'", EditText.class);
    target.address2EditText = Utils.findRequiredViewAsType(source, R.id.address2EditText, "field 'address2EditText'", EditText.class);
    target.cityEditText = Utils.findRequiredViewAsType(source, R.id.cityEditText, "field 'cityEditText'", EditText.class);
    target.zipEditText = Utils.findRequiredViewAsType(source, R.id.zipEditText, "field 'zipEditText'", EditText.class);
    target.stateEditText = Utils.findRequiredViewAsType(source, R.id.stateEditText, "field 'stateEditText'", EditText.class);
    target.emailNameEditText = Utils.findRequiredViewAsType(source, R.id.emailNameEditText, "field 'emailNameEditText'", EditText.class);
    target.addressLayout = Utils.findRequiredViewAsType(source, R.id.addressLayout, "field 'addressLayout'", LinearLayout.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    UserAddressActivity target = this.target;
    // Guards against a second unbind; the reference is cleared right after, so this check fires on
    // later calls.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.firstNameEditText = null;
    target.lastNameEditText = null;
    target.address1EditText = null;
    target.address2EditText = null;
    target.cityEditText = null;
    target.zipEditText = null;
    target.stateEditText = null;
    target.emailNameEditText = null;
    target.addressLayout = null;
    target.progressBar = null;
  }
}
