/*
 * An abstract FluidBubble that shows one or more numeric results, with units and a description,
 * over the fluid drawing, and can switch between this stats view and an icon view. The attribute
 * constructor stacks the stats and icon layouts, sizes mReportedValues by getResultsAmount, then
 * binds views through overridable hooks. setReportedValues stores and formats each value, calls
 * onValueChanged for each index, and then invalidateBubble refreshes the unit texts.
 * setReportedValueInvalid shows placeholders instead. Subclasses supply the unit string, fraction
 * digits, icon and reaction to values.
 */
package com.melrato.vitadock.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.melrato.vitadock.R;
import com.melrato.vitadock.models.MeasurmentData;
import com.melrato.vitadock.ui.interfaces.IZoomAnimable;
import com.melrato.vitadock.utils.Utils;

import junit.framework.Assert;

public abstract class ResultBubble extends FluidBubble implements IZoomAnimable {
	/**
	 * One slot per result, sized by getResultsAmount; index i matches mResults[i].
	 */
	protected double[] mReportedValues;
	protected VDTextView[] mResults;
	protected VDTextView[] mUnits;
	protected VDTextView mDescription;
	/**
	 * Set to true by setReportedValues and cleared by setReportedValueInvalid.
	 */
	protected boolean mReportedValueValid = false;
	private ViewGroup mStatsLayout;
	private ViewGroup mIconLayout;
	
	/**
	 * This constructor builds no layouts or view arrays, so methods that use mResults, mUnits or
	 * the layouts need the attribute constructor.
	 */
	public ResultBubble(Context context) {
		super(context);
	}

	public ResultBubble(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		// The stats layout is added first and the icon layout second, so the icon draws on top;
		// the icon is hidden at the end until a zoom-out.
		mStatsLayout = new FrameLayout(context);
		LayoutInflater.from(context).inflate(getStatsLayoutID(), mStatsLayout, true);
		mStatsLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		addView(mStatsLayout);
		
		mIconLayout = new FrameLayout(context);
		LayoutInflater.from(context).inflate(getIconLayoutID(), mIconLayout, true);
		mIconLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		addView(mIconLayout);
		
		
		// These hooks run inside this constructor, before any subclass field initializers, so
		// overrides must not rely on subclass fields.
		mReportedValues = new double[getResultsAmount()];
		initStatsViews();
		initIconViews();
		mIconLayout.setVisibility(View.INVISIBLE);
	}
	
	protected int getStatsLayoutID(){
		return R.layout.result_bubble_stats;
	}
	
	protected int getIconLayoutID(){
		return R.layout.result_bubble_icon;
	}
	
	/**
	 * In the layout editor preview the icon resource is not loaded.
	 */
	protected void initIconViews(){
		if(!isInEditMode()){
			ImageView icon = (ImageView) findViewById(R.id.result_bubble_icon);
			icon.setImageResource(getZoomOutIconResId());
		}
	}
	
	protected void initStatsViews(){
		// A title id of -1 keeps whatever title the layout already has.
		if(getTitleStringId() != -1 && !isInEditMode()){
			String title = getResources().getString(getTitleStringId());
			VDTextView titleView = (VDTextView) findViewById(R.id.result_bubble_title);
			titleView.setText(title);
		}
		
		mDescription = (VDTextView)findViewById(R.id.result_bubble_description);
		
		mResults = getResultViews();
		mUnits = getUnitsViews();
	}
	
	/**
	 * Wraps a single value, so this only passes the length assertion when getResultsAmount is 1.
	 */
	public void setReportedValue(MeasurmentData md, double newValue) {
		double[] values = { newValue };
		setReportedValues(md, values);
	}
		
	/**
	 * Shows "---" in every result, hides the description, sets each fluid to state 3 and clears
	 * air bubbles; mReportedValues keeps its old numbers.
	 */
	public void setReportedValueInvalid() {
		mReportedValueValid = false;
		
		for (VDTextView view : mResults) {
			view.setText("---");
		}
		
		if (mDescription != null) {
			mDescription.setVisibility(View.INVISIBLE);
		}
			
		for (int i = 0, e = getFluidAmount(); i < e; i++) {
			setFluidState(i, 3);
		}

		clearAirBubbles();
		invalidateBubble();
	}
	
	protected void setReportedValues(MeasurmentData md, double[] values) {
		// Throws junit AssertionFailedError on a mismatch, for example two values given to a
		// bubble with one result.
		Assert.assertTrue(values.length == getResultsAmount());
		
		mReportedValueValid = true;
		
		if (mDescription != null) {
			mDescription.setVisibility(View.VISIBLE);
		}
		
		// Walks from the last index to the first, so onValueChanged sees indices in descending
		// order, for example 1 then 0.
		for (int i = values.length; --i >= 0;) {
			mReportedValues[i] = values[i];
			mResults[i].setText(Utils.getFormattedValue(mReportedValues[i], getFractionDigits()));
			
			onValueChanged(md, i, values[i]);
		}
		
		invalidateBubble();
	}
	
