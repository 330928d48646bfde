/*
 * Renders the monthly glucose report table as HTML, with one row per glucose, insulin or
 * carbohydrate event, plus a footer legend and a settings summary table. init loads the localized
 * captions and the total count that the caption, subheader and settings methods read later, so it
 * must run first. writeDataRows walks the glucose list, picks a row builder by each event's own
 * type, and writes the rows straight to the stream. Every row goes through prepareGlucoRow, which
 * fills the columns that do not belong to the event with blanks. The form-of-therapy map given to
 * the constructor feeds the insulin cells, the footer legend and the settings table.
 */
package com.melrato.vitadock.report.html.individual;

import android.content.Context;

import com.melrato.vitadock.R;
import com.melrato.vitadock.datautils.CommonConstants;
import com.melrato.vitadock.helpers.GlucoDataHelper;
import com.melrato.vitadock.models.CarboData;
import com.melrato.vitadock.models.EventData;
import com.melrato.vitadock.models.GlucoData;
import com.melrato.vitadock.models.InsulinData;
import com.melrato.vitadock.models.ProfileData;
import com.melrato.vitadock.models.SettingsGluco;
import com.melrato.vitadock.report.model.EventsInMonth;
import com.melrato.vitadock.utils.Utils;
import com.melrato.vitadock.utils.UtilsUI;

import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map.Entry;

public class GlucoHtmlIndividualTableCreator extends EventHtmlIndividualTableCreator {
	
	/**
	 * Its unit index selects the unit for the subheader min/max, the settings min/max and the
	 * target range.
	 */
	protected SettingsGluco mSettingsGluco;
	
	/**
	 * Six header cells in order: date, time, glucose, insulin, carbohydrates, comments; the 2px
	 * borders set the date/time block apart from the value columns.
	 */
	public static final String INDIVIDUAL_RESULTS_GLUCO_CAPTION = "<tr class=\"caption\"><td align=\"center\" style=\"border: solid #000; border-width: 0 1px 2px 1px;\">%s</td><td align=\"center\" style=\"border: solid #000; border-width: 0 2px 2px 1px;\">%s</td><td align=\"center\" style=\"border: solid #000; border-width: 0 1px 2px 1px;\">%s</td><td align=\"center\" style=\"border: solid #000; border-width: 0 1px 2px 1px;\">%s</td><td align=\"center\" style=\"border: solid #000; border-width: 0 1px 2px 1px;\">%s</td><td style=\"border: solid #000; border-width: 0 1px 2px 2px;\">%s</td></tr>";
	/**
	 * Ten placeholders: date, time, glucose value and unit, insulin value, unit and form of
	 * therapy, carbohydrate value and unit. The last %s stands outside any td, so the comment
	 * argument must carry its own cell markup.
	 */
	public static final String INDIVIDUAL_RESULTS_GLUCO_ROW = "<tr><td align=\"right\" style=\"border: 1px solid #000; border-top-width: 0;\">%s</td><td align=\"right\" style=\"border: solid #000; border-width: 0 2px 1px 1px;\">%s</td><td align=\"right\" style=\"border: 1px solid #000; border-top-width: 0;\"><span class=\"result\">%s <span class=\"unit\">%s</span></span></td><td align=\"right\" style=\"border: 1px solid #000; border-top-width: 0;\"><span class=\"result\">%s <span class=\"unit\">%s</span> %s</span></td><td align=\"right\" style=\"border: 1px solid #000; border-top-width: 0;\"><span class=\"result\">%s <span class=\"unit\">%s</span></span></td>%s</tr>";
	/**
	 * Filled with the medication label, the unit abbreviation, the unit label and the
	 * form-of-therapy legend built in getFooterHtml.
	 */
	private static final String INDIVIDUAL_RESULTS_GLUCO_FOOTER = "<tr><td colspan=\"10\"><strong>%s</strong>:<span class=\"unit\">%s</span>: %s;%s</td></tr><tr><td colspan=\"6\">&nbsp;</td></tr>";
	/**
	 * One legend entry: the map value in a result span, then a colon and the map key.
	 */
	private static final String FOOTER_FORMS_OF_THERAPY_PART = "<span class=\"result\">%s</span>:%s";
	/**
	 * The heading's rowspan is set to the number of forms of therapy, so one heading cell covers
	 * this row and every following SETTINS_TABLE_INSULINE_FORM_OF_THERAPY row.
	 */
	public static final String SETTINS_TABLE_INSULINE_FIRST_FORM_OF_THERAPY = "<tr><th class=\"caption\" rowspan=\"%s\" style=\"border: 1px solid #000; border-top-width: 0;\">%s</th><td style=\"border: solid #000; border-width: 0 1px 1px 0;\">%s %s</td></tr>";
	public static final String SETTINS_TABLE_INSULINE_FORM_OF_THERAPY = "<tr><td style=\"border: solid #000; border-width: 0 1px 1px 0;\">%s %s</td></tr>";
	
