package com.melrato.vitadock.ui.layouts;

import android.content.Context;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

import junit.framework.Assert;

/**
 * The Translatable Frame {@link android.widget.FrameLayout} defines a default container that is
 * aimed at detecting translations on views.
 * <p/>
 * Rather than doing the translation on the View's matrix it adjust measurement and
 * layout on the specific direction.
 */

public class TranslatableFrame extends FrameLayout {

	//defines the translation animation class...
	public static class TFAnimation extends TranslateAnimation {

		public TFAnimation(float fromXDelta, float toXDelta, float fromYDelta, float toYDelta) {
			super(fromXDelta, toXDelta, fromYDelta, toYDelta);
		}

		public TFAnimation(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		public TFAnimation(int fromXType, float fromXValue, int toXType, float toXValue, int fromYType, float fromYValue, int toYType, float toYValue) {
			super(fromXType, fromXValue, toXType, toXValue, fromYType, fromYValue, toYType, toYValue);
		}

		/**
		 * Gives the real matrix for the current time, which the frame uses to size itself.
		 */
		public boolean getRealTransformation(long currentTime, Transformation outTransformation){
			return super.getTransformation(currentTime, outTransformation);
		}

		@Override
		public boolean getTransformation(long currentTime, Transformation outTransformation) {
			boolean running = super.getTransformation(currentTime, outTransformation);
			// The applied transformation is replaced with an identity, so nothing is translated
			// visually; the motion is done through measurement instead.
			outTransformation.set(new Transformation());
			return running;
		}

		//control animation...
		@Override
		protected void applyTransformation(float interpolatedTime, Transformation t) {
			super.applyTransformation(interpolatedTime, t);
		}
	}

	//stores last transformation
	private float lastDx, lastDy;

	public TranslatableFrame(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public TranslatableFrame(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public TranslatableFrame(Context context) {
		super(context);
		init();
	}


	private void init(){
		lastDy = lastDx = 0;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (getAnimation() != null){
			Transformation t=new Transformation();
			// The cast is safe only because setAnimation and startAnimation assert TFAnimation.
			TFAnimation tfa = (TFAnimation) super.getAnimation();
			tfa.getRealTransformation(SystemClock.uptimeMillis(), t);
			float[] values = new float[9];
			t.getMatrix().getValues(values);
			//values[2] contains the x axis translation
			int dx = (int) values[2];
			//values[5] contains the y axis translation
			int dy = (int) values[5];
			//I want to adjust my width by the passed dx...
			//this is higly custom
			setMeasuredDimension(getMeasuredWidth() - dx, getMeasuredHeight() - dy);
		}
	}

	@Override
	public Animation getAnimation() {
		return super.getAnimation();
	}

	@Override
	public void draw(Canvas canvas) {
		// Each frame compares the current offset with the last one and requests a new layout only
		// when it changed, which drives the animation through onMeasure.
		checkForRelayout();
		super.draw(canvas);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		checkForRelayout();
		super.dispatchDraw(canvas);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Always reports the touch as consumed, so events never fall through to views behind this
		// frame.
		super.dispatchTouchEvent(ev);
		return true;
	}

	private void checkForRelayout() {
		float dx = 0;
		float dy = 0;
		TFAnimation tfa = (TFAnimation) super.getAnimation();
		if (tfa != null) {
			Transformation t = new Transformation();
			tfa.getRealTransformation(SystemClock.uptimeMillis(), t);
			float[] values = new float[9];
			t.getMatrix().getValues(values);
			//values[2] contains the x axis translation
			dx = values[2];
			//values[5] contains the y axis translation
			dy = values[5];
		}
		if (lastDx != dx || lastDy != dy) {
			lastDx = dx;
			lastDy = dy;
			requestLayout();
		}
	}

	@Override
	public void setAnimation(Animation animation) {
		// These Assert checks throw AssertionFailedError at runtime for any other Animation type.
		Assert.assertTrue("TranslatableFrame can only be animated by TFAnimation", animation instanceof TFAnimation);
		super.setAnimation(animation);
	}

	@Override
	public void startAnimation(Animation animation) {
		Assert.assertTrue("TranslatableFrame can only be animated by TFAnimation", animation instanceof TFAnimation);
		super.startAnimation(animation);
	}
}
