/*
 * Renders the blood-pressure row of the weekly HTML table. init sets the row label, the SYS/DIA
 * subtitle, the mmHg unit, a 2px top border and the cardio event type, and the base class turns
 * these into the description and day cells. Each reading becomes one div showing systolic and
 * diastolic values joined by a slash.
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

public class CardioHtmlWeekRowCreator extends EventHtmlWeekRowCreator
{
    private static final String RESULTS_CARDIODOCK_HTML_CSS_STYLE = "results cardiodock";
    /**
     * For example, systolic 120 and diastolic 80 yield "120/80".
     */
    public static final String WEEK_TABLE_CARDIO_ROW_CELL_ENTRY_VALUE = "%s/%s";

    public CardioHtmlWeekRowCreator()
    {
    }

    @Override
    public void init(Context mCtx)
    {
        super.init(mCtx);
        mName = UtilsUI.getString(mCtx, R.string.report_html_cardio_Blood_pressure  );
        mSubstring   = UtilsUI.getString(mCtx, R.string.report_html_cardio_SYS_DIA        );
        mUnit    = UtilsUI.getString(mCtx, R.string.cardio_mmhg_unit                    );

        mWeekTableRowClassName = RESULTS_CARDIODOCK_HTML_CSS_STYLE;
        mTopBorderWidth = FAT_BORDER_LINE_PX;
        mType = CommonConstants.TYPE_CARDIO;
    }

    @Override
    public String weekTableCellEntry(EventData eventData, boolean isLast, Context ctx)
    {
        // Only the final entry in a cell gets the "result last" class; all earlier ones get the
        // plain results class.
        String cssClass = isLast ? RESULT_CLASS_LAST : RESULTS_HTML_CSS_CLASS_NAME;
        CardioData cd = (CardioData)eventData.getMeasurment();
        // Both values use the same fraction-digit count from CardioUtils, so systolic and
        // diastolic always show equal precision.
        String sysVal = Utils.getFormattedValue(cd.getSysValue(),  CardioUtils.getBloodPressureFractionDigits());
        String diaVal = Utils.getFormattedValue(cd.getDiaValue(), CardioUtils.getBloodPressureFractionDigits());
        String values = String.format(WEEK_TABLE_CARDIO_ROW_CELL_ENTRY_VALUE, sysVal, diaVal);
        // The unit comes from mUnit, which init sets, so init must be called before any entries
        // are rendered.
        return String.format(WEEK_TABLE_STANDARD_ROW_CELL_ENTRY
                        , cssClass
                        , values
                        , mUnit
        );
    }
}
