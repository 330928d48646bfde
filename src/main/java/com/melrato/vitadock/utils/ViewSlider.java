/*
 * Slides a TranslatableFrame off screen and back by running translation animations. It tracks
 * progress in a four-step state cycle: visible, sliding away, hidden, sliding back. Hiding is
 * posted to a Handler so it can be delayed and cancelled, and HideViewRunnable starts the outward
 * animation only from the visible state. showView reverses from whatever point has been reached,
 * reading the live offset when a hide is mid-flight and shortening the return time to match. Every
 * animation keeps fill-after, so the view stays at its final offset between calls.
 */
package com.melrato.vitadock.utils;

import android.graphics.Matrix;
import android.os.Handler;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;

import com.melrato.vitadock.ui.layouts.TranslatableFrame;

public class ViewSlider {

    /**
     * Direction codes for the two-argument constructor; getHideDx and getHideDy give the offsets
     * each one yields.
     */
    public final static int SLIDE_UP = 0;
    public final static int SLIDE_LEFT = 1;
    public final static int SLIDE_DOWN = 2;
    public final static int SLIDE_RIGHT = 3;

    /**
     * Offset in pixels at which the view counts as hidden; the slide-back duration is scaled
     * against these.
     */
    private int mHideDx;
    private int mHideDy;

    /**
     * Moves through VISIBLE, SLIDING_UP, HIDDEN, SLIDING_DOWN in that order; the SLIDING names
     * apply whatever the actual direction.
     */
    private int mHideState;
    private final static int HIDE_STATE_VISIBLE = 0;
    private final static int HIDE_STATE_SLIDING_UP = 1;
    private final static int HIDE_STATE_HIDDEN = 2;
    private final static int HIDE_STATE_SLIDING_DOWN = 3;

    /**
     * Created without a Looper argument, so it posts to the thread that constructs this object,
     * which must have a Looper.
     */
    private Handler mHandler = new Handler();
    private HideViewRunnable mHideView = new HideViewRunnable();

    private View mView;

    private int mHideAnimationTime;
    public static final int DEFAULT_HIDE_ANIMATION_TIME = 500;

    public ViewSlider(TranslatableFrame view, int hideDx, int hideDy) {
        mView = view;
        mHideDx = hideDx;
        mHideDy = hideDy;
        mHideState = HIDE_STATE_VISIBLE;
    }

    public ViewSlider(TranslatableFrame view, int slideDirection) {
        // Offsets come from the view's size at construction time; a view not yet laid out reports
        // zero width and height, which gives zero offsets.
        this(view, getHideDx(view, slideDirection), getHideDy(view, slideDirection));
    }

    public void hide(int delay) {
        hide(null, delay);
    }

    public void hide(Animation.AnimationListener listener) {
        hide(listener, 0);
    }

    /**
     * A null listener leaves any earlier one in place, so later hide(delay) calls keep reporting
     * to it.
     */
    public void hide(Animation.AnimationListener listener, int delay) {
        if (listener != null) {
            mHideView.setAnimationListener(listener);
        }
        mHideAnimationTime = DEFAULT_HIDE_ANIMATION_TIME;
        // The runnable checks the state when it runs, so a hide posted while already hidden or
        // sliding does nothing.
        mHandler.postDelayed(mHideView, delay);
    }

    public void hideInstant() {
        // Start and end offsets are equal, so the view jumps straight to the hidden position. A
        // delayed hide still pending then does nothing, since run() acts only in the visible
        // state.
        TranslatableFrame.TFAnimation anim = new TranslatableFrame.TFAnimation(mHideDx, mHideDx, mHideDy, mHideDy);
        anim.setFillAfter(true);
        anim.setDuration(1);
        mView.startAnimation(anim);
        mHideState = HIDE_STATE_HIDDEN;
    }

    public void show() {
        showView(null);
    }

