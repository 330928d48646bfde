/*
 * Shows a live pulse reading as a result bubble. Its fluid state and description say whether the
 * value is below, within or above the pulse limits in the current cardio settings. The unit text,
 * fraction digits, layout and icons come from cardio helpers and resources, and a separate error
 * marker can be shown or hidden.
 */
package com.melrato.vitadock.ui.widgets.cardio;

import android.content.Context;
import android.util.AttributeSet;

import com.melrato.vitadock.R;
import com.melrato.vitadock.datautils.CardioUtils;
import com.melrato.vitadock.helpers.CardioHelper;
import com.melrato.vitadock.managers.SettingsManager;
import com.melrato.vitadock.models.MeasurmentData;
import com.melrato.vitadock.models.SettingsCardio;
import com.melrato.vitadock.ui.widgets.ResultBubble;

public class PulseBubble extends ResultBubble {

   public PulseBubble(Context context) {
      super(context);
   }

   public PulseBubble(Context context, AttributeSet attr) {
      super(context, attr);
   }

   @Override protected int getStatsLayoutID() {
      return R.layout.pulse_bubble_stats;
   }
   
   public void setErrValue(boolean err) {
      // INVISIBLE rather than GONE is used, so hiding the marker keeps its space in the layout.
      findViewById(R.id.pulse_bubble_err).setVisibility(err ? VISIBLE : INVISIBLE);
   }

   @Override public void setReportedValueInvalid() {
      super.setReportedValueInvalid();
      // The error marker is cleared whenever the reported value is marked invalid.
      setErrValue(false);
   }

   @Override public void onValueChanged(MeasurmentData md, int valueId, double newValue) {
      // Only newValue is used; md and valueId are ignored. The limits are read on every change, so
      // edited settings apply to the next value.
      SettingsCardio sc = SettingsManager.getInstance().getCardioSettings();

      // fluid states: 0 = too low, 1 = good, 2 = too high
      if (newValue < sc.getMinPulseValue()) {
         setFluidState(0);
         setDescription(R.string.result_bubble_too_low);
      }
      else if (newValue > sc.getMaxPulseValue()) {
         setFluidState(2);
         setDescription(R.string.result_bubble_too_high);
      }
      else {
         setFluidState(1);
         setDescription(R.string.result_bubble_good);
      }
   }

   @Override protected int getTitleStringId() {
      return R.string.pulse_bubble_title;
   }
   
   @Override public String getUnitString() {
      return getResources().getString(CardioHelper.getPulseUnitTextId());
   }

   @Override public int getFractionDigits() {
      return CardioUtils.getPulseFractionDigits();
   }

   @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
      super.onMeasure(widthMeasureSpec, heightMeasureSpec);

      int width = this.getMeasuredWidth();
      int height = this.getMeasuredHeight();
   }

   @Override protected int getZoomOutIconResId() {
      return R.drawable.icon_big_pulse;
   }
}
