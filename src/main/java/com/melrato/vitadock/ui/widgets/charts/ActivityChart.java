/*
 * Base chart that plots the activity level recorded in an event's comment, as codes 0 to 3, on a
 * trend whose Y axis shows a picture for each level instead of numbers. Subclasses supply the
 * remaining chart details. isDataAvailable filters out events without an activity, and
 * getDataValue must only be called for events that pass that check.
 */
package com.melrato.vitadock.ui.widgets.charts;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

import com.melrato.vitadock.R;
import com.melrato.vitadock.datautils.CommentUtils;
import com.melrato.vitadock.models.CommentData;
import com.melrato.vitadock.models.EventData;

public abstract class ActivityChart extends SingleTrendChart {

   public ActivityChart(Context context, AttributeSet attrs, int defStyle) {
      super(context, attrs, defStyle);
   }

   public ActivityChart(Context context, AttributeSet attrs) {
      super(context, attrs);
   }

   public ActivityChart(Context context) {
      super(context);
   }
   
   @Override public int getDescStringId() {
      return R.string.stats_screen_hor_load_desc;
   }

   /**
    * Codes 0 to 3 map to the same Y values. A missing comment, ACTIVITY_NO_DATA or any other code
    * falls through to the exception, so callers check isDataAvailable first.
    */
   @Override public double getDataValue(EventData eventData) {
      CommentData cd = eventData.getComment();
      if (cd != null) {
         int activity = cd.getActivity();
         if (activity != CommentUtils.ACTIVITY_NO_DATA) {
            switch (activity) {
            case 0:
               return 0;
            case 1:
               return 1;
            case 2:
               return 2;
            case 3:
               return 3;
            default:
            }
         }
      }
      throw new IllegalArgumentException("getDataValue called for invalid eventData");
   }

   @Override protected void setYLabels() {
      // The four picture labels sit at Y values 0 to 3, matching what getDataValue returns, and
      // all use the same grey.
      mYAxis.addPictureLabel(0, Color.rgb(0x68, 0x68, 0x68), R.drawable.icon_sick_white);
      mYAxis.addPictureLabel(1, Color.rgb(0x68, 0x68, 0x68), R.drawable.icon_bed_white);
      mYAxis.addPictureLabel(2, Color.rgb(0x68, 0x68, 0x68), R.drawable.icon_man_white);
      mYAxis.addPictureLabel(3, Color.rgb(0x68, 0x68, 0x68), R.drawable.icon_man_running_white);
   }
   
   @Override public boolean isDataAvailable(EventData eventData) {
      CommentData cd = eventData.getComment();
      // Events with no comment, or with ACTIVITY_NO_DATA, are left out of the chart.
      return (cd != null && cd.getActivity() != CommentUtils.ACTIVITY_NO_DATA);
   }
   
   @Override protected String getUnitString() {
      return getResources().getString(R.string.stats_screen_activity_label);
   }
   
   @Override public int getRightPanelResId() {
      return R.drawable.stats_icon_activity;
   }
   
   @Override public int getRightPanelActiveResId() {
      return R.drawable.stats_icon_activity_active;
   }
}
