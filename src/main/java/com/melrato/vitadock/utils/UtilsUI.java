package com.melrato.vitadock.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrato.vitadock.R;
import com.melrato.vitadock.ui.widgets.charts.YAxis;

/**
 * Small view helpers for the lists, overview tables and charts.
 */
public final class UtilsUI {

	/**
	 * Colour of a value inside its target range, the green of the charts' data lines; values below
	 * and above take the colours of the charts' min and max lines.
	 */
	private static final int VALUE_COLOR_IN_RANGE = 0xFF23CD86;

	/**
	 * Only static helpers, so instances are never created.
	 */
	private UtilsUI() {
	}

	public static String getString(Context aCtx, int aResId) {
		return aCtx.getString(aResId);
	}

	/**
	 * Colour telling whether aValue lies below, inside or above the range aMin..aMax (both ends
	 * inside).
	 */
	public static int getFontColorByValue(double aValue, double aMin, double aMax) {
		// Both ends count as inside: with a range of 90..120, the values 90 and 120 get the
		// in-range colour and 89.9 gets the min colour.
		if (aValue < aMin) {
			return YAxis.YLABEL_COLOR_MIN_LINE;
		}
		if (aValue > aMax) {
			return YAxis.YLABEL_COLOR_MAX_LINE;
		}
		return VALUE_COLOR_IN_RANGE;
	}

	/**
	 * Shows aDrawableId in the ImageView aImageViewId inside aParent; -1 hides the view (GONE).
	 */
	public static ImageView getImageViewAndSetImage(Context aCtx, int aImageViewId, int aDrawableId, View aParent) {
		ImageView imageView = (ImageView) aParent.findViewById(aImageViewId);
		// GONE frees the view's space so its neighbours close up, which INVISIBLE would not.
		if (aDrawableId == -1) {
			imageView.setVisibility(View.GONE);
		} else {
			imageView.setImageDrawable(aCtx.getResources().getDrawable(aDrawableId));
			// Set again because a reused view may have been hidden by an earlier call with -1.
			imageView.setVisibility(View.VISIBLE);
		}
		return imageView;
	}

	/**
	 * Sets the text, the size in sp (kept when not positive) and the colour.
	 */
	public static void formatTextView(TextView aTextView, String aText, int aTextSize, int aColor) {
		aTextView.setText(aText);
		// setTextSize(float) takes sp. A size of 0 or below keeps the size from the layout.
		if (aTextSize > 0) {
			aTextView.setTextSize(aTextSize);
		}
		aTextView.setTextColor(aColor);
	}

	/**
	 * Also sets the width in pixels (-1 leaves it free) and the gravity.
	 */
	public static void formatTextView(TextView aTextView, String aText, int aTextSize, int aColor, int aWidth, int aGravity) {
		formatTextView(aTextView, aText, aTextSize, aColor);
		if (aWidth != -1) {
			aTextView.setWidth(aWidth);
		}
		aTextView.setGravity(aGravity);
	}

	public static void formatTextView(TextView aTextView, String aText, int aTextSize, int aColor, int aWidth, int aGravity,
			ViewGroup.LayoutParams aLayoutParams) {
		aTextView.setLayoutParams(aLayoutParams);
		formatTextView(aTextView, aText, aTextSize, aColor, aWidth, aGravity);
	}

	/**
	 * A new ImageView showing aDrawableId, aWidth wide (pixels or a LayoutParams constant).
	 */
	public static ImageView createImageView(Context aCtx, int aDrawableId, int aWidth) {
		ImageView imageView = new ImageView(aCtx);
		imageView.setImageResource(aDrawableId);
		// The height always wraps the image; only the width is chosen by the caller.
		imageView.setLayoutParams(new LinearLayout.LayoutParams(aWidth, LinearLayout.LayoutParams.WRAP_CONTENT));
		return imageView;
	}

	/**
	 * Full-width separator line for the vertical cells of the overview tables.
	 */
	public static View getHorizontalLine(Context aCtx) {
		ImageView line = new ImageView(aCtx);
		line.setImageResource(R.drawable.line_horizontal);
		// FIT_XY stretches the line drawable to the full width, whatever its aspect ratio.
		line.setScaleType(ImageView.ScaleType.FIT_XY);
		line.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		return line;
	}

	public static void setTextViewWidth(TextView aTextView, int aWidthPx) {
		// Throws if the view has no params yet, i.e. it was never added to a parent or given
		// params. The params are changed in place and set again so the view lays itself out anew.
		ViewGroup.LayoutParams params = aTextView.getLayoutParams();
		params.width = aWidthPx;
		aTextView.setLayoutParams(params);
	}

	/**
	 * Opaque rounded rectangle of aWidth x aHeight on a transparent ground, the mask that callers
	 * draw with PorterDuff DST_IN to cut the corners of what is already drawn.
	 */
	public static Bitmap createRoundRectBitmap(int aWidth, int aHeight, float aTopLeftRadius, float aTopRightRadius,
			float aBottomLeftRadius, float aBottomRightRadius) {
		// ARGB_8888 keeps the alpha channel the mask depends on. A new bitmap starts fully
		// transparent, so only the path ends up opaque.
		Bitmap bitmap = Bitmap.createBitmap(aWidth, aHeight, Bitmap.Config.ARGB_8888);
		Path path = new Path();
		// Radii go as x,y pairs per corner clockwise from top-left: top-left, top-right,
		// bottom-right, then bottom-left. This differs from the order of the parameters.
		path.addRoundRect(new RectF(0, 0, aWidth, aHeight), new float[] {aTopLeftRadius, aTopLeftRadius, aTopRightRadius,
				aTopRightRadius, aBottomRightRadius, aBottomRightRadius, aBottomLeftRadius, aBottomLeftRadius}, Path.Direction.CW);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// For DST_IN only the alpha counts, so any opaque colour would do.
		paint.setColor(Color.BLACK);
		new Canvas(bitmap).drawPath(path, paint);
		return bitmap;
	}
}
