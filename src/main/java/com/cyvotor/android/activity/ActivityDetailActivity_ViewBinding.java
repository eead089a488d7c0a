/*
 * Connects an activity's detail screen layout to the matching fields and click handlers of
 * ActivityDetailActivity. The constructor looks up each view by resource ID under a root view,
 * casts it, and stores it in the activity. Clickable views also get a listener that forwards to an
 * activity method. unbind reverses this exactly once: it clears the activity's view fields, then
 * removes every listener it set. Construction must come before unbind, and unbind must not be
 * called twice.
 */
package com.cyvotor.android.activity;

import android.support.annotation.UiThread;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.cyvotor.android.view.InnerGridView;
import com.cyvotor.android.view.RatingView;
import com.qualevio.viacom.R;
import com.wang.avi.AVLoadingIndicatorView;

public final class ActivityDetailActivity_ViewBinding implements Unbinder {
  /**
   * Holds the activity so unbind can clear its fields. unbind sets this to null, which is how a
   * second unbind call is detected.
   */
  private ActivityDetailActivity target;

  /**
   * The clickable views are kept here, apart from the activity's fields, because unbind nulls
   * those fields first and still needs each view to remove its listener.
   */
  private View commentsButtonView;

  private View unlockGeoContentButtonView;

  private View likeButtonView;

  private View flagButtonView;

  /**
   * The back button has no field on the activity, so this reference is the only way unbind can
   * reach it.
   */
  private View backButtonView;

