/*
 * A frame layout that places each child as a square centered at fractional coordinates of the
 * layout, with a half-side that is a fraction of the shorter side. onMeasure gives each child an
 * exact side of 2 times bubbleSize times that side, and onLayout centers it at (width times
 * bubbleX, height times bubbleY). Both read the per-child LayoutParams built from XML attributes.
 * Width and height default to MATCH_PARENT, so children declared without layout_width or
 * layout_height still inflate.
 */
package com.melrato.vitadock.ui.layouts;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewDebug;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.melrato.vitadock.R;

public class BubbleLayout extends FrameLayout {

    public BubbleLayout(Context context) {
        super(context);
    }

    public BubbleLayout(Context context, AttributeSet set) {
        super(context, set);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int width = getWidth();
        int height = getHeight();
        int min = Math.min(height, width);

        int i = getChildCount();
        while(--i >= 0) {
            View child = getChildAt(i);
            LayoutParams params = (LayoutParams)child.getLayoutParams();
            // Example: in a 400x300 layout, bubbleSize 0.2, bubbleX 0.5 and bubbleY 0.25 give
            // radius 60 and center (200,75), so the bounds are (140,15)-(260,135). Nothing is
            // clamped, so a bubble near an edge may extend past the layout.
            int radius = (int)(min * params.bubbleSize);
            int cx = (int)(width * params.bubbleX);
            int cy = (int)(height * params.bubbleY);
            child.layout(cx - radius, cy - radius, cx + radius, cy + radius);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the spec sizes whatever the mode, so the layout always reports the full offered
        // size.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int min = Math.min(width, height);

        int i = getChildCount();
        while(--i >= 0) {
            View child = getChildAt(i);
            LayoutParams params = (LayoutParams)child.getLayoutParams();
            int w = (int)(2 * params.bubbleSize * min);
            int h = w;
            child.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
                          MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
        }

        setMeasuredDimension(width, height);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        // Returning this class makes the casts in onMeasure and onLayout hold for children
        // inflated from XML.
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected FrameLayout.LayoutParams generateDefaultLayoutParams() {
        // Used when a child is added without parameters; its bubble fields are all 0.
        return new LayoutParams();
    }

    /**
     * X is a fraction of the width, Y of the height and size of the shorter side. All default to
     * 0, which gives a zero-size child at the top-left corner.
     */
    public static class LayoutParams extends FrameLayout.LayoutParams {

        @ViewDebug.ExportedProperty
        public float bubbleX;

        @ViewDebug.ExportedProperty
        public float bubbleY;

        @ViewDebug.ExportedProperty
        public float bubbleSize;

        public LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);

            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BubbleLayout_Cell);

            bubbleSize = a.getFloat(2, 0.0f);
            bubbleX = a.getFloat(0, 0.0f);
            bubbleY = a.getFloat(1, 0.0f);

            a.recycle();
        }

        public LayoutParams(int width, int height) {
            super(width, height);
            bubbleX = 0;
            bubbleY = 0;
            bubbleSize = 0;
        }

        public LayoutParams() {
            super(MATCH_PARENT, MATCH_PARENT);
            bubbleX = 0;
            bubbleY = 0;
            bubbleSize = 0;
        }

        public LayoutParams(float x, float y, float size) {
            this();
            bubbleX = x;
            bubbleY = y;
            bubbleSize = size;
        }

        /**
         * Copying constructors leave the bubble fields at 0.
         */
        public LayoutParams(ViewGroup.LayoutParams layoutParams) {
            super(layoutParams);
        }

        public LayoutParams(ViewGroup.MarginLayoutParams layoutParams) {
            super(layoutParams);
        }

        /**
         * A missing width or height falls back to MATCH_PARENT instead of reaching
         * getLayoutDimension, which needs the attribute to be present.
         */
        @Override
        protected void setBaseAttributes(TypedArray a, int widthAttr, int heightAttr) {
            if (a.hasValue(widthAttr)) {
                width = a.getLayoutDimension(widthAttr, "layout_width");
            } else {
                width = MATCH_PARENT;
            }

            if (a.hasValue(heightAttr)) {
                height = a.getLayoutDimension(heightAttr, "layout_height");
            } else {
                height = MATCH_PARENT;
            }
        }

    }

}
