package com.melrato.vitadock.ui.interfaces;

import android.view.animation.Interpolator;

/**
 * Something, which can be zoomed in and zoomed out
 */
public interface IZoomAnimable {

    /**
     * Animated variants take a duration in milliseconds; the instant variants jump straight to the
     * end state.
     */
    void zoomInAnim(int animationMs, Interpolator interpolator);
    void zoomOutAnim(int animationMs, Interpolator interpolator);

    void zoomInInstant();
    void zoomOutInstant();

}
