package com.melrato.vitadock.ui.widgets;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.melrato.vitadock.R;

/**
 * Dialog with a {@link DatePicker} that reports the date to its listener only when OK is pressed.
 */
public class DatePickerDialog extends AlertDialog implements DialogInterface.OnClickListener {

	public interface OnDateSetListener {
		void onDateSet(DatePicker aView, int aYear, int aMonthOfYear, int aDayOfMonth);
	}

	private final DatePicker mDatePicker;
	private final OnDateSetListener mCallBack;

	public DatePickerDialog(Context aContext, OnDateSetListener aCallBack, int aYear, int aMonthOfYear,
			int aDayOfMonth) {
		super(aContext);
		// Never checked for null: onClick calls it on every OK.
		mCallBack = aCallBack;
		mDatePicker = new DatePicker(aContext);
		// aMonthOfYear is 0-based, January being 0.
		mDatePicker.updateDate(aYear, aMonthOfYear, aDayOfMonth);
		setView(mDatePicker);
		setButton(BUTTON_POSITIVE, aContext.getString(R.string.common_ok), this);
		// With no listener Cancel only closes the dialog, which AlertDialog does after any button.
		setButton(BUTTON_NEGATIVE, aContext.getString(R.string.common_cancel), (DialogInterface.OnClickListener) null);
	}

	public void updateDate(int aYear, int aMonthOfYear, int aDayOfMonth) {
		mDatePicker.updateDate(aYear, aMonthOfYear, aDayOfMonth);
	}

	/**
	 * Called only for OK, because Cancel has no listener.
	 */
	@Override
	public void onClick(DialogInterface aDialog, int aWhich) {
		// Clearing the focus commits a value still being typed into a field.
		mDatePicker.clearFocus();
		// The fields are read only after clearFocus, so a typed value is included.
		mCallBack.onDateSet(mDatePicker, mDatePicker.getYear(), mDatePicker.getMonth(), mDatePicker.getDayOfMonth());
	}

}
