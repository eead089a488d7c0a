// Stand-in for AVLoadingIndicatorView (com.wang.avi; not served on Maven Central).
// The app only shows and hides it, so it is Android's own indeterminate ProgressBar (a spinning circle).
package com.wang.avi;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class AVLoadingIndicatorView extends ProgressBar {

    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIndeterminate(true);
    }
}
