/*
 * Keeps a list of y-axis labels for a Chart and draws them. Each label is pinned to a data value
 * and is either text, which may span several lines, or a drawable. Callers reset the list with
 * clear and fill it with the add methods. They can then size the margin with getLabelsWidth and
 * getUnitStringWidth and render with drawYLabels and drawYLines. Both draw methods map values
 * through the chart's getYCoord, so the chart's value range must already be set. getMinValue,
 * getMaxValue and willLabelCollide read the same list to report its value span and whether a new
 * value would crowd an existing label.
 */
package com.melrato.vitadock.ui.widgets.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

import com.melrato.vitadock.ui.widgets.VDFont;

import java.util.LinkedList;
import java.util.List;

public class YAxis
{
    /**
     * Fraction of the visible value range inside which a new value counts as colliding with an
     * existing label in willLabelCollide.
     */
    private static final float MAX_LABEL_DENSITY = 0.08f;

    public static final int YLABEL_COLOR_STANDARD = 0xFF686868;
    public static final int YLABEL_COLOR_MIN_LINE = 0xFF3399FF;
    public static final int YLABEL_COLOR_MAX_LINE = 0xFFFF00CC;

    public static final int BACKGROUND_COLOR = 0x50000000;

    /**
     * Labels in insertion order; both draw methods walk this order, so a later label paints over
     * an earlier one where they overlap.
     */
    private List<YLabel> mYLabels = new LinkedList<YLabel>();

    /**
     * Optional unit text drawn at the top of the label column; null or empty means nothing is
     * drawn and its width is 0.
     */
    private String mUnitString;

    private Chart mChart;
    private Context mApplicationContext;
    /**
     * Applied to the text paint in drawYLabels; a null typeface from it leaves the paint's own
     * typeface in place.
     */
    private VDFont mFont;

    public YAxis(Context aApplicationContext, Chart aChart)
    {
        mChart = aChart;
        mApplicationContext = aApplicationContext;
        mFont = VDFont.DEFAULT_FONT;
    }

    /**
     * Removes every label; the unit string and font keep their values.
     */
    public void clear()
    {
        mYLabels.clear();
    }

    /**
     * Text label with the default line stroke width of 3. The text may hold "\n" to split it into
     * stacked lines, and it must not be null, because measuring and drawing call split on it.
     */
    public void addTextLabel(double aValue, int aColor, String aLabel)
    {
        mYLabels.add(new YLabel(aValue, aColor, aLabel));
    }

    /**
     * Drawable label, identified by resource id, with the default line stroke width of 3.
     */
    public void addPictureLabel(double aValue, int aColor, int aDrawableResId)
    {
        mYLabels.add(new YLabel(aValue, aColor, aDrawableResId));
    }

    /**
     * aWidth is the stroke width of the horizontal line drawn by drawYLines, not the width of the
     * text.
     */
    public void addTextLabel(double aValue, int aColor, String aLabel, int aWidth)
    {
        mYLabels.add(new YLabel(aValue, aColor, aLabel, aWidth));
    }

    public void addPictureLabel(double aValue, int aColor, int aDrawableResId, int aWidth)
    {
        mYLabels.add(new YLabel(aValue, aColor, aDrawableResId, aWidth));
    }

    public void setUnitString(String aUnitString)
    {
        mUnitString = aUnitString;
    }

    /**
     * Returns the widest pixel width over every text line of every text label and the intrinsic
     * width of every drawable label, or 0 with no labels. For labels "10" and "100\nmg" it is the
     * largest of the widths of "10", "100" and "mg". Measure with the same size and typeface used
     * for drawing, or the margin will not fit the text.
     */
    public int getLabelsWidth(Paint aTextPaint)
    {
        int res = 0;

        Rect r = new Rect();
        Drawable d;

        for (YLabel yLabel : mYLabels)
        {
            // A drawableResId of -1 marks a text label; only the text constructor sets it.
            if (yLabel.drawableResId == -1)
            {
                String[] lines = yLabel.label.split("\n");

                for (String line : lines)
                {
                    aTextPaint.getTextBounds(line, 0, line.length(), r);
                    res = Math.max(res, r.width());
                }
            }
            else
            {
                d = mApplicationContext.getResources().getDrawable(yLabel.drawableResId);
                res = Math.max(res, d.getIntrinsicWidth());
            }
        }

        return res;
    }

    /**
     * Bounds width of the unit text under the given paint, or 0 when there is no unit text.
     */
    public int getUnitStringWidth(Paint aTextPaint)
    {
        Rect r = new Rect();

        int res = 0;

        if ((mUnitString != null) && (mUnitString.length() > 0))
        {
            aTextPaint.getTextBounds(mUnitString, 0, mUnitString.length(), r);
            res = r.width();
        }

        return res;
    }

