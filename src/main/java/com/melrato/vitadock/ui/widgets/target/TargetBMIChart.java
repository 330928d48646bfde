/*
 * Plots each target event's BMI as a single trend. When the logged-in profile has a birth date and
 * sex, it also adds two curves that bound a good BMI range. TargetHelper supplies the bounds as
 * per-index arrays, and index i is plotted i months after the birth date, so the band follows age.
 * The chart points use the rounded BMI. The result panel shows the unrounded BMI, colored by
 * TargetHelper from that value and the event date.
 */
package com.melrato.vitadock.ui.widgets.target;

import android.content.Context;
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
import com.melrato.vitadock.ui.widgets.charts.YAxis;
import com.melrato.vitadock.utils.Utils;
import com.melrato.vitadock.utils.UtilsUI;

import java.util.Calendar;

public class TargetBMIChart extends SingleTrendChart {

    public TargetBMIChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public TargetBMIChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TargetBMIChart(Context context) {
        super(context);
    }

    @Override
    protected void initialize(AttributeSet attrs, int defStyle) {
        super.initialize(attrs, defStyle);

        // In the layout editor no profile is read and no range curves are added.
        if (!isInEditMode()){
            ProfileData profileData = ProfileManager.getInstance().getCurrentLoggedProfile();
            if (profileData.wasBirthDateSet() && profileData.wasSexSet()){
                Curve minCurve = new Curve(this, YAxis.YLABEL_COLOR_MIN_LINE);
                Curve maxCurve = new Curve(this, YAxis.YLABEL_COLOR_MAX_LINE);

                // Both curves are added whenever birth date and sex are set, even if
                // isBMICalculable is false; in that case they stay without points.
                mTrendLines.add(minCurve);
                mTrendLines.add(maxCurve);

                if (TargetHelper.isBMICalculable(profileData)){
                    long birthDate = profileData.getBirthDate();
                    Calendar calendar = Utils.getCalendar();
                    calendar.setTimeInMillis(birthDate);
                    double[] minProperBMI = TargetHelper.getMinGoodBMIValues(profileData);
                    double[] maxProperBMI = TargetHelper.getMaxGoodBMIValues(profileData);

                    // The two arrays are read in parallel, so maxProperBMI needs at least as many
                    // entries as minProperBMI.
                    int maxIndex = minProperBMI.length - 1;

                    long currentTime = 0;
                    int iter = 0;
                    for (; iter < maxIndex; ++iter){
                        currentTime = calendar.getTimeInMillis();
                        // Entries without a set BMI are skipped, but the calendar still advances
                        // one month, so later entries keep their offset; for example, index 3 is
                        // placed three months after the birth date.
                        if (TargetUtils.isBmiSet(minProperBMI[iter])) {
                            minCurve.addPoint(currentTime, minProperBMI[iter]);
                            maxCurve.addPoint(currentTime, maxProperBMI[iter]);
                        }

                        calendar.add(Calendar.MONTH, 1);
                    }

                    // The last entry is added at currentTime, which still holds the time of the
                    // last loop step, and is then repeated at Long.MAX_VALUE so the band stays
                    // flat for every later event. With a single entry the loop does not run and
                    // currentTime stays 0.
                    if (TargetUtils.isBmiSet(minProperBMI[iter])) {
                        minCurve.addPoint(currentTime, minProperBMI[iter]);
                        maxCurve.addPoint(currentTime, maxProperBMI[iter]);

                        // Add Last element of Curve with some date (Long.MAX_VALUE) to make it until the last Date
                        minCurve.addPoint(Long.MAX_VALUE, minProperBMI[iter]);
                        maxCurve.addPoint(Long.MAX_VALUE, maxProperBMI[iter]);
                    }
                }
            }
        }
    }

    @Override
    public int getDescStringId() {
        return R.string.stats_screen_hor_bmi_desc;
    }

    @Override
    protected int getDataType() {
        return CommonConstants.TYPE_TARGET;
    }

    @Override
    public double getDataValue(EventData eventData) {
        TargetData td = (TargetData)eventData.getMeasurment();

        return td.getRoundedBmi();
    }

    @Override
    protected void setYLabels()
    {
        int fractionDigits = TargetUtils.getBMIFractionDigits();

        addStandardYLabels(fractionDigits);
    }

    @Override
    public boolean isDataAvailable(EventData eventData) {
        TargetData td =  (TargetData) eventData.getMeasurment();

        // Events without a BMI are left out of the chart.
        return td.isBmiSet();
    }

    @Override
    protected String getUnitString()
    {
        return getResources().getString(R.string.bmi_bubble_bmi);
    }

    @Override
    public int getResultLayoutId(){
        return R.layout.stats_result_default;
    }

    @Override
    public void fillResultLayout(EventData eventData, View layout) {
        StatsLeadingZerosValueUnit resultText = (StatsLeadingZerosValueUnit) layout.findViewById(R.id.stats_result_default_value_unit_id);
        int fractionDigits = TargetUtils.getBMIFractionDigits();

        TargetData td =  (TargetData) eventData.getMeasurment();
        double value = td.getBmi();

        resultText.setText(3, fractionDigits > 0, Utils.getFormattedValue(value, fractionDigits), UtilsUI.getString(getContext(), R.string.bmi_bubble_bmi));

        // The color depends on both the BMI value and the date of the event.
        int color = TargetHelper.getBMIColorByValue(value, eventData.getDate());

        resultText.setValueColor(color);
    }

    @Override
    public int getRightPanelResId() {
        return R.drawable.stats_icon_bmi;
    }

    @Override
    public int getRightPanelActiveResId() {
        return R.drawable.stats_icon_bmi_active;
    }

}
