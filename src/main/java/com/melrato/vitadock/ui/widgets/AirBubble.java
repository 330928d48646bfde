/*
 * Animates one bubble that moves in a straight line from a start Y to an end Y over a fixed
 * duration while fading out. Callers advance it with update using elapsed time, stop once update
 * returns false, and call draw to render the drawable centred on its current position.
 */
package com.melrato.vitadock.ui.widgets;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

class AirBubble {
    private int mPosX;
    private int mPosY;
    private int mStartY;
    private int mDY;
    private int mLifeTime;
    private int mLifeDuration;
    private Drawable mDrawable;
    private int mSize;

    public AirBubble(int aPosX, int aStartY, int aEndY, int aDuration, Drawable aDrawable) {
        mPosX = aPosX;
        mStartY = aStartY;
        mPosY = aStartY;
        mDY = aEndY - aStartY;
        mLifeDuration = aDuration;
        mLifeTime = 0;
        mDrawable = aDrawable;
        // Half the intrinsic width is used for both axes, so the drawn bounds are a square as wide
        // as the drawable.
        mSize = aDrawable.getIntrinsicWidth() / 2;
    }

    public boolean update(int aDeltaTime) {
        mLifeTime += aDeltaTime;
        // Integer interpolation, e.g. start 100, end 0, duration 1000, lifetime 250 gives 100 +
        // (-100 * 250 / 1000) = 75.
        mPosY = mStartY + (mDY * mLifeTime / mLifeDuration);
        return mLifeTime < mLifeDuration;
    }

    public void draw(Canvas aCanvas) {
        // Alpha drops linearly, e.g. lifetime 500 of 1000 gives 255 - 127 = 128.
        mDrawable.setAlpha(255 - (mLifeTime * 255 / mLifeDuration));
        mDrawable.setBounds(mPosX - mSize, mPosY - mSize, mPosX + mSize, mPosY + mSize);
        mDrawable.draw(aCanvas);
    }
}
