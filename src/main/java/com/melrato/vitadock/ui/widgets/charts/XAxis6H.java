package com.melrato.vitadock.ui.widgets.charts;

import android.text.format.DateUtils;

import java.util.Calendar;

/**
 * X axis with a line every 6 hours labelled with the time of day, for spans up to 3 days.
 */
public class XAxis6H extends XAxis {

	public XAxis6H(Chart aChart) {
		super(aChart, Calendar.HOUR_OF_DAY, 6, false);
	}

	@Override
	protected void floor(Calendar aCalendar) {
		// Read before floorToDay sets the hour to 0.
		int hour = aCalendar.get(Calendar.HOUR_OF_DAY);
		floorToDay(aCalendar);
		// Rounds down to 0, 6, 12 or 18; for example, 17 becomes 12.
		aCalendar.set(Calendar.HOUR_OF_DAY, hour - hour % 6);
	}

	@Override
	protected String getLabel(Calendar aCalendar) {
		return DateUtils.formatDateTime(mChart.getContext(), aCalendar.getTimeInMillis(), DateUtils.FORMAT_SHOW_TIME);
	}
}
