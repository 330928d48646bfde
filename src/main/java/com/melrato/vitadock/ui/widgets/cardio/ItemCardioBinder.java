/*
 * Binds one cardio event into a list item with two tables: the first shows systolic and diastolic
 * pressure, and the second shows the event time, a pulse label and the pulse value. bind stores
 * the measurement in a field and then calls the base binder, and the panel overrides below read
 * that field. Each value is coloured by UtilsUI according to where it falls between the limits
 * stored with that same measurement, not the current settings.
 */
package com.melrato.vitadock.ui.widgets.cardio;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.view.View;

import com.melrato.vitadock.R;
import com.melrato.vitadock.datautils.CardioUtils;
import com.melrato.vitadock.models.CardioData;
import com.melrato.vitadock.models.EventData;
import com.melrato.vitadock.ui.widgets.VDTextView;
import com.melrato.vitadock.ui.widgets.item.ItemBinder;
import com.melrato.vitadock.ui.widgets.item.ItemValueComplexUnitWidget;
import com.melrato.vitadock.utils.Utils;
import com.melrato.vitadock.utils.UtilsUI;

import java.text.DateFormat;

public class ItemCardioBinder extends ItemBinder {
   /**
    * Measurement of the item being bound; it is replaced on every bind call.
    */
   private CardioData mCardioData;
   /**
    * Time-of-day format taken from the device's locale and 12/24-hour preference, fetched once per
    * binder.
    */
   private DateFormat mTimeFormat;

   public ItemCardioBinder(Context context) {
      super(context);
      mTimeFormat = android.text.format.DateFormat.getTimeFormat(context);
   }

   @Override public void bind(EventData ed, boolean isFirstItemOfDay,
         View view, Context context, Cursor cursor) {
      // The measurement is stored before super.bind, so any panel override that runs during it
      // sees this item rather than the previously bound one.
      mCardioData = (CardioData)ed.getMeasurment();

      super.bind(ed, isFirstItemOfDay, view, context, cursor);
      // Both tables are shown: pressure in the first and pulse in the second.
      setTablesVisibility(true, true);
      bindFirstTableLeftPanel(R.drawable.item_icon_pressure);
      bindSecondTableLeftPanel(R.drawable.item_icon_pulse);      
   }

   @Override protected void bindFirstTableRightTopPanel1() {
      double sysVal = mCardioData.getSysValue();
      // The limits come from the measurement itself, so changing the settings later does not
      // recolour older items.
      int color = UtilsUI.getFontColorByValue(sysVal, mCardioData.getMinSysValue(), mCardioData.getMaxSysValue());
      ItemValueComplexUnitWidget itemValueUnitWidget =
            (ItemValueComplexUnitWidget) getViewFromPanelAndSetVisibility(mFirstTable.getRightTopPanel1(),
            ItemValueComplexUnitWidget.class);
      itemValueUnitWidget.setValue(
            Utils.getFormattedValue(sysVal, CardioUtils.getBloodPressureFractionDigits()), color);
      itemValueUnitWidget.setTopUnitLabel(mCtx.getResources().getString(R.string.cardio_sys_label));
      itemValueUnitWidget.setBottomUnitLabel(mCtx.getResources().getString(R.string.cardio_mmhg_unit));      
   }

   @Override protected void bindFirstTableRightBottomPanel1() {
      double diaVal = mCardioData.getDiaValue();
      int color = UtilsUI.getFontColorByValue(diaVal,mCardioData.getMinDiaValue(), mCardioData.getMaxDiaValue());
      ItemValueComplexUnitWidget itemValueUnitWidget =
            (ItemValueComplexUnitWidget) getViewFromPanelAndSetVisibility(mFirstTable.getRightBottomPanel1(),
            ItemValueComplexUnitWidget.class);
      itemValueUnitWidget.setValue(
            Utils.getFormattedValue(diaVal, CardioUtils.getBloodPressureFractionDigits()), color);
      itemValueUnitWidget.setTopUnitLabel(mCtx.getResources().getString(R.string.cardio_dia_label));
      itemValueUnitWidget.setBottomUnitLabel(mCtx.getResources().getString(R.string.cardio_mmhg_unit));      
   }

   @Override protected void bindSecondTableMiddleTopPanel() {
      VDTextView timeTv = (VDTextView)getViewFromPanelAndSetVisibility(
            mSecondTable.getMiddleTopPanel(), VDTextView.class);
      // Only the time of day of the event date is shown, formatted with mTimeFormat.
      UtilsUI.formatTextView(
            timeTv, mTimeFormat.format(mEd.getDate()), -1, Color.BLACK);
   }

   @Override protected void bindSecondTableMiddleBottomPanel() {
      VDTextView timeTv = (VDTextView)getViewFromPanelAndSetVisibility(
            mSecondTable.getMiddleBottomPanel(), VDTextView.class);
      UtilsUI.formatTextView(
            timeTv, mCtx.getResources().getString(R.string.cardio_Pulse_label), -1, Color.BLACK);
   }

   @Override protected void bindSecondTableRightTopPanel1() {
      double value = mCardioData.getPulseValue();
      // The colour is computed from getPulseValue even when no pulse is set, but the text then
      // shows "0" instead of the stored value, so an event without a pulse displays 0 with the
      // unit label.
      int valueColor = UtilsUI.getFontColorByValue(value, mCardioData.getMinPulseValue(), mCardioData.getMaxPulseValue());
      String s = mCardioData.isPulseValueSet() ? Utils.getFormattedValue(
            mCardioData.getPulseValue(), CardioUtils.getPulseFractionDigits()) : "0";
      bindSingleValueUnitInPanel(
            mSecondTable.getRightTopPanel1(), s, 
            mCtx.getResources().getString(R.string.cardio_pulse_unit_label),
            valueColor);
   }

   @Override protected void bindSecondTableRightBottomPanel1() {      
      // The pulse needs only one row, so the lower right panel is hidden.
      mSecondTable.getRightBottomPanel1().setAllVisibleGone();
   }
}