    public void showView(final ICallback viewShownCallback) {
        switch (mHideState) {
            case HIDE_STATE_VISIBLE:
                // Cancels any delayed hide not yet started, so show() after hide(delay) keeps the
                // view in place.
                mHandler.removeCallbacks(mHideView);
                if (viewShownCallback != null) {
                    viewShownCallback.execute();
                }
                break;
            case HIDE_STATE_SLIDING_UP:
            case HIDE_STATE_HIDDEN:
                float startDx, startDy;
                startDx = mHideDx;
                startDy = mHideDy;
                if (mHideState == HIDE_STATE_SLIDING_UP) {
                    // Start from the current position of the running hide animation
                    Transformation t = new Transformation();
                    // Asks the running outward animation for its transform at the current drawing
                    // time and reads the translation out of its matrix.
                    TranslatableFrame.TFAnimation tfa = (TranslatableFrame.TFAnimation) mView.getAnimation();
                    tfa.getRealTransformation(mView.getDrawingTime(), t);
                    float[] values = new float[9];
                    t.getMatrix().getValues(values);
                    startDx = values[Matrix.MTRANS_X];
                    startDy = values[Matrix.MTRANS_Y];
                }
                mHideState = HIDE_STATE_SLIDING_DOWN;
                // Scale the duration by the distance still to travel
                int animationTime;
                // Uses whichever axis carries the offset. Example: mHideDy 300 and startDy 150
                // give 150 * 500 / 300 = 250 ms; from fully hidden the ratio is one and the time
                // is the full 500 ms.
                if (mHideDy != 0) {
                    animationTime = (int) (startDy * DEFAULT_HIDE_ANIMATION_TIME / mHideDy);
                } else {
                    animationTime = (int) (startDx * DEFAULT_HIDE_ANIMATION_TIME / mHideDx);
                }
                TranslatableFrame.TFAnimation anim = new TranslatableFrame.TFAnimation(startDx, 0, startDy, 0);
                anim.setFillAfter(true);
                anim.setDuration(animationTime);
                anim.setInterpolator(new DecelerateInterpolator());
                anim.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        mHideState = HIDE_STATE_VISIBLE;
                        if (viewShownCallback != null) {
                            viewShownCallback.execute();
                        }
                    }
                });
                anim.initialize(mView.getWidth(), mView.getHeight(), mView.getWidth(), mView.getHeight());
                mView.startAnimation(anim);
                break;
            // Already returning, so the call is ignored and this call's callback is not run.
            case HIDE_STATE_SLIDING_DOWN:
                break;
        }
    }


    /**
     * Posted through mHandler; holds the listener that receives the outward animation's callbacks.
     */
    private class HideViewRunnable implements Runnable {
        Animation.AnimationListener listener;

        public void setAnimationListener(Animation.AnimationListener listener) {
            this.listener = listener;
        }

        @Override
        public void run() {
            if (mHideState == HIDE_STATE_VISIBLE) {
                mHideState = HIDE_STATE_SLIDING_UP;
                TranslatableFrame.TFAnimation anim = new TranslatableFrame.TFAnimation(0, mHideDx, 0, mHideDy);
                anim.setFillAfter(true);
                anim.setDuration(mHideAnimationTime);
                anim.setInterpolator(new AccelerateInterpolator());
                anim.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {
                        if (listener != null) {
                            listener.onAnimationStart(animation);
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                        if (listener != null) {
                            listener.onAnimationRepeat(animation);
                        }
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // The hidden state is set only when the outward animation reports its end.
                        mHideState = HIDE_STATE_HIDDEN;
                        if (listener != null) {
                            listener.onAnimationEnd(animation);
                        }
                    }
                });
                anim.initialize(mView.getWidth(), mView.getHeight(), mView.getWidth(), mView.getHeight());
                mView.startAnimation(anim);
            }
        }
    }

    /**
     * Left gives a negative width and right a positive one; vertical directions give no horizontal
     * move.
     */
    private static int getHideDx(View view, int slideDirection) {
        int dx = 0;
        switch (slideDirection) {
            case SLIDE_DOWN:
            case SLIDE_UP:
                break;
            case SLIDE_LEFT:
                dx = -view.getWidth();
                break;
            case SLIDE_RIGHT:
                dx = view.getWidth();
                break;
        }
        return dx;
    }

    /**
     * As coded, SLIDE_UP gives a positive height and SLIDE_DOWN a negative one; horizontal
     * directions give no vertical move.
     */
    private static int getHideDy(View view, int slideDirection) {
        int dy = 0;
        switch (slideDirection) {
            case SLIDE_LEFT:
            case SLIDE_RIGHT:
                break;
            case SLIDE_UP:
                dy = view.getHeight();
                break;
            case SLIDE_DOWN:
                dy = -view.getHeight();
                break;
        }
        return dy;
    }


    /**
     * Called by showView once the view is fully shown, or at once if it already was.
     */
    public interface ICallback {
        public void execute();
    }
}