	public boolean isReportedValueValid() {
		return mReportedValueValid;
	}
	
	/**
	 * Unit texts are read again from getUnitString on every invalidate, so a changed unit shows
	 * after the next refresh.
	 */
	@Override public void invalidateBubble() {
		for (VDTextView unit : mUnits) {
			unit.setText(getUnitString());
		}
		
		super.invalidateBubble();
	}
	
	/**
	 * Requires the stats layout to contain result_bubble_description.
	 */
	protected void setDescription(int stringId) {
		mDescription.setText(stringId);
	}
	
	protected void setDescription(String text) {
		mDescription.setText(text);
	}
	
	/**
	 * Cross-fades the stats out and the icon in over time ms; setFillAfter keeps the final alpha,
	 * so the stats stay hidden afterwards. Air bubbles stop drawing.
	 */
	@Override public void zoomOutAnim(int time, Interpolator interpolator) {
		Animation fadeOutAnim = new AlphaAnimation(1.0f, 0.0f);
		fadeOutAnim.setDuration(time);
		fadeOutAnim.setFillAfter(true);
		fadeOutAnim.setInterpolator(interpolator);
		mStatsLayout.startAnimation(fadeOutAnim);
		
		Animation fadeInAnim = new AlphaAnimation(0.0f, 1.0f);
		fadeInAnim.setDuration(time);
		fadeInAnim.setFillAfter(true);
		fadeInAnim.setInterpolator(interpolator);
		mIconLayout.setVisibility(View.VISIBLE);
		mIconLayout.startAnimation(fadeInAnim);
		
		setDrawAirBubbles(false);
	}
	
	/**
	 * Reverse of zoomOutAnim; the icon layout stays VISIBLE but is held at alpha 0 by
	 * setFillAfter.
	 */
	@Override public void zoomInAnim(int time, Interpolator interpolator) {
		Animation fadeOutAnim = new AlphaAnimation(1.0f, 0.0f);
		fadeOutAnim.setDuration(time);
		fadeOutAnim.setFillAfter(true);
		fadeOutAnim.setInterpolator(interpolator);
		mIconLayout.startAnimation(fadeOutAnim);
		
		Animation fadeInAnim = new AlphaAnimation(0.0f, 1.0f);
		fadeInAnim.setDuration(time);
		fadeInAnim.setFillAfter(true);
		fadeInAnim.setInterpolator(interpolator);
		mStatsLayout.startAnimation(fadeInAnim);
		
		setDrawAirBubbles(true);
	}
	
	/**
	 * Same end state as zoomOutAnim, with a 1 ms duration and the default interpolator, so no fade
	 * is visible.
	 */
	@Override public void zoomOutInstant() {
		Animation fadeOutAnim = new AlphaAnimation(1.0f, 0.0f);
		fadeOutAnim.setDuration(1);
		fadeOutAnim.setFillAfter(true);
		mStatsLayout.startAnimation(fadeOutAnim);
		
		Animation fadeInAnim = new AlphaAnimation(0.0f, 1.0f);
		fadeInAnim.setDuration(1);
		fadeInAnim.setFillAfter(true);
		mIconLayout.setVisibility(View.VISIBLE);
		mIconLayout.startAnimation(fadeInAnim);
		
		setDrawAirBubbles(false);
	}
	
	/**
	 * Instant form of zoomInAnim with a 1 ms duration.
	 */
	@Override public void zoomInInstant() {
		Animation fadeOutAnim = new AlphaAnimation(1.0f, 0.0f);
		fadeOutAnim.setDuration(1);
		fadeOutAnim.setFillAfter(true);
		mIconLayout.startAnimation(fadeOutAnim);
		
		Animation fadeInAnim = new AlphaAnimation(0.0f, 1.0f);
		fadeInAnim.setDuration(1);
		fadeInAnim.setFillAfter(true);
		mStatsLayout.startAnimation(fadeInAnim);
		
		setDrawAirBubbles(true);
	}
	
	/**
	 * Default single-result hooks; a subclass with more results must override all three so the
	 * array lengths match.
	 */
	protected int getResultsAmount() {
		return 1;
	}
		
	protected VDTextView[] getResultViews() {
		return new VDTextView[]{(VDTextView)findViewById(R.id.result_bubble_result)};
	}
	
	protected VDTextView[] getUnitsViews() {
		return new VDTextView[]{(VDTextView) findViewById(R.id.result_bubble_unit)};
	}
	
	protected int getTitleStringId(){
		return -1;
	}

	/**
	 * Called for each index from setReportedValues after that result's text is set, with md passed
	 * through.
	 */
	public abstract void onValueChanged(MeasurmentData md, int index, double value);
	public abstract String getUnitString();
	public abstract int getFractionDigits();
	
	protected abstract int getZoomOutIconResId();
}
