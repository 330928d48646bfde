package com.melrato.vitadock.ui.widgets;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DateFormatSymbols;
import java.util.Calendar;

/**
 * Month calendar built from platform views: a header with the month name and arrows to the
 * previous and next month, a row of weekday names and six week rows of day cells. Days the
 * {@link ChoiceDaysHelper} checks are marked, the selected day is highlighted and days outside the
 * min and max dates are disabled.
 */
public class CalendarView extends LinearLayout implements View.OnClickListener {

	/**
	 * Called when the user taps a day, with the start of that day.
	 */
	public interface OnDaySelectedListener {
		void onSelectedDayChange(CalendarView aView, long aMillis);
	}

	/**
	 * Asked once for every day of a month when the month is shown, day after day from the first
	 * to the last, with the start (midnight) of the day.
	 */
	public interface ChoiceDaysHelper {
		boolean shouldBeChecked(long aDayStart);
	}

	private static final int DAYS_IN_WEEK = 7;
	private static final int WEEKS = 6;
	private static final int CHECKED_DAY_COLOR = 0xFF33B5E5;
	private static final int SELECTED_DAY_COLOR = 0x6633B5E5;

	private final TextView mMonthName;
	private final Button mPrevious;
	private final Button mNext;
	/** The day cells; each shown cell holds the start of its day as its tag. */
	private final TextView[] mDays = new TextView[WEEKS * DAYS_IN_WEEK];
	private final ColorStateList mDayTextColors;
	/** Midnight of the first day of the shown month. */
	private final Calendar mMonth = Calendar.getInstance();
	private long mSelectedDay = Long.MIN_VALUE;
	private long mMinDate = Long.MIN_VALUE;
	private long mMaxDate = Long.MAX_VALUE;
	private ChoiceDaysHelper mChoiceDaysHelper;
	private OnDaySelectedListener mOnDaySelectedListener;

	public CalendarView(Context aContext) {
		this(aContext, null);
	}

