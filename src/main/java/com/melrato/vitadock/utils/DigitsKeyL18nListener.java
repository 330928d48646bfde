package com.melrato.vitadock.utils;

import android.text.InputType;
import android.text.method.NumberKeyListener;

/**
 * Accepts the digits 0-9 and the decimal separator of the default locale, the characters that
 * Utils.getFormattedValue writes and Utils.parseFormattedValue reads back.
 */
public class DigitsKeyL18nListener extends NumberKeyListener {

	/**
	 * The separator is read once when the listener is created; there is no minus sign, so negative
	 * values cannot be typed.
	 */
	private final char[] mAcceptedChars = ("0123456789" + Utils.getFormattedDoubleNumberSeparator()).toCharArray();

	@Override
	protected char[] getAcceptedChars() {
		return mAcceptedChars;
	}

	@Override
	public int getInputType() {
		return InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL;
	}
}
