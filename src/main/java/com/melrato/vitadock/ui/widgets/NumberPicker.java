package com.melrato.vitadock.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Platform number picker with the range based API of the value dialogs. A range with displayed
 * values shows those texts instead of numbers, so a range of 0..0 with one text is a fixed label;
 * {@link #getDisplayedValues()} returns null while the picker shows plain numbers.
 */
public class NumberPicker extends android.widget.NumberPicker {

	/**
	 * Called when the user changes the value; {@link #setCurrent(int)} and the range setters do not
	 * call it.
	 */
	public interface OnChangedListener {
		void onChanged(NumberPicker aPicker, int aOldValue, int aNewValue);
	}

	public NumberPicker(Context aContext) {
		super(aContext);
	}

	public NumberPicker(Context aContext, AttributeSet aAttributes) {
		super(aContext, aAttributes);
	}

	public void setOnChangeListener(final OnChangedListener aListener) {
		// A null listener clears the platform listener as well.
		setOnValueChangedListener(aListener == null ? null : new OnValueChangeListener() {

			@Override
			public void onValueChange(android.widget.NumberPicker aPicker, int aOldValue, int aNewValue) {
				aListener.onChanged(NumberPicker.this, aOldValue, aNewValue);
			}
		});
	}

	/**
	 * Numeric range; drops any displayed values.
	 */
	public void setRange(int aStart, int aEnd) {
		setRange(aStart, aEnd, null);
	}

	/**
	 * @param aDisplayedValues texts for aStart..aEnd in order, or null for numbers
	 */
	public void setRange(int aStart, int aEnd, String[] aDisplayedValues) {
		// The platform picker indexes its displayed values by the range, so they are dropped before
		// the range changes, and the bounds are set in the order that never puts min above max.
		setDisplayedValues(null);
		// E.g. from 0..9 to 20..30 the max goes to 30 before the min becomes 20; from 10..20 to
		// 0..5 the min goes to 0 first.
		if (aStart > getMaxValue()) {
			setMaxValue(aEnd);
			setMinValue(aStart);
		} else {
			setMinValue(aStart);
			setMaxValue(aEnd);
		}
		setDisplayedValues(aDisplayedValues);
	}

	/**
	 * Sets the value, kept inside the range, without calling the listener.
	 */
	public void setCurrent(int aValue) {
		setValue(aValue);
	}

	public int getCurrent() {
		return getValue();
	}

}
