package com.melrato.vitadock.ui.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.melrato.vitadock.R;
import com.melrato.vitadock.ui.interfaces.IRoundedDialpadListener;
import com.melrato.vitadock.utils.FontCache;

/**
 * Combines an ImageView as "lens" hole (the core) with a
 * {@link RoundedDialpadGrid} on top of it. The core drawable is centered
 * inside the widget according to its intrinsic size.
 * <p>
 * Make sure that the lens hole includes a area greater enough to contain the
 * innermost border of dialpad buttons, since that is where click happens, while
 * clicks anywhere outside of the ring of buttons are ignored.
 * <p>
 * The content inside the dialpad is drawn by the grid: the value which reacts
 * to inputs, its units and a label below it.
 */
public class RoundedDialpad extends FrameLayout {

	private static final int DEFAULT_LABEL_TEXT_SIZE = 40;
	private static final int DEFAULT_VALUE_TEXT_SIZE = 20;
	private static final int DEFAULT_UNIT_TEXT_SIZE = 10;

	private RoundedDialpadGrid mGrid;
	private ImageView mCore;

	public RoundedDialpad(Context context, AttributeSet attrs, int aStyleId) {
		super(context, attrs, aStyleId);

		// Read values from attributes
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.RoundedDialpad, aStyleId, 0);
		int labelTextSize = a.getDimensionPixelOffset(
				R.styleable.RoundedDialpad_labelTextSize,
				DEFAULT_LABEL_TEXT_SIZE);
		int valueTextSize = a.getDimensionPixelOffset(
				R.styleable.RoundedDialpad_valueTextSize,
				DEFAULT_VALUE_TEXT_SIZE);
		int unitTextSize = a.getDimensionPixelOffset(
				R.styleable.RoundedDialpad_unitTextSize,
				DEFAULT_UNIT_TEXT_SIZE);
		Typeface labelTextFont = FontCache.get(context,
				a.getString(R.styleable.RoundedDialpad_labelFontFamily));
		Typeface valueTextFont = FontCache.get(context,
				a.getString(R.styleable.RoundedDialpad_valueFontFamily));
		Typeface unitTextFont = FontCache.get(context,
				a.getString(R.styleable.RoundedDialpad_unitFontFamily));
		// The label attribute falls back to an empty text when a layout omits
		// dialpadLabel.
		CharSequence labelText = a.getText(R.styleable.RoundedDialpad_dialpadLabel);
		String label = labelText != null ? labelText.toString() : "";
		a.recycle();

