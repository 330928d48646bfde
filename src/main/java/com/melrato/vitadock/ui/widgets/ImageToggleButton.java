package com.melrato.vitadock.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.melrato.vitadock.ui.layouts.CheckableGroup;

/**
 * Image view that toggles on click. The checked state is added to the drawable state as
 * android:state_checked, so state list images and backgrounds show it; each change is reported to
 * the interface listener and then to the group listener.
 */
public class ImageToggleButton extends ImageView implements ICheckable {

	private static final int[] CHECKED_STATE_SET = { android.R.attr.state_checked };

	private boolean mChecked;
	private IOnCheckedChangeListener mICheckedChangeListener;
	private CheckableGroup.OnCheckedChangeCheckableGroupListener mChangeCheckableGroupListener;

	public ImageToggleButton(Context aContext) {
		this(aContext, null);
	}

	public ImageToggleButton(Context aContext, AttributeSet aAttributes) {
		this(aContext, aAttributes, 0);
	}

	/**
	 * An image view is not clickable by itself, so the button makes itself clickable to take taps.
	 */
	public ImageToggleButton(Context aContext, AttributeSet aAttributes, int aDefinedStyle) {
		super(aContext, aAttributes, aDefinedStyle);
		// Without this no click reaches performClick, so the button would never toggle.
		setClickable(true);
	}

	@Override
	public boolean isChecked() {
		return mChecked;
	}

	/**
	 * Listeners are called only when the state really changes.
	 */
	@Override
	public void setChecked(boolean aChecked) {
		// Setting the current state again calls no listener, so a listener that sets the same
		// state does not loop.
		if (mChecked != aChecked) {
			mChecked = aChecked;
			// The drawable state is refreshed before the listeners run, so they see the image
			// already changed.
			refreshDrawableState();
			if (mICheckedChangeListener != null) {
				mICheckedChangeListener.onCheckedChanged(this, aChecked);
			}
			if (mChangeCheckableGroupListener != null) {
				mChangeCheckableGroupListener.onCheckedChanged(this, aChecked);
			}
		}
	}

	@Override
	public void toggle() {
		setChecked(!mChecked);
	}

	@Override
	public boolean performClick() {
		// Toggles before the click listener runs, so the listener already sees the new state.
		toggle();
		// The click listener runs here, after the toggle; the result is true only when one was
		// set.
		return super.performClick();
	}

	@Override
	public int[] onCreateDrawableState(int aExtraSpace) {
		// One slot is reserved for state_checked; without it mergeDrawableStates would write past
		// the end of the array.
		final int[] drawableState = super.onCreateDrawableState(aExtraSpace + 1);
		if (mChecked) {
			mergeDrawableStates(drawableState, CHECKED_STATE_SET);
		}
		return drawableState;
	}

	@Override
	public void setOnCheckedChangeListener(IOnCheckedChangeListener aOnCheckedChanged) {
		mICheckedChangeListener = aOnCheckedChanged;
	}

	@Override
	public void setOnCheckedChangeGroupListener(CheckableGroup.OnCheckedChangeCheckableGroupListener aOnCheckedChanged) {
		mChangeCheckableGroupListener = aOnCheckedChanged;
	}

}
