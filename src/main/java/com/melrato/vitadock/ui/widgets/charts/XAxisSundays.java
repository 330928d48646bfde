package com.melrato.vitadock.ui.widgets.charts;

import android.text.format.DateUtils;

import java.util.Calendar;

/**
 * X axis with a line at the start of every Sunday labelled with its date, for the 30-day charts of
 * My Health.
 */
public class XAxisSundays extends XAxis {

	public XAxisSundays(Chart aChart) {
		super(aChart, Calendar.DAY_OF_MONTH, 7, false);
	}

	@Override
	protected void floor(Calendar aCalendar) {
		floorToDay(aCalendar);
		// DAY_OF_WEEK runs from 1 (Sunday) to 7, so this goes back 0 to 6 days. A Wednesday (4)
		// goes back 3 days.
		aCalendar.add(Calendar.DAY_OF_MONTH, Calendar.SUNDAY - aCalendar.get(Calendar.DAY_OF_WEEK));
	}

	@Override
	protected String getLabel(Calendar aCalendar) {
		return DateUtils.formatDateTime(mChart.getContext(), aCalendar.getTimeInMillis(),
				DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NO_YEAR | DateUtils.FORMAT_ABBREV_MONTH);
	}
}