  @UiThread
  public ActivityDetailActivity_ViewBinding(ActivityDetailActivity target) {
    // Lookups start at the window's decor view, so the activity's layout must already be set. If
    // it is not, the first required lookup throws IllegalStateException naming the missing field.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ActivityDetailActivity_ViewBinding(final ActivityDetailActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType both finds and casts the view. A missing ID, or a view of a different
    // class, throws, and the quoted text names the field in the error message.
    target.surveyListView = Utils.findRequiredViewAsType(source, R.id.surveysListView, "field 'surveyListView'", RecyclerView.class);
    target.descriptionBlockListView = Utils.findRequiredViewAsType(source, R.id.descriptionBlockListView, "field 'descriptionBlockListView'", RecyclerView.class);
    target.titleTextView = Utils.findRequiredViewAsType(source, R.id.titleTextView, "field 'titleTextView'", TextView.class);
    target.subTitleTextView = Utils.findRequiredViewAsType(source, R.id.subTitleTextView, "field 'subTitleTextView'", TextView.class);
    target.surveyTitleTextView = Utils.findRequiredViewAsType(source, R.id.surveyTitleTextView, "field 'surveyTitleTextView'", TextView.class);
    target.photosTitleTextView = Utils.findRequiredViewAsType(source, R.id.photosTitleTextView, "field 'photosTitleTextView'", TextView.class);
    // This ID comes from the slideup library's R class, not the app's. The layout must therefore
    // use that library's scrollView ID.
    target.scrollView = Utils.findRequiredViewAsType(source, com.mancj.slideup.R.id.scrollView, "field 'scrollView'", NestedScrollView.class);
    target.gridView = Utils.findRequiredViewAsType(source, R.id.photosGridView, "field 'gridView'", InnerGridView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", AVLoadingIndicatorView.class);
    // Each clickable view goes through the same steps: look it up once, cast it for the activity's
    // field, keep it for unbind, then attach a DebouncingOnClickListener. That listener ignores a
    // click that arrives while a previous click is still being handled, so a double tap does not
    // run the handler twice.
    view = Utils.findRequiredView(source, R.id.commentsButton, "field 'commentsButton' and method 'onCommentsClicked'");
    target.commentsButton = Utils.castView(view, R.id.commentsButton, "field 'commentsButton'", RelativeLayout.class);
    commentsButtonView = view;
    InstrumentationCallbacks.setOnClickListenerCalled(view, new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        // The comments and geo-unlock handlers receive the clicked view. The like, flag and back
        // handlers take no argument.
        target.onCommentsClicked(clickedView);
      }
    });
    target.commentsTextView = Utils.findRequiredViewAsType(source, R.id.commentsTextView, "field 'commentsTextView'", TextView.class);
    target.contentTextView = Utils.findRequiredViewAsType(source, R.id.contentTextView, "field 'contentTextView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.unlockGeoContentButton, "field 'unlockGeoContentButton' and method 'onUnlockGeoContentClicked'");
    target.unlockGeoContentButton = Utils.castView(view, R.id.unlockGeoContentButton, "field 'unlockGeoContentButton'", RelativeLayout.class);
    unlockGeoContentButtonView = view;
    InstrumentationCallbacks.setOnClickListenerCalled(view, new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onUnlockGeoContentClicked(clickedView);
      }
    });
    target.ratingbar = Utils.findRequiredViewAsType(source, R.id.ratingbar, "field 'ratingbar'", RatingView.class);
    view = Utils.findRequiredView(source, R.id.likeButton, "field 'likeButton' and method 'onLikeButtonClicked'");
    target.likeButton = Utils.castView(view, R.id.likeButton, "field 'likeButton'", ImageView.class);
    likeButtonView = view;
    InstrumentationCallbacks.setOnClickListenerCalled(view, new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onLikeButtonClicked();
      }
    });
    target.thumbnailImageView = Utils.findRequiredViewAsType(source, R.id.thumbnailImageView, "field 'thumbnailImageView'", ImageView.class);
    target.geoUnlockedMessageLayout = Utils.findRequiredViewAsType(source, R.id.geoUnlockedMessageLayout, "field 'geoUnlockedMessageLayout'", RelativeLayout.class);
    target.geoUnlockedMessageTextView = Utils.findRequiredViewAsType(source, R.id.geoUnlockedMessageTextView, "field 'geoUnlockedMessageTextView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.flagButton, "field 'flagButton' and method 'onClickFlagButton'");
    target.flagButton = Utils.castView(view, R.id.flagButton, "field 'flagButton'", ImageView.class);
    flagButtonView = view;
    InstrumentationCallbacks.setOnClickListenerCalled(view, new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClickFlagButton();
      }
    });
    // This view is looked up only to attach a click handler. It is never cast or stored on the
    // activity.
    view = Utils.findRequiredView(source, R.id.backButton, "method 'onBackButtonClicked'");
    backButtonView = view;
    InstrumentationCallbacks.setOnClickListenerCalled(view, new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onBackButtonClicked();
      }
    });
  }

  @Override
  public void unbind() {
    ActivityDetailActivity target = this.target;
    // The first call clears target, so a repeated call fails here instead of touching an activity
    // that was already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After unbind, the activity holds no references to its layout's views.
    target.surveyListView = null;
    target.descriptionBlockListView = null;
    target.titleTextView = null;
    target.subTitleTextView = null;
    target.surveyTitleTextView = null;
    target.photosTitleTextView = null;
    target.scrollView = null;
    target.gridView = null;
    target.progressBar = null;
    target.commentsButton = null;
    target.commentsTextView = null;
    target.contentTextView = null;
    target.unlockGeoContentButton = null;
    target.ratingbar = null;
    target.likeButton = null;
    target.thumbnailImageView = null;
    target.geoUnlockedMessageLayout = null;
    target.geoUnlockedMessageTextView = null;
    target.flagButton = null;

    // Passing null removes each listener. Each listener is an anonymous class that captures the
    // activity, so removing it means the views stop referencing the activity. The stored view is
    // then dropped as well.
    InstrumentationCallbacks.setOnClickListenerCalled(commentsButtonView, null);
    commentsButtonView = null;
    InstrumentationCallbacks.setOnClickListenerCalled(unlockGeoContentButtonView, null);
    unlockGeoContentButtonView = null;
    InstrumentationCallbacks.setOnClickListenerCalled(likeButtonView, null);
    likeButtonView = null;
    InstrumentationCallbacks.setOnClickListenerCalled(flagButtonView, null);
    flagButtonView = null;
    InstrumentationCallbacks.setOnClickListenerCalled(backButtonView, null);
    backButtonView = null;
  }
}
