/*
 * Builds the thermometer section of a monthly individual HTML report from one month's events,
 * filling the hooks that EventHtmlIndividualTableCreator declares. init must run first: it calls
 * super.init with the context and month data, then sets the captions, title, event type and total
 * count that the other methods read. getCaptionRow, getSubHeaderRow, writeDataRows, prepareFooter
 * and getSettingsTable each return or write one HTML fragment. Every temperature passes through
 * ThermoHelper.getThermoValueInSettingsUnit, and only element [0] of its result (the value string)
 * is used. The unit label comes separately from HtmlHelper.getUnit.
 */
package com.melrato.vitadock.report.html.individual;

import android.content.Context;

import com.melrato.vitadock.R;
import com.melrato.vitadock.datautils.CommonConstants;
import com.melrato.vitadock.helpers.ThermoHelper;
import com.melrato.vitadock.managers.SettingsManager;
import com.melrato.vitadock.models.EventData;
import com.melrato.vitadock.models.ProfileData;
import com.melrato.vitadock.models.SettingsThermo;
import com.melrato.vitadock.models.ThermoData;
import com.melrato.vitadock.report.html.HtmlHelper;
import com.melrato.vitadock.report.model.EventsInMonth;
import com.melrato.vitadock.utils.Utils;
import com.melrato.vitadock.utils.UtilsUI;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.List;

public class ThermoHtmlIndividualTableCreator extends EventHtmlIndividualTableCreator
{
    /**
     * Blank spacer row; colspan 4 matches the four columns of the caption and data rows (date,
     * time, temperature, comment).
     */
    private static final String INDIVIDUAL_RESULTS_TABLE_THERMO_FOOTER = "<tr><td colspan=\"4\">&nbsp;</td></tr>";
    /**
     * Five placeholders: date, time, value, unit, and a comment cell that is a complete <td>
     * string inserted as-is. That is why the template ends with a bare %s rather than its own
     * <td>.
     */
    private static final String INDIVIDUAL_RESULTS_THERMO_ROW = "<tr><td align=\"right\" style=\"border: 1px solid #000; border-top-width: 0;\">%s</td><td align=\"right\" style=\"border: solid #000; border-width: 0 2px 1px 1px;\">%s</td><td align=\"right\" style=\"border: 1px solid #000; border-top-width: 0;\"><span class=\"result\">%s <span class=\"unit\">%s</span></span></td>%s</tr>";
    /**
     * Four captions in the same column order as the data rows. The 2px right border on the time
     * column and the 2px left border on the comment column frame the temperature column.
     */
    public static final String INDIVIDUAL_RESULTS_THERMO_CAPTION = "<tr class=\"caption\"><td align=\"center\" style=\"border: solid #000; border-width: 0 1px 2px 1px;\">%s</td><td align=\"center\" style=\"border: solid #000; border-width: 0 2px 2px 1px;\">%s</td><td align=\"center\" style=\"border: solid #000; border-width: 0 1px 2px 1px;\">%s</td><td style=\"border: solid #000; border-width: 0 1px 2px 2px;\">%s</td></tr>";
    private String mTemperatureCaption;
    /**
     * Supplies the display unit and the target temperature range used by writeDataRows and
     * getSettingsTable.
     */
    protected SettingsThermo mSettingsThermo;

    public ThermoHtmlIndividualTableCreator(ProfileData profileData, SettingsThermo thermoSettings)
    {
        super(profileData);
        mSettingsThermo = thermoSettings;
    }

    @Override
    public void init(Context ctx, EventsInMonth monthEvents)
    {
        super.init(ctx, monthEvents);
        mType = CommonConstants.TYPE_THERMO;
        mTemperatureCaption   = UtilsUI.getString(mCtx, R.string.report_html_thermo_Temperature   );
        mTitle  = UtilsUI.getString(mCtx, R.string.report_html_thermo_Results_Temperature  );
        // Stored count reused by the sub-header row and by the settings table's total line.
        mTotalCountEvents = monthEvents.mTotalThermo;
    }

    protected String getCaptionRow()
    {
        return String.format(INDIVIDUAL_RESULTS_THERMO_CAPTION
                , mDateCaptionLabel
                , mTimeCaptionLabel
                , mTemperatureCaption
                , mCommentsCaptionLabel
        );
    }

    @Override
    protected String getSubHeaderRow()
    {
        // mThermoMin and mThermoMax must be non-null here, or the getMeasurment calls throw. So
        // this row only works for a month with at least one thermometer reading.
        String[] valUnit = ThermoHelper.getThermoValueInSettingsUnit(mCtx, (ThermoData) mMonthEvents.mThermoMin.getMeasurment());
        String minValStr = valUnit[0];
        String maxValStr = ThermoHelper.getThermoValueInSettingsUnit(mCtx, (ThermoData) mMonthEvents.mThermoMax.getMeasurment())[0];
        // The unit label here comes from the SettingsManager singleton's thermo settings, whereas
        // the other methods use mSettingsThermo passed to the constructor.
        String unitStr = HtmlHelper.getUnit(mCtx, SettingsManager.getInstance().getThermoSettings().getUnit());

        return prepareSubheaderRow(
                mTotalLabel
                , "" + mTotalCountEvents
                , mMinLabel
                , minValStr
                , unitStr
                , mMaxLabel
                , maxValStr
        );
    }
    
