/*
 * Shows one week of glucose diary data as a grid: one row per day, one column per hour range
 * between the configured hour boundaries, and a last column with the day's total sport time.
 * OverviewDataProviderManager is a shared singleton that owns the current week; this activity
 * registers with it while visible, and reads back both the week data and its first day after each
 * move. The table frame (headers, icons) is built once in onCreate. The day rows are cleared and
 * refilled in onResume, on prev/next, and when the day view returns a different week. Tapping a
 * row opens GlucoDayOverviewActivity for that day, and turning the device to portrait swaps to
 * GlucoDiaryActivity.
 */
package com.melrato.vitadock.ui.activities.common.overview;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;

import com.melrato.vitadock.R;
import com.melrato.vitadock.datautils.InsulinUtils;
import com.melrato.vitadock.db.exception.DataBaseException;
import com.melrato.vitadock.helpers.GlucoDataHelper;
import com.melrato.vitadock.models.EventData;
import com.melrato.vitadock.models.InsulinData;
import com.melrato.vitadock.structures.HoursRangesPerDayConfig;
import com.melrato.vitadock.structures.WeekRangeContainer;
import com.melrato.vitadock.ui.activities.common.VitadockActivity;
import com.melrato.vitadock.ui.activities.gluco.GlucoDiaryActivity;
import com.melrato.vitadock.ui.widgets.Header;
import com.melrato.vitadock.ui.widgets.OnRowClickListener;
import com.melrato.vitadock.ui.widgets.TableCellWidget;
import com.melrato.vitadock.ui.widgets.TableWidget;
import com.melrato.vitadock.ui.widgets.VDTextView;
import com.melrato.vitadock.utils.Utils;
import com.melrato.vitadock.utils.UtilsUI;

public class GlucoWeekOverviewActivity extends VitadockActivity implements OnRowClickListener {
	
	/**
	 * Widths handed to the table and UtilsUI helpers: the date/food column, the minimum width of
	 * each hour-range cell, and each of the three columns inside a cell's measurement table.
	 */
	private int mFirstColumnWidth = 80;
	private int mCellWidth = 120;
	private int mMeasurmentTableColWidth = 40;
	
	/**
	 * Start of the shown week at midnight, in milliseconds. It is set from the clock in onCreate
	 * and afterwards follows the provider's first day, so the header labels and the row-click
	 * extras match the loaded data.
	 */
	private long mFirstDayOfWeekAtMidnight;
	
	private OverviewDataProviderManager mOverviewDataProvider;
	/**
	 * Grid column of the sport totals. It must be set before createSportImageView runs, because
	 * that method marks this column stretchable.
	 */
	private int mSportColumnIndex;
	
	private HoursRangesPerDayConfig mHoursRanges;
	/**
	 * Row 0 holds the hour-range labels and row 1 the icons, so day rows start at row 2.
	 */
	private static final int TABLE_HEADER_ICONS_ROW_IDX = 1;
	private WeekRangeContainer<GlucoSegregatedEvents> mWeekOverview;
	private TableWidget mTable;
	
