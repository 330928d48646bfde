/*
 * Renders the insulin row of the weekly HTML table. init sets the label, unit text, a 1px top
 * border and the insulin event type. Each dose becomes a div holding the value, the insulin unit
 * from settings and a legend sign for the chosen form of therapy. The sign is looked up in a map
 * passed to the constructor.
 */
package com.melrato.vitadock.report.html.week;

import android.content.Context;

import com.melrato.vitadock.R;
import com.melrato.vitadock.datautils.CommonConstants;
import com.melrato.vitadock.helpers.GlucoDataHelper;
import com.melrato.vitadock.models.EventData;
import com.melrato.vitadock.models.InsulinData;
import com.melrato.vitadock.utils.UtilsUI;

import java.util.HashMap;

public class InsulinHtmlWeekRowCreator extends EventHtmlWeekRowCreator {

    /**
     * Four placeholders: CSS class, dose value, unit, and the therapy legend sign appended after
     * the unit span.
     */
    public static final String WEEK_TABLE_INSULIN_ROW_CELL_ENTRY = "<div class=\"%s\">%s <span class=\"unit\">%s</span> %s</div>";

    /**
     * Keys are the values returned by InsulinData.getChosenFormOfTherapy, and values are the HTML
     * snippets shown as legend signs.
     */
    public HashMap<String, String> mFormsOfTherapyMapHtml;

    public InsulinHtmlWeekRowCreator(HashMap<String, String> formsOfThreapMapHtml)
    {
        mFormsOfTherapyMapHtml = formsOfThreapMapHtml;
    }

    @Override
    public void init(Context ctx)
    {
        super.init(ctx);
        mName =  UtilsUI.getString(mCtx, R.string.report_html_gluco_Insuline);
        mSubstring = "";
        mUnit = UtilsUI.getString(mCtx, R.string.report_html_gluco_Insuline_Units);
        mWeekTableRowClassName = RESULTS_HTML_CSS_CLASS_NAME;
        mTopBorderWidth = NORMAL_BORDER_LINE_PX;
        mType = CommonConstants.TYPE_INSULIN;
    }

    @Override
    public String weekTableCellEntry(EventData eventData, boolean isLast, Context ctx)
    {
        InsulinData id = (InsulinData)eventData.getMeasurment();

        String cssClass = isLast ? RESULT_CLASS_LAST : RESULTS_HTML_CSS_CLASS_NAME;
        // The unit is read from settings for every entry instead of reusing mUnit set in init.
        String unit = GlucoDataHelper.getInsulineUnitFromSettings(ctx);
        String valStr = GlucoDataHelper.getInsulinValue(id.getValue());
        // A therapy form with no entry in the map, including a null key, makes the lookup return
        // null, and "[-]" is shown in its place.
        String formOfTherapyLegendSign = mFormsOfTherapyMapHtml.get(id.getChosenFormOfTherapy());
        String result
                = String.format(
                WEEK_TABLE_INSULIN_ROW_CELL_ENTRY
                , cssClass
                , valStr
                , unit
                , formOfTherapyLegendSign == null ? "[-]" : formOfTherapyLegendSign
        );
        return result;
    }
}
