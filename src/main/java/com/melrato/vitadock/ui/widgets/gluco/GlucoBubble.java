/*
 * Result bubble for a glucose reading. Each new value is checked against the reading's own target
 * bounds in the unit chosen in the glucose settings, and the bubble shows fluid state 0 with the
 * too-low text, 1 with the good text or 2 with the too-high text. The unit text and decimal places
 * are read from the same settings on each call.
 */
package com.melrato.vitadock.ui.widgets.gluco;

import android.content.Context;
import android.util.AttributeSet;

import com.melrato.vitadock.R;
import com.melrato.vitadock.datautils.GlucoUtils;
import com.melrato.vitadock.helpers.GlucoDataHelper;
import com.melrato.vitadock.managers.SettingsManager;
import com.melrato.vitadock.models.GlucoData;
import com.melrato.vitadock.models.MeasurmentData;
import com.melrato.vitadock.models.SettingsGluco;
import com.melrato.vitadock.ui.widgets.ResultBubble;

public class GlucoBubble extends ResultBubble
{
    public GlucoBubble(Context context)
    {
        super(context);
    }

    public GlucoBubble(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    /**
     * aNewValue is compared as if it were already in the settings unit; the measurement must be
     * GlucoData.
     */
    @Override
    public void onValueChanged(MeasurmentData aMeasurmentData, int aVDMeasurmentType, double aNewValue)
    {
        SettingsGluco setting = SettingsManager.getInstance().getGlucoSettings();

        GlucoData glucoData = (GlucoData) aMeasurmentData;

        // The bounds are inclusive. With min 70 and max 140, a value of 70 or 140 is good, 69.9 is
        // too low and 140.1 is too high.
        if (aNewValue < glucoData.getMinTargetValue(setting.getUnit()))
        {
            setFluidState(0);
            setDescription(R.string.result_bubble_too_low);
        }
        else if (aNewValue > glucoData.getMaxTargetValue(setting.getUnit()))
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
    public String getUnitString()
    {
        SettingsGluco setting = SettingsManager.getInstance().getGlucoSettings();

        String unitString = getResources().getString(GlucoDataHelper.getGlucoUnitTextID(setting.getUnit()));

        return unitString;
    }

    @Override
    public int getFractionDigits()
    {
        SettingsGluco settings = SettingsManager.getInstance().getGlucoSettings();
        
        // Decimal places follow the current unit, matching the formatting used by the glucose
        // charts.
        return GlucoUtils.getFractionDigits(settings.getUnit());
    }

    @Override
    protected int getTitleStringId()
    {
        return R.string.sugar_bubble_title;
    }

    @Override
    protected int getZoomOutIconResId()
    {
        return R.drawable.icon_big_glucose;
    }
}
