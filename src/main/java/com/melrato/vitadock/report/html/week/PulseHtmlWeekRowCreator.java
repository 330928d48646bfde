/*
 * Builds the pulse row of the weekly HTML report table. init fills the base fields with the label,
 * unit text, row CSS class, top border width and event type, and weekTableCellEntry turns one
 * cardio event into a single cell div. init has to run first, because the cell uses the unit text
 * it loads.
 */
package com.melrato.vitadock.report.html.week;

import android.content.Context;

import com.melrato.vitadock.R;
import com.melrato.vitadock.datautils.CardioUtils;
import com.melrato.vitadock.datautils.CommonConstants;
import com.melrato.vitadock.models.CardioData;
import com.melrato.vitadock.models.EventData;
import com.melrato.vitadock.utils.Utils;
import com.melrato.vitadock.utils.UtilsUI;

public class PulseHtmlWeekRowCreator extends EventHtmlWeekRowCreator {


    @Override
    public void init(Context ctx) {
        super.init(ctx);

        mName                   = UtilsUI.getString(mCtx, R.string.cardio_Pulse_label);
        mSubstring              = "";
        mUnit                   = UtilsUI.getString(mCtx, R.string.cardio_pulse_unit_label);
        mWeekTableRowClassName  = "results";
        mTopBorderWidth         = "1px";
        mType                   = CommonConstants.TYPE_CARDIO;
    }

    @Override
    public String weekTableCellEntry(EventData eventData, boolean isLast, Context ctx) {
        // The last cell of a row gets the class "result last" and every other cell gets "results".
        String cssClassname = isLast ? "result last" : "results";
        CardioData dataCardio = (CardioData) eventData.getMeasurment();

        // A missing pulse shows as "-" with the unit still written after it.
        String valueAsString = "-";
        if (dataCardio.isPulseValueSet())
        {
            valueAsString   = Utils.getFormattedValue(dataCardio.getPulseValue(), CardioUtils.getPulseFractionDigits());
        }

        String result = String.format(WEEK_TABLE_STANDARD_ROW_CELL_ENTRY, cssClassname, valueAsString, mUnit);

        return result;
    }

}
