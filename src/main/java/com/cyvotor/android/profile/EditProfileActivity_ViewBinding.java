/*
 * Binds the edit-profile screen's views to fields of an EditProfileActivity and wires two click
 * handlers, then undoes both in unbind. Clickable views are also kept in fields here, so unbind
 * can remove their listeners after the target's fields are nulled. Lookups run once, in the
 * constructor, and unbind may run only once.
 */
package com.cyvotor.android.profile;

import android.support.annotation.UiThread;
import android.support.design.widget.TextInputLayout;
import android.support.v4.widget.NestedScrollView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.qualevio.viacom.R;

public final class EditProfileActivity_ViewBinding implements Unbinder {
  private EditProfileActivity target;

  private View profileImageViewView;

  private View editProfileQuestionsLayoutView;

  @UiThread
  public EditProfileActivity_ViewBinding(EditProfileActivity target) {
    // Searches the whole window through its decor view, so the activity's content must already be
    // set or the required lookups throw.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public EditProfileActivity_ViewBinding(final EditProfileActivity target, View source) {
    this.target = target;

    View view;
    // The description string is shown in the exception if the id is missing.
    view = Utils.findRequiredView(source, R.id.profileImageView, "field 'profileImageView' and method 'onProfileImageViewClicked'");
    target.profileImageView = Utils.castView(view, R.id.profileImageView, "field 'profileImageView'", ImageView.class);
    profileImageViewView = view;
    // The debouncing listener drops rapid repeat taps; it captures target, so the view keeps the
    // activity reachable until unbind detaches it.
    InstrumentationCallbacks.setOnClickListenerCalled(view, new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // This handler takes no argument, so the clicked view is dropped.
        target.onProfileImageViewClicked();
      }
    });
    target.firstNameInputTextLayout = Utils.findRequiredViewAsType(source, R.id.firstNameInputTextLayout, "field 'firstNameInputTextLayout'", TextInputLayout.class);
    target.firstNameEditText = Utils.findRequiredViewAsType(source, R.id.firstNameEditText, "field 'firstNameEditText'", EditText.class);
    target.lastNameInputTextLayout = Utils.findRequiredViewAsType(source, R.id.lastNameInputTextLayout, "field 'lastNameInputTextLayout'", TextInputLayout.class);
    target.lastNameEditText = Utils.findRequiredViewAsType(source, R.id.lastNameEditText, "field 'lastNameEditText'", EditText.class);
    target.emailInputTextLayout = Utils.findRequiredViewAsType(source, R.id.emailInputTextLayout, "field 'emailInputTextLayout'", TextInputLayout.class);
    target.emailEditText = Utils.findRequiredViewAsType(source, R.id.emailEditText, "field 'emailEditText'", EditText.class);
    target.occupationTextLayout = Utils.findRequiredViewAsType(source, R.id.occupationTextLayout, "field 'occupationTextLayout'", TextInputLayout.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
    // The id comes from another package's R class, so the layout must use that library's
    // scrollView id for this required lookup to succeed.
    target.scrollView = Utils.findRequiredViewAsType(source, com.mancj.slideup.R.id.scrollView, "field 'scrollView'", NestedScrollView.class);
    target.usernameEditText = Utils.findRequiredViewAsType(source, R.id.usernameEditText, "field 'usernameEditText'", EditText.class);
    // Only a click handler is bound here, with no field; the view is held just for detaching. Its
    // handler is onEditProfileQuestionsClicked.
    view = Utils.findRequiredView(source, R.id.editProfileQuestionsLayout, "method 'onEditProfileQuestionsClicked'");
    editProfileQuestionsLayoutView = view;
    InstrumentationCallbacks.setOnClickListenerCalled(view, new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onEditProfileQuestionsClicked(p0);
      }
    });
  }

  @Override
  public void unbind() {
    EditProfileActivity target = this.target;
    // Nulling this.target right after the check makes any later call fail here instead of clearing
    // the fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.profileImageView = null;
    target.firstNameInputTextLayout = null;
    target.firstNameEditText = null;
    target.lastNameInputTextLayout = null;
    target.lastNameEditText = null;
    target.emailInputTextLayout = null;
    target.emailEditText = null;
    target.occupationTextLayout = null;
    target.progressBar = null;
    target.scrollView = null;
    target.usernameEditText = null;

    // Passing null removes the listener, so the views no longer hold a reference to the activity
    // through it.
    InstrumentationCallbacks.setOnClickListenerCalled(profileImageViewView, null);
    profileImageViewView = null;
    InstrumentationCallbacks.setOnClickListenerCalled(editProfileQuestionsLayoutView, null);
    editProfileQuestionsLayoutView = null;
  }
}
