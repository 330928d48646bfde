/*
 * A FrameLayout that lets an optional touch listener see touch events as they pass down to its
 * children, without taking gestures from them.
 */
package com.melrato.vitadock.ui.layouts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class TapListener extends FrameLayout {

	View.OnTouchListener mOnTouchListener;

	public TapListener(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public TapListener(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TapListener(Context context) {
		super(context);
	}

	public void setCallback(View.OnTouchListener aOnTouchListener){
		mOnTouchListener = aOnTouchListener;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// The listener's return value is ignored, and returning false keeps events flowing to the
		// children.
		if (mOnTouchListener != null) mOnTouchListener.onTouch(this, ev);
		return false;
	}
}
