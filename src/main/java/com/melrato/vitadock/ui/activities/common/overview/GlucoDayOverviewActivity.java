/*
 * Shows one day's glucose, food, insulin and sport events as a grid with one column per hour range
 * and one row per event kind. onCreate reads the day index and times from the intent and builds
 * the header row, meal icons and row labels once. onResume registers with the shared
 * OverviewDataProviderManager, fetches its week container, clears the table and fills the data
 * cells for the current day index. The prev and next handlers step that index inside the week, or
 * ask the provider to load the adjacent week when they step past either end, then refill. Back
 * press hands the shown week's first day to the caller.
 */
package com.melrato.vitadock.ui.activities.common.overview;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;

import com.melrato.vitadock.R;
import com.melrato.vitadock.datautils.CarboUtils;
import com.melrato.vitadock.datautils.InsulinUtils;
import com.melrato.vitadock.datautils.SportUtils;
import com.melrato.vitadock.db.exception.DataBaseException;
import com.melrato.vitadock.helpers.GlucoDataHelper;
import com.melrato.vitadock.helpers.SportHelper;
import com.melrato.vitadock.managers.SettingsManager;
import com.melrato.vitadock.models.CarboData;
import com.melrato.vitadock.models.CommentData;
import com.melrato.vitadock.models.EventData;
import com.melrato.vitadock.models.GlucoData;
import com.melrato.vitadock.models.InsulinData;
import com.melrato.vitadock.models.SettingsGluco;
import com.melrato.vitadock.models.SportData;
import com.melrato.vitadock.structures.HoursRangesPerDayConfig;
import com.melrato.vitadock.structures.WeekRangeContainer;
import com.melrato.vitadock.ui.activities.common.VitadockActivity;
import com.melrato.vitadock.ui.widgets.Header;
import com.melrato.vitadock.ui.widgets.TableWidget;
import com.melrato.vitadock.ui.widgets.VDTextView;
import com.melrato.vitadock.utils.Alert;
import com.melrato.vitadock.utils.Utils;
import com.melrato.vitadock.utils.UtilsUI;

import java.util.List;

public class GlucoDayOverviewActivity extends VitadockActivity {
	
	/**
	 * Passed as the header counts of every nested measurement table, so those tables get cells
	 * only for events.
	 */
	private static final int NO_HEADER_COUNT = 0;
	private static final int FOOD_MEASURMENT_COL_COUNTS = 1;
	private static final int GLUCO_MEASURMENT_TABLE_COL_COUNT = 2;
	private static final int GLUCO_MEASURMENT_TABLE_BEFORE_MEAL_COL_IDX = 0;
	private static final int GLUCO_MEASURMENT_TABLE_AFTER_MEAL_COL_IDX = 1;
	/**
	 * Data starts at column 1 because column 0 holds the row labels added in
	 * fillFIrstColumnLablesOfTable.
	 */
	private static final int TABLE_FIRST_COLUMN_DATA_COL_IDX = 1;
	private static final int TABLE_FIRST_COLUMN_HEADER_COL_IDX = 0;
	/**
	 * Row indices are chained so the order is hour labels, food label with meal icons, gluco,
	 * food, insulin, sport; createTable uses TABLE_SPORT_ROW_IDX+1, which is 6 rows.
	 */
	private static final int TABLE_HEADER_HOUR_RANGES_ROW_IDX = 0;
	private static final int TABLE_HEADER_FOOD_LABEL_AND_ICONS_ROW_IDX = TABLE_HEADER_HOUR_RANGES_ROW_IDX+1;
	private static final int TABLE_GLUCO_ROW_IDX = TABLE_HEADER_FOOD_LABEL_AND_ICONS_ROW_IDX+1;
	private static final int TABLE_FOOD_ROW_IDX = TABLE_GLUCO_ROW_IDX+1;
	private static final int TABLE_INSULINE_ROW_IDX = TABLE_FOOD_ROW_IDX+1;
	private static final int TABLE_SPORT_ROW_IDX = TABLE_INSULINE_ROW_IDX+1;
	private static final int INSULINE_MEASURMENT_TABLE_COL_COUNT = 1;
	private static final int SPORT_MEASURMENT_TABLE_COL_COUNT = 1;
	
