/*
 * Shows a calendar that marks days with recorded events and returns the day the user selects.
 * onCreate queries events of the requested data types up to now, wraps the cursor in
 * DiaryChoiceDaysHelper and gives it to CalendarView. It then applies optional min, max and
 * preselected dates from the intent. For each day the view asks about, the helper walks the shared
 * cursor from its current row, forward or backward, using CursorCalendarHelper. A selected day
 * becomes the result at once; ok finishes with it, while cancel and back report no selection.
 */
package com.melrato.vitadock.ui.activities.common;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.melrato.vitadock.R;
import com.melrato.vitadock.datautils.CommonConstants;
import com.melrato.vitadock.db.MainDBManager;
import com.melrato.vitadock.db.exception.DataBaseException;
import com.melrato.vitadock.ui.widgets.CalendarView;
import com.melrato.vitadock.utils.Utils;

import java.util.Calendar;

public class CalendarActivity extends VitadockActivity implements CalendarView.OnDaySelectedListener
{
	public static final String TYPE_OF_DATA = "typeOfData";
	public static final String SELECTED_DAY_IN_MILIS = "selectedDayInMilis";

	public static final int CALENDAR_SELECTED_DAY_RESULT_CODE = 0;
	public static final int CALENDAR_NOT_SELECTED_DAY_RESULT_CODE = 1;

	//minimum and maximum dates keys
	public static final String MIN_CALENDAR_DATE = "minCalDate";
	public static final String MAX_CALENDAR_DATE = "maxCalDate";

	private CalendarView mCalendarView;

	@Override
	protected boolean isBackgroundImageSwitcherEnabled()
	{
		return false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		try
		{
			setContentView(R.layout.calendar_activity_layout);
			Intent intent = getIntent();
			int[] dataTypes = null;
			if (intent != null && intent.hasExtra(TYPE_OF_DATA))
			{
				dataTypes = intent.getIntArrayExtra(TYPE_OF_DATA);
			}

			// The range runs from the earliest possible time to now. The cursor is moved to its
			// first row and handed to the activity to manage through its lifecycle.
			Cursor cursor = MainDBManager.getInstance().getCursorFromRange(dataTypes, Long.MIN_VALUE,
					System.currentTimeMillis(), true, true);
			cursor.moveToFirst();
			startManagingCursor(cursor);

			DiaryChoiceDaysHelper dcdh = new DiaryChoiceDaysHelper(cursor);
			mCalendarView = (CalendarView)findViewById(R.id.calendar_view_id);
			// The helper is set before the min, max and selected-day extras are applied.
			mCalendarView.setUpAdapterAndGoToDate(dcdh);
			mCalendarView.setOnDaySelectedListener(this);

			//set min and max calendar date
			if ((intent != null) && (intent.hasExtra(MIN_CALENDAR_DATE)))
			{
				mCalendarView.setMinDate(intent.getLongExtra(MIN_CALENDAR_DATE, 0));
			}
			if ((intent != null) && (intent.hasExtra(MAX_CALENDAR_DATE)))
			{
				mCalendarView.setMaxDate(intent.getLongExtra(MAX_CALENDAR_DATE, 0));
			}

			//set selected day by default
			if ((intent != null) && (intent.hasExtra(SELECTED_DAY_IN_MILIS)))
			{
				mCalendarView.selectDay(intent.getLongExtra(SELECTED_DAY_IN_MILIS, 0));
			}
		}
		catch (DataBaseException e)
		{
			// A database error is only logged, so the calendar may be left without a helper or
			// listener.
			e.printStackTrace();
		}
	}

	public void onSelectedDayChange(CalendarView view, long milis)
	{
		Log.i(CommonConstants.DEBUG_LOG_TAG, "ON SELECTED...");
		// Stores the day as the result without finishing, and a later selection overwrites it. ok
		// then finishes and the caller receives the last day chosen.
		Intent response = new Intent();
		response.putExtra(SELECTED_DAY_IN_MILIS, milis);
		setResult(CALENDAR_SELECTED_DAY_RESULT_CODE, response);
	}

	public static class CursorCalendarHelper
	{
		/**
		 * Expects the cursor to be sorted newest first: the first row gives the ceiling and the
		 * last row gives the floor. It restores the cursor position afterwards. It returns true
		 * when targetDay is inside that range.
		 */
		public static boolean isInEventListRange(Cursor cursor, long targetDay)
		{
			int currentPos = cursor.getPosition();
			cursor.moveToFirst();
			long maxEventDate = Utils.getTimeCeil(cursor.getLong(cursor
					.getColumnIndex("EVENT_DATE")));
			cursor.moveToLast();
			long minEventDate = Utils.getTimeFloor(cursor
					.getLong(cursor.getColumnIndex("EVENT_DATE")));
			cursor.moveToPosition(currentPos);
			return (targetDay < maxEventDate && targetDay >= minEventDate);
		}

