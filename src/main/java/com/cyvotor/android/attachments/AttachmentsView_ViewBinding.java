/*
 * Binds AttachmentsView's inner linear layout and divider-line view from the view's own children
 * into its fields, and clears them again on unbind, which may run only once.
 */
package com.cyvotor.android.attachments;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.qualevio.viacom.R;

public final class AttachmentsView_ViewBinding implements Unbinder {
    private AttachmentsView target;

    @UiThread
    public AttachmentsView_ViewBinding(AttachmentsView target) {
        // The custom view is its own search root, so binding must happen after its layout has been
        // inflated into it.
        this(target, target);
    }

    @UiThread
    public AttachmentsView_ViewBinding(AttachmentsView target, View source) {
        this.target = target;

        target.linearLayout = Utils.findRequiredViewAsType(source, R.id.attachmentsLayout, "field 'linearLayout'", LinearLayout.class);
        // No cast here: the field receives the plain View found for that id.
        target.attachmentLayoutLine = Utils.findRequiredView(source, R.id.attachmentLayoutLine, "field 'attachmentLayoutLine'");
    }

    @Override
    public void unbind() {
        AttachmentsView target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.linearLayout = null;
        target.attachmentLayoutLine = null;
    }
}