	/**
	 * Widths handed to cell creation and helpers; mCellWidth of 144 is exactly two measurement
	 * columns of 72, matching the before-meal and after-meal columns of the gluco cell.
	 */
	private int mFirstColumnWidth=80;
	private int mCellWidth=144;
	private int mMeasurmentTableColWidth=72;
	
	private HoursRangesPerDayConfig mHoursRanges;
	private TableWidget mTable;
	
	private OverviewDataProviderManager mOverviewDataProvider;
	/**
	 * Indexed by day of week, hour range and a third index that this class always passes as 0.
	 */
	private WeekRangeContainer< GlucoSegregatedEvents> mWeekOverview;
	/**
	 * Changes only when navigation crosses into another week; it is returned to the caller on back
	 * press.
	 */
	private long mFirstDayOfWeekAtMidnight;

	/**
	 * Midnight of the shown day; it drives the header date and the neighbouring-day labels, and
	 * moves together with mDayIdxFromWeekOverview.
	 */
	private long mDayTimeAtMidnight;
	/**
	 * Position of the shown day inside mWeekOverview; prev and next keep it within 0 to 6.
	 */
	private int mDayIdxFromWeekOverview;
	
	/**
	 * Drawables are loaded on first use in getMoodIcon and getActivityIcon and then shared by
	 * every icon of the same kind.
	 */
	private Drawable mDrawableMoodHappy;
	private Drawable mDrawableMoodNormal;
	private Drawable mDrawableMoodSad;

