package com.melrato.vitadock.ui.layouts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ScrollView;

/**
 * A ScrollView that only claims vertical drags, so horizontal gestures in its children are not
 * taken over.
 */
public class MyHealthScroll extends ScrollView {

	private float mStartX = 0;
	private float mStartY = 0;
	private boolean mLockedScroll = false;

	/**
	 * {@inheritDoc}
	 */
	public MyHealthScroll(Context context) {
		super(context);
	}

	/**
	 * {@inheritDoc}
	 */
	public MyHealthScroll(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * {@inheritDoc}
	 */
	public MyHealthScroll(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		/**
		 * This method JUST determines whether we want to intercept the motion.
		 * If we return true, onTouchEvent will be called and we do the actual
		 * scrolling there.
		 */
		final float x = ev.getX();
		final float y = ev.getY();
		final int action = ev.getAction();

		// Let the super class handle it... but we don't really care what it says.
		super.onInterceptTouchEvent(ev);

		// After a horizontal drag has locked the gesture, nothing is intercepted until UP or CANCEL arrives.
		if (mLockedScroll && action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL) {
			return false;
		}

		switch (action) {
			case MotionEvent.ACTION_MOVE:
				final int xdiff = (int) Math.abs(x - mStartX);
				final int ydiff = (int) Math.abs(y - mStartY);

				final int touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();

				// Vertical movement must pass the touch slop and be more than four times the
				// horizontal movement; for example, dy 40 and dx 9 intercepts, while dx 11 does
				// not.
				if (ydiff > touchSlop && ydiff > xdiff * 4) {
					// use 4 times the x-diff as a trigger
					return true;
				} else {
					// A clear horizontal move locks scrolling off for the rest of the gesture.
					if (xdiff > touchSlop) {
						mLockedScroll = true;
					}
				}
				break;

			case MotionEvent.ACTION_DOWN:
				mStartX = x;
				mStartY = y;
				break;

			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				mLockedScroll = false;
				break;

			case MotionEvent.ACTION_POINTER_UP:
				break;
		}

		return false;
	}
}
