/*
 * Renders the meals row of the weekly HTML table. init sets the label, the carbohydrate unit
 * chosen in the glucose settings, a 1px top border and the carbo event type. Each meal entry shows
 * its value converted into the configured food unit.
 */
package com.melrato.vitadock.report.html.week;

import android.content.Context;

import com.melrato.vitadock.R;
import com.melrato.vitadock.datautils.CommonConstants;
import com.melrato.vitadock.helpers.CarboHelper;
import com.melrato.vitadock.helpers.GlucoDataHelper;
import com.melrato.vitadock.models.CarboData;
import com.melrato.vitadock.models.EventData;
import com.melrato.vitadock.models.SettingsGluco;
import com.melrato.vitadock.utils.UtilsUI;

public class FoodHtmlWeekRowCreator extends EventHtmlWeekRowCreator
{
    /**
     * Provides the food unit used for the row's description cell.
     */
    SettingsGluco mSettingsGluco;

    public FoodHtmlWeekRowCreator(SettingsGluco settingsGluco)
    {
        mSettingsGluco = settingsGluco;
    }

    @Override
    public void init(Context ctx)
    {
        super.init(ctx);
        mName = UtilsUI.getString(mCtx, R.string.report_html_gluco_Meals);
        mSubstring = "";
        // The food unit setting is mapped to a string resource id, which is then resolved to the
        // localized unit text.
        mUnit = UtilsUI.getString(mCtx, CarboHelper.getUnitTextID(mSettingsGluco.getFoodUnit()));
        mWeekTableRowClassName = RESULTS_HTML_CSS_CLASS_NAME;
        mTopBorderWidth = NORMAL_BORDER_LINE_PX;
        mType = CommonConstants.TYPE_CARBO;
    }

    @Override
    public String weekTableCellEntry(EventData eventData, boolean isLast, Context ctx)
    {
        String cssClass = isLast ? RESULT_CLASS_LAST : RESULTS_HTML_CSS_CLASS_NAME;
        // Element [0] is the converted value and [1] is its unit. The entry uses this unit rather
        // than mUnit from init.
        String[] valUnit = GlucoDataHelper.getFoodValueInSettingsUnit(ctx, (CarboData) eventData.getMeasurment());
        String unit = valUnit[1];
        String valStr = valUnit[0];
        String result = String.format(  WEEK_TABLE_STANDARD_ROW_CELL_ENTRY
                , cssClass
                , valStr
                , unit
        );
        return result;
    }
}
