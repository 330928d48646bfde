/*
 * Wraps another interpolator so the animation pauses partway through. Input time from mOffset to
 * mOffset + mStopTime is held at mOffset, and later times are shifted back by mStopTime. The
 * result is then rescaled to 0..1 and clamped before the wrapped interpolator runs.
 */
package com.melrato.vitadock.ui.animation;

import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

public class StopingInterpolator implements Interpolator
{
    private final float mOffset;
    private final float mStopTime;
    private final float mEnd;
    private final float mNormalizator;

    private final Interpolator mOriginalInterpolator;

    /**
     * Defaults to an accelerate-decelerate curve. aStopTime must be below 1 so that the rescaling
     * divisor 1 - aStopTime stays positive.
     */
    public StopingInterpolator(float aStopTime, float aOffset)
    {
        this.mOriginalInterpolator = new AccelerateDecelerateInterpolator();
        this.mStopTime = aStopTime;
        this.mOffset = aOffset;
        this.mNormalizator = 1f - mStopTime;
        this.mEnd = mOffset + mStopTime;
    }

    public StopingInterpolator(float aStopTime, float aOffset, Interpolator aOriginalInterpolator)
    {
        this.mOriginalInterpolator = aOriginalInterpolator;
        this.mStopTime = aStopTime;
        this.mOffset = aOffset;
        this.mNormalizator = 1f - mStopTime;
        this.mEnd = mOffset + mStopTime;
    }

    @Override
    public float getInterpolation(float aValue)
    {
        // With a stop of 0.2 and an offset of 0.3: input 0.2 stays 0.2, input 0.4 is held at 0.3,
        // and input 0.6 becomes 0.4.
        if (aValue < mOffset)
            aValue = aValue;
        else if(aValue > mEnd)
            aValue = aValue - mStopTime;
        else
            aValue = mOffset;

        // Dividing by 1 - mStopTime stretches the shortened range back to full length: 1 becomes
        // 0.8 / 0.8 = 1, and 0.3 becomes 0.375.
        aValue = aValue/mNormalizator;

        if(aValue<0f)
            aValue = 0f;
        else if(aValue>1f)
            aValue = 1f;

        return mOriginalInterpolator.getInterpolation(aValue);
    }
}