		// Initialize composite widgets
		init();
		// Set values
		mGrid.setTextFieldsSizes(labelTextSize, valueTextSize, unitTextSize);
		mGrid.setTextFieldsFonts(labelTextFont, valueTextFont, unitTextFont);
		mGrid.setLabel(label);
	}

	public RoundedDialpad(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Read values from attributes
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.RoundedDialpad);
		int labelTextSize = a.getDimensionPixelOffset(
				R.styleable.RoundedDialpad_labelTextSize,
				DEFAULT_LABEL_TEXT_SIZE);
		int valueTextSize = a.getDimensionPixelOffset(
				R.styleable.RoundedDialpad_valueTextSize,
				DEFAULT_VALUE_TEXT_SIZE);
		int unitTextSize = a.getDimensionPixelOffset(
				R.styleable.RoundedDialpad_unitTextSize,
				DEFAULT_UNIT_TEXT_SIZE);
		Typeface labelTextFont = FontCache.get(context, a.getString(R.styleable.RoundedDialpad_labelFontFamily), isInEditMode());
	    Typeface valueTextFont = FontCache.get(context, a.getString(R.styleable.RoundedDialpad_valueFontFamily), isInEditMode());
	    Typeface unitTextFont = FontCache.get(context, a.getString(R.styleable.RoundedDialpad_unitFontFamily), isInEditMode());

		// In the layout editor a fixed text stands in for the label attribute, so the preview also
		// works when that attribute is not set.
		CharSequence labelText = a.getText(R.styleable.RoundedDialpad_dialpadLabel);
		String label = isInEditMode() ? "Label" : labelText != null ? labelText.toString() : "";
		a.recycle();

		// Initialize composite widgets
		init();
		// Set values
		mGrid.setTextFieldsSizes(labelTextSize, valueTextSize, unitTextSize);
	    mGrid.setTextFieldsFonts(labelTextFont, valueTextFont, unitTextFont);
		mGrid.setLabel(label);

	}

	/**
	 * No attributes are read here, so the grid keeps its own default sizes, no fonts and no label
	 * until the setters are called.
	 */
	public RoundedDialpad(Context context) {
		super(context);
		init();
	}

	private void init() {

		mGrid = new RoundedDialpadGrid(getContext());
		mGrid.setLayoutParams(new LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT, Gravity.CENTER));

		mCore = new ImageView(getContext());
		mCore.setScaleType(ImageView.ScaleType.FIT_CENTER);
		mCore.setLayoutParams(new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT, Gravity.CENTER));

		mCore.setImageDrawable(getResources().getDrawable(
				R.drawable.rounded_dialpad_inner));

		// Index 0 puts the core below the grid, so the grid draws on top and receives touches
		// first.
		addView(mCore, 0);
		addView(mGrid, 1);

	}

	@Override
	protected void onMeasure(int aWidthMeasureSpec, int aHeightMeasureSpec) {

		super.onMeasure(aWidthMeasureSpec, aHeightMeasureSpec);

		int canvasWidth = getMeasuredWidth();
		int canvasHeight = getMeasuredHeight();

		// Center the core drawable inside the measured area
		Drawable coreDrawable = mCore.getDrawable();
		if (coreDrawable != null) {
			int innerWidth = coreDrawable.getIntrinsicWidth();
			int innerHeight = coreDrawable.getIntrinsicHeight();

			// Half the leftover space on each side centers the drawable at its intrinsic size; for
			// a width of 300 and a drawable 200 wide the padding is 50 on each side.
			int horizontalMargins = (canvasWidth - innerWidth) / 2;
			// A drawable larger than the view gives a negative margin, which is clamped to zero so
			// padding never goes negative.
			if (horizontalMargins <= 0)
				horizontalMargins = 0;
			int verticalMargins = (canvasHeight - innerHeight) / 2;
			if (verticalMargins <= 0)
				verticalMargins = 0;
			mCore.setPadding(horizontalMargins, verticalMargins,
					horizontalMargins, verticalMargins);
		}

	}

	public void addListener(IRoundedDialpadListener aListener) {
		mGrid.addListener(aListener);
	}

	/**
	 * Please set this immediately after creation (do not use XML layout).
	 */
	public void setDigits(int lowerValueMaxDigits, int lowerValueFractionDigits) {
		mGrid.setDigits(lowerValueMaxDigits, lowerValueFractionDigits);
	}

	/**
	 * Digit count, minor base and units of the higher value part; a digit count above zero makes
	 * the grid draw the two-part layout with unit texts.
	 */
	public void setHigherValue(int higherValueMaxDigits,
			int higherValueMinorValueBase, String higherValueUnits) {
		mGrid.setHigherValue(higherValueMaxDigits, higherValueMinorValueBase,
				higherValueUnits);
	}

	public void setUnits(String aUnits) {
		mGrid.setUnits(aUnits);
	}

	public void setLabel(String aLabel) {
		mGrid.setLabel(aLabel);
	}

	public void clear() {
		mGrid.clear();
	}

	public double getValue() {
		return mGrid.getValue();
	}

	public void setValue(double aValue) {
		mGrid.setValue(aValue);
	}

	public void startCoreAnimation(Animation anim) {
		mCore.startAnimation(anim);
	}

	public Animation getCoreAnimation() {
		return mCore.getAnimation();
	}

	public void clearCoreAnimation() {
		mCore.clearAnimation();
	}

	public void startGridAnimation(Animation anim) {
		mGrid.startAnimation(anim);
	}

	public Animation getGridAnimation() {
		return mGrid.getAnimation();
	}

	public void clearGridAnimation() {
		mGrid.clearAnimation();
	}

}
