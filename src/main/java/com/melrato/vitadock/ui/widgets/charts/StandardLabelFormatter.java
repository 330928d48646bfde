/*
 * Formats axis label values with Utils.getFormattedValue, always using the fraction digit count
 * given at construction.
 */
package com.melrato.vitadock.ui.widgets.charts;

import com.melrato.vitadock.utils.Utils;

public class StandardLabelFormatter implements ILabelFormatter {

    private int mFractionDigits;

    public StandardLabelFormatter (int aFractionDigits) {
        mFractionDigits = aFractionDigits;
    }

	@Override
	public String formatLabel(double value) {
        return Utils.getFormattedValue(value, mFractionDigits);
	}

}
