/*
 * Streams one HTML table for a single kind of measurement in an individual report to an
 * OutputStream. A subclass sets mType and mTitle and supplies the caption row, subheader, data
 * rows, footer and settings table. This base class formats the shared header row and the comment
 * cells. Call init before writeTable or writeSettingsTable, because both read mMonthEvents and the
 * labels init loads. Both write nothing when the month holds no data for mType.
 */
package com.melrato.vitadock.report.html.individual;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.melrato.vitadock.R;
import com.melrato.vitadock.datautils.CommonConstants;
import com.melrato.vitadock.models.CommentData;
import com.melrato.vitadock.models.ProfileData;
import com.melrato.vitadock.report.model.EventsInMonth;
import com.melrato.vitadock.utils.Utils;
import com.melrato.vitadock.utils.UtilsUI;

import java.io.IOException;
import java.io.OutputStream;

public abstract class EventHtmlIndividualTableCreator {

    /**
     * The eight placeholders are total label, total, min label, min, unit, max label, max and
     * unit. prepareSubheaderRow passes the unit twice so both the min and max values show it.
     */
    public static final String INDIVIDUAL_RESULTS_SINGLE_VALUE_SUBHEADER =
            "<tr class=\"subheader\"><td align=\"center\" colspan=\"10\" style=\"border: 1px solid #000; border-top-width: 0;\"><strong>%s</strong>: <span class=\"result\">%s</span>;<strong>%s</strong> <span class=\"result\">%s <span class=\"unit\">%s</span></span>;<strong>%s</strong> <span class=\"result\">%s <span class=\"unit\">%s</span></span></td></tr>";
    /**
     * The five placeholders are title, start date, end date, name and surname. colspan 10 spans
     * the same width as the subheader row.
     */
    public static final String INDIVIDUAL_RESULTS_TABLE_HEADER_ROW =
            "<tr class=\"header\"><th colspan=\"10\" style=\"border: 1px solid #000; border-top-width: 0;\">%s - %s - %s - %s %s</th></tr>";
    /**
     * page-break-before:always makes each individual table start on a new printed page.
     */
    private static final String INDIVIDUAL_RESULTS_TABLE_START_TAG =
            "<table class=\"table_individual\" style=\"page-break-before:always; border-top: 1px solid #000; font-family: calibri,helvetica; font-size: 9pt;\" cellspacing=\"0\" cellpadding=\"2\">";
    private static final String INDIVIDUAL_RESULTS_TABLE_END_TAG = "</table>";
    public static final String COMMENT_BODY_CELL_WITHOUT_MEAL = "<div>%s</div><div><strong>%s</strong>: %s, <strong>%s</strong>: %s";
    /**
     * The seven placeholders are comment text, mood label, mood, activity label, activity, meal
     * label and meal time.
     */
    public static final String COMMENT_BODY_CELL = "<div>%s</div><div><strong>%s</strong>: %s, <strong>%s</strong>: %s, <strong>%s</strong>: %s";
    public static final String COMMENT_CELL = "<td style=\"border: solid #000; border-width: 0 1px 1px 2px;\">%s</td>";

    /**
     * stop clears this flag; it is protected so subclasses can see it.
     */
    protected boolean mCanWorking = true;
    protected EventsInMonth mMonthEvents;
    protected int mTotalCountEvents;
    protected ProfileData mProfileData;
    protected Context mCtx;
    protected String mName;
    protected String mSurname;
    protected String mTitle;
    protected String mStartDate;
    protected String mEndDate;
    protected String mDateCaptionLabel;
    protected String mTimeCaptionLabel;
    protected String mTotalLabel;
    protected String mMinLabel;
    protected String mMaxLabel;
    protected String mCommentsCaptionLabel;
    protected String mMoodLabel;
    protected String mActivityLabel;
    protected String mMealsLabel;

    /**
     * init resets this to -1, so a subclass must assign its module type after calling init.
     * Otherwise areExistingDataFromModule is asked about module -1.
     */
    protected int mType;

    public EventHtmlIndividualTableCreator(ProfileData profileData) {
        mProfileData = profileData;
    }

    /**
     * Loads every localized label and formats the included start and end times of the month into
     * display dates. It must run before any write method.
     */
    public void init(Context context, EventsInMonth monthEvents) {
        mCtx = context;
        mMonthEvents = monthEvents;
        mType = -1;
        mDateCaptionLabel = UtilsUI.getString(mCtx, R.string.report_html_Date);
        mTimeCaptionLabel = UtilsUI.getString(mCtx, R.string.report_html_Time);
        mCommentsCaptionLabel = UtilsUI.getString(mCtx, R.string.report_html_Comment);

        // A null name or surname is replaced with "" so that String.format does not print the word
        // null in the header.
        String tmp = mProfileData.getName();
        if (tmp == null) tmp = "";
        mName = tmp;

        tmp = mProfileData.getSurname();
        if (tmp == null) tmp = "";
        mSurname = tmp;

        mStartDate = Utils.formatDate(monthEvents.getIncludedStartTime(), mCtx);
        mEndDate = Utils.formatDate(monthEvents.getIncludedEndTime(), mCtx);
        mTotalLabel = UtilsUI.getString(mCtx, R.string.report_html_Total);
        mMinLabel = UtilsUI.getString(mCtx, R.string.common_min);
        mMaxLabel = UtilsUI.getString(mCtx, R.string.common_max);
        mMoodLabel = UtilsUI.getString(mCtx, R.string.report_html_Mood);
        mActivityLabel = UtilsUI.getString(mCtx, R.string.report_html_Activity);
        mMealsLabel = UtilsUI.getString(mCtx, R.string.report_html_Meal);
    }

