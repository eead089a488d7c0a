// Stand-in for SlideUp-Android's SlideUpBuilder (com.mancj.slideup; not served on Maven Central).
// Collects the settings the app passes and builds a SlideUp for the view.
package com.mancj.slideup;

import android.view.View;

public class SlideUpBuilder {
    final View view;
    SlideUp.Listener.Events listener;
    float bannerHeight;
    boolean loggingEnabled;
    boolean gesturesEnabled;
    SlideUp.State startState = SlideUp.State.HIDDEN;

    public SlideUpBuilder(View view) {
        this.view = view;
    }

    public SlideUpBuilder withListeners(SlideUp.Listener.Events listener) {
        this.listener = listener;
        return this;
    }

    /** Height in px that stays in sight while the view is hidden. */
    public SlideUpBuilder withBannerHeight(float bannerHeight) {
        this.bannerHeight = bannerHeight;
        return this;
    }

    /** The view always slides from the bottom, the only gravity the app uses (Gravity.BOTTOM). */
    public SlideUpBuilder withStartGravity(int gravity) {
        return this;
    }

    public SlideUpBuilder withLoggingEnabled(boolean loggingEnabled) {
        this.loggingEnabled = loggingEnabled;
        return this;
    }

    public SlideUpBuilder withGesturesEnabled(boolean gesturesEnabled) {
        this.gesturesEnabled = gesturesEnabled;
        return this;
    }

    public SlideUpBuilder withStartState(SlideUp.State startState) {
        this.startState = startState;
        return this;
    }

    public SlideUp build() {
        return new SlideUp(this);
    }
}
