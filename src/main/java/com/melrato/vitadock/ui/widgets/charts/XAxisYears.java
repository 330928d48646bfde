package com.melrato.vitadock.ui.widgets.charts;

import java.util.Calendar;

/**
 * X axis with a line at the start of every year and each year labelled with its number.
 */
public class XAxisYears extends XAxis {

	public XAxisYears(Chart aChart) {
		super(aChart, Calendar.YEAR, 1, true);
	}

	@Override
	protected void floor(Calendar aCalendar) {
		floorToDay(aCalendar);
		// January 1. Marks advance by YEAR, and each label is centred in its year's span.
		aCalendar.set(Calendar.DAY_OF_YEAR, 1);
	}

	@Override
	protected String getLabel(Calendar aCalendar) {
		return Integer.toString(aCalendar.get(Calendar.YEAR));
	}
}
