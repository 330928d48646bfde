/*
 * Renders the blood-glucose row of the weekly HTML table. init sets the label, the glucose unit
 * from settings, a 2px top border and the gluco event type. Each reading becomes a div whose CSS
 * class marks it as last in its cell, or as taken before or after a meal.
 */
package com.melrato.vitadock.report.html.week;

import android.content.Context;

import com.melrato.vitadock.R;
import com.melrato.vitadock.datautils.CommonConstants;
import com.melrato.vitadock.helpers.GlucoDataHelper;
import com.melrato.vitadock.models.CommentData;
import com.melrato.vitadock.models.EventData;
import com.melrato.vitadock.models.GlucoData;
import com.melrato.vitadock.utils.UtilsUI;

public class GlucoHtmlWeekRowCreator extends EventHtmlWeekRowCreator
{
    /**
     * CSS class for readings whose food time is anything other than 1.
     */
    public static final String RESULT_CLASS_BEFORE_MEAL = "result before_meal";
    public static final String RESULT_CLASS_AFTER_MEAL = "result after_meal";
    private static final String RESULTS_GLUCODOCK_HTML_CSS_CLASS_NAME = "results glucodock";

    @Override
    public void init(Context ctx)
    {
        super.init(ctx);
        mName = UtilsUI.getString(mCtx, R.string.report_html_gluco_Blood_Glucose);
        mSubstring = "";
        mUnit = GlucoDataHelper.getGlucoUnitFromSettings(mCtx);
        mWeekTableRowClassName = RESULTS_GLUCODOCK_HTML_CSS_CLASS_NAME;
        mTopBorderWidth = FAT_BORDER_LINE_PX;
        mType = CommonConstants.TYPE_GLUCO;
    }

    @Override
    public final String weekTableCellEntry(EventData glucoEvent, boolean isLast, Context ctx)
    {
        CommentData cd = glucoEvent.getComment();
        // getComment must return non-null here. The food time only decides the class for entries
        // that are not last, because a last entry always gets "result last" and its meal class is
        // then not emitted.
        int foodTime = cd.getFoodTime();
        // food time 1 marks a measurement taken after a meal
        String cssClass = isLast ? RESULT_CLASS_LAST : foodTime == 1 ? RESULT_CLASS_AFTER_MEAL : RESULT_CLASS_BEFORE_MEAL;
        // The value and its unit both come from the converter, as [0] and [1], so each entry
        // carries its own unit text.
        String[] valUnit = GlucoDataHelper.getGlucoValueInSettingsUnit(ctx, (GlucoData) glucoEvent.getMeasurment());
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