	private static final int FOOD_AND_DATE_COL_IDX = 0;
	/**
	 * Column order inside each measurement table matches the order the header icons are added:
	 * before meal, insulin, after meal.
	 */
	private static final int MEASURMENT_TABLE_BEFORE_MEAL_COL_IDX = 0;
	private static final int MEASURMENT_TABLE_INSULINE_COL_IDX = 1;
	private static final int MEASURMENT_TABLE_AFTER_MEAL_COL_IDX = 2;
	private static final int MEASURMENT_TABLE_COL_COUNT = 3;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.overview_week);
		
		// The week start and hour ranges must be ready before createTable and the provider's
		// onCreate, since the column count and the provider's data both depend on them.
		setFirstDayOfWeekAtMidnightInMilisecondsFromCurrentWeek();
		mHoursRanges = GlucoOverviewHelper.HOUR_RANGES;
		createTable();
		mOverviewDataProvider = OverviewDataProviderManager.getInstance();
		mOverviewDataProvider.onCreate(mFirstDayOfWeekAtMidnight, mHoursRanges);
	}

	
	@Override
	protected void onResume() {
		super.onResume();
		
		try {
			// Registers before asking the provider to resume; onPause undoes both in reverse. If
			// the database fails, the trace is printed and the table keeps whatever it showed
			// before.
			mOverviewDataProvider.registerActivity(getClass());
			mOverviewDataProvider.onResume();
			mWeekOverview = mOverviewDataProvider.getWeekRange();
			clearTableAndFillLayouts(mFirstDayOfWeekAtMidnight);
		} catch (DataBaseException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		mOverviewDataProvider.unregisterActivity(getClass());
		mOverviewDataProvider.onPause();
	}
	
	private void setFirstDayOfWeekAtMidnightInMilisecondsFromCurrentWeek() {
		mFirstDayOfWeekAtMidnight = Utils.getFirstDayOfWeek(Utils.getDateAtMidnight(System.currentTimeMillis()));
	}
	
	/**
	 * Button handler: the provider steps back one week, then the activity copies the provider's
	 * new week and first day before redrawing. Without that copy the header and the row-click
	 * extras would still use the old week.
	 */
	public void prev(final View v) {
		try {
			mOverviewDataProvider.preparePrevious();
			updateWeekDataFromProvider();
			clearTableAndFillLayouts(mFirstDayOfWeekAtMidnight);
		} catch (DataBaseException e) {
			e.printStackTrace();
		}
	}
	
	public void next(final View v) {
		try {
			mOverviewDataProvider.prepareNext();
			updateWeekDataFromProvider();
			clearTableAndFillLayouts(mFirstDayOfWeekAtMidnight);
		} catch (DataBaseException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The argument is not read; fillLayouts works from mFirstDayOfWeekAtMidnight, so callers must
	 * update that field first, as updateWeekDataFromProvider does.
	 */
	private void clearTableAndFillLayouts(final long timeNextDay) {
		mTable.clearTable(false, true);
		fillLayouts();
	}
	
	private void createTable() {
		mTable = (TableWidget)findViewById(R.id.overview_week_table_id);
		mTable.setOnRowClickListener(this);
		mTable.setPaintColor(Color.WHITE);
		// hour range columns plus the date/food column and the sport column
		int colCount = mHoursRanges.getLength() + 1 + 1;
		// Two header rows followed by the day rows; fillTable writes day d into row d + 2.
		int rowCount = 9;
		int rowSpans = 2;
		int colSpans = 1;
		mTable.createCells(rowCount, colCount, -1, rowSpans, colSpans);
		createTableHeader();
	}
	
	private void createTableHeader() {
		int hourRangesLastIdx = mHoursRanges.getLength() - 1;
		
		int columnHeaderLastColIdx = 0;
		// Lands on the column right after the last hour range, which equals
		// mHoursRanges.getLength(); fillTable relies on that same value for the sport totals.
		int sportColumnIdx = hourRangesLastIdx + columnHeaderLastColIdx + 1;
		
		GlucoOverviewHelper.leaveFirstCellEmpty(mTable, mFirstColumnWidth);
		mSportColumnIndex = sportColumnIdx;
		fillHoursHeaderColumns(mHoursRanges, columnHeaderLastColIdx);
		fillSportHeaderColumn(mHoursRanges);
	}
	
	private void fillHoursHeaderColumns(final HoursRangesPerDayConfig hoursRanges,
										final int columnHeaderLastColIdx) {
		int firstColHourRangeIdx = columnHeaderLastColIdx + 1;
		// N boundaries make N - 1 ranges, and header i is labelled with boundary i to boundary i +
		// 1, so the last boundary only closes the final range.
		for (int hourRangeIdx = 0; hourRangeIdx < hoursRanges.getLength() - 1; hourRangeIdx++) {
			VDTextView textView = GlucoOverviewHelper.getHeaderHourRangeTv(this,
																		   "" + mHoursRanges.getHourIn24HourFormat(hourRangeIdx),
																		   "" + mHoursRanges.getHourIn24HourFormat(hourRangeIdx + 1),
																		   mCellWidth);
			mTable.addViewToCell(0,
								 hourRangeIdx + firstColHourRangeIdx,
								 textView);
			fillMealAndInsulineIcons(firstColHourRangeIdx, hourRangeIdx);
		}
	}

	/**
	 * Puts the three icons in the same header cell, in the same order as the column indices of the
	 * measurement table below them.
	 */
	private void fillMealAndInsulineIcons(final int firstColHourRangeIdx, final int hourRangeIdx) {
		ImageView beforeMealIcon = UtilsUI.createImageView(this, R.drawable.overview_before_meal_icon, mMeasurmentTableColWidth);
		ImageView insulinIcon = UtilsUI.createImageView(this, R.drawable.overview_insuline_icon, mMeasurmentTableColWidth);
		ImageView afterMealIcon = UtilsUI.createImageView(this, R.drawable.overview_after_meal_icon, mMeasurmentTableColWidth);
		
		mTable.addViewToCell(TABLE_HEADER_ICONS_ROW_IDX, hourRangeIdx + firstColHourRangeIdx, beforeMealIcon);
		mTable.addViewToCell(TABLE_HEADER_ICONS_ROW_IDX, hourRangeIdx + firstColHourRangeIdx, insulinIcon);
		mTable.addViewToCell(TABLE_HEADER_ICONS_ROW_IDX, hourRangeIdx + firstColHourRangeIdx, afterMealIcon);
	}
	
	private void fillSportHeaderColumn(final HoursRangesPerDayConfig hoursRanges) {
		ImageView imageView = createSportImageView();
		mTable.addViewToCell(TABLE_HEADER_ICONS_ROW_IDX, mSportColumnIndex, imageView);
	}

	/**
	 * The icon asks for FILL_PARENT width, and the sport column is made stretchable so it takes up
	 * the table's remaining width.
	 */
	private ImageView createSportImageView() {
		int width = LinearLayout.LayoutParams.FILL_PARENT;
		ImageView imageView = UtilsUI.createImageView(this, R.drawable.overview_sport_icon, width);
		mTable.setColumnStretchable(mSportColumnIndex, true);
		return imageView;
	}
	
	/**
	 * The header and the date/food column are drawn even when no week data has loaded yet; only
	 * the grid body needs mWeekOverview.
	 */
	private void fillLayouts() {
		fillWindowHeader();
		fillFoodAndDateInFirstColumn(2);
		
		if (mWeekOverview != null) {
			fillTable();	
		}
	}
	
	private void fillWindowHeader() {
		Header header = (Header)findViewById(R.id.overview_title_header_id);
		setWindowHeaderSubtitleWeekRange(header);
		setWindowHeaderNextPrevWeekTimeRange(header);
	}
	
	private Header setWindowHeaderSubtitleWeekRange(final Header header) {
		long lastDayOfWeekAtMidnight = GlucoOverviewHelper.addSixDay(mFirstDayOfWeekAtMidnight);
		String start = GlucoOverviewHelper.getFormatedDateMM_DD(mFirstDayOfWeekAtMidnight);
		String end = GlucoOverviewHelper.getFormatedDateMM_DD_YYYY(lastDayOfWeekAtMidnight);
		header.setSubtitle(String.format(GlucoOverviewHelper.RANGE_PATTERN, start, end));
		return header;
	}
	
	private void setWindowHeaderNextPrevWeekTimeRange(final Header header) {
		setWindowHeaderLeftButtonLabel(header);
		setWindowHeaderRightButtonLabel(header);
	}
	
	private void setWindowHeaderLeftButtonLabel(final Header header) {
		// The previous week's label runs from seven days earlier to the day before the current
		// week starts.
		long firstDayOWeekAtMidnightInPrevWeek = GlucoOverviewHelper.subtractWeek(mFirstDayOfWeekAtMidnight);
		long lastDayOfWeekAtMidnightInPrevWeek = GlucoOverviewHelper.getTimePrevDay(mFirstDayOfWeekAtMidnight);
		
		VDTextView left = (VDTextView)header.findViewById(R.id.overview_left_text_view_id);
		String startLeft = GlucoOverviewHelper.getFormatedDateMM_DD(firstDayOWeekAtMidnightInPrevWeek);
		String endLeft = GlucoOverviewHelper.getFormatedDateMM_DD(lastDayOfWeekAtMidnightInPrevWeek);
		left.setText(String.format(GlucoOverviewHelper.RANGE_PATTERN, startLeft, endLeft));
		left.setTextSize(14.0f);
	}
	
	private void setWindowHeaderRightButtonLabel(final Header header) {
		long firstDayOWeekAtMidnightInNextWeek = GlucoOverviewHelper.addWeek(mFirstDayOfWeekAtMidnight);
		// The next week's label runs from the next week's first day to six days later.
		long lastDayOfWeekAtMidnightInNextWeek = GlucoOverviewHelper.addSixDay(firstDayOWeekAtMidnightInNextWeek);
		
		VDTextView right = (VDTextView)header.findViewById(R.id.overview_right_text_view_id);
		String startRight = GlucoOverviewHelper.getFormatedDateMM_DD(firstDayOWeekAtMidnightInNextWeek);
		String endRight = GlucoOverviewHelper.getFormatedDateMM_DD(lastDayOfWeekAtMidnightInNextWeek);
		right.setText(String.format(GlucoOverviewHelper.RANGE_PATTERN, startRight, endRight));
		right.setTextSize(14.0f);
	}
	
	/**
	 * Starts at row 2, below the header rows. Each day cell stacks the date, a divider and a
	 * "Food" label, the same layout as the data cells.
	 */
	private void fillFoodAndDateInFirstColumn(final int afterHedearRowIdx) {
		for (int dayIdx = 0; dayIdx < GlucoOverviewHelper.WEEK_DAY_COUNT; dayIdx++) {
			int foodAndDateRowIdx = dayIdx + afterHedearRowIdx;
			TableCellWidget cell = mTable.getCell(foodAndDateRowIdx, FOOD_AND_DATE_COL_IDX);
			cell.setOrientation(LinearLayout.VERTICAL);
			
			VDTextView textView = createDateHeaderTv(dayIdx);
			cell.addView(textView);
			cell.addView(UtilsUI.getHorizontalLine(this));
			
			textView = createFoodHeaderTextView();
			cell.addView(textView);
		}
	}

	private VDTextView createDateHeaderTv(final int dayIdx) {
		long dayOfWeekTime = GlucoOverviewHelper.addDays(mFirstDayOfWeekAtMidnight, dayIdx);
		VDTextView textView = createDateTv(dayOfWeekTime);
		return textView;
	}

	private VDTextView createDateTv(final long time) {
		String format = GlucoOverviewHelper.getFormatedDateMM_DD_EEE(time);
		VDTextView textView = new VDTextView(this);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// Weight 1 lets the date share the cell's height with the food label under it.
		params.weight = 1;
		
		UtilsUI.formatTextView(textView, format, GlucoOverviewHelper.FONT_SIZE, GlucoOverviewHelper.FONT_COLOR, -1, Gravity.CENTER, params);
		return textView;
	}
	
	private VDTextView createFoodHeaderTextView() {
		VDTextView textView = new VDTextView(this);
		UtilsUI.formatTextView(textView, UtilsUI.getString(this, R.string.overview_Food), GlucoOverviewHelper.FONT_SIZE, GlucoOverviewHelper.FONT_COLOR);
		return textView;
	}
	
	/**
	 * Walks each day and each hour range, placing each non-null segment in row dayIdx + 2 and
	 * column hourRangeIdx + 1, and adds up its sport minutes. A day with no segments still gets a
	 * sport cell, showing zero.
	 */
	private void fillTable() {
		int sportColumnIdx = mHoursRanges.getLength();
		double sportSum = 0.0;
		for (int dayIdx = 0; dayIdx < GlucoOverviewHelper.WEEK_DAY_COUNT; dayIdx++) {
			for (int hourRangeIdx = 0; hourRangeIdx < mHoursRanges.getLength() - 1; hourRangeIdx++) {
				// The third argument is always 0 here, so only the first entry at each day/range
				// slot is shown.
				GlucoSegregatedEvents gse = mWeekOverview.getAtIndex(dayIdx, hourRangeIdx, 0);
				if (gse != null) {
					prepareGlucoMeasurmentAndFood(mTable.getCell(dayIdx + 2, hourRangeIdx + 1), gse);
					
					sportSum += gse.mSportSum;
				}
			}
			
			VDTextView textView = prepareSportTv(sportSum);
			mTable.addViewToCell(dayIdx + 2, sportColumnIdx, textView);
			// Reset after each row so that one day's total does not carry into the next.
			sportSum = 0.0;
			
		}
	}
	
	/**
	 * Same vertical layout as the first column: measurements on top, a divider, then the food
	 * total.
	 */
	private LinearLayout prepareGlucoMeasurmentAndFood(final TableCellWidget cell, final GlucoSegregatedEvents gse) {
		cell.setOrientation(LinearLayout.VERTICAL);
		
		TableWidget measurmentTable = createGlucoMeasurmentTable(gse);
		cell.addView(measurmentTable);
		
		View horizontalLine = UtilsUI.getHorizontalLine(this); 
		cell.addView(horizontalLine);
		
		VDTextView textView = createFoodTv(gse);
		
		cell.addView(textView);
		return cell;
	}

	private TableWidget createGlucoMeasurmentTable(final GlucoSegregatedEvents gse) {
		TableWidget measurmentsTable = createAndSetGlucoMeasurmentTableLayout();
		measurmentsTable = fillMeasurmentTable(gse, measurmentsTable);
		return measurmentsTable;
	}
	
	private TableWidget createAndSetGlucoMeasurmentTableLayout() {
		// Fills the parent's width with weight 1, and the minimum width of mCellWidth keeps empty
		// hour cells as wide as their header.
		TableLayout.LayoutParams params = new TableLayout.LayoutParams(TableLayout.LayoutParams.FILL_PARENT, TableLayout.LayoutParams.WRAP_CONTENT);
		params.weight = 1;
		
		TableWidget measurmentsTable = new TableWidget(this);
		measurmentsTable.setMinimumWidth(mCellWidth);
		measurmentsTable.setPaintColor(Color.BLACK);
		measurmentsTable.setLayoutParams(params);
		
		return measurmentsTable;
	}

	private TableWidget fillMeasurmentTable(final GlucoSegregatedEvents gse, final TableWidget measurmentsTable) {
		// Rows equal the longest of the three event lists, per GlucoSegregatedEvents. With 0 rows
		// no cells are created and the nested table stays empty, so the fill methods below are
		// skipped, since they would have no cells to write into.
		int rowCount = gse.getMaxSizeOfMeasurmentTable();
		if (0 < rowCount) {
			int colCount = MEASURMENT_TABLE_COL_COUNT;
			int rowSpans = 0;
			int colSpans = 0;
			// Each column is filled from row 0 down. Example: 2 before-meal, 1 insulin and 0
			// after-meal events give 2 rows; the insulin column leaves row 1 empty and the
			// after-meal column stays blank.
			measurmentsTable.createCells(rowCount, colCount, mMeasurmentTableColWidth, rowSpans, colSpans);
			
			fillMeasurmentTableBeforeMealColumn(gse, measurmentsTable);
			fillMeasurmentTableAfterMealColumn(gse, measurmentsTable);
			fillMeasurmentTableInsulineColumn(gse, measurmentsTable);
		}
		return measurmentsTable;
	}
	
	private void fillMeasurmentTableBeforeMealColumn(final GlucoSegregatedEvents gse, final TableWidget measurmentsTable) {
		int rowIdx = 0;
		for (EventData eventData : gse.mBeforeMealEvents) {
			VDTextView textView = GlucoOverviewHelper.prepareGlucoTv(this, eventData, mMeasurmentTableColWidth);
			measurmentsTable.addViewToCell(rowIdx++, MEASURMENT_TABLE_BEFORE_MEAL_COL_IDX, textView);
		}
	}
	
	private void fillMeasurmentTableAfterMealColumn(final GlucoSegregatedEvents gse, final TableWidget measurmentsTable) {
		int rowIdx = 0;
		for (EventData eventData : gse.mAfterMealEvents) {
			VDTextView textView = GlucoOverviewHelper.prepareAfterMealTv(this, eventData, mMeasurmentTableColWidth);
			measurmentsTable.addViewToCell(rowIdx++, MEASURMENT_TABLE_AFTER_MEAL_COL_IDX, textView);
		}
	}
	
	private void fillMeasurmentTableInsulineColumn(final GlucoSegregatedEvents gse, final TableWidget measurmentsTable) {
		int rowIdx = 0;
		for (EventData eventData : gse.mInsulineEvents) {
			VDTextView textView = prepareInsulineTv(eventData);
			measurmentsTable.addViewToCell(rowIdx++, MEASURMENT_TABLE_INSULINE_COL_IDX, textView);
		}
	}
	
	private VDTextView prepareInsulineTv(final EventData eventData) {
		// The cast relies on every entry in the insulin list carrying an InsulinData measurement.
		// The value is shown with the fraction digits InsulinUtils sets.
		InsulinData insulinData = (InsulinData)eventData.getMeasurment();
		VDTextView textView = new VDTextView(this);
		String text = Utils.getFormattedValue(insulinData.getValue(), InsulinUtils.getFractionDigits());
		UtilsUI.formatTextView(textView, text, GlucoOverviewHelper.FONT_SIZE, GlucoOverviewHelper.FONT_COLOR, mMeasurmentTableColWidth, Gravity.CENTER);
		return textView;
	}

	private VDTextView createFoodTv(final GlucoSegregatedEvents gse) {
		VDTextView textView = new VDTextView(this);
		// The helper returns the value and its unit as two strings, joined here with a space, e.g.
		// "45" and "g" become "45 g".
		String[] foodValAndUnit = GlucoDataHelper.getFoodValueInSettingsUnit(this, gse.mFoodSumInSettingsUnit);
		String text = foodValAndUnit[0] + " " + foodValAndUnit[1];
		UtilsUI.formatTextView(textView, text, GlucoOverviewHelper.FONT_SIZE, GlucoOverviewHelper.FONT_COLOR, -1, Gravity.CENTER);
		return textView;
	}

	private VDTextView prepareSportTv(final double sportSum) {
		final String sportSumTime = calculateSportHoursAndMinutes(sportSum);

		VDTextView textView = new VDTextView(this);
		UtilsUI.formatTextView(textView, sportSumTime, GlucoOverviewHelper.FONT_SIZE, GlucoOverviewHelper.FONT_COLOR, -1, Gravity.CENTER);
		return textView;
	}

	/**
	 * Treats the sum as minutes and splits it into whole hours and leftover minutes, dropping
	 * fractions. Example: 135.5 gives hours 2 and minutes 15.
	 */
	private String calculateSportHoursAndMinutes(final double sportSum) {
		int hours = (int)(sportSum / 60);
		int minutes = (int)(sportSum - (hours * 60));
		String sportSumTime = String.format(GlucoOverviewHelper.S_SH, hours, minutes);
		return sportSumTime;
	}
	
	
	@Override
	public void onRowClick(final View row, final int pos) {
		// Clicks are ignored until week data has loaded, because the intent reads the day's start
		// time from mWeekOverview.
		if (mWeekOverview != null) {
			startGlucoDayActivity(pos);
		}
	}

	private void startGlucoDayActivity(final int pos) {
		// The day activity is registered with the provider before it starts, and onActivityResult
		// unregisters it when it returns with request code 0.
		mOverviewDataProvider.registerActivity(GlucoDayOverviewActivity.class);
		Intent intent = createIntentForStartGlucoDayActivity(pos);
		startActivityForResult(intent, 0);
	}

	private Intent createIntentForStartGlucoDayActivity(final int pos) {
		Intent intent = new Intent();
		intent.setClass(this, GlucoDayOverviewActivity.class);
		intent.putExtra(GlucoOverviewHelper.DAY_INDEX, pos);
		intent.putExtra(GlucoOverviewHelper.START_DAY_OF_WEEK, mFirstDayOfWeekAtMidnight);
		// Besides the row position and the week start, passes the clicked day's start time moved
		// to midnight.
		intent.putExtra(GlucoOverviewHelper.START_TIME_OF_DAY, Utils.getDateAtMidnight(mWeekOverview.getDay(pos).getStartTime()));
		return intent;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 0) {
			mOverviewDataProvider.unregisterActivity(GlucoDayOverviewActivity.class);
			// The day view reports which week it ended on. The grid is rebuilt only if that week
			// differs from the one shown, using the provider's current data.
			final long returnedFirstDayOfWeekAtMidnightInMiliseconds = data.getExtras().getLong(GlucoOverviewHelper.START_DAY_OF_WEEK);
			if (isDifferentFirstDayOfWeekAtMidnightInMiliseconds(returnedFirstDayOfWeekAtMidnightInMiliseconds)) {
				updateWeekDataFromProvider();
				clearTableAndFillLayouts(returnedFirstDayOfWeekAtMidnightInMiliseconds);
			}
		}
	}
	
	private void updateWeekDataFromProvider() {
		mWeekOverview = mOverviewDataProvider.getWeekRange();
		mFirstDayOfWeekAtMidnight = mOverviewDataProvider.getFirstDayOfWeek();
	}
	
	private boolean isDifferentFirstDayOfWeekAtMidnightInMiliseconds(final long returnedFirstDayOfWeekAtMidnightInMiliseconds) {
		return mFirstDayOfWeekAtMidnight != returnedFirstDayOfWeekAtMidnightInMiliseconds;
	}
	
	@Override
	public void onConfigurationChanged(final Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		onConfigurationChangedOrientationPortrait(newConfig);
	}

	private void onConfigurationChangedOrientationPortrait(final Configuration newConfig) {
		// Portrait is shown by the diary screen. Passing 0, 0 to overridePendingTransition turns
		// off the transition animation so the swap looks instant.
		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			startActivity(new Intent(this, GlucoDiaryActivity.class));
			finish();
			overridePendingTransition(0, 0);
		}
	}
}
