/*
 * An ActivityChart for cardio events that binds the stats_result_all_cardio layout for a selected
 * event. fillResultLayout writes systolic, diastolic and pulse values, each formatted with its own
 * fraction digits, and colours each against the measurement's own minimum and maximum.
 */
package com.melrato.vitadock.ui.widgets.cardio;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.melrato.vitadock.R;
import com.melrato.vitadock.datautils.CardioUtils;
import com.melrato.vitadock.datautils.CommonConstants;
import com.melrato.vitadock.helpers.CardioHelper;
import com.melrato.vitadock.models.CardioData;
import com.melrato.vitadock.models.EventData;
import com.melrato.vitadock.ui.widgets.VDTextView;
import com.melrato.vitadock.ui.widgets.charts.ActivityChart;
import com.melrato.vitadock.ui.widgets.charts.StatsLeadingZerosValueUnit;
import com.melrato.vitadock.utils.Utils;
import com.melrato.vitadock.utils.UtilsUI;

public class CardioActivityChart extends ActivityChart {

    public CardioActivityChart(final Context aContext, final AttributeSet aAttributes, final int aDefStyle) {
        super(aContext, aAttributes, aDefStyle);
    }

    public CardioActivityChart(final Context aContext, final AttributeSet aAttributes) {
        super(aContext, aAttributes);
    }

    public CardioActivityChart(final Context aContext) {
        super(aContext);
    }

    /**
     * Reports the cardio data type to the base ActivityChart.
     */
    @Override
    protected int getDataType() {
        return CommonConstants.TYPE_CARDIO;
    }

    @Override
    public int getResultLayoutId() {
        return R.layout.stats_result_all_cardio;
    }

    /**
     * aEventData must carry a CardioData measurement and aView must come from getResultLayoutId,
     * since both are cast without checks.
     */
    @Override
    public void fillResultLayout(final EventData aEventData, final View aView) {
        StatsLeadingZerosValueUnit cardioSysText = (StatsLeadingZerosValueUnit)aView.findViewById(R.id.stats_result_sys_result);
        StatsLeadingZerosValueUnit cardioDiaText = (StatsLeadingZerosValueUnit)aView.findViewById(R.id.stats_result_dia_result);
        VDTextView cardioSysTextUnits = (VDTextView)aView.findViewById(R.id.stats_result_sys_unit);
        VDTextView cardioDiaTextUnits = (VDTextView)aView.findViewById(R.id.stats_result_dia_unit);
        StatsLeadingZerosValueUnit cardioPulseText = (StatsLeadingZerosValueUnit)aView.findViewById(R.id.stats_result_pulse_value);
        // Fill values
        int fractionDigits = CardioUtils.getBloodPressureFractionDigits();
        CardioData data = (CardioData) aEventData.getMeasurment();
        double totalSys = data.getSysValue();
        double totalDia = data.getDiaValue();
        // The flag is false with 0 fraction digits and true with 1 or more; systolic and diastolic
        // pass no unit because their unit text goes into the separate unit views below, while
        // pulse carries its unit inline.
        cardioSysText.setText(3, fractionDigits > 0, Utils.getFormattedValue(totalSys, fractionDigits), null);
        cardioDiaText.setText(3, fractionDigits > 0, Utils.getFormattedValue(totalDia, fractionDigits), null);
        cardioSysTextUnits.setText(CardioHelper.getBloodPressureTextID());
        cardioDiaTextUnits.setText(CardioHelper.getBloodPressureTextID());
        // Pulse has its own fraction-digit setting, so the variable is reloaded before the pulse
        // is formatted.
        fractionDigits = CardioUtils.getPulseFractionDigits();
        double totalPulse = data.getPulseValue();
        cardioPulseText.setText(3, fractionDigits > 0, Utils.getFormattedValue(totalPulse, fractionDigits), UtilsUI.getString(getContext(), CardioHelper.getPulseUnitTextId()));
        // Set colors
        int fontColor = UtilsUI.getFontColorByValue(totalSys, data.getMinSysValue(), data.getMaxSysValue());
        cardioSysText.setValueColor(fontColor);
        fontColor = UtilsUI.getFontColorByValue(totalDia, data.getMinDiaValue(), data.getMaxDiaValue());
        cardioDiaText.setValueColor(fontColor);
        fontColor = UtilsUI.getFontColorByValue(totalPulse, data.getMinPulseValue(), data.getMaxPulseValue());
        cardioPulseText.setValueColor(fontColor);
    }
}