	public CalendarView(Context aContext, AttributeSet aAttributes) {
		super(aContext, aAttributes);
		setOrientation(VERTICAL);

		LinearLayout header = new LinearLayout(aContext);
		// 56 dp in pixels, e.g. 112 px at density 2.
		int arrowWidth = (int) (56 * getResources().getDisplayMetrics().density);
		mPrevious = new Button(aContext);
		mPrevious.setText("\u2039");
		mPrevious.setOnClickListener(this);
		header.addView(mPrevious, new LayoutParams(arrowWidth, LayoutParams.WRAP_CONTENT));
		mMonthName = new TextView(aContext);
		mMonthName.setGravity(Gravity.CENTER);
		header.addView(mMonthName, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		mNext = new Button(aContext);
		mNext.setText("\u203A");
		mNext.setOnClickListener(this);
		header.addView(mNext, new LayoutParams(arrowWidth, LayoutParams.WRAP_CONTENT));
		addView(header);

		// Weekday names, starting with the locale's first day of the week.
		String[] weekdays = new DateFormatSymbols().getShortWeekdays();
		LinearLayout row = addRow();
		for (int i = 0; i < DAYS_IN_WEEK; i++) {
			// getShortWeekdays is indexed 1 to 7 from Sunday; with Monday (2) first, i 0 gives
			// index 2 and i 6 gives (1+6) % 7 + 1 = 1, Sunday.
			addCell(row).setText(weekdays[(mMonth.getFirstDayOfWeek() - 1 + i) % DAYS_IN_WEEK + 1]);
		}
		for (int i = 0; i < mDays.length; i++) {
			if (i % DAYS_IN_WEEK == 0) {
				row = addRow();
			}
			mDays[i] = addCell(row);
			mDays[i].setOnClickListener(this);
		}
		// The default colors are kept so a day that was checked in another month gets them back.
		mDayTextColors = mDays[0].getTextColors();
		// No helper is set yet, so the first month shows no checked days.
		goToDate(System.currentTimeMillis());
	}

	private LinearLayout addRow() {
		LinearLayout row = new LinearLayout(getContext());
		addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		return row;
	}

	private TextView addCell(LinearLayout aRow) {
		TextView cell = new TextView(getContext());
		int padding = (int) (8 * getResources().getDisplayMetrics().density);
		cell.setPadding(0, padding, 0, padding);
		cell.setGravity(Gravity.CENTER);
		aRow.addView(cell, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		return cell;
	}

	/**
	 * Sets the helper that marks days and shows the month of today (kept inside the min and max
	 * dates).
	 */
	public void setUpAdapterAndGoToDate(ChoiceDaysHelper aChoiceDaysHelper) {
		mChoiceDaysHelper = aChoiceDaysHelper;
		goToDate(System.currentTimeMillis());
	}

	public void setOnDaySelectedListener(OnDaySelectedListener aListener) {
		mOnDaySelectedListener = aListener;
	}

	/**
	 * Days before the day of aMinDate are disabled.
	 */
	public void setMinDate(long aMinDate) {
		// Rounded down to midnight so that the min day itself, whose cell holds its start, stays
		// enabled.
		mMinDate = getDayStart(aMinDate);
		goToDate(mMonth.getTimeInMillis());
	}

	/**
	 * Days after aMaxDate are disabled.
	 */
	public void setMaxDate(long aMaxDate) {
		// Not rounded: a day stays enabled when its start is at or before aMaxDate.
		mMaxDate = aMaxDate;
		goToDate(mMonth.getTimeInMillis());
	}

	/**
	 * Highlights the day and shows its month, without calling the listener.
	 */
	public void selectDay(long aDayMillis) {
		mSelectedDay = getDayStart(aDayMillis);
		goToDate(mSelectedDay);
	}

	private static long getDayStart(long aMillis) {
		Calendar day = Calendar.getInstance();
		day.setTimeInMillis(aMillis);
		day.set(Calendar.HOUR_OF_DAY, 0);
		day.set(Calendar.MINUTE, 0);
		day.set(Calendar.SECOND, 0);
		day.set(Calendar.MILLISECOND, 0);
		return day.getTimeInMillis();
	}

	/**
	 * Shows the month of aMillis, moved inside the min and max dates, and asks the helper about its
	 * days.
	 */
	private void goToDate(long aMillis) {
		// Min wins over max if they cross; the time is cut to midnight and then to day 1.
		mMonth.setTimeInMillis(getDayStart(Math.max(mMinDate, Math.min(mMaxDate, aMillis))));
		mMonth.set(Calendar.DAY_OF_MONTH, 1);
		mMonthName.setText(DateUtils.formatDateTime(getContext(), mMonth.getTimeInMillis(),
				DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NO_MONTH_DAY | DateUtils.FORMAT_SHOW_YEAR));

		Calendar day = (Calendar) mMonth.clone();
		// Blank cells before day 1, e.g. a month starting Wednesday (4) in a week starting Monday
		// (2): (4 - 2 + 7) % 7 = 2; adding 7 keeps Sunday (1) at 6, not -1.
		int firstCell = (day.get(Calendar.DAY_OF_WEEK) - day.getFirstDayOfWeek() + DAYS_IN_WEEK) % DAYS_IN_WEEK;
		int dayCount = day.getActualMaximum(Calendar.DAY_OF_MONTH);
		for (int i = 0; i < mDays.length; i++) {
			TextView cell = mDays[i];
			// 42 cells always fit a month: even at the last column, 6 + 31 = 37.
			if (i < firstCell || i >= firstCell + dayCount) {
				cell.setVisibility(INVISIBLE);
				cell.setTag(null);
			} else {
				long dayStart = day.getTimeInMillis();
				// The helper is asked in day order, once per shown day.
				boolean checked = mChoiceDaysHelper != null && mChoiceDaysHelper.shouldBeChecked(dayStart);
				cell.setVisibility(VISIBLE);
				// The day start is the tag that updateDays and onClick read back; blank cells
				// carry null.
				cell.setTag(dayStart);
				cell.setText(String.valueOf(day.get(Calendar.DAY_OF_MONTH)));
				cell.setTypeface(null, checked ? Typeface.BOLD : Typeface.NORMAL);
				if (checked) {
					cell.setTextColor(CHECKED_DAY_COLOR);
				} else {
					cell.setTextColor(mDayTextColors);
				}
				day.add(Calendar.DAY_OF_MONTH, 1);
			}
		}
		// day is now the first day of the next month.
		mPrevious.setEnabled(mMonth.getTimeInMillis() > mMinDate);
		// The next month is reachable only if its first day is not after the max date.
		mNext.setEnabled(day.getTimeInMillis() <= mMaxDate);
		updateDays();
	}

	/**
	 * Enables the days inside the min and max dates and highlights the selected one.
	 */
	private void updateDays() {
		for (TextView cell : mDays) {
			Long dayStart = (Long) cell.getTag();
			if (dayStart != null) {
				cell.setEnabled(dayStart >= mMinDate && dayStart <= mMaxDate);
				// Background 0 is transparent, which clears the highlight of the day selected
				// before.
				cell.setBackgroundColor(dayStart == mSelectedDay ? SELECTED_DAY_COLOR : 0);
			}
		}
	}

	@Override
	public void onClick(View aView) {
		if (aView == mPrevious || aView == mNext) {
			// mMonth is always on day 1, so adding a month never spills over into the month after,
			// as from Jan 31 it would.
			mMonth.add(Calendar.MONTH, aView == mPrevious ? -1 : 1);
			goToDate(mMonth.getTimeInMillis());
		} else {
			// Only shown, enabled cells take clicks, and those always carry a day start in their
			// tag.
			mSelectedDay = (Long) aView.getTag();
			updateDays();
			if (mOnDaySelectedListener != null) {
				mOnDaySelectedListener.onSelectedDayChange(this, mSelectedDay);
			}
		}
	}

}
