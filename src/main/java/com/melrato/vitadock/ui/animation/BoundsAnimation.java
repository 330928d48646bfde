/*
 * Animates a view's width and height together by rewriting its layout params on each frame and
 * requesting a new layout. The constructor sets the view to the start size at once. initialize,
 * which the framework calls before the first frame, turns FILL_PARENT and WRAP_CONTENT into pixel
 * sizes and computes the deltas. applyTransformation then scales those deltas by the interpolated
 * time.
 */
package com.melrato.vitadock.ui.animation;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class BoundsAnimation extends Animation
{
    private final View mView;
    private int mFromHeight;
    private int mToHeight;
    private int mDeltaHeight;

    private int mFromWidth;
    private int mToWidth;
    private int mDeltaWidth;


    public BoundsAnimation(View aView, int aFromWidth, int aToWidth, int aFromHeight, int aToHeight)
    {
        mView = aView;

        mFromWidth = aFromWidth;
        mFromHeight = aFromHeight;
        mToWidth = aToWidth;
        mToHeight = aToHeight;

        // The view must already have layout params. The start size takes effect before the
        // animation begins running.
        mView.getLayoutParams().height = mFromHeight;
        mView.getLayoutParams().width = mFromWidth;
        mView.requestLayout();
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight)
    {
        super.initialize(width, height, parentWidth, parentHeight);

        // FILL_PARENT resolves to the parent's size and WRAP_CONTENT to the view's own size passed
        // in here; any other value is kept as pixels.
        if(mFromWidth == ViewGroup.LayoutParams.FILL_PARENT)
            mFromWidth = parentWidth;
        else if(mFromWidth == ViewGroup.LayoutParams.WRAP_CONTENT)
            mFromWidth = width;

        if(mToWidth == ViewGroup.LayoutParams.FILL_PARENT)
            mToWidth = parentWidth;
        else if(mToWidth == ViewGroup.LayoutParams.WRAP_CONTENT)
            mToWidth = width;

        if(mFromHeight == ViewGroup.LayoutParams.FILL_PARENT)
            mFromHeight = parentHeight;
        else if(mFromHeight == ViewGroup.LayoutParams.WRAP_CONTENT)
            mFromHeight = height;

        if(mToHeight == ViewGroup.LayoutParams.FILL_PARENT)
            mToHeight = parentHeight;
        else if(mToHeight == ViewGroup.LayoutParams.WRAP_CONTENT)
            mToHeight = height;

        mDeltaHeight = mToHeight - mFromHeight;
        mDeltaWidth = mToWidth - mFromWidth;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t)
    {
        super.applyTransformation(interpolatedTime, t);
        // Linear blend, then rounding: a height going from 100 to 300 at time 0.25 becomes 100 +
        // 200 × 0.25 = 150.
        mView.getLayoutParams().height = Math.round(mFromHeight + mDeltaHeight * interpolatedTime);
        mView.getLayoutParams().width = Math.round(mFromWidth + mDeltaWidth * interpolatedTime);
        mView.requestLayout();
    }

    @Override
    public boolean willChangeTransformationMatrix()
    {
        return false;
    }

    /**
     * Returning true tells the framework that the animation changes the view's bounds, not only
     * its drawing matrix.
     */
    @Override
    public boolean willChangeBounds()
    {
        return true;
    }
}
