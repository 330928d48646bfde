/*
 * A parallax variant of the bubble layout: each child's size is scaled by a per-child depth,
 * bubbleZ, and its position is shifted against the scroll by scroll times (bubbleZ - 1). onLayout
 * works in two passes. The first records the base size and re-lays the view two base sizes further
 * out on every side. The nested layout call re-enters onLayout, which takes the second branch,
 * rebuilds the depth-sorted drawing order and places the children. Callers push scroll positions
 * through updateChildrenLayout, and the last position is kept for later layouts.
 */
package com.melrato.vitadock.ui.layouts;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewDebug;
import android.widget.FrameLayout;

import com.melrato.vitadock.R;

import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

public class BubbleBackground extends BubbleLayout {

    /**
     * Switches between the two passes of onLayout; it is true only while the nested layout call
     * made by the first pass runs.
     */
    private boolean mLayoutFixed = false;
    /**
     * Size before the view was enlarged; updateChildrenLayout places the children against it.
     */
    private int mLayoutBaseWidth;
    private int mLayoutBaseHeight;
    private int mLastScrollX = 0;
    private int mLastScrollY = 0;
    /**
     * Child indices sorted by bubbleZ. getChildDrawingOrder reads it, so it must hold one entry
     * per child before drawing.
     */
    private Vector<Integer> mOrder = new Vector<Integer>();

    public BubbleBackground(Context context) {
        super(context);
        initialize();
    }

    public BubbleBackground(Context context, AttributeSet set) {
        super(context, set);
        initialize();
    }

    private void initialize() {
        // Without this the framework does not consult getChildDrawingOrder.
        setChildrenDrawingOrderEnabled(true);
        setEnabled(false);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if(!mLayoutFixed) {
            mLayoutFixed = true;
            // remember base dimensions of the layout
            mLayoutBaseWidth = getWidth();
            mLayoutBaseHeight = getHeight();
            // extend layout by twice the base size on each side
            layout(left - mLayoutBaseWidth * 2, top - mLayoutBaseHeight * 2, right + mLayoutBaseWidth * 2, bottom + mLayoutBaseHeight * 2);
        }
        else {
            // Resetting the flag lets the next layout pass enlarge the view again from its new
            // base bounds.
            mLayoutFixed = false;
            // ensure that drawing order saved
            createOrder();
            // restore children positions for the last scroll
            updateChildrenLayout(mLastScrollX, mLastScrollY);
        }
    }

    /**
     * Rebuilt only when the child count differs from the stored size.
     */
    private void createOrder() {
        // order children on first layout and whenever the child count changes
        if(mOrder.size() != getChildCount()) {
            mOrder.clear();
            int i = getChildCount();
            while(--i >= 0) {
                mOrder.add(i);
            }

            // Sorting is ascending by bubbleZ, so lower-depth children draw first and higher ones
            // on top. Collections.sort is stable, so children of equal depth keep the order they
            // were added in, which is descending index.
            Collections.sort(mOrder, new Comparator<Integer>() {
                @Override
                public int compare(Integer i, Integer j) {
                    LayoutParams lpLeft = (LayoutParams)BubbleBackground.this.getChildAt(i).getLayoutParams();
                    LayoutParams lpRight = (LayoutParams)BubbleBackground.this.getChildAt(j).getLayoutParams();
                    if(lpLeft.bubbleZ < lpRight.bubbleZ)
                        return -1;
                    else if(lpLeft.bubbleZ == lpRight.bubbleZ)
                        return 0;
                    else
                        return 1;
                }
            });
        }
    }

    @Override
    protected int getChildDrawingOrder(int childCount, int i) {
        return mOrder.get(i);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int min = Math.min(width, height);

        int i = getChildCount();
        while(--i >= 0) {
            View child = getChildAt(i);
            LayoutParams params = (LayoutParams)child.getLayoutParams();
            // Diameter is twice size times depth times the shorter side: size 0.1, z 2 and a
            // shorter side of 300 give 120 px.
            int w = (int)(2 * params.bubbleSize * params.bubbleZ * min);
            int h = w;
            child.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
                          MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
        }

        setMeasuredDimension(width, height);
    }

    public void updateChildrenLayout(int scrollX, int scrollY) {
        mLastScrollX = scrollX;
        mLastScrollY = scrollY;
        // Uses the base size rather than the enlarged one, so fractional positions refer to the
        // visible area.
        int min = Math.min(mLayoutBaseWidth, mLayoutBaseHeight);

        int i = getChildCount();
        while(--i >= 0) {
            View child = getChildAt(i);
            LayoutParams params = (LayoutParams)child.getLayoutParams();

            // Adding twice the base size maps base coordinates into the enlarged view. The scroll
            // shift is zero for z 1, grows with depth and changes sign below 1. Example: base
            // width 300, scrollX 100 and z 1.5 give 600 - 50 = 550.
            int translateWidth = mLayoutBaseWidth * 2;
            translateWidth -= (int)(scrollX * (params.bubbleZ - 1));
            int translateHeight = mLayoutBaseHeight * 2;
            translateHeight -= (int)(scrollY * (params.bubbleZ - 1));

            // Half the diameter given in onMeasure, up to truncation.
            int radius = (int)(params.bubbleSize * params.bubbleZ * min);
            int cx = (int)(mLayoutBaseWidth * params.bubbleX);
            int cy = (int)(mLayoutBaseHeight * params.bubbleY);
            child.layout(cx - radius + translateWidth, cy - radius + translateHeight,
                         cx + radius + translateWidth, cy + radius + translateHeight);
        }
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected FrameLayout.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams();
    }

    public static class LayoutParams extends BubbleLayout.LayoutParams {

        /**
         * Depth factor; the default of 1 gives the plain BubbleLayout size and no scroll shift.
         */
        @ViewDebug.ExportedProperty
        public float bubbleZ;

        public LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);

            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BubbleBackground_Cell);

            bubbleZ = a.getFloat(0, 1.0f);

            a.recycle();
        }

        public LayoutParams(int width, int height) {
            super(width, height);
            bubbleZ = 1.0f;
        }

        public LayoutParams() {
            super(MATCH_PARENT, MATCH_PARENT);
            bubbleZ = 1.0f;
        }

        public LayoutParams(float x, float y, float z, float size) {
            super(x, y, size);
            bubbleZ = z;
        }

    }

}
