/*
 * Base class for the per-module CSV writers, holding the profile, context, the period's events and
 * the localized captions shared by every module table. init must run first to fill those fields.
 * writeTable then lays out one module section by calling the subclass's getSettingsTable,
 * getCaptionRow and writeDataRows in a fixed order. Helper methods turn meal, activity and mood
 * codes into localized text, and stop clears a flag that subclasses test while writing rows.
 */
package com.melrato.vitadock.report.csv.individual;

import android.content.Context;

import com.melrato.vitadock.R;
import com.melrato.vitadock.db.exception.DataBaseException;
import com.melrato.vitadock.models.ProfileData;
import com.melrato.vitadock.report.csv.CSVWriter;
import com.melrato.vitadock.report.model.EventsInMonth;
import com.melrato.vitadock.utils.Utils;
import com.melrato.vitadock.utils.UtilsUI;

import java.io.IOException;
import java.io.OutputStream;

public abstract class EventCSVCreator {


    protected ProfileData mProfileData;

    protected Context mCtx;
    protected EventsInMonth mMonthEvents;

    /**
     * Cleared by stop and tested by subclasses inside writeDataRows to end their row loops early.
     */
    protected boolean mCanWorking = true;

    public EventCSVCreator(ProfileData profileData) {
        mProfileData = profileData;
    }

    //data fields to export (common)
    protected String mTitle;
    protected String mDateCaptionLabel;
    protected String mTimeCaptionLabel;
    protected String mCommentsCaptionLabel;

    protected String mName;
    protected String mSurname;
    protected String mStartDate;
    protected String mEndDate;

    protected String mTargetMinLabel;
    protected String mTargetMaxLabel;

    protected String mTotalLabel;
    protected String mMinLabel;
    protected String mMaxLabel;

    protected String mMoodLabel;
    protected String mActivityLabel;
    protected String mMealsLabel;

    protected String mResultCaptionLabel;

    /**
     * Incremented by subclasses for each data row they write.
     */
    protected int mTotalCountEvents;

    /**
     * Must be called before writeTable, because it stores the context and events that subclasses
     * read and loads every shared caption. Subclasses call it first from their own init.
     */
    public void init(Context ctx, EventsInMonth monthEvents) throws DataBaseException {
        mCtx = ctx;
        mMonthEvents = monthEvents;

        mResultCaptionLabel = UtilsUI.getString(mCtx, R.string.export_csv_Result);

        //table caption inits
        mDateCaptionLabel = UtilsUI.getString(mCtx, R.string.report_html_Date);
        mTimeCaptionLabel = UtilsUI.getString(mCtx, R.string.report_html_Time);
        mCommentsCaptionLabel = UtilsUI.getString(mCtx, R.string.report_html_Comment);


        //profile data init
        final String name = mProfileData.getName();
        // Null names and surnames are stored as empty strings.
        mName = name != null ? name : "";
        final String surname = mProfileData.getSurname();
        mSurname = surname != null ? surname : "";

        //get from date and to date
        mStartDate = Utils.formatDate(monthEvents.getIncludedStartTime(), mCtx);
        mEndDate = Utils.formatDate(monthEvents.getIncludedEndTime(), mCtx);

        //target settings labels
        mTargetMinLabel = UtilsUI.getString(mCtx, R.string.export_csv_TargetRange_min);
        mTargetMaxLabel = UtilsUI.getString(mCtx, R.string.export_csv_TargetRange_max);

        //measurement result captions
        mTotalLabel = UtilsUI.getString(mCtx, R.string.report_html_Total);
        mMinLabel = UtilsUI.getString(mCtx, R.string.common_min);
        mMaxLabel = UtilsUI.getString(mCtx, R.string.common_max);

        //comments data
        mMoodLabel = UtilsUI.getString(mCtx, R.string.report_html_Mood);
        mActivityLabel = UtilsUI.getString(mCtx, R.string.report_html_Activity);
        mMealsLabel = UtilsUI.getString(mCtx, R.string.report_html_Meal);
    }

    /**
     * Maps a meal-timing code to its localized label, and any code other than 0 or 1 gives an
     * empty string.
     */
    protected String getFoodTime(int foodTime) {
        String foodTimeStr = "";
        switch (foodTime) {
            case 0: // before meal
                foodTimeStr = UtilsUI.getString(mCtx, R.string.report_html_Before_meal);
                break;

            case 1: // after meal
                foodTimeStr = UtilsUI.getString(mCtx, R.string.report_html_After_meal);
                break;
        }
        return foodTimeStr;
    }

    /**
     * Codes 0 to 3 map to localized labels, and any other code, such as -1, yields an empty
     * string.
     */
    protected String getActivity(int activity) {
        String activityStr = "";

        switch (activity) {
            case 0: // sick
                activityStr = UtilsUI.getString(mCtx, R.string.report_html_Sick);
                break;
            case 1: // relax
                activityStr = UtilsUI.getString(mCtx, R.string.report_html_Relax);
                break;
            case 2: // work
                activityStr = UtilsUI.getString(mCtx, R.string.report_html_Work);
                break;
            case 3: // sport
                activityStr = UtilsUI.getString(mCtx, R.string.report_html_Sport);
                break;
        }
        return activityStr;
    }

    /**
     * Codes 0 to 2 map to localized labels, and any other value gives an empty string.
     */
    protected String getMood(int mood) {

        String moodStr = "";

        switch (mood) {
            case 0: // happy
                moodStr = UtilsUI.getString(mCtx, R.string.report_html_Happy);
                break;
            case 1: // normal
                moodStr = UtilsUI.getString(mCtx, R.string.report_html_Normal);
                break;
            case 2: // sad
                moodStr = UtilsUI.getString(mCtx, R.string.report_html_Sad);
                break;
        }
        return moodStr;
    }

    //----------------protected abstract methods implementation-------------
    protected abstract String getCaptionRow();


    //-------------other methods----------------

    /**
     * Builds the settings table
     *
     * @return returns created settings table
     */
    public abstract String getSettingsTable();

    /**
     * Writes, in order: a CRLF, the settings table, a CRLF, the title, a CRLF, the caption row,
     * then the data rows. The title is written as-is rather than through CSVWriter, and a null
     * mTitle would fail here.
     */
    public void writeTable(OutputStream out) throws IOException {
        //write table settings
        out.write(CSVWriter.DEFAULT_NEW_LINE.getBytes());
        out.write(getSettingsTable().getBytes());

        //write title
        out.write(CSVWriter.DEFAULT_NEW_LINE.getBytes());
        out.write(mTitle.getBytes());
        out.write(CSVWriter.DEFAULT_NEW_LINE.getBytes());

        //write table caption
        out.write(getCaptionRow().getBytes());

        //writing data rows
        writeDataRows(out);
    }

    public abstract void writeDataRows(OutputStream out) throws IOException;

    /**
     * Only clears the flag, so rows already written stay in the stream.
     */
    public void stop() {
        mCanWorking = false;
    }
}
