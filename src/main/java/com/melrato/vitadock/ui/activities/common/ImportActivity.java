/*
 * Activity that lists TYPE_TARGET entries from the database for the current month, cut off at the
 * present time, and lets the user mark or unmark all of them. The checked state lives in the
 * ListView, and after every mark action or item click both button labels are rewritten from the
 * number of checked ids. The import button only toggles the list between no choice mode and
 * multiple choice mode. The list is held in a static field that other code can read, and onDestroy
 * drops it only in the instance that set it.
 */
package com.melrato.vitadock.ui.activities.common;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.melrato.vitadock.R;
import com.melrato.vitadock.datautils.CommonConstants;
import com.melrato.vitadock.db.MainDBManager;
import com.melrato.vitadock.db.exception.DataBaseException;
import com.melrato.vitadock.managers.SettingsManager;
import com.melrato.vitadock.models.SettingsGeneral;
import com.melrato.vitadock.sound.SoundManager;
import com.melrato.vitadock.ui.widgets.VDButton;
import com.melrato.vitadock.ui.widgets.item.ItemListAdapter;
import com.melrato.vitadock.utils.Alert;
import com.melrato.vitadock.utils.Utils;

import java.util.Calendar;

public class ImportActivity extends VitadockActivity implements AdapterView.OnItemClickListener {

	// vars
	private Context mCtx;

	/**
	 * Static, refers to the list of the most recently created instance; cleared when that instance is destroyed.
	 */
	public static ListView list;

	private String mMarkAllLabel;
	private String mUnmarkLabel;
	private String mImportDataLabel;

	private ItemListAdapter mItemListAdapter;
	private Cursor mCursor;
	private VDButton mMarkOrUnmarkAllBtn;
	private VDButton mImportDataBtn;
	private Calendar mCalendar;


	private MainDBManager mDb;


	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// The application context is kept for the exception alert shown if populateList fails.
		mCtx = getApplicationContext();
		setContentView(R.layout.import_layout);

		// get view refs
		list = (ListView) this.findViewById(R.id.import_vd_list_view_id);
		list.setOnItemClickListener(this);

		mMarkOrUnmarkAllBtn = (VDButton) findViewById(R.id.import_unmarkAllBtn_id);
		mImportDataBtn = (VDButton) findViewById(R.id.import_importDataBtn_id);

		Resources res = getResources();
		mMarkAllLabel = res.getString(R.string.mark_all);
		mUnmarkLabel = res.getString(R.string.unmark_all);
		mImportDataLabel = res.getString(R.string.import_view_btn_import);

		mDb = MainDBManager.getInstance();
		
