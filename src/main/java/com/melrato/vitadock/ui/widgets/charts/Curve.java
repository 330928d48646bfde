/*
 * Holds a hand-built polyline drawn on a chart, used for limit curves that step wherever a stored
 * extremum changes between events. Points are added only through addPoint or createExtremumCurve.
 * The TrendLine data hooks return nothing, and the curve reports itself as empty with no markable
 * results. addYLabels turns the points around the curve's min and max indices into Y-axis labels.
 */
package com.melrato.vitadock.ui.widgets.charts;

import android.graphics.Canvas;
import android.graphics.Color;

import com.melrato.vitadock.models.EventData;

import java.util.List;

public class Curve extends TrendLine {

   /**
    * Reads the limit value from one event for createExtremumCurve.
    */
   public interface IExtremumGetter {
      public double getExtremumValue(EventData ed);
   }
   
   /** a curve has no results that can be marked */
   @Override public boolean canResultsBeMarked() {
      return false;
   }

   /**
    * Reports empty even after points have been added.
    */
   @Override public boolean isEmpty() {
      return true;
   }
   
   public Curve(Chart chart, int color) {
      super(chart, true, -1, color);
      // just mark as already loaded as we calculate the data manually. (might be dangerous if someone wants to use the Curve as a TrendLine)
      mLoaded = true;
   }

   /**
    * Points never come from event values, so this and isDataAvailable return fixed results.
    */
   @Override protected double getDataValue(EventData eventData) {
      return 0;
   }

   @Override protected boolean isDataAvailable(EventData eventData) {
      return false;
   }
   
   public void addPoint(long time, double value) {
      mPoints.add(new TrendLinePoint(time, value));
   }

   @Override public void drawValueLines(Canvas canvas) {
      super.drawValueLines(canvas);
   }
   
   public void addYLabels(Chart chart, int fractionDigits) {
      addYLabels(chart, new StandardLabelFormatter(fractionDigits));
   }
   
   public void addYLabels(Chart chart, ILabelFormatter formatter) {
      // Simple charts get no labels from the curve.
      if (!chart.isSimple()) {
         if (!mIndicesCalculated) {
            calculateMinMaxIndices();
         }
         YAxis yAxis = chart.mYAxis;
         double minValue = chart.getMinValue();
         double maxValue = chart.getMaxValue();
         // Labels one point beyond each side of the min/max index range, clamped to the list. For
         // example, with 5 points, mMinIndex 0 and mMaxIndex 3, indices 0 to 4 are labelled.
         int startIndex = Math.max(0, mMinIndex - 1);
         int endIndex = Math.min(mPoints.size()-1, mMaxIndex + 1);
         for (int i=startIndex; i<=endIndex; i++) {
            double value = mPoints.get(i).value;
            if (!yAxis.willLabelCollide(value, minValue, maxValue)) {
               yAxis.addTextLabel(
                     value, Color.rgb(0x68, 0x68, 0x68), formatter.formatLabel(value), 
                     1);
            }
         }
      }
   }

   public void createExtremumCurve(List<EventData> data, double currentExtremum, IExtremumGetter extremumGetter) {
      // Double.MIN_VALUE serves as the invalid marker, so only extremums exactly equal to it break
      // the curve.
      createExtremumCurve(data, currentExtremum, Double.MIN_VALUE, extremumGetter);
   }

   public void createExtremumCurve(List<EventData> data, double currentExtremum, double invalidValue, IExtremumGetter extremumGetter) {
      // The curve starts at Long.MIN_VALUE with the first event's extremum, or with
      // currentExtremum when there are no events, so it reaches the left edge.
      long prevTime = Long.MIN_VALUE;
      double value; 
      if (data.isEmpty()) {
         value = currentExtremum;
      }
      else {
         value = extremumGetter.getExtremumValue(data.get(0));
      }
      if (value != invalidValue) {
         addPoint(prevTime, value);
      }
      // The first event always equals value, so no midpoint is ever taken with Long.MIN_VALUE. On
      // a change, two points at the midpoint between the events form a vertical step: limits 60 at
      // time 1000 and 55 at time 3000 add (2000, 60) and (2000, 55).
      for (EventData ed : data) {
         long currTime = ed.getDate();
         double val = extremumGetter.getExtremumValue(ed); 
         if (val != value) {
            long time = (currTime + prevTime) / 2;
            if (value != invalidValue) {
               addPoint(time, value);
            }
            if (val != invalidValue) {
               addPoint(time, val);
            }
            else {
               // An invalid new value ends the line at the last point, leaving a gap until a valid
               // value returns.
               if (!mPoints.isEmpty()) {
                  mPoints.get(mPoints.size()-1).endLine = true;
               }
            }
            value = val;
         }
         prevTime = currTime;
      }
      if (currentExtremum != value) {
         // The final step to the current setting sits midway between the last event and the max
         // scroll time, or at the last event if that is later.
         long maxScrollTime = Math.max(prevTime, DataProviderManager.getInstance().getMaxScrollTime());
         long time = (prevTime + maxScrollTime) / 2;
         if (value != invalidValue) {
            addPoint(time, value);
         }
         if (currentExtremum != invalidValue) {
            addPoint(time, currentExtremum);
         }
         value = currentExtremum;
      }
      if (value != invalidValue) {
         // The curve ends at Long.MAX_VALUE, so the last value extends to the right edge.
         addPoint(Long.MAX_VALUE, value);
      }
   }
}