	private String mBloodGlucoseCaptionLabel;
	private String mInsulineCaptionLabel;
	private String mCarboCaptionLabel;
	/**
	 * Maps a form-of-therapy key, as returned by InsulinData.getChosenFormOfTherapy, to its HTML
	 * label. HashMap order is unspecified, so the legend and settings rows are not in insertion
	 * order.
	 */
	public HashMap<String,String> mFormsOfTherapyMapHtml;
	/**
	 * Shown in place of any min/max value or date when the month has no such event.
	 */
	private static final String NOT_DEFINED_VALUE = "-";

	public GlucoHtmlIndividualTableCreator(ProfileData profileData, SettingsGluco settingsGluco, HashMap<String,String> formsOfThreapMapHtml) {
		super(profileData);
		mFormsOfTherapyMapHtml = formsOfThreapMapHtml;
		mSettingsGluco = settingsGluco;
	}
	
	@Override
	public void init(Context context, EventsInMonth monthEvents) {
		super.init(context, monthEvents);
		mType = CommonConstants.TYPE_GLUCO;
		mBloodGlucoseCaptionLabel = UtilsUI.getString(mCtx, R.string.report_html_gluco_Blood_Glucose);
		mInsulineCaptionLabel = UtilsUI.getString(mCtx, R.string.report_html_gluco_Insuline);
		mCarboCaptionLabel = UtilsUI.getString(mCtx, R.string.report_html_gluco_Carbohydrates);
		mTitle = UtilsUI.getString(mCtx, R.string.report_html_gluco_Results);
		mTotalCountEvents = monthEvents.mTotalGluco;
	}

	@Override
	protected String getCaptionRow() {
		String captionRow = String.format(INDIVIDUAL_RESULTS_GLUCO_CAPTION, mDateCaptionLabel, mTimeCaptionLabel, mBloodGlucoseCaptionLabel, mInsulineCaptionLabel, mCarboCaptionLabel, mCommentsCaptionLabel);
		return captionRow;
	}
	
	@Override
	protected void writeDataRows(EventsInMonth monthEvents, OutputStream os) throws IOException {
		// The glucose list also holds insulin and carbohydrate events; each is routed by its own
		// type, and events of any other type write nothing.
		List<EventData> list = monthEvents.getList(CommonConstants.TYPE_GLUCO);
		Iterator<EventData> iterator = list.iterator();
		
		// 0 = glucose, 1 = insulin, 2 = carbohydrates
		while (iterator.hasNext() && mCanWorking) {
			EventData eventData = iterator.next();
			int type = eventData.getType();
			switch (type) {
				case CommonConstants.TYPE_GLUCO:
					String rowHtml = getGlucoRow(eventData);
					// getBytes() encodes with the platform default charset.
					os.write(rowHtml.getBytes());
					break;
				case CommonConstants.TYPE_INSULIN:
					rowHtml = getInsulinRow(eventData);
					os.write(rowHtml.getBytes());
					break;
				case CommonConstants.TYPE_CARBO:
					rowHtml = getCarboRow(eventData);
					os.write(rowHtml.getBytes());
					break;
			}
		}
	}
	
	private String getGlucoRow(EventData eventData) {
		// The helper returns a pair of value and unit, already converted to the unit chosen in
		// settings.
		String[] valUnit = GlucoDataHelper.getGlucoValueInSettingsUnit(mCtx, (GlucoData)eventData.getMeasurment());
		String glucoValue = valUnit[0];
		String glucoUnit = valUnit[1];
		
		long date = eventData.getDate();
		String dateStr = Utils.formatDate(date, mCtx);
		String timeStr = Utils.formatTime(date, mCtx);
		// Only glucose rows show the event's comment; insulin and carbohydrate rows get an empty
		// comment cell from getCommentCell(null, false).
		String commentText = getCommentCell(eventData.getComment(), true);
		return prepareGlucoRow(dateStr, timeStr, glucoValue, glucoUnit, "", "", "", "", "", commentText);
	}
	
	private String getInsulinRow(EventData eventData) {
		String commentText;
		InsulinData insulinData = (InsulinData)eventData.getMeasurment();
		String insulinValue = GlucoDataHelper.getInsulinValue(insulinData.getValue());
		String insulinUnit = GlucoDataHelper.getInsulineUnitFromSettings(mCtx);
		// A key missing from the map yields null, which is rendered as "[-]".
		String formsOfTherapyVal = mFormsOfTherapyMapHtml.get(insulinData.getChosenFormOfTherapy());
		long date = eventData.getDate();
		String dateStr = Utils.formatDate(date, mCtx);
		String timeStr = Utils.formatTime(date, mCtx);
		commentText = getCommentCell(null, false);
		return prepareGlucoRow(dateStr, timeStr, "", "", insulinValue, insulinUnit, formsOfTherapyVal == null ? "[-]" : formsOfTherapyVal, "", "", commentText);
	}
	
