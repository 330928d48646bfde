package com.melrato.vitadock.ui.widgets.charts;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * X axis with a line at the start of every month and each month labelled with its short name, for
 * spans over 50 days.
 */
public class XAxisMonths extends XAxis {

	private final SimpleDateFormat mFormat = new SimpleDateFormat("MMM");

	public XAxisMonths(Chart aChart) {
		// A month step through the lenient calendar: setting MONTH to 12 rolls to January of the
		// next year.
		super(aChart, Calendar.MONTH, 1, true);
	}

	@Override
	protected void floor(Calendar aCalendar) {
		floorToDay(aCalendar);
		// Day 1 of the month, at midnight.
		aCalendar.set(Calendar.DAY_OF_MONTH, 1);
	}

	@Override
	protected String getLabel(Calendar aCalendar) {
		return mFormat.format(aCalendar.getTime());
	}
}
