/*
 * Builds the target body water row of the weekly HTML report. init must run before any cell is
 * made; it loads the localized label and sets "%" as the unit, "results" as the row class, a 1px
 * top border and the target type in the base fields. weekTableCellEntry then casts each event's
 * measurement to TargetData and formats its body water percentage.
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

public class TargetBodyWaterHtmlWeekRowCreator extends EventHtmlWeekRowCreator {

    public TargetBodyWaterHtmlWeekRowCreator() {
        super();
    }

    @Override
    public void init(Context ctx) {
        super.init(ctx);

        mName                   = UtilsUI.getString(mCtx, R.string.report_html_target_Body_Water);
        mSubstring              = "";
        mUnit                   = "%";
        mWeekTableRowClassName  = "results";
        mTopBorderWidth         = "1px";
        mType                   = CommonConstants.TYPE_TARGET;
    }

    @Override
    public String weekTableCellEntry(EventData eventData, boolean isLast, Context ctx) {
        String cssClassname = isLast ? "result last" : "results";

        TargetData dataTarget = (TargetData) eventData.getMeasurment();

        // A body water value that is not set gives an empty value, while the "%" unit is still
        // written.
        String valueAsString = "";
        if (dataTarget.isBodyWaterPercentageSet())
        {
            // The precision comes from TargetUtils' body water fraction digits, and the formatted
            // text fills the standard cell template with CSS class, value and unit.
            valueAsString = Utils.getFormattedValue(dataTarget.getBodyWaterPercentage(), TargetUtils.getBodyWaterPercentageValueFractionDigits());
        }
        String result = String.format(WEEK_TABLE_STANDARD_ROW_CELL_ENTRY,  cssClassname, valueAsString, mUnit);

        return result;
    }
}
