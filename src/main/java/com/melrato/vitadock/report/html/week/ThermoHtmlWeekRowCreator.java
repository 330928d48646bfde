/*
 * Builds the temperature row of the weekly HTML report from thermometer events, marked by the
 * "results thermodock" row class and a 2px top border. init resolves the unit text through
 * HtmlHelper from the SettingsThermo given to the constructor. weekTableCellEntry asks
 * ThermoHelper for a value and unit pair and fills the standard cell template with them. init has
 * to run before any cell is built, because mCtx and the base fields are set there.
 */
package com.melrato.vitadock.report.html.week;

import android.content.Context;

import com.melrato.vitadock.R;
import com.melrato.vitadock.datautils.CommonConstants;
import com.melrato.vitadock.helpers.ThermoHelper;
import com.melrato.vitadock.models.EventData;
import com.melrato.vitadock.models.SettingsThermo;
import com.melrato.vitadock.models.ThermoData;
import com.melrato.vitadock.report.html.HtmlHelper;
import com.melrato.vitadock.utils.UtilsUI;

public class ThermoHtmlWeekRowCreator extends EventHtmlWeekRowCreator {

    private static final String RESULTS_THERMODOCK_HTML_CSS_CLASS_NAME = "results thermodock";

    protected SettingsThermo mSettingsThermo;

    public ThermoHtmlWeekRowCreator(SettingsThermo settingsThermo) {
        super();
        mSettingsThermo = settingsThermo;
    }

    @Override
    public void init(Context ctx) {
        super.init(ctx);

        mName                   = UtilsUI.getString(mCtx, R.string.report_html_thermo_Temperature);
        mSubstring              = "";
        mUnit                   = HtmlHelper.getUnit(mCtx, mSettingsThermo.getUnit());
        mWeekTableRowClassName  = RESULTS_THERMODOCK_HTML_CSS_CLASS_NAME;
        mTopBorderWidth         = "2px";
        mType                   = CommonConstants.TYPE_THERMO;
    }

    @Override
    public String weekTableCellEntry(EventData eventData, boolean isLast, Context ctx) {
        String                              cssClassname = isLast ? "result last" : "results";
        String[]                            result;

        // Value and unit, both in the unit chosen in the settings
        result = ThermoHelper.getThermoValueInSettingsUnit(ctx, (ThermoData) eventData.getMeasurment());

        // The cell writes the unit returned here at index 1, not the mUnit loaded in init.
        String valueAsString                = result[0];
        String unitAsString                 = result[1];

        String resultHtml = String.format(WEEK_TABLE_STANDARD_ROW_CELL_ENTRY,  cssClassname, valueAsString, unitAsString);

        return resultHtml;
    }

}
