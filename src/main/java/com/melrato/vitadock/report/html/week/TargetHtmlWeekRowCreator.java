/*
 * Builds the main target weight row of the weekly HTML report, marked by the "results targetscale"
 * row class and a 2px top border. init fills the base fields with the label and the settings unit
 * text. weekTableCellEntry reads the unit from the SettingsTarget passed to the constructor; for
 * unit 2 it writes stones and pounds, and otherwise a single value formatted by TargetHelper. Both
 * paths rely on state set in init, so init must run first.
 */
package com.melrato.vitadock.report.html.week;

import android.content.Context;

import com.melrato.vitadock.R;
import com.melrato.vitadock.datautils.CommonConstants;
import com.melrato.vitadock.helpers.TargetHelper;
import com.melrato.vitadock.models.EventData;
import com.melrato.vitadock.models.SettingsTarget;
import com.melrato.vitadock.models.TargetData;
import com.melrato.vitadock.utils.UtilsUI;

public class TargetHtmlWeekRowCreator extends EventHtmlWeekRowCreator {

    private static final String RESULTS_TARGETSCALE_HTML_CSS_CLASS_NAME = "results targetscale";
    public static final String WEEK_TABLE_WEIGHT_STONES_ROW_CELL_ENTRY    = "<div class=\"%s\">%s <span class=\"unit\">%s</span> %s <span class=\"unit\">%s</span></div>";

    protected SettingsTarget mSettingsTarget;

    public TargetHtmlWeekRowCreator(SettingsTarget settingsTarget) {
        super();
        mSettingsTarget = settingsTarget;
    }

    @Override
    public void init(Context ctx) {
        super.init(ctx);

        mName = UtilsUI.getString(mCtx, R.string.report_html_target_Weight);
        mSubstring = "";
        mUnit = TargetHelper.getCurrentUnitTextFromSettings(mCtx);
        mWeekTableRowClassName = RESULTS_TARGETSCALE_HTML_CSS_CLASS_NAME;
        mTopBorderWidth = "2px";
        mType = CommonConstants.TYPE_TARGET;
    }

    @Override
    public String weekTableCellEntry(EventData eventData, boolean isLast, Context ctx) {
        int unit = mSettingsTarget.getUnit();

        String cssClassname = isLast ? "result last" : "results";

        TargetData dataTarget = (TargetData) eventData.getMeasurment();

        // Unit 2 is stones: the value is shown as stones plus pounds
        if (unit == 2)
        {
            return weekTableCellEntryInStones(dataTarget, isLast, ctx, cssClassname);
        }

        return weekTableCellEntryNoStoneUnit(ctx, cssClassname, dataTarget);
    }

    private String weekTableCellEntryNoStoneUnit(Context ctx, String cssClassname, TargetData dataTarget) {
        // The helper gets only the context and the data, not the unit read in weekTableCellEntry.
        String valueAsString = TargetHelper.getFormattedValueInSettingsUnitNonStones(ctx, dataTarget);
        String result = String.format(WEEK_TABLE_STANDARD_ROW_CELL_ENTRY, cssClassname, valueAsString, mUnit);
        return result;
    }

    private String weekTableCellEntryInStones(TargetData dataTarget, boolean isLast, Context ctx,
                                              String cssClassName) {
        // The weight is taken in unit 1 and split by the helper into stones at index 0 and
        // remaining pounds at index 1; the helper is called once for each index.
        String valueStAsString = TargetHelper.getFormattedValueInStonesFromLbs(dataTarget.getWeightInUnits(1))[0];
        // The unit labels come from the resource IDs for unit 2 and unit 1 and are resolved
        // through mCtx on every call, not cached in init.
        String unitStAsString = mCtx.getString(TargetHelper.getWeightUnitTextID(2));
        String valueLbAsString = TargetHelper.getFormattedValueInStonesFromLbs(dataTarget.getWeightInUnits(1))[1];
        String unitLbAsString = mCtx.getString(TargetHelper.getWeightUnitTextID(1));

        String result =
                String.format(WEEK_TABLE_WEIGHT_STONES_ROW_CELL_ENTRY, cssClassName, valueStAsString, unitStAsString, valueLbAsString, unitLbAsString);
        return result;
    }

}
