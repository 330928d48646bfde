/*
 * Shows a dialog for picking a number between a minimum and maximum, either as a whole number on
 * three digit wheels or with one decimal place on four wheels, next to a fixed units label. The
 * constructor inflates the layout and attaches one change listener to every wheel. Each spin calls
 * updateValue, which rebuilds the number from the wheels and passes it back through setValue, so
 * clamping and wheel ranges are reapplied. The OK button passes the last computed value to the
 * callback. Call setInitialEntry or setValue after construction, since the digit wheels get their
 * ranges only there.
 */
package com.melrato.vitadock.ui.activities.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;

import com.melrato.vitadock.R;
import com.melrato.vitadock.ui.widgets.NumberPicker;
import com.melrato.vitadock.utils.Utils;

public class ValuePicker extends AlertDialog implements DialogInterface.OnClickListener {

	private NumberPicker[] mDigits;
	private final OnValueSetListener mCallBack;
	private final int mMinValue;
	private final int mMaxValue;
	private double mCurrentValue;
	private boolean mIntegerValue;
	private int mDecimalPlaces;
	private View mMainView;
	private NumberPicker mUnitsPicker;
	private String mUnits;
	
	/**
	 * Integer mode reads hundreds, tens and units wheels; decimal mode reads tens, units, the
	 * separator wheel and tenths.
	 */
	private int getDigitsCount() {
		return mIntegerValue ? 3 : 4;
	}
	
	
	
	public ValuePicker(Context context, OnValueSetListener callBack, int minValue, int maxValue, String units, boolean integerValue) {
		this(context, callBack, minValue, maxValue, units, integerValue, -1);
	}	
	
	
	/**
	 * A layout of -1 selects the default one; any other layout must contain all four digit ids and
	 * the unit picker id, or the lookups below return null and the listener setup fails.
	 */
	public ValuePicker(Context context, OnValueSetListener callBack, int minValue, int maxValue, String units, boolean integerValue, int layout) {
		super(context);
		
		mUnits = units;
		mCallBack = callBack;
		mMinValue = minValue;
		mMaxValue = maxValue;
		mIntegerValue = integerValue;
		// Stays 1, so updateValue treats only the last wheel as fractional.
		mDecimalPlaces = 1;
		mDigits = new NumberPicker[4];
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);


		mMainView = inflater.inflate(layout == -1 ? R.layout.value_picker : layout, null);
		this.setView(mMainView);
		
		setButton(AlertDialog.BUTTON_POSITIVE,
			context.getResources().getString(R.string.common_ok), this);
		setButton(AlertDialog.BUTTON_NEGATIVE,
			context.getResources().getString(R.string.common_cancel), (DialogInterface.OnClickListener)null);
		NumberPicker.OnChangedListener changeListener = new NumberPicker.OnChangedListener() {
			public void onChanged(NumberPicker picker, int oldVal, int newVal) {
				updateValue();
			}
		};
		
		mDigits[0] = (NumberPicker) mMainView.findViewById(R.id.first_digit);
		mDigits[1] = (NumberPicker) mMainView.findViewById(R.id.second_digit);
		mDigits[2] = (NumberPicker) mMainView.findViewById(R.id.third_digit);
		mDigits[3] = (NumberPicker) mMainView.findViewById(R.id.fourth_digit);
		mUnitsPicker = ((NumberPicker) mMainView.findViewById(R.id.unit_picker));
		mUnitsPicker.setFocusable(false);
		mUnitsPicker.setFocusableInTouchMode(false);
		
		// All four wheels get the listener, including the one hidden in integer mode.
		int i = mDigits.length;
		while(--i>=0)
			mDigits[i].setOnChangeListener(changeListener);
		
