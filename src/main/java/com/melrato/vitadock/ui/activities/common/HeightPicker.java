/*
 * Dialog that lets the user pick a height, either as three decimal digits or as feet plus inches,
 * and reports the chosen value through OnHeightSetListener when OK is pressed. The host calls
 * setInitialEntry, which forces create so the views exist, picks the visible pickers by unit and
 * hands the start value to setValue. setValue clamps the value to the allowed range of unit 0,
 * keeps it in mCurrentValue, converts it to the display unit and rebuilds every picker range. Each
 * picker change runs updateValue, which reads the pickers back, converts the result to unit 0 and
 * goes through setValue again, so the ranges follow the new value.
 */
package com.melrato.vitadock.ui.activities.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;

import com.melrato.vitadock.R;
import com.melrato.vitadock.datautils.ProfileUtils;
import com.melrato.vitadock.ui.widgets.NumberPicker;

public class HeightPicker extends AlertDialog implements DialogInterface.OnClickListener {
	/**
	 * Index 0 holds hundreds in unit 0 and feet in unit 1; indexes 1 and 2 hold tens and units and
	 * are shown only in unit 0.
	 */
	private NumberPicker[] mDigits;
	private NumberPicker mFtPicker;
	private NumberPicker mInDigit;

	private final OnHeightSetListener mCallBack;

	private static final int DIGITS_AMOUNT = 3;

	/**
	 * 0 selects the three-digit layout and 1 selects feet and inches; for any other value setValue
	 * only stores the clamped value and updates no picker.
	 */
	private int mCurrentUnit;
	/**
	 * Holds the clamped value in unit 0 whatever unit is shown, and this is the value handed to
	 * the listener.
	 */
	private double mCurrentValue;

	public interface OnHeightSetListener {
		public void onHeightSet(HeightPicker view, double value, int unit);
	}

	/**
	 * The three digit pickers and the inches picker get a change listener that calls updateValue.
	 */
	protected HeightPicker(Context context, OnHeightSetListener callBack) {
		super(context);
		mCallBack = callBack;
		mDigits = new NumberPicker[DIGITS_AMOUNT];

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View dialogView = inflater.inflate(R.layout.height_picker, null);

		setView(dialogView);
		setButton(DialogInterface.BUTTON_POSITIVE, context.getResources().getString(R.string.common_ok), this);
		// A null listener means Cancel only dismisses the dialog, so onClick runs for OK alone.
		setButton(DialogInterface.BUTTON_NEGATIVE, context.getResources().getString(R.string.common_cancel),
				(OnClickListener) null);

		NumberPicker.OnChangedListener changeListener = new NumberPicker.OnChangedListener() {
			@Override
			public void onChanged(NumberPicker picker, int oldVal, int newVal) {
				updateValue();
			}
		};

		mDigits[0] = (NumberPicker) dialogView.findViewById(R.id.first_digit);
		mDigits[1] = (NumberPicker) dialogView.findViewById(R.id.second_digit);
		mDigits[2] = (NumberPicker) dialogView.findViewById(R.id.third_digit);
		mFtPicker = (NumberPicker) dialogView.findViewById(R.id.ft_label);
		mInDigit = (NumberPicker) dialogView.findViewById(R.id.in_digit);

		// The pre-decrement walks indexes 2, 1 and 0.
		int numberIndex = DIGITS_AMOUNT;
		while (--numberIndex >= 0) {
			mDigits[numberIndex].setOnChangeListener(changeListener);
		}
		mInDigit.setOnChangeListener(changeListener);

		// The dialog can only be closed through its buttons.
		setCanceledOnTouchOutside(false);
	}

	public void setInitialEntry(double value, int unit) {
		// The dialog's views exist once it was created; a host that prepares before creating needs this.
		create();
		NumberPicker unitsPicker = (NumberPicker) findViewById(R.id.unit_picker);
		unitsPicker.setFocusable(false);
		unitsPicker.setFocusableInTouchMode(false);

		mFtPicker.setFocusable(false);
		mFtPicker.setFocusableInTouchMode(false);

		// unit 0 - cm, otherwise feet and inches
		if(unit == 0)
		{
			mDigits[1].setVisibility(View.VISIBLE);
			mDigits[2].setVisibility(View.VISIBLE);
			mFtPicker.setVisibility(View.GONE);
			mInDigit.setVisibility(View.GONE);
		}
		else
		{
			// mDigits[0] stays visible in both layouts because it carries the feet in unit 1.
			mDigits[1].setVisibility(View.GONE);
			mDigits[2].setVisibility(View.GONE);
			mFtPicker.setVisibility(View.VISIBLE);
			mInDigit.setVisibility(View.VISIBLE);
		}
		
		// The unit picker holds one fixed label, so it shows the unit but cannot switch it.
		String[] dropDownList = { (unit == 0 ? getContext().getResources().getString(R.string.common_cm_unit) : getContext().getResources().getString(R.string.in_unit)) };
		unitsPicker.setRange(0, 0, dropDownList);

		unitsPicker.setCurrent(0);// always 0 - only one field in dropDown

		mCurrentUnit = unit;
		// mCurrentUnit must be set before setValue, which converts by it.
		setValue(value);
	}

