/*
 * A Chart that plots systolic and diastolic pressure as two linked trend lines over a set of
 * cardio events, plus a lower curve from each event's minimum diastolic limit and an upper curve
 * from each event's maximum systolic limit. initialize builds the four lines and adds them to the
 * inherited mTrendLines; setData hands the events to the base chart and then rebuilds both limit
 * curves from the same list, with the cardio settings' limits passed alongside. registerChart
 * subscribes the chart to the cardio data provider, and the result panel shows only systolic and
 * diastolic values.
 */
package com.melrato.vitadock.ui.widgets.cardio;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.melrato.vitadock.R;
import com.melrato.vitadock.datautils.CardioUtils;
import com.melrato.vitadock.datautils.CommonConstants;
import com.melrato.vitadock.db.exception.DataBaseException;
import com.melrato.vitadock.helpers.CardioHelper;
import com.melrato.vitadock.managers.SettingsManager;
import com.melrato.vitadock.models.CardioData;
import com.melrato.vitadock.models.EventData;
import com.melrato.vitadock.models.SettingsCardio;
import com.melrato.vitadock.ui.widgets.VDTextView;
import com.melrato.vitadock.ui.widgets.charts.Chart;
import com.melrato.vitadock.ui.widgets.charts.Curve;
import com.melrato.vitadock.ui.widgets.charts.DataProvider;
import com.melrato.vitadock.ui.widgets.charts.DataProviderManager;
import com.melrato.vitadock.ui.widgets.charts.StatsLeadingZerosValueUnit;
import com.melrato.vitadock.ui.widgets.charts.TrendLine;
import com.melrato.vitadock.utils.Utils;
import com.melrato.vitadock.utils.UtilsUI;

import java.util.List;

public class CardioPressureChart extends Chart {

    /**
     * Systolic and diastolic value lines; the systolic one is linked to the diastolic one in
     * initialize.
     */
    private TrendLine mSysDataLine;
    private TrendLine mDiaDataLine;
    /**
     * Limit curves: the minimum one follows diastolic lower limits, the maximum one systolic upper
     * limits.
     */
    private Curve mMinCurve;
    private Curve mMaxCurve;

