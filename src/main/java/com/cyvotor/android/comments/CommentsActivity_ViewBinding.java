/*
 * Binds the comments screen's views into CommentsActivity's fields and routes clicks on three of
 * them (send, add media, view activity) to the activity's handlers through debouncing listeners.
 * The constructor fills every field and registers each listener; unbind nulls the fields, detaches
 * the three listeners via the views kept in this object, and throws if called again.
 */
package com.cyvotor.android.comments;

import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.cyvotor.android.attachments.AttachmentsView;
import com.cyvotor.android.view.CustomEditText;
import com.qualevio.viacom.R;
import com.wang.avi.AVLoadingIndicatorView;

public final class CommentsActivity_ViewBinding implements Unbinder {
  /**
   * Nulled by unbind and doubles as the already-unbound flag.
   */
  private CommentsActivity target;

  /**
   * These three hold the clickable views themselves so their listeners can be removed in unbind
   * independently of the target's fields.
   */
  private View sendImageView;
  private View addMediaImageView;
  private View viewActivityLayout;

  @UiThread
  public CommentsActivity_ViewBinding(CommentsActivity target) {
    // Uses the window's decor view as the root, so setContentView must have run first or the
    // required lookups throw.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CommentsActivity_ViewBinding(final CommentsActivity target, View source) {
    this.target = target;

    View view;
    // The layout view must really be a CustomEditText; a different widget type under this id makes
    // the cast lookup throw.
    target.editTextMessage = Utils.findRequiredViewAsType(source, R.id.editTextMessage, "field 'editTextMessage'", CustomEditText.class);
    // The recycler view is looked up by the generic id list, not by an id matching the field name.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.list, "field 'recyclerView'", RecyclerView.class);
    target.emptyLayoutProgressBar = Utils.findRequiredViewAsType(source, R.id.emptyLayoutProgressBar, "field 'emptyLayoutProgressBar'", AVLoadingIndicatorView.class);
    target.postLayout = Utils.findRequiredViewAsType(source, R.id.postLayout, "field 'postLayout'", LinearLayout.class);
    target.sendProgressBar = Utils.findRequiredViewAsType(source, R.id.sendProgressBar, "field 'sendProgressBar'", ProgressBar.class);
    // findRequiredView then castView splits the lookup so the untyped view can be stored for
    // listener removal while the field gets the typed ImageView.
    view = Utils.findRequiredView(source, R.id.sendImageView, "field 'sendImageView' and method 'onSendCommentsClicked'");
    target.sendImageView = Utils.castView(view, R.id.sendImageView, "field 'sendImageView'", ImageView.class);
    sendImageView = view;
    // Debouncing keeps a rapid double tap from sending the same comment twice.
    InstrumentationCallbacks.setOnClickListenerCalled(view, new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onSendCommentsClicked(clickedView);
      }
    });
    target.attachmentsViewLayout = Utils.findRequiredViewAsType(source, R.id.attachmentsViewLayout, "field 'attachmentsViewLayout'", AttachmentsView.class);
    view = Utils.findRequiredView(source, R.id.addMediaImageView, "field 'addMediaImageView' and method 'onAttachMediaClicked'");
    target.addMediaImageView = Utils.castView(view, R.id.addMediaImageView, "field 'addMediaImageView'", ImageView.class);
    addMediaImageView = view;
    InstrumentationCallbacks.setOnClickListenerCalled(view, new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onAttachMediaClicked(clickedView);
      }
    });
    target.emptyTextView = Utils.findRequiredViewAsType(source, R.id.emptyTextView, "field 'emptyTextView'", TextView.class);
    target.emptyLayout = Utils.findRequiredViewAsType(source, R.id.emptyLayout, "field 'emptyLayout'", RelativeLayout.class);
    // A click anywhere on this RelativeLayout calls onViewActivityLayoutClicked with the view that
    // was clicked.
    view = Utils.findRequiredView(source, R.id.viewActivityLayout, "field 'viewActivityLayout' and method 'onViewActivityLayoutClicked'");
    target.viewActivityLayout = Utils.castView(view, R.id.viewActivityLayout, "field 'viewActivityLayout'", RelativeLayout.class);
    viewActivityLayout = view;
    InstrumentationCallbacks.setOnClickListenerCalled(view, new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewActivityLayoutClicked(clickedView);
      }
    });
    // dimView is bound as a plain View with no cast.
    target.dimView = Utils.findRequiredView(source, R.id.dimView, "field 'dimView'");
  }

  @Override
  public void unbind() {
    CommentsActivity target = this.target;
    // Guards against a second unbind, which would otherwise find nothing left to clear.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.editTextMessage = null;
    target.recyclerView = null;
    target.emptyLayoutProgressBar = null;
    target.postLayout = null;
    target.sendProgressBar = null;
    target.sendImageView = null;
    target.attachmentsViewLayout = null;
    target.addMediaImageView = null;
    target.emptyTextView = null;
    target.emptyLayout = null;
    target.viewActivityLayout = null;
    target.dimView = null;

    // Passing null detaches each listener so the views no longer hold the anonymous listeners,
    // which capture the activity.
    InstrumentationCallbacks.setOnClickListenerCalled(sendImageView, null);
    sendImageView = null;
    InstrumentationCallbacks.setOnClickListenerCalled(addMediaImageView, null);
    addMediaImageView = null;
    InstrumentationCallbacks.setOnClickListenerCalled(viewActivityLayout, null);
    viewActivityLayout = null;
  }
}
