package com.melrato.vitadock.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Platform date picker whose change listener is given this class. The month is 0-based, as in
 * {@link java.util.Calendar}.
 */
public class DatePicker extends android.widget.DatePicker {

	public interface OnDateChangedListener {
		void onDateChanged(DatePicker aView, int aYear, int aMonthOfYear, int aDayOfMonth);
	}

	public DatePicker(Context aContext) {
		super(aContext);
	}

	public DatePicker(Context aContext, AttributeSet aAttributes) {
		super(aContext, aAttributes);
	}

	/**
	 * Sets the date without calling any listener, then replaces the listener; it may be called
	 * from inside the listener itself.
	 */
	public void init(int aYear, int aMonthOfYear, int aDayOfMonth, final OnDateChangedListener aListener) {
		// The wrapper hands the listener this DatePicker instead of the platform view; a null
		// listener leaves the picker without one.
		super.init(aYear, aMonthOfYear, aDayOfMonth, aListener == null ? null
				: new android.widget.DatePicker.OnDateChangedListener() {

					@Override
					public void onDateChanged(android.widget.DatePicker aView, int aYear, int aMonthOfYear,
							int aDayOfMonth) {
						aListener.onDateChanged(DatePicker.this, aYear, aMonthOfYear, aDayOfMonth);
					}
				});
	}

}