		if (integerValue)
			setValueTypeInt();
		else
			setValueTypeDouble();
		setCanceledOnTouchOutside(false);
	}
	
	/**
	 * In integer mode the entry is truncated, so 120.7 becomes 120.
	 */
	public void setInitialEntry(double glucoseEntry, int currentUnit) {
		NumberPicker rangesDisplayedTo = (NumberPicker) mMainView.findViewById(R.id.unit_picker);
		String[] rangesDisplayedToArray = new String[] { mUnits};

		rangesDisplayedTo.setRange(0, 0, rangesDisplayedToArray);
		rangesDisplayedTo.setCurrent(0);
		
		if (mIntegerValue)
			setValue((int)glucoseEntry);
		else
			setValue(glucoseEntry);
	}
	
	
	public void setValueTypeInt() {
		mIntegerValue = true;
		mMainView.findViewById(R.id.fourth_digit).setVisibility(View.GONE);
		// Clearing the displayed strings turns the third wheel back into a numeric units digit
		// that updateValue counts.
		mDigits[2].setDisplayedValues(null);
		mDigits[2].setFocusable(true);
		mDigits[2].setFocusableInTouchMode(true);
	}
	
	public void setValueTypeDouble() {
		mIntegerValue = false;
		mMainView.findViewById(R.id.fourth_digit).setVisibility(View.VISIBLE);
	
		// the third picker only shows the decimal separator
		String[] dp = new String[] {Utils.getFormattedDoubleNumberSeparator()};
		// A 0..0 range with one string pins the wheel to the separator, and updateValue skips it
		// because it has displayed values.
		mDigits[2].setRange(0, 0, dp);
		mDigits[2].setCurrent(0);
		mDigits[2].setFocusable(false);
		mDigits[2].setFocusableInTouchMode(false);
	}
	
	
	public void setUnitsString(String units) {
		mUnits = units;
		NumberPicker rangesDisplayedTo = (NumberPicker) mMainView.findViewById(R.id.unit_picker);
		String[] rangesDisplayedToArray = new String[] { mUnits};

		rangesDisplayedTo.setRange(0, 0, rangesDisplayedToArray);
		rangesDisplayedTo.setCurrent(0);
	}
	
	public void setValue(double current) {
		mCurrentValue = Math.min(mMaxValue, Math.max(mMinValue, current));
		// For 37.6 the tens wheel gets 3, the units wheel 7, and the tenths wheel (int)(0.6 * 10 +
		// 0.1) = 6.
		int decimalDigit = (int)(mCurrentValue / 10.0);
		mDigits[0].setRange(0, 9);
		mDigits[0].setCurrent(decimalDigit);
		int digit = (int)(mCurrentValue - decimalDigit * 10);
		mDigits[1].setRange(0, 9);
		mDigits[1].setCurrent(digit);
		String[] dp = new String[] {Utils.getFormattedDoubleNumberSeparator()};
		mDigits[2].setRange(0, 0, dp);
		mDigits[2].setCurrent(0);
		// first decimal place, nudged up to avoid rounding down
		double d = mCurrentValue - (int) mCurrentValue;
		d *= 10;
		d += 0.1;
		mDigits[3].setRange(0, 9);
		mDigits[3].setCurrent((int)d);
	}
	
	
	public void setValue(int current) {
		mCurrentValue = Math.min(mMaxValue, Math.max(mMinValue, current));
		// Each wheel's range narrows only while the wheels to its left sit at their bound. With
		// min 40, max 250 and value 245: first wheel 0..2 at 2; second wheel 0..5 because the
		// first is at its maximum, set to 4; third wheel 0..9 because 4 is below 5, set to 5.
		int minFirstDigit = mMinValue / 100;
		int maxFirstDigit = mMaxValue / 100;
		int firstDigit = (int) (mCurrentValue / 100.0);
		mDigits[0].setRange(minFirstDigit, maxFirstDigit);
		mDigits[0].setCurrent(firstDigit);
		
		
		int minSecondDigit = firstDigit == minFirstDigit ? (mMinValue % 100) / 10 : 0;
		int maxSecondDigit = firstDigit == maxFirstDigit ? (mMaxValue % 100) / 10 : 9;
		int secondDigit = (int) (mCurrentValue % 100.0) / 10;
		mDigits[1].setRange(minSecondDigit, maxSecondDigit);
		mDigits[1].setCurrent(secondDigit);
		
		int minThirdDigit = firstDigit == minFirstDigit && secondDigit == minSecondDigit ? mMinValue % 10 : 0;
		int maxThirdDigit = firstDigit == maxFirstDigit && secondDigit == maxSecondDigit ? mMaxValue % 10 : 9;
		int thirdDigit = (int) (mCurrentValue % 10.0);
		mDigits[2].setRange(minThirdDigit, maxThirdDigit);
		mDigits[2].setCurrent(thirdDigit);
	}
	
	public boolean isIntegerValue() {
		return mIntegerValue;
	}
	
	private void updateValue() {
		double val = 0;
		// Integer wheels 2, 4, 5 build 245 by shifting left. In decimal mode 3 and 7 give 37, the
		// separator is skipped, and wheel 3 is the first fractional index, so it adds 6 / 10 for a
		// total of 37.6.
		for (int i=0; i < getDigitsCount(); i++) {
			if (mDigits[i].getDisplayedValues() == null) { //number
				if (!mIntegerValue && i >= getDigitsCount() - mDecimalPlaces) {
					val += ((double) (mDigits[i].getCurrent())) / (10.0 * (i - (getDigitsCount() - mDecimalPlaces) == 0 ? 1 : i));
				} else
					val = val * 10d + mDigits[i].getCurrent();
			}
		}
		mCurrentValue = val;
		// Feeding the result back through setValue clamps it and recomputes each wheel's range for
		// the new digits.
		if (mIntegerValue)
			setValue((int)mCurrentValue);
		else
			setValue(mCurrentValue);
	}
	
	public interface OnValueSetListener {
		
		void onValueSet(ValuePicker view, double value);
	}

	
	/**
	 * Only the positive button reaches here, since the negative button has no listener.
	 */
	public void onClick(DialogInterface dialog, int which) {
		mCallBack.onValueSet(this, mCurrentValue);
	}

}
