/*
 * Binds the gallery screen's views into GalleryActivity's fields, covering the pager, comments
 * panel, toolbar, rating and like controls. It also wires four clickable views (send, close
 * comments, like, add media) to the activity's handlers through debouncing listeners. The
 * constructor performs every lookup and registration; unbind nulls all twenty-one fields, removes
 * the four listeners using the views kept here, and throws if it runs a second time.
 */
package com.cyvotor.android.gallery;

import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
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

public final class GalleryActivity_ViewBinding implements Unbinder {
    /**
     * Becomes null after unbind, which marks the binding as already cleared.
     */
    private GalleryActivity target;

    /**
     * These four keep the clickable views so unbind can remove their listeners even after the
     * target's fields are nulled.
     */
    private View sendImageView;
    private View closeImageView;
    private View likeButton;
    private View addMediaImageView;

    @UiThread
    public GalleryActivity_ViewBinding(GalleryActivity target) {
        // Roots the search at the decor view, so the content layout must be set before this
        // constructor runs.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public GalleryActivity_ViewBinding(final GalleryActivity target, View source) {
        this.target = target;

        View view;
        // Each required lookup throws if the id is missing or the view is not of the stated class,
        // so the layout and these types must stay in step.
        target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewPager, "field 'viewPager'", ViewPager.class);
        // The resource id looked up is slideView, while the field it fills is sliderView.
        target.sliderView = Utils.findRequiredViewAsType(source, R.id.slideView, "field 'sliderView'", RelativeLayout.class);
        target.commentsTextView = Utils.findRequiredViewAsType(source, R.id.commentsTextView, "field 'commentsTextView'", TextView.class);
        target.commentsButton = Utils.findRequiredViewAsType(source, R.id.commentsButton, "field 'commentsButton'", RelativeLayout.class);
        // The comments list is found under the generic id list, the same id the comments screen
        // uses.
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.list, "field 'recyclerView'", RecyclerView.class);
        target.galleryProgressBar = Utils.findRequiredViewAsType(source, R.id.galleryProgressBar, "field 'galleryProgressBar'", AVLoadingIndicatorView.class);
        target.emptyLayoutProgressBar = Utils.findRequiredViewAsType(source, R.id.emptyLayoutProgressBar, "field 'emptyLayoutProgressBar'", AVLoadingIndicatorView.class);
        target.postLayout = Utils.findRequiredViewAsType(source, R.id.postLayout, "field 'postLayout'", LinearLayout.class);
        target.sendProgressBar = Utils.findRequiredViewAsType(source, R.id.sendProgressBar, "field 'sendProgressBar'", ProgressBar.class);
        // Looked up untyped first so the raw view can be kept for listener removal, then cast to
        // ImageView for the field.
        view = Utils.findRequiredView(source, R.id.sendImageView, "field 'sendImageView' and method 'onSendCommentsClicked'");
        target.sendImageView = Utils.castView(view, R.id.sendImageView, "field 'sendImageView'", ImageView.class);
        sendImageView = view;
        // Debouncing drops extra taps that arrive before the first is handled, so one send action
        // runs per burst of taps.
        InstrumentationCallbacks.setOnClickListenerCalled(view, new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onSendCommentsClicked(clickedView);
            }
        });
        target.attachmentsViewLayout = Utils.findRequiredViewAsType(source, R.id.attachmentsViewLayout, "field 'attachmentsViewLayout'", AttachmentsView.class);
        target.editTextMessage = Utils.findRequiredViewAsType(source, R.id.editTextMessage, "field 'editTextMessage'", CustomEditText.class);
        target.customToolbar = Utils.findRequiredViewAsType(source, R.id.customToolbar, "field 'customToolbar'", Toolbar.class);
        target.customToolbarTitleText = Utils.findRequiredViewAsType(source, R.id.customToolbarTitleText, "field 'customToolbarTitleText'", TextView.class);
        view = Utils.findRequiredView(source, R.id.closeImageView, "field 'closeImageView' and method 'onCloseCommentsClicked'");
        target.closeImageView = Utils.castView(view, R.id.closeImageView, "field 'closeImageView'", ImageView.class);
        closeImageView = view;
        InstrumentationCallbacks.setOnClickListenerCalled(view, new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onCloseCommentsClicked(clickedView);
            }
        });
        // Bound like the other clickable views, but its handler takes no view argument.
        view = Utils.findRequiredView(source, R.id.likeButton, "field 'likeButton' and method 'onLikeButtonClicked'");
        target.likeButton = Utils.castView(view, R.id.likeButton, "field 'likeButton'", ImageView.class);
        likeButton = view;
        InstrumentationCallbacks.setOnClickListenerCalled(view, new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                // The clicked view is discarded; onLikeButtonClicked is called with no arguments.
                target.onLikeButtonClicked();
            }
        });
        target.emptyTextView = Utils.findRequiredViewAsType(source, R.id.emptyTextView, "field 'emptyTextView'", TextView.class);
        target.emptyLayout = Utils.findRequiredViewAsType(source, R.id.emptyLayout, "field 'emptyLayout'", RelativeLayout.class);
        // dimView is bound as a plain View without a cast.
        target.dimView = Utils.findRequiredView(source, R.id.dimView, "field 'dimView'");
        view = Utils.findRequiredView(source, R.id.addMediaImageView, "field 'addMediaImageView' and method 'onAttachMediaClicked'");
        target.addMediaImageView = Utils.castView(view, R.id.addMediaImageView, "field 'addMediaImageView'", ImageView.class);
        addMediaImageView = view;
        InstrumentationCallbacks.setOnClickListenerCalled(view, new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onAttachMediaClicked(clickedView);
            }
        });
        // The last lookup; any failure earlier leaves later fields unset, since the exception
        // stops the constructor.
        target.ratingLayout = Utils.findRequiredViewAsType(source, R.id.ratingLayout, "field 'ratingLayout'", RelativeLayout.class);
    }

    @Override
    public void unbind() {
        GalleryActivity target = this.target;
        // A second unbind throws here rather than clearing an already cleared binding.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Clearing the fields drops the activity's references to the view tree once unbinding is
        // done.
        target.viewPager = null;
        target.sliderView = null;
        target.commentsTextView = null;
        target.commentsButton = null;
        target.recyclerView = null;
        target.galleryProgressBar = null;
        target.emptyLayoutProgressBar = null;
        target.postLayout = null;
        target.sendProgressBar = null;
        target.sendImageView = null;
        target.attachmentsViewLayout = null;
        target.editTextMessage = null;
        target.customToolbar = null;
        target.customToolbarTitleText = null;
        target.closeImageView = null;
        target.likeButton = null;
        target.emptyTextView = null;
        target.emptyLayout = null;
        target.dimView = null;
        target.addMediaImageView = null;
        target.ratingLayout = null;

        // Passing null detaches each listener so the views stop referencing the anonymous
        // listeners, which capture the activity; the kept views are then dropped.
        InstrumentationCallbacks.setOnClickListenerCalled(sendImageView, null);
        sendImageView = null;
        InstrumentationCallbacks.setOnClickListenerCalled(closeImageView, null);
        closeImageView = null;
        InstrumentationCallbacks.setOnClickListenerCalled(likeButton, null);
        likeButton = null;
        InstrumentationCallbacks.setOnClickListenerCalled(addMediaImageView, null);
        addMediaImageView = null;
    }
}