	private String getCarboRow(EventData eventData) {
		String[] valUnit = GlucoDataHelper.getFoodValueInSettingsUnit(mCtx, (CarboData)eventData.getMeasurment());
		String carbValue = valUnit[0];
		String carbUnit = valUnit[1];
		
		long date = eventData.getDate();
		String dateStr = Utils.formatDate(date, mCtx);
		String timeStr = Utils.formatTime(date, mCtx);
		String commentText = getCommentCell(null, false);
		return prepareGlucoRow(dateStr, timeStr, "", "", "", "", "", carbValue, carbUnit, commentText);
	}
	
	/**
	 * Arguments are positional in template order; the empty strings passed by callers keep all six
	 * cells present in every row.
	 */
	private String prepareGlucoRow(String dateStr, String time, String glucoVal, String glucoUnit, String insulineVal, String insulinUnit, String insulinFormOfTherapy, String carbVal, String carbUnit, String comment) {
		String rowStr = String.format(INDIVIDUAL_RESULTS_GLUCO_ROW, dateStr, time, glucoVal, glucoUnit, insulineVal, insulinUnit, insulinFormOfTherapy, carbVal, carbUnit, comment);
		return rowStr;
	}
	
	@Override
	protected String prepareFooter() {
		return getFooterHtml(INDIVIDUAL_RESULTS_GLUCO_FOOTER);
	}
	
	/**
	 * Joins the map entries into one legend string, using "," between entries and ";" after the
	 * last. For two entries the result is "<span class=\"result\">A</span>:k1,<span
	 * class=\"result\">B</span>:k2;". A null map leaves the legend empty. The result is then
	 * placed into the caller's template with the four arguments shown below.
	 */
	public String getFooterHtml(String footerTemplate) {
		StringBuilder sb = new StringBuilder();
		if (mFormsOfTherapyMapHtml != null) {
			Iterator<Entry<String, String>> iter = mFormsOfTherapyMapHtml.entrySet().iterator();
			while (iter.hasNext()) {
				Entry<String, String> entry = iter.next();
				sb.append(String.format(FOOTER_FORMS_OF_THERAPY_PART, entry.getValue(), entry.getKey()));
				if (iter.hasNext()) {
					sb.append(",");
				}else {
					sb.append(";");
				}
			}
		}
		return String.format(footerTemplate, UtilsUI.getString(mCtx, R.string.report_html_Medication), "U", UtilsUI.getString(mCtx, R.string.report_html_Unit), sb.toString());
	}

	@Override
	protected String getSubHeaderRow() {
		// Builds the subheader from the total count and the month's lowest and highest glucose
		// events, converted to the settings unit. A missing min or max event leaves "-".
		int unitID = mSettingsGluco.getUnit();
		String glucoMin = NOT_DEFINED_VALUE, glucoMax = NOT_DEFINED_VALUE, unitStr;
		if (mMonthEvents.mGlucoMin != null) {
			glucoMin = GlucoDataHelper.getGlucoValueInUnit(mCtx, unitID, (GlucoData)mMonthEvents.mGlucoMin.getMeasurment());
		}
		if (mMonthEvents.mGlucoMax != null) {
			glucoMax = GlucoDataHelper.getGlucoValueInUnit(mCtx, unitID, (GlucoData)mMonthEvents.mGlucoMax.getMeasurment());
		}
		unitStr = mCtx.getString(GlucoDataHelper.getGlucoUnitTextID(unitID));
		return prepareSubheaderRow(mTotalLabel, "" + mTotalCountEvents, mMinLabel, glucoMin, unitStr, mMaxLabel, glucoMax);
	}

	@Override
	public String getSettingsTable() {
		return getGlucoSettingsHtml(mTotalCountEvents, mMonthEvents.mGlucoMin, mMonthEvents.mGlucoMax);
	}

