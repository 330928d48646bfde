package com.melrato.vitadock.ui.widgets.charts;

import android.text.format.DateUtils;

import java.util.Calendar;

/**
 * X axis with a line at every midnight and each day labelled with its weekday and date, for the
 * 3-day view of the portrait stats screen.
 */
public class XAxisDays extends XAxis {

	public XAxisDays(Chart aChart) {
		// Each label names the day between two midnights and is centred in that span.
		super(aChart, Calendar.DAY_OF_MONTH, 1, true);
	}

	@Override
	protected String getLabel(Calendar aCalendar) {
		return DateUtils.formatDateTime(mChart.getContext(), aCalendar.getTimeInMillis(),
				DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NO_YEAR | DateUtils.FORMAT_ABBREV_ALL);
	}
}
