/*
 * Formats Y-axis values as whole numbers by truncation, e.g. 7500.8 gives 7500.
 */
package com.melrato.vitadock.ui.widgets.tracker;

import com.melrato.vitadock.ui.widgets.charts.ILabelFormatter;

public class TrackerActivityLabelFormatter implements ILabelFormatter{
	
	@Override
	public String formatLabel(double value) {
		return String.format("%d", (int)value);
	}

}