    /**
     * Changes the caller's paint: it is left center-aligned and, if the font has a typeface,
     * carries that typeface after return.
     */
    public void drawYLabels(Canvas aCanvas, Paint aPaint)
    {
        int tmpX;
        int tmpY;

        // INIT AXIS LINE AND TEXT PAINT
        Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        linePaint.setStyle(Paint.Style.STROKE);

        aPaint.setTextAlign(Paint.Align.CENTER);

        setTypeface(aPaint, mFont.getFont());

        // DRAW UNIT TEXT
        if ((mUnitString != null) && (mUnitString.length() > 0))
        {
            Rect r = new Rect();

            aPaint.getTextBounds(mUnitString, 0, mUnitString.length(), r);

            // Centered at half the chart area's left x, which is the middle of the left margin.
            // Shifting the baseline down by the text height puts the top of the text level with
            // the top of the chart area.
            tmpX = mChart.getChartAreaLeftX() / 2;
            tmpY = mChart.getChartAreaTopY() + r.height();

            aCanvas.drawText(mUnitString, tmpX, tmpY, aPaint);
        }

        // DRAW Y-AXIS LABELS
        aPaint.setTextAlign(Paint.Align.CENTER);

        // Line pitch equals the text size, and textVPadding is half of it.
        int textHPadding = (int) aPaint.getTextSize();
        int textVPadding = textHPadding / 2;

        for (YLabel yLabel : mYLabels)
        {
            tmpY = (int) mChart.getYCoord(yLabel.value);

            if (yLabel.drawableResId == -1)
            {
                String[] lines = yLabel.label.split("\n");

                // Shifts the block so it sits around the value's y. With text size 20 (pitch 20,
                // half 10), a one-line label has its baseline at y+10, a two-line label at y and
                // y+20, and a three-line label starts at y-10.
                tmpY += (2 - lines.length) * textVPadding;

                for (String line : lines)
                {
                    aCanvas.drawText(line, mChart.getChartAreaLeftX() / 2, tmpY, aPaint);
                    tmpY += textHPadding;
                }
            }
            else
            {
                // Right-aligned against the chart area's left edge less the label margin, and
                // centered vertically on the value's y coordinate.
                Drawable d = mApplicationContext.getResources().getDrawable(yLabel.drawableResId);

                d.setBounds(mChart.getChartAreaLeftX() - mChart.getLabelToChartMargin() - d.getIntrinsicWidth(),
                        tmpY - d.getIntrinsicHeight() / 2,
                        mChart.getChartAreaLeftX() - mChart.getLabelToChartMargin(),
                        d.getIntrinsicHeight() / 2 + tmpY);

                d.draw(aCanvas);
            }
        }
    }

    /**
     * Draws one horizontal line per label. Each line runs from the chart area's left x across its
     * full width at the value's y, in the label's color and with the label's stroke width.
     */
    public void drawYLines(Canvas aCanvas)
    {
        // INIT LINE PAINT
        Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        linePaint.setStyle(Paint.Style.STROKE);

        for (YLabel yLabel : mYLabels)
        {
            // A fresh Path for each label keeps earlier segments from being stroked again with
            // this label's color and width.
            Path path = new Path();

            linePaint.setColor(yLabel.color);

            int tmpY = (int) mChart.getYCoord(yLabel.value);

            path.moveTo(mChart.getChartAreaLeftX(), tmpY);
            path.rLineTo(mChart.getChartAreaWidth(), 0);

            linePaint.setStrokeWidth(yLabel.width);

            aCanvas.drawPath(path, linePaint);
        }
    }

    /**
     * Smallest label value, or Double.MAX_VALUE when there are no labels.
     */
    public double getMinValue()
    {
        double res = Double.MAX_VALUE;

        for (YLabel yLabel : mYLabels)
        {
            if (yLabel.value < res)
            {
                res = yLabel.value;
            }
        }

        return res;
    }

    /**
     * Largest label value, or Double.MIN_VALUE when there are no labels; a value is taken only
     * when it is greater than the running result.
     */
    public double getMaxValue()
    {
        double res = Double.MIN_VALUE;

        for (YLabel yLabel : mYLabels)
        {
            if (yLabel.value > res)
            {
                res = yLabel.value;
            }
        }

        return res;
    }

    /**
     * True once any label lies within 8% of the given range, boundary included. With min 0 and max
     * 200 the delta is 16, so 100 collides with a label at 116 but not with one at 117.
     */
    public boolean willLabelCollide(double aValue, double aMinValue, double aMaxValue)
    {
        boolean res = false;

        double delta = MAX_LABEL_DENSITY * (aMaxValue - aMinValue);

        for (YLabel yLabel : mYLabels)
        {
            if (Math.abs(aValue - yLabel.value) <= delta)
            {
                res = true;
                break;
            }
        }

        return res;
    }

    /**
     * A null font leaves the paint's current typeface untouched.
     */
    private void setTypeface(Paint aPaint, Typeface aFont)
    {
        if (aFont != null)
        {
            aPaint.setTypeface(aFont);
        }
    }

    /**
     * A label is either text (label set, drawableResId -1) or a drawable (label null,
     * drawableResId set); width is the stroke width of its horizontal line.
     */
    private static class YLabel
    {
        private static final int DEFAULT_LINE_WIDTH = 3;

        public double value;
        public int color;
        public String label;
        public int drawableResId;
        public int width;

        public YLabel(double aValue, int aColor, String aLabel)
        {
            this(aValue, aColor, aLabel, DEFAULT_LINE_WIDTH);
        }

        public YLabel(double aValue, int aColor, int aDrawableResId)
        {
            this(aValue, aColor, aDrawableResId, DEFAULT_LINE_WIDTH);
        }

        public YLabel(double aValue, int aColor, String aLabel, int aWidth)
        {
            this.value = aValue;
            this.color = aColor;
            this.label = aLabel;
            this.drawableResId = -1;
            this.width = aWidth;
        }

        public YLabel(double aValue, int aColor, int isDrawableResId, int aWidth)
        {
            this.value = aValue;
            this.color = aColor;
            this.label = null;
            this.drawableResId = isDrawableResId;
            this.width = aWidth;
        }
    }
}
