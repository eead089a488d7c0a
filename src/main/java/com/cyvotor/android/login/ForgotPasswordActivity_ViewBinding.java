/*
 * Binds the forgot-password screen's views onto the fields of a ForgotPasswordActivity and
 * connects two click handlers, then undoes both in unbind. The constructor looks up each required
 * view under a source view, casts it to the field's type and assigns it. For the reset button and
 * the cancel text it also installs a DebouncingOnClickListener through InstrumentationCallbacks,
 * and keeps each of those views in its own field so unbind can detach the listener later. unbind
 * is meant to run once after construction; a second call throws IllegalStateException.
 */
package com.cyvotor.android.login;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.qualevio.viacom.R;
import com.wang.avi.AVLoadingIndicatorView;

public final class ForgotPasswordActivity_ViewBinding implements Unbinder {
  /**
   * Activity whose fields are filled in; unbind sets it to null, and that null is how a repeated
   * unbind is detected.
   */
  private ForgotPasswordActivity target;

  /**
   * Kept only so unbind can remove the reset button's listener after the activity's own field has
   * been cleared.
   */
  private View view2131755397;

  private View view2131755374;

  @UiThread
  public ForgotPasswordActivity_ViewBinding(ForgotPasswordActivity target) {
    // Searches from the window's decor view, so the activity's content view must already be set or
    // every required lookup fails.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ForgotPasswordActivity_ViewBinding(final ForgotPasswordActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is absent or the view is not an EditText; the quoted
    // text only names the field in that error.
    target.emailEditText = Utils.findRequiredViewAsType(source, R.id.email_id, "field 'emailEditText'", EditText.class);
    // Looked up once as a plain View, then cast for the field and reused for the listener, so both
    // refer to the same view.
    view = Utils.findRequiredView(source, R.id.resetButton, "field 'resetButton' and method 'onResetPasswordClicked'");
    target.resetButton = Utils.castView(view, R.id.resetButton, "field 'resetButton'", Button.class);
    view2131755397 = view;
    // The debouncing listener ignores further taps until the current one has been handled, so a
    // double tap calls onResetPasswordClicked once.
    InstrumentationCallbacks.setOnClickListenerCalled(view, new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onResetPasswordClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.cancelText, "field 'cancelText' and method 'cancelText'");
    target.cancelText = Utils.castView(view, R.id.cancelText, "field 'cancelText'", TextView.class);
    view2131755374 = view;
    InstrumentationCallbacks.setOnClickListenerCalled(view, new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.cancelText();
      }
    });
    target.backgroundImageView = Utils.findRequiredViewAsType(source, R.id.backgroundImageView, "field 'backgroundImageView'", ImageView.class);
    target.resetPasswordInstructionLayout = Utils.findRequiredViewAsType(source, R.id.resetPasswordInstructionLayout, "field 'resetPasswordInstructionLayout'", LinearLayout.class);
    target.resetPasswordLayout = Utils.findRequiredViewAsType(source, R.id.resetPasswordLayout, "field 'resetPasswordLayout'", LinearLayout.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", AVLoadingIndicatorView.class);
  }

  @Override
  public void unbind() {
    ForgotPasswordActivity target = this.target;
    // Reading and clearing target first makes a second unbind fail loudly instead of nulling
    // fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.emailEditText = null;
    target.resetButton = null;
    target.cancelText = null;
    target.backgroundImageView = null;
    target.resetPasswordInstructionLayout = null;
    target.resetPasswordLayout = null;
    target.progressBar = null;

    // Passing null detaches the anonymous listener, which captures target and would otherwise keep
    // the activity reachable from the view.
    InstrumentationCallbacks.setOnClickListenerCalled(view2131755397, null);
    view2131755397 = null;
    InstrumentationCallbacks.setOnClickListenerCalled(view2131755374, null);
    view2131755374 = null;
  }
}
