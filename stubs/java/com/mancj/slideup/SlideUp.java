// Stand-in for SlideUp-Android (com.mancj.slideup; not served on Maven Central), with the members this
// app calls: isShowing, show, hide, and a banner height that stays in sight while hidden.
// The view slides along Y from the bottom: shown = translationY 0; hidden = moved down by its height
// minus the banner height. Listeners get onSlide(percent), 0 = fully shown ... 100 = hidden, for every
// animation frame and drag step. With no banner the hidden view is made INVISIBLE.
package com.mancj.slideup;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

public class SlideUp {
    private static final String TAG = "SlideUp";
    private static final long ANIMATION_MS = 300;

    public enum State { HIDDEN, SHOWED }

    public interface Listener {
        interface Events {
            void onSlide(float percent);

            void onVisibilityChanged(int visibility);
        }
    }

    private final View view;
    private final Listener.Events listener;
    private final float bannerHeight;
    private final boolean loggingEnabled;
    private State state;
    private boolean moving;

    SlideUp(SlideUpBuilder builder) {
        view = builder.view;
        listener = builder.listener;
        bannerHeight = builder.bannerHeight;
        loggingEnabled = builder.loggingEnabled;
        state = builder.startState;
        // Until the view is laid out its height is unknown: place it again whenever its size changes.
        view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (!moving) {
                    view.setTranslationY(state == State.SHOWED ? 0 : hiddenOffset());
                }
            }
        });
        view.setTranslationY(state == State.SHOWED ? 0 : hiddenOffset());
        if (state == State.HIDDEN && bannerHeight == 0) {
            view.setVisibility(View.INVISIBLE);
        }
        if (builder.gesturesEnabled) {
            view.setOnTouchListener(new DragListener());
        }
    }

    public boolean isShowing() {
        return state == State.SHOWED;
    }

    public void show() {
        moveTo(State.SHOWED);
    }

    public void hide() {
        moveTo(State.HIDDEN);
    }

    private float hiddenOffset() {
        return Math.max(0f, view.getHeight() - bannerHeight);
    }

    private void moveTo(final State target) {
        if (loggingEnabled) {
            Log.d(TAG, "moveTo: " + target);
        }
        state = target;
        view.animate().cancel();
        if (target == State.SHOWED && view.getVisibility() != View.VISIBLE) {
            setVisibility(View.VISIBLE);
        }
        moving = true;
        view.animate()
                .translationY(target == State.SHOWED ? 0 : hiddenOffset())
                .setDuration(ANIMATION_MS)
                .setUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        notifySlide();
                    }
                })
                .setListener(new AnimatorListenerAdapter() {
                    private boolean cancelled;

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        cancelled = true;
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (cancelled) {
                            return;
                        }
                        moving = false;
                        notifySlide();
                        // A hidden view with no banner ends INVISIBLE here, and listeners get
                        // View.INVISIBLE; SlideUp-Android makes the hidden view GONE and reports
                        // View.GONE, so a listener that checks for GONE never matches in this
                        // stub.
                        if (target == State.HIDDEN && bannerHeight == 0) {
                            setVisibility(View.INVISIBLE);
                        }
                    }
                })
                .start();
    }

    private void notifySlide() {
        float range = hiddenOffset();
        float percent = range == 0 ? (state == State.SHOWED ? 0f : 100f) : view.getTranslationY() / range * 100f;
        if (listener != null) {
            listener.onSlide(percent);
        }
    }

    private void setVisibility(int visibility) {
        view.setVisibility(visibility);
        if (listener != null) {
            listener.onVisibilityChanged(visibility);
        }
    }

    /** Drags the view with the finger; on release it settles shown or hidden, whichever is nearer. A tap stays a tap. */
    private class DragListener implements View.OnTouchListener {
        private final int touchSlop = ViewConfiguration.get(view.getContext()).getScaledTouchSlop();
        private float downRawY;
        private float downTranslation;
        private boolean dragging;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downRawY = event.getRawY();
                    downTranslation = view.getTranslationY();
                    dragging = false;
                    return !v.isClickable();
                case MotionEvent.ACTION_MOVE:
                    float dy = event.getRawY() - downRawY;
                    if (!dragging && Math.abs(dy) > touchSlop) {
                        dragging = true;
                        moving = true;
                        view.animate().cancel();
                        // The view's own tap handling is cancelled, so a drag is not also a click.
                        MotionEvent cancel = MotionEvent.obtain(event);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        v.onTouchEvent(cancel);
                        cancel.recycle();
                    }
                    if (dragging) {
                        view.setTranslationY(Math.max(0f, Math.min(hiddenOffset(), downTranslation + dy)));
                        notifySlide();
                        return true;
                    }
                    return false;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (dragging) {
                        dragging = false;
                        moveTo(view.getTranslationY() < hiddenOffset() / 2 ? State.SHOWED : State.HIDDEN);
                        return true;
                    }
                    return false;
                default:
                    return dragging;
            }
        }
    }
}
