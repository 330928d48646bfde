/*
 * Writes a temperature export as CSV. init sets the title, getCaptionRow gives six columns, and
 * writeDataRows emits one row per thermo event with its value, activity, mood and comment text.
 * getSettingsTable adds the unit and the target range. init is expected to run before the row and
 * settings methods, which read the context and event data it passes to the parent.
 */
package com.melrato.vitadock.report.csv.individual;

import android.content.Context;

import com.melrato.vitadock.R;
import com.melrato.vitadock.datautils.CommonConstants;
import com.melrato.vitadock.db.exception.DataBaseException;
import com.melrato.vitadock.helpers.ThermoHelper;
import com.melrato.vitadock.models.CommentData;
import com.melrato.vitadock.models.EventData;
import com.melrato.vitadock.models.ProfileData;
import com.melrato.vitadock.models.SettingsThermo;
import com.melrato.vitadock.models.ThermoData;
import com.melrato.vitadock.report.csv.CSVWriter;
import com.melrato.vitadock.report.model.EventsInMonth;
import com.melrato.vitadock.utils.Utils;
import com.melrato.vitadock.utils.UtilsUI;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.List;

public class ThermoCSVCreator extends EventCSVCreator  {

    /**
     * Source of the unit and the minimum and maximum target temperatures shown in the settings
     * block.
     */
    protected SettingsThermo mSettingsThermo;

    public ThermoCSVCreator(ProfileData profileData,SettingsThermo settingsThermo){
        super(profileData);
        mSettingsThermo = settingsThermo;
    }


    @Override
    public void init(Context ctx,EventsInMonth monthEvents) throws DataBaseException{
        super.init(ctx,monthEvents);
        mTitle = UtilsUI.getString(mCtx,R.string.report_html_thermo_Results_Temperature);
    }

    @Override
    protected String getCaptionRow() {
        // Six columns, and the values array in writeDataRows follows the same order.
        String[] values = {mDateCaptionLabel, mTimeCaptionLabel,mResultCaptionLabel,  mActivityLabel, mMoodLabel, mCommentsCaptionLabel};
        return CSVWriter.writeRow(values);
    }

    @Override
    public void writeDataRows(OutputStream outstream) throws IOException {
        List<EventData> thermoList = mMonthEvents.getList(CommonConstants.TYPE_THERMO);
        EventData ed ;

        // Stops between rows once mCanWorking is cleared. Each written row increments the
        // inherited event count.
        for (Iterator<EventData> it = thermoList.iterator(); it.hasNext() && mCanWorking; ) {
            ed = it.next();
            // Converted to the display unit, and only the first element, the value text, is
            // written.
            String[] thermoValueUnit =   ThermoHelper.getThermoValueInSettingsUnit(mCtx, (ThermoData) ed.getMeasurment());
            String thermoValueStr = thermoValueUnit[0];
            long datetime = ed.getDate();
            String date = Utils.formatDate(datetime,mCtx);
            String time = Utils.formatTime(datetime, mCtx);
            CommentData commentData = ed.getComment();

            // Activity and mood go through the parent's caption helpers, and the comment text is
            // written as stored.
            String[] values = {date, time,thermoValueStr,getActivity(commentData.getActivity()),getMood(commentData.getMood()), commentData.getText()};
            outstream.write(CSVWriter.writeRow(values).getBytes());
            mTotalCountEvents++;
        }

    }
    @Override
    public String getSettingsTable() {
        int unit = mSettingsThermo.getUnit();
        // Both targets are converted to the settings unit and only the value part is kept. The
        // unit read above gives the caption for the first column.
        String minTargetVal = ThermoHelper.getThermoValueInSettingsUnit(mCtx, mSettingsThermo.getMinTargetTemperature())[0];
        String maxTargetVal = ThermoHelper.getThermoValueInSettingsUnit(mCtx, mSettingsThermo.getMaxTargetTemperature())[0];

        String settingsTitle = UtilsUI.getString(mCtx,R.string.report_html_thermo_ThermoDock_Settings) + "\r\n";
        String[] columnValues =  {UtilsUI.getString(mCtx,R.string.report_html_Unit),
                mTargetMinLabel,mTargetMaxLabel};

        String headerRow = CSVWriter.writeRow(columnValues);

        String[] valueColumns = { UtilsUI.getString(mCtx,ThermoHelper.getUnitTextID(unit)),minTargetVal,maxTargetVal };

        return   settingsTitle + headerRow + CSVWriter.writeRow(valueColumns);
    }

}
