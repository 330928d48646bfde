/*
 * Builds the target BMI row of the weekly HTML report table from target events. init sets the
 * label, a fixed kg per square metre unit, the row class, a 1px top border and the target type in
 * the base fields. weekTableCellEntry fills the base's standard cell template with CSS class,
 * value and unit, in that order. init has to run first.
 */
package com.melrato.vitadock.report.html.week;

import android.content.Context;

import com.melrato.vitadock.R;
import com.melrato.vitadock.datautils.CommonConstants;
import com.melrato.vitadock.datautils.TargetUtils;
import com.melrato.vitadock.models.EventData;
import com.melrato.vitadock.models.TargetData;
import com.melrato.vitadock.utils.Utils;
import com.melrato.vitadock.utils.UtilsUI;

public class TargetBMIHtmlWeekRowCreator extends EventHtmlWeekRowCreator {

    /**
     * HTML entity text for the squared sign, which String.format inserts into the page as it
     * stands.
     */
    private static final String KG_M_SUP2 = "kg/m&sup2";

    public TargetBMIHtmlWeekRowCreator() {
        super();
    }

    @Override
    public void init(Context ctx) {
        super.init(ctx);

        mName                   = UtilsUI.getString(mCtx, R.string.report_html_target_BMI);
        mSubstring              = "";
        mUnit                   = KG_M_SUP2;
        mWeekTableRowClassName  = "results";
        mTopBorderWidth         = "1px";
        mType                   = CommonConstants.TYPE_TARGET;
    }

    @Override
    public String weekTableCellEntry(EventData eventData, boolean isLast, Context ctx) {
        String cssClassname = isLast ? "result last" : "results";
        TargetData dataTarget = (TargetData) eventData.getMeasurment();

        String valueAsString = "";
        if (dataTarget.isBmiSet())
        {
            // The precision comes from TargetUtils, and an unset BMI leaves the value empty while
            // the unit is still written.
            valueAsString   = Utils.getFormattedValue(dataTarget.getBmi(), TargetUtils.getBMIFractionDigits());
        }
        String result = String.format(WEEK_TABLE_STANDARD_ROW_CELL_ENTRY,  cssClassname, valueAsString, mUnit);

        return result;
    }
}