    public void stop() {
        mCanWorking = false;
        Log.i(CommonConstants.DEBUG_LOG_TAG, "STOP HTML INDIVIDUAL");
    }

    /**
     * writeTable HTML-encodes name and surname before calling this; title and dates are inserted
     * as given.
     */
    public String prepareHeaderRow(String title, String startDate, String endDate, String name, String surname) {
        String result = String.format(INDIVIDUAL_RESULTS_TABLE_HEADER_ROW, title, startDate, endDate, name, surname);
        return result;
    }

    public String prepareSubheaderRow(String totalLabel, String total, String minLabel, String min, String unit, String maxLabel, String max) {
        String result = String.format(INDIVIDUAL_RESULTS_SINGLE_VALUE_SUBHEADER, totalLabel, total, minLabel, min, unit, maxLabel, max, unit);
        return result;
    }

    /**
     * A null commentData still yields an empty td, so the row keeps its column count. Only the
     * free text is HTML-encoded; mood, activity and meal come from fixed localized labels.
     * Example: mood 2, activity 3 and withFoodTime false give text, then "Mood: Sad, Activity:
     * Sport" in the user's language.
     */
    protected String getCommentCell(CommentData commentData, boolean withFoodTime){
        String commentBodyCell = "";
        if(commentData != null){
            String activity = getActivity(commentData.getActivity());
            String mood = getMood(commentData.getMood());
            String text = "";
            if(commentData.getText() != null) text = TextUtils.htmlEncode(commentData.getText());
            if(withFoodTime){
                String foodTime = getFoodTime(commentData.getFoodTime());
                commentBodyCell = String.format(COMMENT_BODY_CELL, text, mMoodLabel, mood, mActivityLabel, activity, mMealsLabel, foodTime);
            }else{
                commentBodyCell = String.format(COMMENT_BODY_CELL_WITHOUT_MEAL, text, mMoodLabel, mood, mActivityLabel, activity);
            }
        }

        return String.format(COMMENT_CELL, commentBodyCell);
    }

    /**
     * Code 0 maps to before meal and 1 to after meal; any other code gives an empty string.
     */
    private String getFoodTime(int time) {
        String tmp = "";
        switch (time){
            case 0:
                tmp = UtilsUI.getString(mCtx, R.string.report_html_Before_meal);
                break;
            case 1:
                tmp = UtilsUI.getString(mCtx, R.string.report_html_After_meal);
                break;
        }
        return tmp;
    }

    /**
     * Codes 0 to 3 map to sick, relax, work and sport; unknown codes give an empty string rather
     * than failing.
     */
    private String getActivity(int activity) {
        String tmp = "";
        switch (activity){
            case 0:
                tmp = UtilsUI.getString(mCtx, R.string.report_html_Sick);
                break;
            case 1:
                tmp = UtilsUI.getString(mCtx, R.string.report_html_Relax);
                break;
            case 2:
                tmp = UtilsUI.getString(mCtx, R.string.report_html_Work);
                break;
            case 3:
                tmp = UtilsUI.getString(mCtx, R.string.report_html_Sport);
                break;
        }

        return tmp;
    }

    /**
     * Codes 0 to 2 map to happy, normal and sad; other values give an empty string.
     */
    private String getMood(int mood) {
        String tmp = "";
        switch (mood){
            case 0:
                tmp = UtilsUI.getString(mCtx, R.string.report_html_Happy);
                break;
            case 1:
                tmp = UtilsUI.getString(mCtx, R.string.report_html_Normal);
                break;
            case 2:
                tmp = UtilsUI.getString(mCtx, R.string.report_html_Sad);
                break;
        }

        return tmp;
    }

    /**
     * Writes straight to the stream instead of returning a String, so a long month need not be
     * built in memory as one block.
     */
    protected abstract void writeDataRows(EventsInMonth monthEvents, OutputStream out) throws IOException;

    protected abstract String getSubHeaderRow();

    protected abstract String getCaptionRow();

    protected abstract String getSettingsTable();

    protected abstract String prepareFooter();

    /**
     * Writes in a fixed order: table start, header, subheader, caption, data rows, footer, table
     * end. Reordering these calls would break the table markup. getBytes uses the platform default
     * charset.
     */
    public void writeTable(OutputStream out) throws IOException {
        if(mMonthEvents.areExistingDataFromModule(mType)) {
            out.write(INDIVIDUAL_RESULTS_TABLE_START_TAG.getBytes());// table start
            out.write(prepareHeaderRow(mTitle, mStartDate, mEndDate, TextUtils.htmlEncode(mName), TextUtils.htmlEncode(mSurname)).getBytes());// table header
            out.write(getSubHeaderRow().getBytes());// table subheader
            out.write(getCaptionRow().getBytes());//caption row
            writeDataRows(mMonthEvents, out);//data rows
            out.write(prepareFooter().getBytes());//footer
            out.write(INDIVIDUAL_RESULTS_TABLE_END_TAG.getBytes());// table end
        }
    }

    /**
     * This is kept separate from writeTable so a caller can place settings tables elsewhere in the
     * document. It uses the same data check, so no settings table is written for an empty module.
     */
    public void writeSettingsTable(OutputStream out) throws IOException {
        if(mMonthEvents.areExistingDataFromModule(mType)) {
            out.write(getSettingsTable().getBytes());// settings table
        }
    }
}