	public void setValue(double value) {
		int minHeight = (int) ProfileUtils.getMinAllowedHeightValue(0) + 1;// + 1 - it's a normal values until  min - 1  
		int maxHeight = (int) ProfileUtils.getMaxAllowedHeightValue(0);
	
		// The value is clamped against the unit 0 bounds, so callers pass unit 0 values;
		// updateValue converts to unit 0 before calling.
		mCurrentValue = Math.min(maxHeight, Math.max(minHeight, value));

		value = ProfileUtils.getHeightValueInUnit(mCurrentValue, mCurrentUnit);

		switch (mCurrentUnit) {
		case 0:
			setCmValue(value);
			break;
		case 1:
			setInchesValue(value);
			break;
		}
	}

	private void setCmValue(double value) {
		int minHeight = (int) ProfileUtils.getMinAllowedHeightValue(0) + 1;// + 1 - it's a normal values until  min - 1  
		int maxHeight = (int) ProfileUtils.getMaxAllowedHeightValue(0);
		
		// Rounds half up for non-negative values: 175.5 becomes 176 and 175.4 becomes 175.
		value = (int) (0.5 + value);
		value = Math.min(maxHeight, Math.max(minHeight, value));

		int minHundreds = minHeight / 100;
		int maxHundreds = maxHeight / 100;
		
		int hundredsValue = (int) value / 100;
		
		mDigits[0].setRange(minHundreds, maxHundreds);// maximum cm rang of value
		mDigits[0].setCurrent(hundredsValue);
		int minTens = minHeight % 100 / 10;
		int minUnits = minHeight % 10;

		int maxTens = maxHeight % 100 / 10;
		int maxUnits = maxHeight % 10;

		// Tens are limited only when hundreds sit on a bound. For example, with a minimum of 51
		// and a value of 57, minHundreds 0 equals hundredsValue, so tens run 5..9; tens 5 equals
		// currentMinTens, so units run 1..9.
		int currentMinTens = hundredsValue == minHundreds ? minTens : 0;
		int currentMaxTens = hundredsValue == maxHundreds ? maxTens : 9;
		
		int tensValue = (int) (value % 100) / 10;
		
		mDigits[1].setRange(currentMinTens, currentMaxTens);
		mDigits[1].setCurrent(tensValue);

		// the units range is only limited when hundreds and tens are both at the bound
		int currentMinUnits = hundredsValue == minHundreds && tensValue == currentMinTens ? minUnits : 0;
		int currentMaxUnits = hundredsValue == maxHundreds && tensValue == currentMaxTens ? maxUnits : 9;
		
		int unitsValue = (int) (value % 10);

		mDigits[2].setRange(currentMinUnits, currentMaxUnits);
		mDigits[2].setCurrent(unitsValue);
	}

	private void setInchesValue(double value) {
		int minHeight = (int) ProfileUtils.getMinAllowedHeightValue(1) + 1;// + 1 - it's a normal values until  min - 1  
		int maxHeight = (int) ProfileUtils.getMaxAllowedHeightValue(1);
		
		// Same half-up rounding as setCmValue, applied to the converted value.
		value = (int) (0.5 + value);
		value = Math.min(maxHeight, Math.max(minHeight, value));

		int minFoots = minHeight / ProfileUtils.INCHES_PER_FOOT;
		int maxFoots = maxHeight / ProfileUtils.INCHES_PER_FOOT;

		int footsValue = (int) value / ProfileUtils.INCHES_PER_FOOT;

		mDigits[0].setRange(minFoots, maxFoots);
		mDigits[0].setCurrent(footsValue);

		// mFtPicker only shows the foot label, as a one-entry range.
		mFtPicker.setRange(0, 0, new String[] { getContext().getResources().getString(R.string.ft_unit) });

		// Same bound rule as setCmValue, one level deep: if INCHES_PER_FOOT is 12 and the minimum
		// is 51, minFoots is 4 and at 4 ft the inches run 3..11, while at any foot value between
		// the bounds they run 0..11.
		int minInches = footsValue == minFoots ? minHeight % ProfileUtils.INCHES_PER_FOOT : 0;
		int maxInches = footsValue == maxFoots ? maxHeight % ProfileUtils.INCHES_PER_FOOT : 11;

		int inchesValue = (int) (value % ProfileUtils.INCHES_PER_FOOT);

		mInDigit.setRange(minInches, maxInches);
		mInDigit.setCurrent(inchesValue);
	}

	/**
	 * Runs on every change of a picker that has the listener.
	 */
	private void updateValue() {
		int newValue = 0;

		switch (mCurrentUnit) {
		case 0:

			// Builds the number most significant digit first: digits 1, 7 and 6 give
			// ((0*10+1)*10+7)*10+6 = 176.
			for (int i = 0; i < DIGITS_AMOUNT; i++) {
				newValue *= 10;
				newValue += mDigits[i].getCurrent();
			}

			mCurrentValue = newValue;
			// Going through setValue clamps the value again and recomputes the tens and units
			// ranges, which depend on the hundreds just picked.
			setValue(ProfileUtils.getCmHeightValueFromUnit(newValue, mCurrentUnit));
			break;
		case 1:

			int foots = mDigits[0].getCurrent();

			int inches = mInDigit.getCurrent();

			// For 5 ft 10 in with 12 inches per foot this gives 70, which is converted to unit 0
			// before it is stored.
			newValue = foots * ProfileUtils.INCHES_PER_FOOT;
			newValue += inches;
			
			setValue(ProfileUtils.getCmHeightValueFromUnit(newValue, mCurrentUnit));
			
			break;
		}
	}

	@Override
	public void onClick(DialogInterface dialog, int i) {
		// Reports mCurrentValue in unit 0 together with the display unit, so the receiver converts
		// it if it needs the shown unit.
		mCallBack.onHeightSet(this, mCurrentValue, mCurrentUnit);
	}
}
