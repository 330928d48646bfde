/*
 * Three-level mood chart for temperature events, tied to the thermo data type and using the
 * default stats result layout for a selected entry. Filling that layout converts the entry's
 * reading to the unit set in settings, formats it with that unit's digit count and appends the
 * unit text. The value colour comes from where the reading falls relative to the measurement's
 * minimum and maximum targets.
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
import com.melrato.vitadock.ui.widgets.charts.StatsLeadingZerosValueUnit;
import com.melrato.vitadock.ui.widgets.charts.ThreeLevelsMoodChart;
import com.melrato.vitadock.utils.Utils;
import com.melrato.vitadock.utils.UtilsUI;

public class ThermoMoodChart extends ThreeLevelsMoodChart {

    public ThermoMoodChart(Context context) {
        super(context);
    }

    public ThermoMoodChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ThermoMoodChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected int getDataType() {
        return CommonConstants.TYPE_THERMO;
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
        // Text is formatted from the unrounded reading. The colour on the next line compares that
        // same reading with limits fetched in the same unit, so text and colour rest on one unit.
        // The boolean argument is true only when the unit uses fraction digits.
        resultText.setText(3, fractionDigits > 0, Utils.getFormattedValue(td.getValueInUnits(unit), fractionDigits), UtilsUI.getString(getContext(), ThermoHelper.getUnitTextID(unit)));
        int color = UtilsUI.getFontColorByValue(td.getValueInUnits(unit),td.getMinTargetTemperature(unit), td.getMaxTargetTemperature(unit) );
        resultText.setValueColor(color);
    }
}