		mCalendar = Calendar.getInstance();
		mCalendar.setTimeInMillis(System.currentTimeMillis());
		// Moves the calendar to midnight on the first day of the current month; only the month and
		// year are read from it afterwards.
		mCalendar.set(mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH), mCalendar.getActualMinimum(Calendar.DATE), 0, 0, 0);
	    mCalendar.set(Calendar.MILLISECOND, 0);
	    
	    try {
			populateList(mCalendar.get(Calendar.MONTH), mCalendar.get(Calendar.YEAR));

		} catch (DataBaseException e) {
			Alert.showExceptionAlert(mCtx, e);
		}
	}

	private void populateList(int aMonths, int aYears) throws DataBaseException {

		// Closes the previous cursor and stops managing it before a new one replaces it, so
		// repeated calls don't leave cursors open.
		if (mCursor != null) {
			mCursor.close();
			stopManagingCursor(mCursor);
		}
		
		SettingsGeneral sg = SettingsManager.getInstance().getGeneralSettings();
		int[] activeModules = sg.getActiveModules();
		
		// With no active modules the method returns before querying and leaves the adapter as it
		// was.
		if (activeModules.length == 0) {

			return;
		}

    	long curTime = System.currentTimeMillis();
    	long aTimeFrom = Utils.getTimestampOfFirstDayOfMonth(aMonths, aYears);
    	long aTimeTo = Utils.getTimestampNextMonthFirstDay(aMonths, aYears);
    	
    	// The range runs from the first day of the month to the first day of the next month, then
    	// the utility adjusts it against the current time.
    	long[] timeLimits = Utils.correctTimestampRangeToPresentTime(curTime, aTimeFrom, aTimeTo);
    	aTimeFrom = timeLimits[0];
    	aTimeTo = timeLimits[1];
		
		mCursor = mDb.getCursorFromRange(new int[] { CommonConstants.TYPE_TARGET }, aTimeFrom, aTimeTo, true, true);
		
		// A managed cursor follows the activity lifecycle.
		this.startManagingCursor(mCursor);

		// The adapter is built once; later calls only swap its cursor.
		if (mItemListAdapter != null) {
			mItemListAdapter.changeCursor(mCursor);
		} else {
			mItemListAdapter = new ItemListAdapter(this.getApplicationContext(), R.layout.item, mCursor, list);
			list.setAdapter(mItemListAdapter);
		}
	}
	
	public void markOrUnmarkAll(View aView) {

		SoundManager.getInstance().play(13);
		
		int countCheckedItems = list.getCheckItemIds().length;

		// Acts as a toggle: if any item is checked, all are cleared; if none is checked, every row
		// is checked.
		if (countCheckedItems > 0) {
			list.clearChoices();
			// invalidateViews redraws the visible rows so the check marks follow the new state.
			list.invalidateViews();
			setUnmarkedAllItemBtnLabel();
			return;
		}
		
		countCheckedItems = markAllItems();
		list.invalidateViews();
		setCheckedCountItemsLabelMarkedAllItemBtn(countCheckedItems);
	}

	private int markAllItems() {
		int count = list.getCount();
		for (int i = 0; i < count; i++) {
			list.setItemChecked(i, true);
		}
		// Returns the row count, because every row was checked.
		return count;
	}

	public void importData(View aView) {

		SoundManager.getInstance().play(13);
		
		// Toggles the choice mode, from any mode to none or from none to multiple; nothing is
		// imported here.
		if (list.getChoiceMode() != ListView.CHOICE_MODE_NONE) {

			list.setChoiceMode(ListView.CHOICE_MODE_NONE);
			
			return;
		}
		
		list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The identity check keeps an older instance, when it is destroyed, from clearing the list
		// of a newer instance that has already replaced the static field.
		if (list != null && list.getContext() == this) {
			list = null;
		}
	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.hold_behind, R.anim.fade_out);
	}
	
	public void close(View aView)
	{
		SoundManager.getInstance().play(SoundManager.EXIT_SCREEN);
		onBackPressed();
	}
	
	public void home(View aView)
	{
		SoundManager.getInstance().play(SoundManager.EXIT_SCREEN);
		onBackPressed();
	}

	@Override
	public void onItemClick(AdapterView<?> aParent, View aView, int aPosition, long aId) {

		SoundManager.getInstance().play(13);
		
		// With no checked ids both labels are reset; otherwise they show the count.
		if (!(list.getCheckItemIds().length > 0)) {
			setUnmarkedAllItemBtnLabel();
			return;
		}

		int countCheckedItems = list.getCheckItemIds().length;
		setCheckedCountItemsLabelMarkedAllItemBtn(countCheckedItems);
	}

	private void setUnmarkedAllItemBtnLabel() {
		mMarkOrUnmarkAllBtn.setText(mMarkAllLabel);
		mImportDataBtn.setText(mImportDataLabel);
	}

	private void setCheckedCountItemsLabelMarkedAllItemBtn(int aCountCheckedItems) {
		// xx (   ) is checked items count in 'brackets'
		String amount = " (" + aCountCheckedItems + ") ";
		mMarkOrUnmarkAllBtn.setText(mUnmarkLabel + amount);
		mImportDataBtn.setText(mImportDataLabel + amount);
	}
}