	private Drawable mDrawableActivitySick;
	private Drawable mDrawableActivityRelax;
	private Drawable mDrawableActivityWork;
	private Drawable mDrawableActivitySport;
	  
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.overview_day);
		
		extractIntent();
		
		// Must be set before createTable, which sizes the column count from the hour ranges.
		mHoursRanges=GlucoOverviewHelper.HOUR_RANGES;
		
		mOverviewDataProvider=OverviewDataProviderManager.getInstance();
		
		createTable();
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// The activity registers before the provider resumes, and onPause reverses the same
			// two calls.
			mOverviewDataProvider.registerActivity( getClass());
			mOverviewDataProvider.onResume();
			
			// May be null; fillLayouts then draws only the window header.
			mWeekOverview=mOverviewDataProvider.getWeekRange();
			
			// Cleared first because the fill methods add new views into cells, and a cell can hold
			// several views, as the meal icon cell does.
			mTable.clearTable(false, false);

			fillLayouts();
		} catch (DataBaseException e) {
			e.printStackTrace();
		}
	}


	@Override
	protected void onPause() {
		super.onPause();
		mOverviewDataProvider.unregisterActivity( getClass());

		mOverviewDataProvider.onPause();
	}
	
	//
	// setup table
	//
	private void extractIntent() {
		// The extras must be present and hold an Integer and two Longs; a missing bundle or key
		// fails on the unboxing casts.
		mDayIdxFromWeekOverview=(Integer)getIntent().getExtras().get(GlucoOverviewHelper.DAY_INDEX);
		
		mFirstDayOfWeekAtMidnight=(Long)getIntent().getExtras().get(GlucoOverviewHelper.START_DAY_OF_WEEK);
		mDayTimeAtMidnight=(Long)getIntent().getExtras().get(GlucoOverviewHelper.START_TIME_OF_DAY);
		
	}

	private void createTable() {
		mTable=( TableWidget) findViewById( R.id.overview_day_table_id);
		mTable.setPaintColor( Color.WHITE);
		// One label column plus one per hour value.
		int colCount=mHoursRanges.getLength()+1;
		mTable.createCells( TABLE_SPORT_ROW_IDX+1, colCount, Color.WHITE, GLUCO_MEASURMENT_TABLE_COL_COUNT, 1);
		
		fillTableHeader();
	}

	//
	// table layout creation
	//
	private void fillTableHeader() {
		GlucoOverviewHelper.leaveFirstCellEmpty( mTable, mFirstColumnWidth);
	 
		fillHeaderOfTable();
		fillFIrstColumnLablesOfTable();
	} 

	private void fillHeaderOfTable() {
		final int dayOverviewTableHeaderColsCount=1;
		
		// Consecutive hour values are paired into ranges, so n values give n-1 ranges; for example
		// values 6, 10 and 14 give the ranges 6-10 and 10-14.
		for( int hourRangeIdx=0; hourRangeIdx<mHoursRanges.getLength()-1; hourRangeIdx++){
			fillHeaderTableHourRangeTv(dayOverviewTableHeaderColsCount, hourRangeIdx);
			fillHeaderOfTableMealIcons(dayOverviewTableHeaderColsCount, hourRangeIdx);			
		}
	}

	/**
	 * Labels the range from the hour at hourRangeIdx to the next one, in the column shifted right
	 * by the label column.
	 */
	public void fillHeaderTableHourRangeTv(final int dayOverviewTableHeaderColsCount, int hourRangeIdx) {
		VDTextView tv=GlucoOverviewHelper.getHeaderHourRangeTv( this,
																		"" + mHoursRanges.getHourIn24HourFormat(hourRangeIdx),
																		"" + mHoursRanges.getHourIn24HourFormat(hourRangeIdx+1),
																		mCellWidth);
		mTable.addViewToCell( TABLE_HEADER_HOUR_RANGES_ROW_IDX, hourRangeIdx+dayOverviewTableHeaderColsCount, tv);
		 
	}

	private void fillHeaderOfTableMealIcons(final int dayOverviewTableHeaderColsCount, int hourRangeIdx) {
		ImageView beforeMealIv =UtilsUI.createImageView(this, R.drawable.overview_before_meal_icon, mMeasurmentTableColWidth);
		
		ImageView afterMealIv =UtilsUI.createImageView(this, R.drawable.overview_after_meal_icon, mMeasurmentTableColWidth);
		
		// Both icons go into the same cell, before-meal first, to line up with gluco columns 0
		// (before meal) and 1 (after meal).
		mTable.addViewToCell( TABLE_HEADER_FOOD_LABEL_AND_ICONS_ROW_IDX, hourRangeIdx+dayOverviewTableHeaderColsCount, beforeMealIv);
		mTable.addViewToCell( TABLE_HEADER_FOOD_LABEL_AND_ICONS_ROW_IDX, hourRangeIdx+dayOverviewTableHeaderColsCount, afterMealIv);
	}

	private void fillFIrstColumnLablesOfTable() {
		//leave first row empty
		fillFirstColumnLabelTable(UtilsUI.getString(this, R.string.overview_food), TABLE_HEADER_FOOD_LABEL_AND_ICONS_ROW_IDX, TABLE_FIRST_COLUMN_HEADER_COL_IDX);
		// Unit labels come from settings when the table is built in onCreate, so a unit change
		// shows only after the activity is created again.
		fillFirstColumnLabelTable(GlucoDataHelper.getGlucoUnitFromSettings(this), TABLE_GLUCO_ROW_IDX, TABLE_FIRST_COLUMN_HEADER_COL_IDX);
		fillFirstColumnLabelTable(GlucoDataHelper.getFoodUnitFromSettings(this), TABLE_FOOD_ROW_IDX, TABLE_FIRST_COLUMN_HEADER_COL_IDX);
		fillFirstColumnLabelTable(GlucoDataHelper.getInsulineUnitFromSettings(this), TABLE_INSULINE_ROW_IDX, TABLE_FIRST_COLUMN_HEADER_COL_IDX);
		fillFirstColumnLabelTable(UtilsUI.getString(this, SportHelper.getUnitTextID()), TABLE_SPORT_ROW_IDX, TABLE_FIRST_COLUMN_HEADER_COL_IDX);
	}

	private void fillFirstColumnLabelTable(String text, int rowIdx, int colIdx) {
		VDTextView tv=new VDTextView(this);
		UtilsUI.formatTextView(tv, text, GlucoOverviewHelper.FONT_SIZE, GlucoOverviewHelper.FONT_COLOR);
		mTable.addViewToCell( rowIdx, colIdx, tv);
	}
	
	//
	// fill data in layout
	//
	public void fillLayouts() {
		fillWindowHeader();
		if( mWeekOverview!=null){
			fillLayoutsByData();
		}
	}

	private void fillWindowHeader() {
		Header header=(Header)findViewById( R.id.overview_title_header_id);
		setWindowHeaderTitleAndDateTimeSubtitle(header);
		setWindowHeaderNextPrevDayTimeRange(header);
		
	}

	private void setWindowHeaderTitleAndDateTimeSubtitle(Header header) {
		String start=GlucoOverviewHelper.getFormatedDateMM_DD_YYYY(mDayTimeAtMidnight);
		
		header.setTitle(UtilsUI.getString(this, R.string.overview_daily_title));
		header.setSubtitle(start);
		
	}

	private void setWindowHeaderNextPrevDayTimeRange(Header header) {
		VDTextView tv=(VDTextView)header.findViewById( R.id.overview_left_text_view_id);
		// Neighbour dates are computed from mDayTimeAtMidnight alone, not looked up in the week
		// container.
		String startLeft=GlucoOverviewHelper.getFormatedDateMM_DD(GlucoOverviewHelper.getTimePrevDay(mDayTimeAtMidnight));
		tv.setText( startLeft);
		tv.setTextSize( 14.0f);

		tv=(VDTextView)header.findViewById( R.id.overview_right_text_view_id);
		String startRight=GlucoOverviewHelper.getFormatedDateMM_DD(GlucoOverviewHelper.getTimeNextDay(mDayTimeAtMidnight));
		tv.setText( startRight);
		tv.setTextSize( 14.0f);
	}
	
	//
	// hours columns are created staticaly, only fill layout cells with data
	//
	private void fillLayoutsByData() {
		GlucoSegregatedEvents gse;
		int dataColIdx=TABLE_FIRST_COLUMN_DATA_COL_IDX;
		// dataColIdx advances even when a range has no events, so each range stays in its own
		// column and empty ranges leave blank cells.
		for( int hourRangeIdx=0; hourRangeIdx<mHoursRanges.getLength()-1; hourRangeIdx++){
			gse=mWeekOverview.getAtIndex(mDayIdxFromWeekOverview, hourRangeIdx, 0);
			if( gse!=null){
				fillGluco( gse, dataColIdx);
				fillFood( gse.mFoodEvents, dataColIdx);
				fillInsuline( gse.mInsulineEvents, dataColIdx);
				fillSport( gse.mSportMealEvents, dataColIdx);
			}
			dataColIdx++;
		}
	}
	
	private void fillGluco(GlucoSegregatedEvents gse, int col) {
		int beforeCount=gse.mBeforeMealEvents.size();
		int afterCount=gse.mAfterMealEvents.size();
		// The nested table needs as many rows as the longer list; with 3 before-meal and 1
		// after-meal events it gets 3 rows and after-meal rows 1 and 2 stay empty.
		int rowCount=(beforeCount>afterCount)?beforeCount:afterCount;
		
		TableWidget measurmentsTable=GlucoOverviewHelper.createMeasurmentTableGlucoDayOverview(this);
		// With no events an empty nested table is still placed, so every gluco cell holds a table.
		if( rowCount>0) {
			measurmentsTable.createCells( rowCount, GLUCO_MEASURMENT_TABLE_COL_COUNT, mMeasurmentTableColWidth, NO_HEADER_COUNT, 0);
			fillGlucoBeforeMeal( gse, measurmentsTable);
			fillGlucoAfterMealColumn( gse, measurmentsTable);
		}
		mTable.addViewToCell( TABLE_GLUCO_ROW_IDX, col, measurmentsTable);

	}

	private void fillGlucoAfterMealColumn( GlucoSegregatedEvents gse, TableWidget measurmentsTable) {
		int rowIdx=0;
		for( EventData eventData:gse.mAfterMealEvents){
			LinearLayout ll=prepareGlucoMeasurmentValue(eventData);
			measurmentsTable.addViewToCell( rowIdx++, GLUCO_MEASURMENT_TABLE_AFTER_MEAL_COL_IDX, ll);
		}
	}

	private void fillGlucoBeforeMeal(GlucoSegregatedEvents gse, TableWidget measurmentsTable) {
		int rowIdx=0;
		for( EventData eventData:gse.mBeforeMealEvents){
			LinearLayout tv=prepareGlucoMeasurmentValue( eventData);
			measurmentsTable.addViewToCell( rowIdx++, GLUCO_MEASURMENT_TABLE_BEFORE_MEAL_COL_IDX, tv);
		}
	}

	/**
	 * Builds one gluco entry: a value box colored by the reading, with mood and activity icons
	 * below it; 68 wide plus 1 margin on each side is 70, within the 72 column.
	 */
	private LinearLayout prepareGlucoMeasurmentValue(EventData eventData) {
		LinearLayout panel = new LinearLayout(this);
		LayoutParams lp=new LinearLayout.LayoutParams( 68, LayoutParams.MATCH_PARENT);
		lp.setMargins( 1, 1, 1, 1);
		panel.setLayoutParams(lp);
		panel.setOrientation(LinearLayout.VERTICAL);
		
		// Requires every gluco event to carry GlucoData; the background color is chosen by
		// GlucoDataHelper from that value.
		int bkgColor=GlucoDataHelper.getGlucoValueColor(this, (GlucoData)eventData.getMeasurment());
		panel.setBackgroundColor(bkgColor);
		
		VDTextView tv = GlucoOverviewHelper.prepareGlucoTv(this, eventData, mMeasurmentTableColWidth);
		panel.addView(tv);
		

		// The comment is read without a null check, so every gluco event must have one.
		CommentData cd=eventData.getComment();
		
		LinearLayout comentPanel = new LinearLayout(this);
		LayoutParams lp2=new LinearLayout.LayoutParams( LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		comentPanel.setLayoutParams( lp2);
		// Both icons share these params with weight 1, so they split the row width equally.
		LayoutParams lpIcons = new LinearLayout.LayoutParams(31, 31);
		lpIcons.leftMargin=1;
		lpIcons.rightMargin=1;
		lpIcons.weight=1.0f;
		// Params passed to addView are the ones the icon keeps, in place of those set inside
		// getMoodIcon.
		comentPanel.addView(getMoodIcon(cd.getMood()), lpIcons);
		comentPanel.addView(getActivityIcon(cd.getActivity()), lpIcons);
		panel.addView(comentPanel);

		return panel;
	}

	private ImageView getMoodIcon(int mood) {
		ImageView iv=new ImageView(this);
		iv.setBackgroundResource( R.drawable.white_button_background);
		
		LayoutParams lp = new LinearLayout.LayoutParams(32, 31);
		iv.setLayoutParams(lp);
		Drawable drawable = null;
		// A mood outside 0 to 2 leaves the drawable null, so only the white background shows.
		switch (mood) {
			// 0 happy, 1 normal, 2 sad
			case 0:
				if( mDrawableMoodHappy==null){
					mDrawableMoodHappy=getResources().getDrawable( R.drawable.icon_smile);
				}
				drawable=mDrawableMoodHappy;
				break;
			case 1:	
				if( mDrawableMoodNormal==null){
					mDrawableMoodNormal=getResources().getDrawable( R.drawable.icon_face);
				}
				drawable=mDrawableMoodNormal;
			break;
			case 2:	
				if( mDrawableMoodSad==null){
					mDrawableMoodSad=getResources().getDrawable( R.drawable.icon_sad);
				}
				drawable=mDrawableMoodSad;
				break;
			default:
				break;
		}
		
		iv.setImageDrawable(drawable);
		return iv;
	}
	
	private ImageView getActivityIcon(int activ) {
		ImageView iv=new ImageView(this);
		iv.setBackgroundResource( R.drawable.white_button_background);
		LayoutParams lp = new LinearLayout.LayoutParams(35, 31);
		iv.setLayoutParams(lp);
		Drawable drawable = null;
		// An activity outside 0 to 3 leaves the drawable null, just as for moods.
		switch (activ) {
			// 0 sick, 1 relax, 2 work, 3 sport
			case 0:
				if( mDrawableActivitySick==null){
					mDrawableActivitySick=getResources().getDrawable( R.drawable.icon_sick);
				}
				drawable=mDrawableActivitySick;
				break;
			case 1:
				if( mDrawableActivityRelax==null){
					mDrawableActivityRelax=getResources().getDrawable( R.drawable.icon_bed);
				}
				drawable=mDrawableActivityRelax;
				break;
			case 2:
				if( mDrawableActivityWork==null){
					mDrawableActivityWork=getResources().getDrawable( R.drawable.icon_man);
				}
				drawable=mDrawableActivityWork;
				break;
			case 3:
				if( mDrawableActivitySport==null){
					mDrawableActivitySport=getResources().getDrawable( R.drawable.icon_man_running);
				}
				drawable=mDrawableActivitySport;
				break;
			default:	
			break;
		}
		
		iv.setImageDrawable(drawable);
		return iv;
	}


	/**
	 * Each food event becomes one row of a single-column nested table; an empty list still places
	 * an empty table.
	 */
	private void fillFood(List<EventData> list, int colIdx) {
		int rowCount=list.size();
		TableWidget measurmentsTable=GlucoOverviewHelper.createMeasurmentTableGlucoDayOverview(this);
		if( rowCount>0) {
			measurmentsTable.createCells( rowCount, FOOD_MEASURMENT_COL_COUNTS, mMeasurmentTableColWidth, NO_HEADER_COUNT, NO_HEADER_COUNT);
			
			int rowIdx=0;
			for( EventData eventData:list){
				VDTextView tv=prepareFoodTv( eventData);
				measurmentsTable.addViewToCell( rowIdx++, 0, tv);
			}
		}
		mTable.addViewToCell( TABLE_FOOD_ROW_IDX, colIdx, measurmentsTable);
	}

	private VDTextView prepareFoodTv(EventData eventData) {
		// Food values are converted to the food unit set in settings on every call, while insulin
		// and sport show their stored value unconverted.
		SettingsGluco mSettingsGluco = SettingsManager.getInstance().getGlucoSettings();
		int unit=mSettingsGluco.getFoodUnit();
		CarboData gd=(CarboData)eventData.getMeasurment();
		double value = gd.getValueInUnit(unit);
		String text = Utils.getFormattedValue(value, CarboUtils.getFractionDigits());
		VDTextView tv=new VDTextView(this);
		UtilsUI.formatTextView(tv, text, GlucoOverviewHelper.FONT_SIZE, GlucoOverviewHelper.FONT_COLOR, mMeasurmentTableColWidth, Gravity.CENTER);
		return tv;
	}
	
	private void fillInsuline(List<EventData> list, int colIdx) {
		int rowCount=list.size();
		TableWidget measurmentsTable=GlucoOverviewHelper.createMeasurmentTableGlucoDayOverview(this);
		if( rowCount>0){
			measurmentsTable.createCells( rowCount, INSULINE_MEASURMENT_TABLE_COL_COUNT, mMeasurmentTableColWidth, NO_HEADER_COUNT, NO_HEADER_COUNT);
			
			int rowIdx=0;
			for( EventData eventData:list){
				VDTextView tv=prepareInsulineTv( eventData);
				measurmentsTable.addViewToCell( rowIdx++, 0, tv);
			}
		}
		mTable.addViewToCell( TABLE_INSULINE_ROW_IDX, colIdx, measurmentsTable);
	}

	private VDTextView prepareInsulineTv(EventData eventData) {
		InsulinData gd=(InsulinData)eventData.getMeasurment();

		double value = gd.getValue();
		// Wrapping in "%s" yields the formatted string unchanged.
		String text = String.format("%s", Utils.getFormattedValue(value, InsulinUtils.getFractionDigits()));
		VDTextView tv=new VDTextView(this);
		UtilsUI.formatTextView(tv, text, GlucoOverviewHelper.FONT_SIZE, GlucoOverviewHelper.FONT_COLOR, mMeasurmentTableColWidth, Gravity.CENTER);

		return tv;
	}
	
	private void fillSport(List<EventData> list, int colIdx) {
		int rowCount=list.size();
		TableWidget measurmentsTable=GlucoOverviewHelper.createMeasurmentTableGlucoDayOverview(this);
		if( rowCount>0) {
			measurmentsTable.createCells( rowCount, SPORT_MEASURMENT_TABLE_COL_COUNT, mMeasurmentTableColWidth, NO_HEADER_COUNT, NO_HEADER_COUNT);
			
			int rowIdx=0;
			for( EventData eventData:list){
				VDTextView tv=prepareSportTv( eventData);
				measurmentsTable.addViewToCell( rowIdx++, 0, tv);
			}
		}
		mTable.addViewToCell( TABLE_SPORT_ROW_IDX, colIdx, measurmentsTable);
	}

	private VDTextView prepareSportTv(EventData eventData) {
		SportData gd=(SportData)eventData.getMeasurment();

		double value = gd.getValue();
		String text = Utils.getFormattedValue(value, SportUtils.getFractionDigits());
		VDTextView tv=new VDTextView(this);
		UtilsUI.formatTextView(tv, text, GlucoOverviewHelper.FONT_SIZE, GlucoOverviewHelper.FONT_COLOR, mMeasurmentTableColWidth, Gravity.CENTER);
		
		return tv;
	}


	//
	// handlers
	//
	public void prev(View v) {
		// The step back happens inside the loaded week unless the index would drop below 0.
		int prevDayIndex=mDayIdxFromWeekOverview-1;

		// Cleared before loading so a failed load leaves an empty grid, not the previous day.
		mTable.clearTable( false, false);
		try {
			if( prevDayIndex<0){
				// From day 0, stepping back loads the previous week and lands on its last day.
				moveToLastDayInPrevWeekAndPopulateTable();
			} else {
				populateTablePrevDay();
			}
		} catch (DataBaseException e) {
			// Errors here are shown to the user, unlike onResume, which only prints them.
			Alert.showExceptionAlert( this, e);
		}
	}

	private void moveToLastDayInPrevWeekAndPopulateTable() throws DataBaseException {
		mOverviewDataProvider.preparePrevious();
		mWeekOverview=mOverviewDataProvider.getWeekRange();

		mFirstDayOfWeekAtMidnight = mOverviewDataProvider.getFirstDayOfWeek();
		// 6 is the last index of a seven-day week; the day's time comes from the container's day
		// 6, not from stepping mDayTimeAtMidnight back.
		mDayIdxFromWeekOverview=6;
		mDayTimeAtMidnight=mOverviewDataProvider.getWeekRange().getDay( 6).getStartTime();
		
		fillLayouts();
	}

	private void populateTablePrevDay() {
		setPrevDayIdx();
		// Index and time move together so the header date always matches the column data.
		mDayTimeAtMidnight=GlucoOverviewHelper.getTimePrevDay( mDayTimeAtMidnight);
		fillLayouts();
	}

	private void setPrevDayIdx() {
		mDayIdxFromWeekOverview--;
	}
	
	
	public void next(View v) {
		int nextDayIdx=mDayIdxFromWeekOverview+1;

		mTable.clearTable( false, false);
		try {
			// Stepping past the last day loads the next week and starts at index 0.
			if( nextDayIdx>=GlucoOverviewHelper.WEEK_DAY_COUNT){
				moveToFirstDayOfNextWeekAndPopulateTable();
			} else {
				populateTableNextDay();
			}
		} catch (DataBaseException e) {
			Alert.showExceptionAlert( this, e);
		}
	}

	private void moveToFirstDayOfNextWeekAndPopulateTable() throws DataBaseException {
		mOverviewDataProvider.prepareNext();
		mWeekOverview=mOverviewDataProvider.getWeekRange();

		mDayIdxFromWeekOverview=0;
		mFirstDayOfWeekAtMidnight = mOverviewDataProvider.getFirstDayOfWeek();
		// The first day of the new week is also the day now shown.
		mDayTimeAtMidnight=mFirstDayOfWeekAtMidnight;
		
		fillLayouts();
	}

	private void populateTableNextDay() {
		mDayIdxFromWeekOverview++;
		mDayTimeAtMidnight=GlucoOverviewHelper.getTimeNextDay( mDayTimeAtMidnight);
		fillLayouts();
	}
	
	@Override
	public void onBackPressed() {
		// The week activity is registered again before this one finishes; onPause then unregisters
		// this class.
		mOverviewDataProvider.registerActivity( GlucoWeekOverviewActivity.class);

		Intent mIntent = new Intent();
		mIntent.putExtra(GlucoOverviewHelper.START_DAY_OF_WEEK, mFirstDayOfWeekAtMidnight);
		// The result code is RESULT_CANCELED, but the extra still carries the first day of the
		// week last shown, so the caller can show that week.
		setResult(RESULT_CANCELED, mIntent);
		finish();
	}
}
