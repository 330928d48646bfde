package com.melrato.vitadock.ui.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;

import com.melrato.vitadock.R;
import com.melrato.vitadock.utils.UtilsUI;

/**
 * Hacked ToggleButton that masks its drawing with a Bitmap of its width and
 * height with rounded corners, using Porter Duff mode. A ToggleButton with
 * rounded higher corners and square lower corners looks like a tab.
 */
public class RoundToggleButton extends VDToggleButton {

    private Paint mXferPaint;
    private float mTopLeftRadius;
    private float mTopRightRadius;
    private float mBottomLeftRadius;
    private float mBottomRightRadius;
    private Bitmap mRoundRect;

    public RoundToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundedCorners);
        mTopLeftRadius = a.getDimensionPixelOffset(R.styleable.RoundedCorners_topLeftRadius, 0);
        mBottomLeftRadius = a.getDimensionPixelOffset(R.styleable.RoundedCorners_bottomLeftRadius,
                0);
        mTopRightRadius = a.getDimensionPixelOffset(R.styleable.RoundedCorners_topRightRadius, 0);
        mBottomRightRadius = a.getDimensionPixelOffset(R.styleable.RoundedCorners_bottomRigthRadius,
                0);
        a.recycle();

        mXferPaint = new Paint();
        // DST_IN keeps destination pixels only where the source bitmap is opaque, so the rounded
        // rectangle acts as an alpha mask over the drawn content.
        mXferPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

    }

    /**
     * Radii are read only when the mask bitmap is first created, so setting them after the first
     * draw has no visible effect.
     */
    public void setTopLeftRadius(float aRadius) {
        mTopLeftRadius = aRadius;
    }

    public void setBottomLeftRadius(float aRadius) {
        mBottomLeftRadius = aRadius;
    }

    public void setTopRightRadius(float aRadius) {
        mTopRightRadius = aRadius;
    }

    public void setBottomRightRadius(float aRadius) {
        mBottomRightRadius = aRadius;
    }

    @Override
    public void draw(Canvas canvas) {
        int saveCount;
        int scrollX = getScrollX();
        int scrollY = getScrollY();
        int w = getWidth();
        int h = getHeight();

        // Everything drawn until restoreToCount goes into an offscreen layer sized to the view, so
        // the DST_IN mask below only cuts this view's pixels and not whatever lies beneath it.
        saveCount = canvas.saveLayer(scrollX, scrollY, scrollX + w, scrollY + h, null,
                Canvas.HAS_ALPHA_LAYER_SAVE_FLAG);

        super.draw(canvas); // draw image and background using transparency

        // The mask is built once from the size and radii of the first draw; later size changes or
        // radius setters leave the cached bitmap as it is.
        if (mRoundRect == null) {
            mRoundRect = UtilsUI.createRoundRectBitmap(w, h, mTopLeftRadius, mTopRightRadius,
                    mBottomLeftRadius, mBottomRightRadius);
        }

        // Keep only the parts of the layer covered by the rounded rectangle
        canvas.drawBitmap(mRoundRect, scrollX, scrollY, mXferPaint);

        canvas.restoreToCount(saveCount);

    }

}