    public CardioPressureChart(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    public CardioPressureChart(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public CardioPressureChart(final Context context) {
        super(context);
    }

    @Override
    protected void initialize(final AttributeSet attrs, final int defStyle) {
        super.initialize(attrs, defStyle);
        // Each TrendLine receives this chart, true, a pair of dot drawables (filled first, outline
        // second) and a line colour, green for systolic.
        mSysDataLine = new TrendLine(this, true,
                new int[]{R.drawable.dot_green_filled, R.drawable.dot_green}, 0xff23cd86) {
            @Override
            protected boolean isDataAvailable(final EventData aEventData) {
                CardioData data = (CardioData)aEventData.getMeasurment();
                return data != null;
            }

            @Override
            protected double getDataValue(final EventData aEventData) {
                CardioData data = (CardioData)aEventData.getMeasurment();
                return data.getRoundedSysValue();
            }

            @Override
            protected int getDotResId(final EventData aEventData) {
                CardioData data = (CardioData)aEventData.getMeasurment();
                int result;
                switch (data.getMeasurmentType()) {
                    case 0:
                        result = 0;
                        break;
                    case 1:
                        result = 1;
                        break;
                    default:
                        result = super.getDotResId(aEventData);
                        break;
                }
                return result;
            }
        };
        // The diastolic line mirrors the systolic one with white dots, a grey line colour and the
        // rounded diastolic value.
        mDiaDataLine = new TrendLine(this, true,
                new int[]{R.drawable.dot_white_filled, R.drawable.dot_white}, 0xffcccccc) {
            @Override
            protected boolean isDataAvailable(final EventData aEventData) {
                CardioData data = (CardioData)aEventData.getMeasurment();
                return data != null;
            }

            @Override
            protected double getDataValue(final EventData aEventData) {
                CardioData data = (CardioData)aEventData.getMeasurment();
                return data.getRoundedDiaValue();
            }

            @Override
            protected int getDotResId(final EventData aEventData) {
                CardioData data = (CardioData)aEventData.getMeasurment();
                int result;
                switch (data.getMeasurmentType()) {
                    case 0:
                        result = 0;
                        break;
                    case 1:
                        result = 1;
                        break;
                    default:
                        result = super.getDotResId(aEventData);
                        break;
                }
                return result;
            }
        };
        mSysDataLine.setInterconnectedTrendLine(mDiaDataLine);
        mTrendLines.add(mSysDataLine);
        mTrendLines.add(mDiaDataLine);

        // The lower curve is blue and labelled with the diastolic label, the upper one magenta
        // with the systolic label; both glow and are added after the two value lines.
        mMinCurve = new Curve(this, 0xff3399ff);
        mMinCurve.setDrawGlowToLine(true);
        mMinCurve.drawUnderlineText(getResources().getString(R.string.cardio_dia_label), 0xff3399ff);
        mMaxCurve = new Curve(this, 0xffff00cc);
        mMaxCurve.setDrawGlowToLine(true);
        mMaxCurve.drawUnderlineText(getResources().getString(R.string.cardio_sys_label), 0xffff00cc);
        mTrendLines.add(mMinCurve);
        mTrendLines.add(mMaxCurve);
    }

    /**
     * Looks up the cardio provider and registers this chart with it; a DataBaseException
     * propagates to the caller.
     */
    @Override
    public void registerChart() throws DataBaseException {
        DataProvider dataProvider = DataProviderManager.getInstance().getDataProvider(CommonConstants.TYPE_CARDIO);
        dataProvider.registerChart(this);
    }

    @Override
    public void setData(final List<EventData> aData) {
        // Base data is set first, then both curves are rebuilt from the same list on every call.
        // The settings' minimum diastolic and maximum systolic values are passed together with
        // per-event getters that read each measurement's own limits.
        super.setData(aData);
        SettingsCardio settings = SettingsManager.getInstance().getCardioSettings();
        mMinCurve.createExtremumCurve(aData, settings.getMinDiaValue(), new Curve.IExtremumGetter() {
            @Override
            public double getExtremumValue(final EventData aEventData) {
                CardioData data = (CardioData)aEventData.getMeasurment();
                return data.getMinDiaValue();
            }
        });
        mMaxCurve.createExtremumCurve(aData, settings.getMaxSysValue(), new Curve.IExtremumGetter() {
            @Override
            public double getExtremumValue(final EventData aEventData) {
                CardioData data = (CardioData)aEventData.getMeasurment();
                return data.getMaxSysValue();
            }
        });
    }

    @Override
    public int getLegendLayoutId() {
        return R.layout.graph_pressure_legend;
    }

    @Override
    public int getVerticalLegendLayoutId() {
        return R.layout.graph_pressure_legend_vertical;
    }

    /**
     * The standard labels and each curve's labels use the same blood-pressure fraction digits, so
     * all Y labels share one format.
     */
    @Override
    protected void setYLabels() {
        int fractionDigits = CardioUtils.getBloodPressureFractionDigits();
        addStandardYLabels(fractionDigits);
        mMinCurve.addYLabels(this, fractionDigits);
        mMaxCurve.addYLabels(this, fractionDigits);
    }

    @Override
    protected String getUnitString() {
        return getResources().getString(CardioHelper.getBloodPressureTextID());
    }

    @Override
    public int getResultLayoutId() {
        return R.layout.stats_result_pressure;
    }

    /**
     * Unlike the all-cardio result layout, this one shows only systolic and diastolic with their
     * units, and no pulse view is filled. The views are cast without checks, so aView must come
     * from stats_result_pressure.
     */
    @Override
    public void fillResultLayout(final EventData aEventData, final View aView) {
        StatsLeadingZerosValueUnit cardioSysText = (StatsLeadingZerosValueUnit)aView.findViewById(R.id.stats_result_sys_result);
        StatsLeadingZerosValueUnit cardioDiaText = (StatsLeadingZerosValueUnit)aView.findViewById(R.id.stats_result_dia_result);
        VDTextView cardioSysTextUnits = (VDTextView)aView.findViewById(R.id.stats_result_sys_unit);
        VDTextView cardioDiaTextUnits = (VDTextView)aView.findViewById(R.id.stats_result_dia_unit);
        // Fill values
        int fractionDigits = CardioUtils.getBloodPressureFractionDigits();
        CardioData data = (CardioData) aEventData.getMeasurment();
        double totalSys = data.getSysValue();
        double totalDia = data.getDiaValue();
        // The flag is true when fraction digits are above 0; the unit is null here because the
        // unit views below carry it.
        cardioSysText.setText(3, fractionDigits > 0, Utils.getFormattedValue(totalSys, fractionDigits), null);
        cardioDiaText.setText(3, fractionDigits > 0, Utils.getFormattedValue(totalDia, fractionDigits), null);
        cardioSysTextUnits.setText(CardioHelper.getBloodPressureTextID());
        cardioDiaTextUnits.setText(CardioHelper.getBloodPressureTextID());
        // Set colors
        int fontColor = UtilsUI.getFontColorByValue(totalSys, data.getMinSysValue(), data.getMaxSysValue());
        cardioSysText.setValueColor(fontColor);
        fontColor = UtilsUI.getFontColorByValue(totalDia, data.getMinDiaValue(), data.getMaxDiaValue());
        cardioDiaText.setValueColor(fontColor);
    }

    @Override
    public int getDescStringId() {
        return R.string.stats_screen_hor_pressure_desc;
    }

    /**
     * Inactive and active right-panel icons for this chart.
     */
    @Override
    public int getRightPanelResId() {
        return R.drawable.stats_icon_pressure;
    }

    @Override
    public int getRightPanelActiveResId() {
        return R.drawable.stats_icon_pressure_active;
    }
}
