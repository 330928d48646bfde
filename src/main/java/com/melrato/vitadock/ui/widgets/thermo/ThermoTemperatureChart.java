/*
 * Trend chart of temperature readings that also draws curves for the minimum and maximum target
 * temperatures. The curves are created and registered in initialize before the base chart sets up,
 * rebuilt from the same event list on each setData, and given their own Y labels beside the
 * standard ones. Each plotted point is the reading rounded in the settings unit, while the result
 * panel shows the unrounded reading, formatted and coloured against the event's targets. Unit
 * text, digit count and conversions come from current settings on each call.
 */
package com.melrato.vitadock.ui.widgets.thermo;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.melrato.vitadock.R;
import com.melrato.vitadock.datautils.CommonConstants;
import com.melrato.vitadock.datautils.ThermoUtils;
import com.melrato.vitadock.helpers.ThermoHelper;
import com.melrato.vitadock.managers.SettingsManager;
import com.melrato.vitadock.models.EventData;
import com.melrato.vitadock.models.SettingsThermo;
import com.melrato.vitadock.models.ThermoData;
import com.melrato.vitadock.ui.widgets.charts.Curve;
import com.melrato.vitadock.ui.widgets.charts.SingleTrendChart;
import com.melrato.vitadock.ui.widgets.charts.StatsLeadingZerosValueUnit;
import com.melrato.vitadock.utils.Utils;
import com.melrato.vitadock.utils.UtilsUI;

import java.util.List;

public class ThermoTemperatureChart extends SingleTrendChart {

    /**
     * Both curves are null until initialize creates them; setData and setYLabels rely on that
     * having run.
     */
    private Curve       mMinCurve;
    private Curve       mMaxCurve;

    public ThermoTemperatureChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ThermoTemperatureChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ThermoTemperatureChart(Context context) {
        super(context);
    }



    @Override
    protected void initialize(AttributeSet attrs, int defStyle) {
        // Colours are opaque ARGB values. Both curves go into mTrendLines before super.initialize,
        // so they are already listed when the base chart's own setup runs.
        mMinCurve = new Curve(this, 0xFF3399FF);
        mMaxCurve = new Curve(this, 0xFFFF00CC);
        mTrendLines.add(mMinCurve);
        mTrendLines.add(mMaxCurve);

        super.initialize(attrs, defStyle);
    }

    @Override
    public void setData(List<EventData> data) {
        // Base data is set first, then the curves are built from the same list. The unit is final
        // because the anonymous getters capture it. Each getter converts an event's own target to
        // that unit, while the second argument is the target stored in settings.
        super.setData(data);

        SettingsThermo settings =  SettingsManager.getInstance().getThermoSettings();

        final int unit = settings.getUnit();

        mMinCurve.createExtremumCurve(data, settings.getMinTargetTemperature(), new Curve.IExtremumGetter(){
            @Override
            public double getExtremumValue(EventData eventData) {

                ThermoData td = (ThermoData) eventData.getMeasurment();

                return td.getMinTargetTemperature(unit);
            }
        });

        mMaxCurve.createExtremumCurve(data, settings.getMaxTargetTemperature(), new Curve.IExtremumGetter(){
            @Override
            public double getExtremumValue(EventData eventData) {

                ThermoData td = (ThermoData) eventData.getMeasurment();

                return td.getMaxTargetTemperature(unit);
            }
        });
    }

    @Override
    public int getDescStringId() {
        return R.string.stats_screen_hor_temperature_desc;
    }

    @Override
    protected int getDataType() {
        return CommonConstants.TYPE_THERMO;
    }

    @Override
    public double getDataValue(EventData eventData) {
        int unit = SettingsManager.getInstance().getThermoSettings().getUnit();

        ThermoData td = (ThermoData) eventData.getMeasurment();

        // Plotted values use the rounded reading, unlike fillResultLayout, which formats the
        // unrounded one.
        return td.getRoundedValueInUnits(unit);
    }

    @Override
    protected void setYLabels() {
        SettingsThermo settings =  SettingsManager.getInstance().getThermoSettings();
        int fractionDigits = ThermoUtils.getFractionDigits(settings.getUnit());

        // Standard labels come first, then each target curve adds its labels with the same digit
        // count.
        addStandardYLabels(fractionDigits);
        mMinCurve.addYLabels(this, fractionDigits );
        mMaxCurve.addYLabels(this, fractionDigits);

    }

    @Override
    public boolean isDataAvailable(EventData eventData) {
        // No event is filtered out by this check.
        return true;
    }

    @Override
    protected String getUnitString() {
        SettingsThermo settings =  SettingsManager.getInstance().getThermoSettings();
        return getResources().getString(ThermoHelper.getUnitTextID(settings.getUnit()));
    }

    @Override
    public int getResultLayoutId() {
        return R.layout.stats_result_default;
    }

    @Override
    public void fillResultLayout(EventData eventData, View resultLayout) {
        StatsLeadingZerosValueUnit resultText = (StatsLeadingZerosValueUnit) resultLayout.findViewById(R.id.stats_result_default_value_unit_id);
        SettingsThermo settings = SettingsManager.getInstance().getThermoSettings();
        int unit = settings.getUnit();
        int fractionDigits = ThermoUtils.getFractionDigits(unit);
        ThermoData td = (ThermoData) eventData.getMeasurment();
        resultText.setText(3, fractionDigits > 0, Utils.getFormattedValue(td.getValueInUnits(unit), fractionDigits), UtilsUI.getString(getContext(), ThermoHelper.getUnitTextID(unit)));
        int color = UtilsUI.getFontColorByValue(td.getValueInUnits(unit),td.getMinTargetTemperature(unit), td.getMaxTargetTemperature(unit) );
        resultText.setValueColor(color);
    }

    @Override
    public int getRightPanelResId() {
        return R.drawable.stats_icon_temperature;
    }

    @Override
    public int getRightPanelActiveResId() {
        return R.drawable.stats_icon_temperature_active;
    }
}
