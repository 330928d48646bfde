/*
 * Formats each Y-axis value as a rounded hour duration through TrackerHelper, after truncating it
 * to an int, e.g. 450.9 is passed on as 450.
 */
package com.melrato.vitadock.ui.widgets.tracker;

import com.melrato.vitadock.helpers.TrackerHelper;
import com.melrato.vitadock.ui.widgets.charts.ILabelFormatter;

public class TrackerSleepQualityLabelFormatter implements ILabelFormatter{
	
	@Override
	public String formatLabel(double value) {
		return TrackerHelper.getHourDurationRounded((int)value);
	}

}
