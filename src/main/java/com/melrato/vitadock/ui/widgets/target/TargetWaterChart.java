/*
 * Charts each target measurement's body-water percentage as a trend line. When the logged-in
 * profile has both a birth date and a sex, it also adds two step curves marking the lower and
 * upper proper range for that sex. initialize builds the range curves once from a table keyed by
 * age, turning each age into a time by offsetting the birth date. The remaining hooks give the
 * superclass the value, availability, label precision, unit and detail-view content, and each
 * casts the event's measurement to TargetData.
 */
package com.melrato.vitadock.ui.widgets.target;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

import com.melrato.vitadock.R;
import com.melrato.vitadock.datautils.CommonConstants;
import com.melrato.vitadock.datautils.TargetUtils;
import com.melrato.vitadock.helpers.TargetHelper;
import com.melrato.vitadock.managers.ProfileManager;
import com.melrato.vitadock.models.EventData;
import com.melrato.vitadock.models.ProfileData;
import com.melrato.vitadock.models.TargetData;
import com.melrato.vitadock.ui.widgets.charts.Curve;
import com.melrato.vitadock.ui.widgets.charts.SingleTrendChart;
import com.melrato.vitadock.ui.widgets.charts.StatsLeadingZerosValueUnit;
import com.melrato.vitadock.utils.Utils;
import com.melrato.vitadock.utils.UtilsUI;

import java.util.Calendar;
import java.util.Map;

public class TargetWaterChart extends SingleTrendChart {

    public TargetWaterChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public TargetWaterChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TargetWaterChart(Context context) {
        super(context);
    }

    @Override
    protected void initialize(AttributeSet attrs, int defStyle) {
        super.initialize(attrs, defStyle);

        // In the layout editor's preview there is no logged-in profile to read, so the range
        // curves are built only at run time.
        if (!isInEditMode()) {
            ProfileData profileData = ProfileManager.getInstance().getCurrentLoggedProfile();

            // Without both fields the age-based range can't be placed on the time axis, so no
            // range curves are added at all.
            if (!profileData.wasBirthDateSet() || !profileData.wasSexSet()) return;

            Curve minCurve = new Curve(this, Color.rgb(0x33, 0x99, 0xFF));
            Curve maxCurve = new Curve(this, Color.rgb(0xFF, 0x00, 0xCC));

            // The curves join the superclass's mTrendLines list, the same list TargetWeightChart
            // uses for its aimed curve, and they receive their points afterwards.
            mTrendLines.add(minCurve);
            mTrendLines.add(maxCurve);

            if (profileData.wasBirthDateSet() && profileData.wasSexSet()) {
                long birthDate = profileData.getBirthDate();
                Calendar calendar = Utils.getCalendar();
                calendar.setTimeInMillis(birthDate);
                Map<Integer, double[]> waterProperValues = TargetUtils.getBodyWaterPercentageValues(profileData.getSex());
                // Starting at Long.MIN_VALUE makes the first drawn step reach back from the first
                // age boundary to the start of the time axis.
                long prevTime = Long.MIN_VALUE;
                // Each entry key is an age in months; draw the proper range as steps over the user's lifetime
                for (Map.Entry<Integer, double[]> entry : waterProperValues.entrySet()) {
                    // The months are added to the birth date and then subtracted again at the end
                    // of each pass, so every entry is measured from the birth date. For example, a
                    // key of 240 puts the boundary 20 years after birth.
                    calendar.add(Calendar.MONTH, entry.getKey());
                    long currentTime = calendar.getTimeInMillis();
                    // Only the minimum at index 0 is checked, and the maximum at index 1 is
                    // plotted whenever it is set. For a skipped entry, prevTime still moves to its
                    // boundary, so the next drawn step starts there.
                    if (TargetUtils.isBodyWaterPercentageValueSet(entry.getValue()[0])) {
                        // Each entry adds two points per curve with the same value, one at the
                        // previous boundary and one at this boundary, which gives a flat segment
                        // across the age band.
                        minCurve.addPoint(prevTime, entry.getValue()[0]);
                        minCurve.addPoint(currentTime, entry.getValue()[0]);
                        maxCurve.addPoint(prevTime, entry.getValue()[1]);
                        maxCurve.addPoint(currentTime, entry.getValue()[1]);
                    }
                    prevTime = currentTime;
                    calendar.add(java.util.Calendar.MONTH, -entry.getKey());
                }
            }
        }
    }

    @Override
    public int getDescStringId() {
        return R.string.stats_screen_hor_body_water_desc;
    }

    @Override
    protected int getDataType() {
        return CommonConstants.TYPE_TARGET;
    }

    /**
     * Plots the rounded percentage, whereas fillResultLayout formats the raw value with the
     * configured fraction digits.
     */
    @Override
    public double getDataValue(EventData eventData) {
        TargetData td = (TargetData) eventData.getMeasurment();
        return td.getRoundedBodyWaterPercentage();
    }

    @Override
    protected void setYLabels() {
        int fractionDigits = TargetUtils.getBodyWaterPercentageValueFractionDigits();
        addStandardYLabels(fractionDigits);
    }

    /**
     * Events without a body-water percentage return false, so the superclass can leave them out of
     * the line.
     */
    @Override
    public boolean isDataAvailable(EventData eventData) {
        TargetData td = (TargetData) eventData.getMeasurment();
        return td.isBodyWaterPercentageSet();
    }

    @Override
    protected String getUnitString() {
        return getResources().getString(TargetHelper.getBodyWaterUnitTextID());
    }

    @Override
    public int getResultLayoutId() {
        return R.layout.stats_result_default;
    }

    @Override
    public void fillResultLayout(EventData eventData, View view) {
        StatsLeadingZerosValueUnit resultText = (StatsLeadingZerosValueUnit) view.findViewById(R.id.stats_result_default_value_unit_id);
        int fractionDigits = TargetUtils.getBodyWaterPercentageValueFractionDigits();
        TargetData td = (TargetData) eventData.getMeasurment();
        // The boolean argument is true only when fractionDigits is above zero, matching whether
        // the formatted value has a fractional part.
        resultText.setText(3, fractionDigits > 0, Utils.getFormattedValue(td.getBodyWaterPercentage(), fractionDigits), UtilsUI.getString(getContext(), TargetHelper.getBodyWaterUnitTextID()));
        resultText.setValueColor(Color.WHITE);
    }

    @Override
    public int getRightPanelResId() {
        return R.drawable.stats_icon_bodywater;
    }

    @Override
    public int getRightPanelActiveResId() {
        return R.drawable.stats_icon_bodywater_active;
    }
}
