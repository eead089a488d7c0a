/*
 * Fills the fragment's four view fields by id when it is constructed and nulls them in unbind.
 * ButterKnife.bind, called from BaseFragment.bindView, creates it, and BaseFragment.onDestroyView
 * calls unbind.
 */
package com.cyvotor.android.annoucments;

import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.qualevio.viacom.R;
import com.wang.avi.AVLoadingIndicatorView;

/**
 * Binds AnnouncementsFragment's title, list, empty text and loading indicator from the given root.
 * unbind nulls all of them.
 */
public final class AnnouncementsFragment_ViewBinding implements Unbinder {
  private AnnouncementsFragment target;

  @UiThread
  public AnnouncementsFragment_ViewBinding(AnnouncementsFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing from the layout or the view has another
    // type, and puts the quoted field name in the error message.
    target.toolbarTitleText = Utils.findRequiredViewAsType(source, R.id.toolbarTitleText, "field 'toolbarTitleText'", TextView.class);
    target.list = Utils.findRequiredViewAsType(source, R.id.list, "field 'list'", RecyclerView.class);
    target.noAnnouncementsTextView = Utils.findRequiredViewAsType(source, R.id.noAnnouncementsTextView, "field 'noAnnouncementsTextView'", TextView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", AVLoadingIndicatorView.class);
  }

  @Override
  public void unbind() {
    AnnouncementsFragment target = this.target;
    // A second unbind fails loudly instead of clearing the fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields, so any later unbind trips the guard above.
    this.target = null;

    target.toolbarTitleText = null;
    target.list = null;
    target.noAnnouncementsTextView = null;
    target.progressBar = null;
  }
}