	/**
	 * Appends the rows in fixed order: header, total, min result, max result, forms of therapy,
	 * unit, target range, device, footer. The result is a single HTML table string.
	 */
	protected String getGlucoSettingsHtml(int glucoResultsCount, EventData minResult, EventData maxResult) {
		StringBuilder sb = new StringBuilder();
		String headerStr = String.format(SettingsHtmlTablesDefinitions.SETTINGS_TABLE_HEADER, UtilsUI.getString(mCtx, R.string.report_html_gluco_GlucoDock_Settings));
		sb.append(headerStr);
		
		String totalResultStr = String.format(SettingsHtmlTablesDefinitions.SETTINGS_TABLE_RESULTS_TOTAL, UtilsUI.getString(mCtx, R.string.report_html_settings_result_total), glucoResultsCount);
		sb.append(totalResultStr);
		
		String minResultDateStr = NOT_DEFINED_VALUE, minResultStr = NOT_DEFINED_VALUE, maxResultDateStr = NOT_DEFINED_VALUE, maxResultStr = NOT_DEFINED_VALUE, unit;
		int glucoUintIdx = mSettingsGluco.getUnit();
		unit = mCtx.getString(GlucoDataHelper.getGlucoUnitTextID(glucoUintIdx));
		if (minResult != null) {
			// The date goes in parentheses so it shows under the label in the template's small
			// text.
			minResultDateStr = "(" + Utils.formatDate(minResult.getDate(), mCtx) + ")";
			minResultStr = GlucoDataHelper.getGlucoValueInUnit(mCtx, glucoUintIdx, (GlucoData)mMonthEvents.mGlucoMin.getMeasurment());
		}
		String minResultStatisticsStr = String.format(SettingsHtmlTablesDefinitions.SETTINGS_TABLE_MIN_MAX_RESULT, UtilsUI.getString(mCtx, R.string.report_html_settings_min_result), minResultDateStr, minResultStr, unit); 
		sb.append(minResultStatisticsStr);
		
		if (maxResult != null) {
			maxResultDateStr = "(" + Utils.formatDate(maxResult.getDate(), mCtx) + ")";
			maxResultStr = GlucoDataHelper.getGlucoValueInUnit(mCtx, glucoUintIdx, (GlucoData)mMonthEvents.mGlucoMax.getMeasurment());
		}
		String maxResultStatisticsStr = String.format(SettingsHtmlTablesDefinitions.SETTINGS_TABLE_MIN_MAX_RESULT, UtilsUI.getString(mCtx, R.string.report_html_settings_max_result), maxResultDateStr, maxResultStr, unit); 
		sb.append(maxResultStatisticsStr);
		
		// The empty check is required because the first iter.next() below would throw
		// NoSuchElementException on an empty map. The map must not be null here.
		if (!mFormsOfTherapyMapHtml.isEmpty()) {
			StringBuilder sbFormsOfTherapy = new StringBuilder();
			Iterator<Entry<String, String>> iter = mFormsOfTherapyMapHtml.entrySet().iterator();
			Entry<String, String> entry = iter.next();
			// Only the first entry carries the rowspan heading. With three entries, rowspan is 3:
			// one heading row is written, then two plain rows follow in the loop.
			String firstFormOfTherapyStr = String.format(SETTINS_TABLE_INSULINE_FIRST_FORM_OF_THERAPY, mFormsOfTherapyMapHtml.size(), UtilsUI.getString(mCtx, R.string.report_html_gluco_insuline_types), entry.getValue(), entry.getKey());
			sbFormsOfTherapy.append(firstFormOfTherapyStr);
			while (iter.hasNext()) {
				Entry<String,String> formOfTherapyEntry = iter.next();
				String formOfTherapyStr = String.format(SETTINS_TABLE_INSULINE_FORM_OF_THERAPY, formOfTherapyEntry.getValue(), formOfTherapyEntry.getKey());
				sbFormsOfTherapy.append(formOfTherapyStr);
			}
			sb.append(sbFormsOfTherapy);
		}
		
		String unitStr = String.format(SettingsHtmlTablesDefinitions.SETTINGS_TABLE_UNIT, UtilsUI.getString(mCtx, R.string.report_html_Unit), unit);
		sb.append(unitStr);
		
		// Index [0] keeps only the converted value; the unit string is inserted separately around
		// each bound.
		String minTargetValue = GlucoDataHelper.getGlucoValueInUnit(mCtx, mSettingsGluco.getUnit(), mSettingsGluco.getMinTargetValue())[0];
		String maxTargetValue = GlucoDataHelper.getGlucoValueInUnit(mCtx, mSettingsGluco.getUnit(), mSettingsGluco.getMaxTargetValue())[0];
		String greenRangeStr = String.format(SettingsHtmlTablesDefinitions.SETTINGS_TABLE_GREEN_RANGE, UtilsUI.getString(mCtx, R.string.report_html_gluco_target_range), minTargetValue, unit, maxTargetValue, unit);
		sb.append(greenRangeStr);
		
		// The device cell is always written with an empty value.
		String deviceStr = String.format(SettingsHtmlTablesDefinitions.SETTINGS_TABLE_DEVICE, UtilsUI.getString(mCtx, R.string.report_html_device_id), "" );
		sb.append(deviceStr);
		
		sb.append(SettingsHtmlTablesDefinitions.SETTINGS_TABLE_FOOTER);
		return sb.toString();
	}
	
}
