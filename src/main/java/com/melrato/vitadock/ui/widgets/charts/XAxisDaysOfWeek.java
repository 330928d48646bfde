package com.melrato.vitadock.ui.widgets.charts;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * X axis with a line at every midnight and each day labelled with its short weekday name, for
 * spans up to 2 weeks.
 */
public class XAxisDaysOfWeek extends XAxis {

	/**
	 * Short weekday names of the default locale, one formatter per axis.
	 */
	private final SimpleDateFormat mFormat = new SimpleDateFormat("EEE");

	public XAxisDaysOfWeek(Chart aChart) {
		super(aChart, Calendar.DAY_OF_MONTH, 1, true);
	}

	@Override
	protected String getLabel(Calendar aCalendar) {
		return mFormat.format(aCalendar.getTime());
	}
}
