/*
 * Binds the new-post screen's views from the layout into NewPostActivity's fields and wires the
 * add-media image's click to onAttachMediaClicked. Construction fills the fields and registers the
 * listener; unbind reverses both and may run only once.
 */
package com.cyvotor.android.activity;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.cyvotor.android.attachments.AttachmentsView;
import com.qualevio.viacom.R;

public final class NewPostActivity_ViewBinding implements Unbinder {
    /**
     * Set back to null by unbind, which is how a second unbind call is detected.
     */
    private NewPostActivity target;

    /**
     * Kept apart from the target's field so unbind can still reach the view to detach its listener
     * after the target's reference has been nulled.
     */
    private View addMediaImageView;

    @UiThread
    public NewPostActivity_ViewBinding(NewPostActivity target) {
        // Searches the activity's whole decor view, so the content layout must already be set;
        // otherwise the required lookups throw.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public NewPostActivity_ViewBinding(final NewPostActivity target, View source) {
        this.target = target;

        View view;
        // The description string is used in the error that Butter Knife raises when the id is
        // absent from the layout.
        view = Utils.findRequiredView(source, R.id.addMediaImageView, "field 'uploadImageView' and method 'onAttachMediaClicked'");
        target.uploadImageView = Utils.castView(view, R.id.addMediaImageView, "field 'uploadImageView'", ImageView.class);
        addMediaImageView = view;
        // The debouncing listener drops extra clicks that arrive before the first one is handled,
        // so a quick double tap opens the media picker only once.
        InstrumentationCallbacks.setOnClickListenerCalled(view, new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onAttachMediaClicked(clickedView);
            }
        });
        target.descriptionEditText = Utils.findRequiredViewAsType(source, R.id.descriptionEditText, "field 'descriptionEditText'", EditText.class);
        target.titleEditText = Utils.findRequiredViewAsType(source, R.id.titleEditText, "field 'titleEditText'", EditText.class);
        target.attachmentsViewLayout = Utils.findRequiredViewAsType(source, R.id.attachmentsViewLayout, "field 'attachmentsViewLayout'", AttachmentsView.class);
        target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
    }

    @Override
    public void unbind() {
        NewPostActivity target = this.target;
        // Calling unbind twice fails here instead of silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.uploadImageView = null;
        target.descriptionEditText = null;
        target.titleEditText = null;
        target.attachmentsViewLayout = null;
        target.progressBar = null;

        InstrumentationCallbacks.setOnClickListenerCalled(addMediaImageView, null);
        addMediaImageView = null;
    }
}