    @Override
    protected void writeDataRows(EventsInMonth monthEvents, OutputStream out) throws IOException
    {
        List<EventData> thermo  = monthEvents.getList( CommonConstants.TYPE_THERMO );

        // Clearing mCanWorking stops the loop before the next event, so the stream then holds only
        // the rows written so far.
        for (Iterator<EventData> iterator = thermo.iterator(); iterator.hasNext() && mCanWorking;)
        {
            EventData ed = iterator.next();

            int unit = mSettingsThermo.getUnit();
            String value = ThermoHelper.getThermoValueInSettingsUnit(mCtx, (ThermoData)ed.getMeasurment())[0];
            String unitStr = HtmlHelper.getUnit(mCtx, unit);
            long dateL = ed.getDate();
            String date = Utils.formatDate(dateL, mCtx);
            String time = Utils.formatTime(dateL, mCtx);
            // The returned string fills the last %s of the row template as its own table cell.
            String comment = getCommentCell(ed.getComment(), false);
            // String.getBytes() encodes with the platform default charset, and each row goes to
            // the stream as soon as it is formatted.
            out.write(String.format(INDIVIDUAL_RESULTS_THERMO_ROW, date, time, value, unitStr, comment).getBytes());
        }
    }

    protected String prepareFooter()
    {
        return INDIVIDUAL_RESULTS_TABLE_THERMO_FOOTER;
    }


    protected String getSettingsTable()
    {
        String header  = String.format(SettingsHtmlTablesDefinitions.SETTINGS_TABLE_HEADER
                ,  UtilsUI.getString(mCtx, R.string.report_html_thermo_ThermoDock_Settings)
        );
        String total = String.format(SettingsHtmlTablesDefinitions.SETTINGS_TABLE_RESULTS_TOTAL
                ,  UtilsUI.getString(mCtx, R.string.report_html_settings_result_total)
                , mTotalCountEvents
        );
        int unit = mSettingsThermo.getUnit();
        // The date of the minimum reading is wrapped in parentheses for display beside the value,
        // for example "(12.03.)" next to it.
        String minDateStr = "(" + Utils.formatDate(mMonthEvents.mThermoMin.getDate(), mCtx) + ")";
        String minStr = ThermoHelper.getThermoValueInSettingsUnit(mCtx, (ThermoData) mMonthEvents.mThermoMin.getMeasurment())[0];
        String unitStr = HtmlHelper.getUnit(mCtx, unit);

        String minResultCell = String.format(SettingsHtmlTablesDefinitions.SETTINGS_TABLE_MIN_MAX_RESULT
                ,  UtilsUI.getString(mCtx, R.string.report_html_settings_min_result)
                , minDateStr
                , minStr
                , unitStr
        );
        String maxDateStr = "(" + Utils.formatDate(mMonthEvents.mThermoMax.getDate(), mCtx) + ")";
        String maxStr = ThermoHelper.getThermoValueInSettingsUnit(mCtx, (ThermoData) mMonthEvents.mThermoMax.getMeasurment())[0];

        String maxResultCell = String.format(SettingsHtmlTablesDefinitions.SETTINGS_TABLE_MIN_MAX_RESULT
                ,  UtilsUI.getString(mCtx, R.string.report_html_settings_max_result)
                , maxDateStr
                , maxStr
                , unitStr
        );

        String unitCell = String.format(SettingsHtmlTablesDefinitions.SETTINGS_TABLE_UNIT
                , UtilsUI.getString(mCtx, R.string.report_html_Unit)
                , unitStr
        );
        // The target bounds are raw settings values run through the same converter, so they appear
        // in the same unit as the measured values.
        String minTargetVal  = ThermoHelper.getThermoValueInSettingsUnit(mCtx, mSettingsThermo.getMinTargetTemperature())[0];
        String maxTargetVal  = ThermoHelper.getThermoValueInSettingsUnit(mCtx, mSettingsThermo.getMaxTargetTemperature())[0];
        String targetValCell = String.format(SettingsHtmlTablesDefinitions.SETTINGS_TABLE_GREEN_RANGE
                ,  UtilsUI.getString(mCtx, R.string.report_html_thermo_thermo_target_range)
                , minTargetVal
                , unitStr
                , maxTargetVal
                , unitStr
        );
        // The device id cell is filled with an empty string.
        String deviceIdCell = String.format(SettingsHtmlTablesDefinitions.SETTINGS_TABLE_DEVICE
                ,  UtilsUI.getString(mCtx, R.string.report_html_device_id)
                , ""
        );
        // The order of concatenation sets the row order of the settings table: header, total, min,
        // max, unit, target range, device, then the closing footer.
        return header + total + minResultCell + maxResultCell +  unitCell + targetValCell + deviceIdCell + SettingsHtmlTablesDefinitions.SETTINGS_TABLE_FOOTER;
    }
}
