/*
 * Draws, over whatever FluidBubble paints, an integer value in large text with a smaller "X" just
 * to its right, a dashed horizontal rule a little below the vertical center, and a description
 * under that rule. Text sizes, the description and the fluid state come from XML attributes in
 * initialize. changeSummaryValue stores a new value and calls invalidateBubble. onDraw creates its
 * path and paints on the first draw and reuses them, switching only the size and alignment of the
 * one text paint between its three drawText calls.
 */
package com.melrato.vitadock.ui.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;

import com.melrato.vitadock.R;

public class SummaryBubble extends FluidBubble {

	/**
	 * Gap in pixels between the right edge of the value's measured bounds and the left edge of the
	 * "X".
	 */
	private static final int X_MARGIN = 4;
	/**
	 * Inset of the dashed rule from each side, so the rule spans the width minus twice this.
	 */
	private static final int CENTER_LINE_HMARGIN = 10;
	private static final int CENTER_LINE_DASH_LENGTH = 3;
	private static final int CENTER_LINE_DASH_PAUSE = 3;
	
	private String mDesc = "";
	private int mSummaryValue;
	private int mResultTextSize;
	private int mDescriptionTextSize;
	private int mXTextSize;
	private Paint mLinePaint;
	private Paint mTextPaint;
	private final Rect mTextBounds = new Rect();
	private Path mPath;
	private VDFont mFont;

	public SummaryBubble(Context context) {
		super(context);
		initialize(context, null, 0);
	}

	public SummaryBubble(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context, attrs, 0);
	}

	public SummaryBubble(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize(context, attrs, defStyle);
	}

	/**
	 * Sizes are read only when attrs is present; with the one-argument constructor all three text
	 * sizes stay 0 and mDesc stays empty.
	 */
	private void initialize(Context context, AttributeSet attrs, int defStyle) {
		if (attrs != null) {
			TypedArray tArray = context.obtainStyledAttributes(attrs,
					R.styleable.SummaryBubble, defStyle, 0);

			mResultTextSize = tArray.getDimensionPixelOffset(0, 40);
			mDescriptionTextSize = tArray.getDimensionPixelOffset(1, 40);
			mDesc = tArray.getText(2).toString();

			setFluidState(tArray.getInt(3, -1));

			tArray.recycle();
			// The X is 70% of the value size, truncated: a 40 px value gives a 28 px X.
			mXTextSize = (int) (0.7*mResultTextSize);
		}
		mFont = new VDFont(attrs, defStyle);

		if (mFont.getFont() == null) {
			mFont = VDFont.DEFAULT_FONT;
		}
	}

	public void changeSummaryValue(int newValue) {
		mSummaryValue = newValue;
		invalidateBubble();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		int paddingLeft = getPaddingLeft();
		int paddingTop = getPaddingTop();
		int width = getWidth();
		int height = getHeight();
		int cx = paddingLeft+width/2;
		int cy = paddingTop+height/2;
		
		// The rule sits one thirtieth of the height below center; a height of 300 gives 10 px.
		final int CENTER_LINE_VMARGIN = height/30;
		
		// Created once on the first draw, so the rule keeps the position and length computed from
		// the padding and size at that moment.
		if (mPath == null) {
			mPath = new Path();
			mPath.moveTo(paddingLeft + CENTER_LINE_HMARGIN,
					cy + CENTER_LINE_VMARGIN);
			mPath.rLineTo(width - 2 * CENTER_LINE_HMARGIN, 0);

			mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			mLinePaint.setColor(Color.BLACK);
			mLinePaint.setStyle(Style.STROKE);
			mLinePaint.setStrokeWidth(1);
			mLinePaint.setPathEffect(new DashPathEffect(new float[] {
					CENTER_LINE_DASH_LENGTH, CENTER_LINE_DASH_PAUSE }, 0));

			mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			mTextPaint.setColor(Color.BLACK);
			setTypeface(mTextPaint, mFont.getFont());
		}

		canvas.drawPath(mPath, mLinePaint);

		String summaryStr = Integer.toString(mSummaryValue);

		mTextPaint.setTextSize(mResultTextSize);
		mTextPaint.setTextAlign(Align.CENTER);
		canvas.drawText(summaryStr, cx, cy, mTextPaint);

		// Measured at the value's own size, giving the ink width used to place the X.
		mTextPaint.getTextBounds(summaryStr, 0, summaryStr.length(), mTextBounds);

		int tW = mTextBounds.width();

		final int fX = cx+tW/2+X_MARGIN;
		// Lifts the X baseline by half the size difference: with 40 and 28 px, fY is cy minus 6.
		final int fY = cy-(mResultTextSize-mXTextSize)/2;

		mTextPaint.setTextSize(mXTextSize);
		mTextPaint.setTextAlign(Align.LEFT);
		canvas.drawText("X", fX, fY, mTextPaint);
		
		// The description baseline sits one more margin below the rule plus its own size: height
		// 300 and a 40 px description give cy plus 60.
		final int sY = 2*CENTER_LINE_VMARGIN+cy+mDescriptionTextSize;
		mTextPaint.setTextSize(mDescriptionTextSize);
		mTextPaint.setTextAlign(Align.CENTER);
		canvas.drawText(mDesc, cx, sY, mTextPaint);

	}

	private void setTypeface(Paint paint, Typeface typeface) {
		if (typeface != null) {
			paint.setTypeface(typeface);
		}
	}
}
