/*
 * Builds the target energy requirement row of the weekly HTML report. init sets the label, the
 * kcal unit text from resources, the "results" class, a 1px top border and the target type.
 * weekTableCellEntry formats one target event into the standard cell.
 */
package com.melrato.vitadock.report.html.week;

import android.content.Context;

import com.melrato.vitadock.R;
import com.melrato.vitadock.datautils.CommonConstants;
import com.melrato.vitadock.helpers.TargetHelper;
import com.melrato.vitadock.models.EventData;
import com.melrato.vitadock.models.TargetData;
import com.melrato.vitadock.utils.UtilsUI;

public class TargetKCalHtmlWeekRowCreator extends EventHtmlWeekRowCreator {

    public TargetKCalHtmlWeekRowCreator() {
        super();
    }

    @Override
    public void init(Context ctx) {
        super.init(ctx);

        mName                   = UtilsUI.getString(mCtx, R.string.report_html_target_Energy_Requirment);
        mSubstring              = "";
        mUnit                   = UtilsUI.getString(mCtx, R.string.target_kcal_unit);
        mWeekTableRowClassName  = "results";
        mTopBorderWidth         = "1px";
        mType                   = CommonConstants.TYPE_TARGET;
    }

    @Override
    public String weekTableCellEntry(EventData eventData, boolean isLast, Context ctx) {
        String cssClassname = isLast ? "result last" : "results";
        TargetData dataTarget = (TargetData) eventData.getMeasurment();

        String valueAsString = "";
        if (dataTarget.isKcalSet())
        {
            // Formatting is delegated to TargetHelper, which receives the whole event rather than
            // the cast TargetData. An unset kcal leaves the value empty while the unit is still
            // written.
            valueAsString   = TargetHelper.getKCalFormattedString(eventData);
        }
        String result = String.format(WEEK_TABLE_STANDARD_ROW_CELL_ENTRY,  cssClassname, valueAsString, mUnit);

        return result;
    }
}
