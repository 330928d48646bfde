/*
 * Result bubble for a temperature reading. On each value change it sets the fluid state and
 * description by comparing the new value with the measurement's target range. Its unit text and
 * fraction digits follow the thermometer unit currently selected in settings, and its title and
 * zoom-out icon are fixed resources.
 */
package com.melrato.vitadock.ui.widgets.thermo;

import android.content.Context;
import android.util.AttributeSet;

import com.melrato.vitadock.R;
import com.melrato.vitadock.datautils.ThermoUtils;
import com.melrato.vitadock.helpers.ThermoHelper;
import com.melrato.vitadock.managers.SettingsManager;
import com.melrato.vitadock.models.MeasurmentData;
import com.melrato.vitadock.models.SettingsThermo;
import com.melrato.vitadock.models.ThermoData;
import com.melrato.vitadock.ui.widgets.ResultBubble;

public class ThermoBubble extends ResultBubble {

    public ThermoBubble(Context context) {
        super(context);
    }

    public ThermoBubble(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    /**
     * newValue must already be in the settings unit, because both limits are fetched in that unit;
     * valueId is ignored. Both limits count as good: with targets 36.0 and 37.5, a value of 37.5
     * gives state 1, 37.6 gives state 2 and 35.9 gives state 0.
     */
    @Override
    public void onValueChanged(MeasurmentData measurment, int valueId, double newValue)
    {
        SettingsThermo settings =  SettingsManager.getInstance().getThermoSettings();
        ThermoData td = (ThermoData) measurment;
        int unit = settings.getUnit();

        // fluid states: 0 = under, 1 = good, 2 = over
        if (newValue < td.getMinTargetTemperature(unit) )
        {
            setFluidState(0);
            setDescription(R.string.result_bubble_too_low);
        }
        else
        if (newValue > td.getMaxTargetTemperature(unit))
        {
            setFluidState(2);
            setDescription(R.string.result_bubble_too_high);
        }
        else
        {
            setFluidState(1);
            setDescription(R.string.result_bubble_good);
        }

    }

    @Override
    public String getUnitString() {
        SettingsThermo settings =  SettingsManager.getInstance().getThermoSettings();
        return getResources().getString(ThermoHelper.getUnitTextID(settings.getUnit()));
    }

    @Override
    public int getFractionDigits() {
        SettingsThermo settings =  SettingsManager.getInstance().getThermoSettings();
        return ThermoUtils.getFractionDigits(settings.getUnit());
    }

    @Override
    protected int getTitleStringId() {
        return R.string.thermo_bubble_title;
    }

    @Override
    protected int getZoomOutIconResId() {
        return  R.drawable.icon_big_thermo;
    }

}
