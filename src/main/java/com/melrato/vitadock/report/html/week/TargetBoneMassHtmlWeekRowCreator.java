/*
 * Builds the target bone mass row of the weekly HTML report, in the weight unit taken from the
 * target settings. init loads the label, the settings unit text and the separate stone and pound
 * unit texts. On each call, weekTableCellEntry reads the unit from the SettingsTarget given to the
 * constructor and picks one of two formatters. Unit 2 yields a stones-plus-pounds cell and any
 * other unit yields a single value in the standard template, while an unset bone mass yields no
 * markup at all.
 */
package com.melrato.vitadock.report.html.week;

import android.content.Context;

import com.melrato.vitadock.R;
import com.melrato.vitadock.datautils.CommonConstants;
import com.melrato.vitadock.datautils.TargetUtils;
import com.melrato.vitadock.helpers.TargetHelper;
import com.melrato.vitadock.models.EventData;
import com.melrato.vitadock.models.SettingsTarget;
import com.melrato.vitadock.models.TargetData;
import com.melrato.vitadock.utils.Utils;
import com.melrato.vitadock.utils.UtilsUI;

public class TargetBoneMassHtmlWeekRowCreator extends EventHtmlWeekRowCreator {

    /**
     * Stone and pound unit labels, taken in init from index 0 and index 1 of
     * TargetHelper.getUnitStringInStones.
     */
    String mStUnit;
    String mLbUnit;

    /**
     * Takes five placeholders in order: CSS class, stones value, stones unit, pounds value and
     * pounds unit. For example, values 10 and 4 give a div reading 10, then the stones unit, then
     * 4, then the pounds unit, with each unit in a span of class "unit".
     */
    public static final String WEEK_TABLE_WEIGHT_STONES_ROW_CELL_ENTRY    = "<div class=\"%s\">%s <span class=\"unit\">%s</span> %s <span class=\"unit\">%s</span></div>";

    protected SettingsTarget mSettingsTarget;

    public TargetBoneMassHtmlWeekRowCreator(SettingsTarget settingsTarget) {
        super();
        mSettingsTarget = settingsTarget;
    }

    @Override
    public void init(Context ctx) {
        super.init(ctx);

        mName = UtilsUI.getString(mCtx, R.string.report_html_target_Bone_Mass);
        mSubstring = "";
        mUnit = TargetHelper.getCurrentUnitTextFromSettings(mCtx);
        mWeekTableRowClassName = "results";
        mTopBorderWidth = "1px";
        mType = CommonConstants.TYPE_TARGET;
        String[] valueWtLbAsString = TargetHelper.getUnitStringInStones(mCtx);
        mStUnit = valueWtLbAsString[0];
        mLbUnit = valueWtLbAsString[1];
    }

    @Override
    public String weekTableCellEntry(EventData eventData, boolean isLast, Context ctx) {
        int unit = mSettingsTarget.getUnit();

        String cssClassname = isLast ? "result last" : "results";
        TargetData dataTarget = (TargetData) eventData.getMeasurment();

        if (!dataTarget.isBonesWeightSet())
        {
            // Unlike the cells of the other rows, an unset bone mass returns an empty string with
            // no div and no unit.
            return "";
        }

        // Unit 2 is stones: the value is shown as stones plus pounds
        if (unit == 2)
        {
            return weekTableCellEntryInStones(dataTarget, unit, isLast, ctx, cssClassname);
        }

        return weekTableCellEntryNoStoneUnit(ctx, cssClassname, dataTarget, unit);
    }

    private String weekTableCellEntryNoStoneUnit(Context ctx, String cssClassname, TargetData dataTarget, int unit) {
        String valueAsString = Utils.getFormattedValue(dataTarget.getBonesWeightInUnits(unit), TargetUtils.getBonesWeightFractionDigits(unit));
        String result = String.format(WEEK_TABLE_STANDARD_ROW_CELL_ENTRY, cssClassname, valueAsString, mUnit);
        return result;
    }

    private String weekTableCellEntryInStones(TargetData dataTarget, int unit, boolean isLast, Context ctx,
                                              String cssClassname) {
        // The bone mass is read in unit 1 and split by the helper into stones at index 0 and
        // remaining pounds at index 1, whatever unit was passed in.
        String[] valueWtLbAsString = TargetHelper.getFormattedValueInStonesFromLbs(dataTarget.getBonesWeightInUnits(1));
        String valueStAsString = valueWtLbAsString[0];
        String valueLbAsString = valueWtLbAsString[1];

        String result =
                String.format(WEEK_TABLE_WEIGHT_STONES_ROW_CELL_ENTRY, cssClassname, valueStAsString, mStUnit, valueLbAsString, mLbUnit);
        return result;
    }
}
