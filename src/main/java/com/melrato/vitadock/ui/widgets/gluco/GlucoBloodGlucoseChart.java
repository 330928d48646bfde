/*
 * Plots glucose readings as two dot-and-line trends, split by the meal timing in each event's
 * comment, plus two curves that trace the minimum and maximum target values. initialize builds all
 * four and puts them in mTrendLines before the base class initializes. setData gives the event
 * list to the base chart and then builds both target curves from the same list. setYLabels adds
 * the standard labels followed by labels from each curve. Every method that needs a unit reads it
 * from the glucose settings when called, so values, labels and results follow the current unit.
 */
package com.melrato.vitadock.ui.widgets.gluco;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.melrato.vitadock.R;
import com.melrato.vitadock.datautils.CommentUtils;
import com.melrato.vitadock.datautils.CommonConstants;
import com.melrato.vitadock.datautils.GlucoUtils;
import com.melrato.vitadock.db.exception.DataBaseException;
import com.melrato.vitadock.helpers.GlucoDataHelper;
import com.melrato.vitadock.managers.SettingsManager;
import com.melrato.vitadock.models.CommentData;
import com.melrato.vitadock.models.EventData;
import com.melrato.vitadock.models.GlucoData;
import com.melrato.vitadock.models.SettingsGluco;
import com.melrato.vitadock.ui.widgets.charts.Chart;
import com.melrato.vitadock.ui.widgets.charts.Curve;
import com.melrato.vitadock.ui.widgets.charts.DataProvider;
import com.melrato.vitadock.ui.widgets.charts.DataProviderManager;
import com.melrato.vitadock.ui.widgets.charts.StatsLeadingZerosValueUnit;
import com.melrato.vitadock.ui.widgets.charts.TrendLine;
import com.melrato.vitadock.ui.widgets.charts.YAxis;
import com.melrato.vitadock.utils.Utils;
import com.melrato.vitadock.utils.UtilsUI;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class GlucoBloodGlucoseChart extends Chart
{
    /**
     * Target curves; they also sit in mTrendLines, so isEmpty counts them as data.
     */
    private Curve mMinCurve;
    private Curve mMaxCurve;

    private TrendLine mBeforeMealLine;
    private TrendLine mAfterMealLine;

    public GlucoBloodGlucoseChart(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public GlucoBloodGlucoseChart(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public GlucoBloodGlucoseChart(Context context)
    {
        super(context);
    }

    @Override
    protected void initialize(AttributeSet attrs, int defStyle)
    {
        // The before-meal trend also takes readings whose food time is not defined, so readings
        // with no meal timing are plotted with the before-meal dots.
        mBeforeMealLine = new MealTrendLine(this, true, R.drawable.dot_green_filled,
                new int[]{CommentUtils.FOOD_TIME_BEFORE_MEAL, CommentUtils.FOOD_TIME_NOT_DEFINED_MEAL},
                -14430842);

        mAfterMealLine = new MealTrendLine(this, true, R.drawable.dot_white,
                new int[]{CommentUtils.FOOD_TIME_AFTER_MEAL},
                -3355444);

        // Added in this order, before-meal first, then after-meal, then the min and max curves.
        mTrendLines.add(mBeforeMealLine);
        mTrendLines.add(mAfterMealLine);

        mMinCurve = new Curve(this, YAxis.YLABEL_COLOR_MIN_LINE);

        mMaxCurve = new Curve(this, YAxis.YLABEL_COLOR_MAX_LINE);

        mTrendLines.add(mMinCurve);
        mTrendLines.add(mMaxCurve);

        // Called last, so all trends and curves are already in mTrendLines when the base
        // initialization runs.
        super.initialize(attrs, defStyle);
    }

    @Override
    public void registerChart() throws DataBaseException
    {
        DataProvider dataProvider = DataProviderManager.getInstance().getDataProvider(CommonConstants.TYPE_GLUCO);

        dataProvider.registerChart(this);
    }

    @Override
    public int getDescStringId()
    {
        return R.string.stats_screen_hor_gluco_desc;
    }

    @Override
    public int getLegendLayoutId()
    {
        return R.layout.graph_meal_legend;
    }

    @Override
    public int getVerticalLegendLayoutId()
    {
        return R.layout.graph_meal_legend_vertical;
    }

    /**
     * Both target curves are rebuilt from the same list after the base chart takes it. Each one
     * gets the settings target value and a getter that returns each event's own target in the
     * current unit.
     */
    @Override
    public void setData(List<EventData> dataList)
    {
        super.setData(dataList);

        SettingsGluco setting = SettingsManager.getInstance().getGlucoSettings();

        // Final so the anonymous getters below can capture it.
        final int unit = setting.getUnit();

        mMinCurve.createExtremumCurve(dataList,
                setting.getMinTargetValue(),
                new Curve.IExtremumGetter()
                {
                    @Override
                    public double getExtremumValue(EventData eventData)
                    {
                        return ((GlucoData) eventData.getMeasurment()).getMinTargetValue(unit);
                    }
                });

        mMaxCurve.createExtremumCurve(dataList,
                setting.getMaxTargetValue(),
                new Curve.IExtremumGetter()
                {
                    @Override
                    public double getExtremumValue(EventData eventData)
                    {
                        return ((GlucoData) eventData.getMeasurment()).getMaxTargetValue(unit);
                    }
                });
    }

    @Override
    protected void setYLabels()
    {
        SettingsGluco setting = SettingsManager.getInstance().getGlucoSettings();

        int unit = setting.getUnit();

        int fractionDigits = GlucoUtils.getFractionDigits(unit);

        // Standard labels go in first, then labels from the min and max curves, all with the
        // unit's decimal places.
        addStandardYLabels(fractionDigits);

        mMinCurve.addYLabels(this, fractionDigits);
        mMaxCurve.addYLabels(this, fractionDigits);
    }

    @Override
    protected String getUnitString()
    {
        SettingsGluco setting = SettingsManager.getInstance().getGlucoSettings();

        // Maps the settings unit to its string resource and returns it as text for the axis.
        int unitID = GlucoDataHelper.getGlucoUnitTextID(setting.getUnit());

        return getResources().getString(unitID);
    }

    @Override
    public int getResultLayoutId()
    {
        return R.layout.stats_result_default;
    }

    /**
     * Formats the reading in the current unit with its decimal places and colors it by that
     * reading's own min and max targets. It expects the measurement to be GlucoData.
     */
    @Override
    public void fillResultLayout(EventData aEventData, View aCustomLayout)
    {
        StatsLeadingZerosValueUnit resultText =
                (StatsLeadingZerosValueUnit) aCustomLayout.findViewById(R.id.stats_result_default_value_unit_id);

        SettingsGluco setting = SettingsManager.getInstance().getGlucoSettings();

        int unit = setting.getUnit();
        int fractionDigits = GlucoUtils.getFractionDigits(unit);

        GlucoData glucoData = (GlucoData) aEventData.getMeasurment();

        double value = glucoData.getValueInUnits(unit);

        resultText.setText(3, fractionDigits > 0,
                Utils.getFormattedValue(value, fractionDigits),
                UtilsUI.getString(getContext(), GlucoDataHelper.getGlucoUnitTextID(unit)));

        int color = UtilsUI.getFontColorByValue(value,
                glucoData.getMinTargetValue(unit),
                glucoData.getMaxTargetValue(unit));

        resultText.setValueColor(color);
    }

    /**
     * True when mTrendLines is null or empty, or when every trend and curve in it reports empty.
     * One trend or curve with data makes it false.
     */
    @Override
    public boolean isEmpty()
    {
        boolean noData = true;

        if ((mTrendLines != null) && (!mTrendLines.isEmpty()))
        {
            noData = true;

            for (TrendLine trend : mTrendLines)
            {
                if (!trend.isEmpty())
                {
                    noData = false;
                }
            }
        }

        return noData;
    }

    /**
     * Trend that plots only events whose comment food time is in its set, giving each value in the
     * unit read from settings at call time.
     */
    private class MealTrendLine extends TrendLine
    {
        /**
         * Set of accepted food-time codes; a code repeated in the constructor array is stored only
         * once.
         */
        private Set<Integer> mFoodTimes = new HashSet<Integer>();

        public MealTrendLine(Chart aChart, boolean aDrawDotsAndLines,
                int aDotResourceId, int[] aFoodTimes, int aColor)
        {
            super(aChart, aDrawDotsAndLines, aDotResourceId, aColor);

            for (int foodTime : aFoodTimes)
            {
                mFoodTimes.add(foodTime);
            }
        }

        @Override
        protected double getDataValue(EventData aEventData)
        {
            int unit = SettingsManager.getInstance().getGlucoSettings().getUnit();
            // Uses the rounded value, so plotted points can differ slightly from the unrounded
            // value shown in the result layout.
            return ((GlucoData) aEventData.getMeasurment()).getRoundedValueInUnits(unit);
        }

        @Override
        protected boolean isDataAvailable(EventData aEventData)
        {
            // Expects every event to carry a comment; a null comment would throw
            // NullPointerException here.
            CommentData commentData = aEventData.getComment();

            return mFoodTimes.contains(commentData.getFoodTime());
        }
    }

    @Override
    public int getRightPanelResId()
    {
        return R.drawable.stats_icon_glucose;
    }

    @Override
    public int getRightPanelActiveResId()
    {
        return R.drawable.stats_icon_glucose_active;
    }
}
