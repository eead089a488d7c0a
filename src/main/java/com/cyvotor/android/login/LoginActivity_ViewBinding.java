/*
 * Binds the login screen's views onto a LoginActivity's fields and wires three click handlers:
 * login, not-member text and forgot-password text. Each required view is looked up under the
 * source view, cast to its field type and assigned. The three clickable views get
 * DebouncingOnClickListeners via InstrumentationCallbacks, and each is also kept in its own field
 * for later cleanup. unbind clears all ten activity fields and removes the three listeners. It may
 * run once; a repeat throws IllegalStateException.
 */
package com.cyvotor.android.login;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.qualevio.viacom.R;
import com.wang.avi.AVLoadingIndicatorView;

public final class LoginActivity_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and cleared by unbind; a null value means the bindings are already
   * gone.
   */
  private LoginActivity target;

  /**
   * Holds the login button so unbind can still reach it after the activity's field is nulled.
   */
  private View view2131755435;

  private View view2131755439;

  private View view2131755440;

  @UiThread
  public LoginActivity_ViewBinding(LoginActivity target) {
    // Uses the window's decor view as the root of every lookup, so setContentView must have run
    // before this constructor.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LoginActivity_ViewBinding(final LoginActivity target, View source) {
    this.target = target;

    View view;
    target.animatedLayout = Utils.findRequiredViewAsType(source, R.id.animatedLayout, "field 'animatedLayout'", RelativeLayout.class);
    target.backgroundImageView = Utils.findRequiredViewAsType(source, R.id.backgroundImageView, "field 'backgroundImageView'", ImageView.class);
    // Bound as a plain View with no cast, so any view type with that id is accepted.
    target.blackTransparentView = Utils.findRequiredView(source, R.id.blackTransparentView, "field 'blackTransparentView'");
    view = Utils.findRequiredView(source, R.id.loginButton, "field 'loginButton' and method 'onLoginClicked'");
    target.loginButton = Utils.castView(view, R.id.loginButton, "field 'loginButton'", Button.class);
    view2131755435 = view;
    // Debouncing drops extra taps made while a click is still pending, so onLoginClicked does not
    // fire twice on a double tap.
    InstrumentationCallbacks.setOnClickListenerCalled(view, new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onLoginClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.notMemberText, "field 'notMemberText' and method 'notMemberText'");
    target.notMemberText = Utils.castView(view, R.id.notMemberText, "field 'notMemberText'", TextView.class);
    view2131755439 = view;
    InstrumentationCallbacks.setOnClickListenerCalled(view, new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.notMemberText();
      }
    });
    // Same pattern as the two views above: one lookup feeds the typed field, the cleanup field and
    // the listener.
    view = Utils.findRequiredView(source, R.id.forgotPasswordText, "field 'forgotPasswordText' and method 'onForgotPasswordClicked'");
    target.forgotPasswordText = Utils.castView(view, R.id.forgotPasswordText, "field 'forgotPasswordText'", TextView.class);
    view2131755440 = view;
    InstrumentationCallbacks.setOnClickListenerCalled(view, new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onForgotPasswordClicked();
      }
    });
    // The edit fields are typed as TextView here; an EditText in the layout still passes the cast
    // because EditText extends TextView.
    target.userNameEditText = Utils.findRequiredViewAsType(source, R.id.usenameEditText, "field 'userNameEditText'", TextView.class);
    target.passwordEditText = Utils.findRequiredViewAsType(source, R.id.passwordEditText, "field 'passwordEditText'", TextView.class);
    target.progressBackground = Utils.findRequiredViewAsType(source, R.id.progressBackground, "field 'progressBackground'", ProgressBar.class);
    target.buttonProgressBar = Utils.findRequiredViewAsType(source, R.id.buttonProgressBar, "field 'buttonProgressBar'", AVLoadingIndicatorView.class);
  }

  @Override
  public void unbind() {
    LoginActivity target = this.target;
    // The null check must come before clearing any field, so a second call leaves nothing
    // half-cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.animatedLayout = null;
    target.backgroundImageView = null;
    target.blackTransparentView = null;
    target.loginButton = null;
    target.notMemberText = null;
    target.forgotPasswordText = null;
    target.userNameEditText = null;
    target.passwordEditText = null;
    target.progressBackground = null;
    target.buttonProgressBar = null;

    // Each listener is replaced with null before its view reference is dropped, so the captured
    // activity is not kept alive by the view.
    InstrumentationCallbacks.setOnClickListenerCalled(view2131755435, null);
    view2131755435 = null;
    InstrumentationCallbacks.setOnClickListenerCalled(view2131755439, null);
    view2131755439 = null;
    InstrumentationCallbacks.setOnClickListenerCalled(view2131755440, null);
    view2131755440 = null;
  }
}