		/**
		 * Walks forward from the current row, assuming newest-first order so dates fall. It skips
		 * rows at or after nextDay. Each row in [targetDay, nextDay) records its position, so the
		 * last one seen, the earliest event of that day, wins. The first row before targetDay
		 * stops the walk, and -1 means no row of that day was met. Because moveToNext is evaluated
		 * before isRunning, the cursor ends one row past the row that stopped the walk.
		 */
		public static int findFirstIterateForward(Cursor cursor, long targetDay, long nextDay)
		{
			boolean isRunning = true;
			int pos = -1;
			do
			{
				long currentEventDate = cursor.getLong(cursor.getColumnIndex("EVENT_DATE"));
				if (currentEventDate < nextDay)
				{
					if (currentEventDate >= targetDay)
					{
						pos = cursor.getPosition();
					}
					else
					{
						isRunning = false;
					}
				}
			}
			while (cursor.moveToNext() && isRunning);

			return pos;
		}

		/**
		 * Walks backward toward newer rows, skipping rows before targetDay. The first row at or
		 * after targetDay ends the walk; its position is returned only if that row is before
		 * nextDay, otherwise -1. The cursor also moves one row beyond the row that stopped the
		 * walk.
		 */
		public static int findFirstIterateBackward(Cursor cursor, long targetDay, long nextDay)
		{
			boolean isRunning = true;
			int pos = -1;
			do
			{
				long currentEventDate = cursor.getLong(cursor.getColumnIndex("EVENT_DATE"));
				
				if (currentEventDate >= targetDay)
				{
					if (currentEventDate < nextDay)
					{
						pos = cursor.getPosition();
						isRunning = false;
					}
					else
					{
						isRunning = false;
					}
				}
			}
			while (cursor.moveToPrevious() && isRunning);
			return pos;
		}

	}

	class DiaryChoiceDaysHelper implements CalendarView.ChoiceDaysHelper
	{
		private Cursor mCursor;

		public DiaryChoiceDaysHelper(Cursor cursor)
		{
			mCursor = cursor;
		}

		public boolean shouldBeChecked(long date)
		{
			// no events at all, nothing to check
			if (mCursor.getCount() == 0)
			{
				return false;
			}
			boolean result = true;
			// An earlier walk may leave the cursor past either end. It is pulled back to the
			// nearest row so a date can be read.
			if (mCursor.isAfterLast())
			{
				mCursor.moveToLast();
			}
			else if (mCursor.isBeforeFirst())
			{
				mCursor.moveToFirst();
			}

			final long targetDay = date;
			final long nextDay = Utils.addCalendarFieldValueToTime(targetDay, Calendar.DAY_OF_MONTH, 1);
			final long currentEventDate = mCursor.getLong(mCursor
					.getColumnIndex("EVENT_DATE"));
			// Chooses the direction from the current row: in newest-first order, a target at or
			// before that row's date lies further forward. For example, with the current row at
			// 900, a targetDay of 400 searches forward and a targetDay of 1000 searches backward.
			final boolean isForwardDirection = (targetDay <= currentEventDate);

			int pos = -1;

			if (isForwardDirection)
			{
				pos = CursorCalendarHelper.findFirstIterateForward(mCursor, targetDay, nextDay);
			}
			else
			{
				pos = CursorCalendarHelper.findFirstIterateBackward(mCursor, targetDay, nextDay);
			}

			if (pos == -1)
			{
				result = false;
			}
			return result;
		}
	}

	public void ok(View v)
	{
		// Finishes with whatever result onSelectedDayChange last set. If no day was selected, none
		// was set.
		this.finish();
		overridePendingTransition(0, R.anim.slide_down);
	}

	public void cancel(View v)
	{
		// No data is sent, so the caller finds no day extra.
		setResult(CALENDAR_NOT_SELECTED_DAY_RESULT_CODE, null);
		this.finish();
		overridePendingTransition(0, R.anim.slide_down);
	}

	@Override
	public void onBackPressed()
	{
		// The result is set before super.onBackPressed finishes the activity, so the caller
		// receives it.
		setResult(CALENDAR_NOT_SELECTED_DAY_RESULT_CODE, null);
		super.onBackPressed();
		overridePendingTransition(0, R.anim.slide_down);
	}
}
