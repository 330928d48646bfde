/*
 * Adds an intercept check, taking a view and a motion event, to the standard touch listener.
 */
package com.melrato.vitadock.ui.interfaces;

import android.view.MotionEvent;
import android.view.View;

/**
 * Provides onInterceptTouch listener
 */
public interface IOnInterceptTouchListener extends View.OnTouchListener {
    boolean onInterceptTouch(View view, MotionEvent e);
}
