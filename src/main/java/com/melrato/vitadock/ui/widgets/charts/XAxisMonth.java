package com.melrato.vitadock.ui.widgets.charts;

import java.util.Calendar;

/**
 * X axis with a line at every midnight and each day labelled with its day of the month, for spans
 * up to 50 days.
 */
public class XAxisMonth extends XAxis {

	public XAxisMonth(Chart aChart) {
		// One mark per midnight, with the day number centred between two marks.
		super(aChart, Calendar.DAY_OF_MONTH, 1, true);
	}

	@Override
	protected String getLabel(Calendar aCalendar) {
		return Integer.toString(aCalendar.get(Calendar.DAY_OF_MONTH));
	}
}
