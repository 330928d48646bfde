/*
 * Activity chart bound to the glucose data type. For a selected event it fills the default result
 * layout with the reading, formatted for the unit currently chosen in the glucose settings and
 * labelled with that unit's text. The value is colored by comparing it with that reading's own
 * minimum and maximum targets, taken in the same unit.
 */
package com.melrato.vitadock.ui.widgets.gluco;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.melrato.vitadock.R;
import com.melrato.vitadock.datautils.CommonConstants;
import com.melrato.vitadock.datautils.GlucoUtils;
import com.melrato.vitadock.helpers.GlucoDataHelper;
import com.melrato.vitadock.managers.SettingsManager;
import com.melrato.vitadock.models.EventData;
import com.melrato.vitadock.models.GlucoData;
import com.melrato.vitadock.models.SettingsGluco;
import com.melrato.vitadock.ui.widgets.charts.ActivityChart;
import com.melrato.vitadock.ui.widgets.charts.StatsLeadingZerosValueUnit;
import com.melrato.vitadock.utils.Utils;
import com.melrato.vitadock.utils.UtilsUI;

public class GlucoActivityChart extends ActivityChart
{
    public GlucoActivityChart(Context context)
    {
        super(context);
    }

    public GlucoActivityChart(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public GlucoActivityChart(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @Override
    protected int getDataType()
    {
        // Tells the base activity chart to work with glucose events.
        return CommonConstants.TYPE_GLUCO;
    }

    @Override
    public int getResultLayoutId()
    {
        return R.layout.stats_result_default;
    }

    /**
     * Reads the unit from settings on every call, so a unit change applies to the next fill
     * without rebuilding the chart.
     */
    @Override
    public void fillResultLayout(EventData aEventData, View aCustomLayout)
    {
        StatsLeadingZerosValueUnit resultText =
                (StatsLeadingZerosValueUnit) aCustomLayout.findViewById(R.id.stats_result_default_value_unit_id);

        SettingsGluco settings = SettingsManager.getInstance().getGlucoSettings();
        int glucoUnit = settings.getUnit();
        // Decimal places depend on the unit; fractionDigits > 0 is also passed to setText as its
        // flag.
        int fractionDigits = GlucoUtils.getFractionDigits(glucoUnit);
        
        // Expects a GlucoData measurement; any other type makes this cast throw
        // ClassCastException.
        GlucoData glucoData = (GlucoData) aEventData.getMeasurment();

        double value = glucoData.getValueInUnits(glucoUnit);

        resultText.setText(3, fractionDigits > 0,
                Utils.getFormattedValue(value, fractionDigits),
                UtilsUI.getString(getContext(),
                        GlucoDataHelper.getGlucoUnitTextID(glucoUnit)));

        // The value and both targets are in the same unit, so the color comparison stays
        // consistent when the unit changes.
        int color = UtilsUI.getFontColorByValue(value,
                glucoData.getMinTargetValue(glucoUnit),
                glucoData.getMaxTargetValue(glucoUnit));

        resultText.setValueColor(color);
    }
}
