/*
 * A frame layout that shows a glow background chosen by a bubble-type attribute and lays out every
 * child centered, scaled by the ratio of a front drawable's width to the glow's width. The
 * constructor reads the attributes, picks the background and computes mRatio. onMeasure and
 * onLayout both apply that ratio to the layout's own size, so the children track it. The inner
 * VDFloatAnimation is a translate animation that resolves its start and end offsets in initialize
 * and interpolates them in applyTransformation.
 */
package com.melrato.vitadock.ui.layouts;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;
import android.widget.FrameLayout;

import com.melrato.vitadock.R;

public class BubbleAnimation extends FrameLayout {

    /**
     * Values of the bubble type attribute; each one selects a glow background and the front
     * drawable whose width sets the child ratio.
     */
    final private static int TYPE_LARGE = 1;
    final private static int TYPE_MEDIUM = 2;
    final private static int TYPE_SMALL_TOP = 3;
    final private static int TYPE_SMALL_BOTTOM = 4;

    private Interpolator mInterpolator;
    private float mAnimationDx;
    private float mAnimationDy;
    private int mAnimationTime;
    /**
     * Child size as a fraction of this layout's size; it is 1 when the type attribute matches none
     * of the four known types.
     */
    private float mRatio;
    private int mBubbleType;

    public BubbleAnimation(Context context, AttributeSet set) {
        super(context, set);

        TypedArray a = context.obtainStyledAttributes(set, R.styleable.BubbleAnimation);

        mAnimationDx = a.getFloat(0, 0.0f);
        mAnimationDy = a.getFloat(1, 0.0f);
        mAnimationTime = a.getInt(2, 0);
        mBubbleType = a.getInt(4, 0);

        a.recycle();

        mInterpolator = new LinearInterpolator();

        int frontWidth = 0;

        // Zero marks that the ratio still has to be derived from drawable widths; only the default
        // branch sets it directly.
        mRatio = 0;
        // choose correct bubble
        switch (mBubbleType) {
            case TYPE_LARGE:
                setBackgroundResource(R.drawable.bubble_glow);
                frontWidth = context.getResources().getDrawable(R.drawable.bubble_white).getIntrinsicWidth();
                break;
            case TYPE_MEDIUM:
                setBackgroundResource(R.drawable.bubble_medium_purple_glow);
                frontWidth = context.getResources().getDrawable(R.drawable.bubble_medium_front).getIntrinsicWidth();
                break;
            case TYPE_SMALL_TOP:
                setBackgroundResource(R.drawable.bubble_small_blue_glow);
                frontWidth = context.getResources().getDrawable(R.drawable.bubble_small_front).getIntrinsicWidth();
                break;
            case TYPE_SMALL_BOTTOM:
                setBackgroundResource(R.drawable.bubble_small_purple_glow);
                frontWidth = context.getResources().getDrawable(R.drawable.bubble_small_front).getIntrinsicWidth();
                break;
            default:
                mRatio = 1;
                break;
        }

        // getBackground is reached only after one of the four cases has set a background resource.
        // Example: a front 120 px wide over a glow 160 px wide gives 0.75. The float cast avoids
        // integer division, which would give 0.
        if(mRatio == 0) {
            int backgroundWidth = getBackground().getIntrinsicWidth();
            mRatio = frontWidth / (float)backgroundWidth;
        }

    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Centers each child. In a 200x100 layout with ratio 0.5, the child is 100x50 and is
        // placed at (50,25), because (200-100)/2 = 50 and (100-50)/2 = 25.
        int width = getWidth();
        int height = getHeight();

        int i = getChildCount();
        while(--i >= 0) {
            View view = getChildAt(i);
            float childWidth = width * mRatio;
            float childHeight = height * mRatio;
            float l = (width - childWidth) / 2.0f;
            float t = (height - childHeight) / 2.0f;
            view.layout((int)l, (int)t, (int)(l + childWidth), (int)(t + childHeight));
        }

        // Called on every layout pass, not only the first.
        startFloatAnimation();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the spec sizes whatever the mode, so the layout reports all the space it is
        // offered. Children get exact sizes scaled by mRatio, truncated to whole pixels.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        int i = getChildCount();
        while(--i >= 0) {
            View view = getChildAt(i);
            int childWidth = (int)(width * mRatio);
            int childHeight = (int)(height * mRatio);
            view.measure(MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY),
                         MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.EXACTLY));
        }

        setMeasuredDimension(width, height);
    }

    /**
     * Translate animation whose offsets are given as type and value pairs and are turned into
     * pixels once the view and parent sizes are known.
     */
    public class VDFloatAnimation extends Animation {

        /**
         * Resolved offsets in pixels, filled in by initialize; they stay 0 until it runs.
         */
        private double mFromXDelta;
        private double mToXDelta;
        private double mFromYDelta;
        private double mToYDelta;

        /**
         * Types default to ABSOLUTE, so the values are taken as pixels unless the eight-argument
         * constructor sets other types.
         */
        private int mFromXType = ABSOLUTE;
        private int mToXType = ABSOLUTE;
        private int mFromYType = ABSOLUTE;
        private int mToYType = ABSOLUTE;

        private float mFromXValue = 0.0f;
        private float mToXValue = 0.0f;
        private float mFromYValue = 0.0f;
        private float mToYValue = 0.0f;

        private int mWidth;
        private int mHeight;
        private int mParentWidth;
        private int mParentHeight;

        public VDFloatAnimation(float fromXDelta, float toXDelta, float fromYDelta, float toYDelta) {
            mFromXValue = fromXDelta;
            mToXValue = toXDelta;
            mFromYValue = fromYDelta;
            mToYValue = toYDelta;
            mFromXType = ABSOLUTE;
            mToXType = ABSOLUTE;
            mFromYType = ABSOLUTE;
            mToYType = ABSOLUTE;
        }

        public VDFloatAnimation(int fromXType, float fromXValue, int toXType, float toXValue,
                                int fromYType, float fromYValue, int toYType, float toYValue) {
            mFromXValue = fromXValue;
            mToXValue = toXValue;
            mFromYValue = fromYValue;
            mToYValue = toYValue;
            mFromXType = fromXType;
            mToXType = toXType;
            mFromYType = fromYType;
            mToYType = toYType;
        }

        @Override
        protected  void applyTransformation(float interpolatedTime, Transformation t) {
            // Keeps the start offset on an axis with no motion; otherwise it interpolates
            // linearly, so moving from 0 to 40 at interpolated time 0.25 gives 10. The offset is
            // truncated to whole pixels before translating.
            double dx = mFromXDelta;
            double dy = mFromYDelta;
            if (mFromXDelta != mToXDelta) {
                dx = mFromXDelta + ((mToXDelta - mFromXDelta) * interpolatedTime);
            }
            if (mFromYDelta != mToYDelta) {
                dy = mFromYDelta + ((mToYDelta - mFromYDelta) * interpolatedTime);
            }

            t.getMatrix().setTranslate((int)dx, (int)dy);
        }

        @Override
        public void initialize(int width, int height, int parentWidth, int parentHeight) {
            // Sizes are known only here, so the offsets are recomputed each time the animation is
            // initialized. resolveSize multiplies a RELATIVE_TO_SELF value by the view size and a
            // RELATIVE_TO_PARENT value by the parent size.
            super.initialize(width, height, parentWidth, parentHeight);

            mWidth = width;
            mHeight = height;
            mParentWidth = parentWidth;
            mParentHeight = parentHeight;
            mFromXDelta = resolveSize(mFromXType, mFromXValue, mWidth, mParentWidth);
            mToXDelta = resolveSize(mToXType, mToXValue, mWidth, mParentWidth);
            mFromYDelta = resolveSize(mFromYType, mFromYValue, mHeight, mParentHeight);
            mToYDelta = resolveSize(mToYType, mToYValue, mHeight, mParentHeight);
        }
    }

    public void startFloatAnimation() {
    }

    public void stopFloatAnimation() {
    }

}
