/*
 * Binds ExploreFragment's tab strip, pager and two loading indicators to views found by id under
 * the given root view; unbind sets those four fields to null and can run only once.
 */
package com.cyvotor.android.home.fragment;

import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.qualevio.viacom.R;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.wang.avi.AVLoadingIndicatorView;

public final class ExploreFragment_ViewBinding implements Unbinder {
  private ExploreFragment target;

  @UiThread
  public ExploreFragment_ViewBinding(ExploreFragment target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the type differs; the quoted text names the field
    // in that error.
    target.smartTabLayout = Utils.findRequiredViewAsType(source, R.id.viewpagertab, "field 'smartTabLayout'", SmartTabLayout.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.pager, "field 'viewPager'", ViewPager.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", AVLoadingIndicatorView.class);
    target.toolBarProgressBar = Utils.findRequiredViewAsType(source, R.id.toolBarProgressBar, "field 'toolBarProgressBar'", AVLoadingIndicatorView.class);
  }

  @Override
  public void unbind() {
    ExploreFragment target = this.target;
    // A second unbind throws because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.smartTabLayout = null;
    target.viewPager = null;
    target.progressBar = null;
    target.toolBarProgressBar = null;
  }
}
