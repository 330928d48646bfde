/*
 * Single-trend chart of carbohydrate entries, in which every event counts as data. Values are
 * converted to the food unit stored in the glucose settings. The plotted point uses the rounded
 * value, while the result layout shows the unrounded value. The decimal places come from
 * CarboUtils without reference to the unit, and the result value color is fixed rather than judged
 * against a target range.
 */
package com.melrato.vitadock.ui.widgets.gluco;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.melrato.vitadock.R;
import com.melrato.vitadock.datautils.CarboUtils;
import com.melrato.vitadock.datautils.CommonConstants;
import com.melrato.vitadock.helpers.CarboHelper;
import com.melrato.vitadock.managers.SettingsManager;
import com.melrato.vitadock.models.CarboData;
import com.melrato.vitadock.models.EventData;
import com.melrato.vitadock.ui.widgets.charts.SingleTrendChart;
import com.melrato.vitadock.ui.widgets.charts.StatsLeadingZerosValueUnit;
import com.melrato.vitadock.utils.Utils;
import com.melrato.vitadock.utils.UtilsUI;

public class GlucoCarboChart extends SingleTrendChart
{
    public GlucoCarboChart(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public GlucoCarboChart(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public GlucoCarboChart(Context context)
    {
        super(context);
    }

    @Override
    public int getDescStringId()
    {
        return R.string.stats_screen_hor_carbo_desc;
    }

    @Override
    protected int getDataType()
    {
        // Tells the base chart to load carbohydrate events.
        return CommonConstants.TYPE_CARBO;
    }

    /**
     * Reads the food unit on every call; a measurement that is not CarboData makes the cast throw
     * ClassCastException.
     */
    @Override
    public double getDataValue(EventData aEventData)
    {
        CarboData carboData = (CarboData) aEventData.getMeasurment();

        int carboUnit = SettingsManager.getInstance().getGlucoSettings().getFoodUnit();

        // Rounded value for plotting; fillResultLayout uses getValueInUnit instead, so the point
        // and the shown number can differ slightly.
        double value = carboData.getRoundedValueInUnit(carboUnit);

        return value;
    }

    @Override
    protected void setYLabels()
    {
        // The decimal count takes no unit, so the axis labels use the same precision for every
        // food unit.
        int fractionDigits = CarboUtils.getFractionDigits();

        addStandardYLabels(fractionDigits);
    }

    /**
     * Accepts every event, so each carbohydrate entry is plotted.
     */
    @Override
    public boolean isDataAvailable(EventData aEventData)
    {
        return true;
    }

    @Override
    protected String getUnitString()
    {
        // The unit comes from the glucose settings' food unit, the same one used for the values.
        int carboUnit = SettingsManager.getInstance().getGlucoSettings().getFoodUnit();
        String unitString = getResources().getString(CarboHelper.getUnitTextID(carboUnit));

        return unitString;
    }

    @Override
    public int getResultLayoutId()
    {
        return R.layout.stats_result_default;
    }

    @Override
    public void fillResultLayout(EventData aEventData, View aCustomLayout)
    {
        StatsLeadingZerosValueUnit resultText =
                (StatsLeadingZerosValueUnit) aCustomLayout.findViewById(R.id.stats_result_default_value_unit_id);

        // Same decimal count as the axis labels, so the result matches the axis precision.
        int fractionDigits = CarboUtils.getFractionDigits();

        int carboUnit = SettingsManager.getInstance().getGlucoSettings().getFoodUnit();

        CarboData carboData = (CarboData) aEventData.getMeasurment();

        resultText.setText(3, fractionDigits > 0,
                Utils.getFormattedValue(carboData.getValueInUnit(carboUnit), fractionDigits),
                UtilsUI.getString(getContext(), CarboHelper.getUnitTextID(carboUnit)));

        // Fixed value color; carbohydrate values have no target range to judge them against.
        resultText.setValueColor(-1);
    }

    @Override
    public int getRightPanelResId()
    {
        return R.drawable.stats_icon_carbo;
    }

    @Override
    public int getRightPanelActiveResId()
    {
        return R.drawable.stats_icon_carbo_active;
    }
}
