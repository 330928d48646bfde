/*
 * Plots the pulse of cardio events as a single trend and overlays two step curves for the lower
 * and upper pulse limits. setData first hands the events to the base chart, then rebuilds both
 * curves from the limits stored with each event, ending at the limits currently in the cardio
 * settings. The Y labels combine the standard set with the curves' own limit values. The result
 * panel shows the unrounded pulse of one event, coloured against the current settings limits.
 */
package com.melrato.vitadock.ui.widgets.cardio;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

import com.melrato.vitadock.R;
import com.melrato.vitadock.datautils.CardioUtils;
import com.melrato.vitadock.datautils.CommonConstants;
import com.melrato.vitadock.helpers.CardioHelper;
import com.melrato.vitadock.managers.SettingsManager;
import com.melrato.vitadock.models.CardioData;
import com.melrato.vitadock.models.EventData;
import com.melrato.vitadock.models.SettingsCardio;
import com.melrato.vitadock.ui.widgets.charts.Curve;
import com.melrato.vitadock.ui.widgets.charts.SingleTrendChart;
import com.melrato.vitadock.ui.widgets.charts.StatsLeadingZerosValueUnit;
import com.melrato.vitadock.utils.Utils;
import com.melrato.vitadock.utils.UtilsUI;

import java.util.List;

/** 
 * Chart used for MD_Pulse:
 */
public class CardioPulseChart extends SingleTrendChart {
   /**
    * Step curve of the lower pulse limit over time; it is created in initialize and filled in
    * setData.
    */
   private Curve mMinCurve;
   private Curve mMaxCurve;

   public CardioPulseChart(Context context, AttributeSet attrs, int defStyle) {
      super(context, attrs, defStyle);
   }

   public CardioPulseChart(Context context, AttributeSet attrs) {
      super(context, attrs);
   }

   public CardioPulseChart(Context context) {
      super(context);
   }
   
   @Override
   protected void initialize(AttributeSet attrs, int defStyle) {
      // Both curves are created and added to mTrendLines before super.initialize, so the base
      // class already finds them in the list.
      mMinCurve = new Curve(this, Color.rgb(0x33, 0x99, 0xFF));
      mMaxCurve = new Curve(this, Color.rgb(0xFF, 0x00, 0xCC));
      mTrendLines.add(mMinCurve);
      mTrendLines.add(mMaxCurve);
      
      super.initialize(attrs, defStyle);
   }

   @Override
   public void setData(List<EventData> data) {
      // The base data is set first; the curves are then built from the same event list.
      super.setData(data);

      SettingsCardio settings = SettingsManager.getInstance().getCardioSettings();

      // Each curve steps wherever an event's stored limit differs from the previous one, and it
      // ends at the current setting. For example, events with upper limits 100 and then 110, with
      // a setting of 120, give a step up to 110 between the two events and a step to 120 after the
      // last event.
      mMinCurve.createExtremumCurve(data, settings.getMinPulseValue(), new Curve.IExtremumGetter() {
         @Override public double getExtremumValue(EventData ed) {
            CardioData cd = (CardioData)ed.getMeasurment();
            return cd.getMinPulseValue();
         }
      });
      mMaxCurve.createExtremumCurve(data, settings.getMaxPulseValue(), new Curve.IExtremumGetter() {
         @Override public double getExtremumValue(EventData ed) {
            CardioData cd = (CardioData)ed.getMeasurment();
            return cd.getMaxPulseValue();
         }
      });
   }

   @Override public int getDescStringId() {
      return R.string.stats_screen_hor_pulse_desc;
   }

   @Override protected int getDataType() {
      return CommonConstants.TYPE_CARDIO;
   }

   @Override public double getDataValue(EventData eventData) {
      CardioData cd = (CardioData) eventData.getMeasurment();
      // The trend uses the rounded pulse, while fillResultLayout shows the unrounded value.
      return cd.getRoundedPulseValue(); 
   }

   @Override protected void setYLabels() {
      int fractionDigits = CardioUtils.getBloodPressureFractionDigits();
      addStandardYLabels(fractionDigits);
      // Limit values are added as labels after the standard ones; a curve skips any value whose
      // label would collide with one already placed.
      mMinCurve.addYLabels(this, fractionDigits);
      mMaxCurve.addYLabels(this, fractionDigits);
   }

   @Override public boolean isDataAvailable(EventData eventData) {
      CardioData cd = (CardioData) eventData.getMeasurment();
      // Events without a pulse reading are left out of the trend.
      return cd.isPulseValueSet();
   }

   @Override protected String getUnitString() {
      return getResources().getString(CardioHelper.getPulseUnitTextId());
   }

   @Override public int getResultLayoutId() {
      return R.layout.stats_result_default;
   }

   @Override public void fillResultLayout(EventData eventData, View view) {
      StatsLeadingZerosValueUnit resultText = (StatsLeadingZerosValueUnit)view.findViewById(R.id.stats_result_default_value_unit_id);
      int fractionDigits = CardioUtils.getPulseFractionDigits(); 
      CardioData cd = (CardioData)eventData.getMeasurment();
      // The colour is judged against the limits in the current settings, not the limits stored
      // with the event.
      double value = cd.getPulseValue();
      resultText.setText(3, fractionDigits > 0, Utils.getFormattedValue(value, fractionDigits), UtilsUI.getString(getContext(), CardioHelper.getPulseUnitTextId()));
      SettingsCardio settings = SettingsManager.getInstance().getCardioSettings();      
      int color = UtilsUI.getFontColorByValue(value, settings.getMinPulseValue(), settings.getMaxPulseValue());
      resultText.setValueColor(color);
   }

   @Override public int getRightPanelResId() {
      return R.drawable.stats_icon_pulse;
   }

   @Override public int getRightPanelActiveResId() {
      return R.drawable.stats_icon_pulse_active;
   }
}
