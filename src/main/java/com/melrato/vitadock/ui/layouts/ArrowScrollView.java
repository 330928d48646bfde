package com.melrato.vitadock.ui.layouts;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

import com.melrato.vitadock.R;

import junit.framework.Assert;

/**
 * ScrollView with extra features
 * <ul>
 *   <li>enables and disables arrows depending on scrolling</li>
 * </ul>
 * Example:
 * <pre>
 * <com.melrato.vitadock.ui.layouts.ArrowScrollView
 *               android:id="@+id/unitScroll"
 *               android:layout_width="wrap_content"
 *               android:layout_height="356dp"
 *               android:gravity="start"
 *               android:orientation="vertical"
 *               app:upperArrow="@+id/activity_profile_setting_left_upper_arrow"
 *               app:lowerArrow="@+id/activity_profile_setting_left_lower_arrow">
 * </pre>
 */
public class ArrowScrollView extends ScrollView {

    private View mUpperArrow;
    private View mLowerArrow;
    // upper arrow ID from attributes
    private int mUpperArrowId = -1;
    // lower arrow ID from attributes
    private int mLowerArrowId = -1;

    /**
     * No attributes are read here, so both IDs stay -1 and the assertions in onAttachedToWindow
     * throw outside edit mode.
     */
    public ArrowScrollView(Context context) {
        super(context);
    }

    public ArrowScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        extractButtons(context, attrs);
    }

    public ArrowScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        extractButtons(context, attrs);
    }

    /**
     * Extract arrow buttons from attributes
     * @param context context
     * @param attrs attributes passed via XML
     */
    private void extractButtons(Context context, AttributeSet attrs) {
        TypedArray idArray = context.obtainStyledAttributes(attrs, R.styleable.ArrowScrollView);
        // Index 1 is read as the lower arrow and index 0 as the upper; -1 marks an absent
        // attribute.
        mLowerArrowId = idArray.getResourceId(1, -1);
        mUpperArrowId = idArray.getResourceId(0, -1);
        idArray.recycle();
    }

    /**
     * Called when view attached to window. Good place to find resources in current hierarchy
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Skipped in the layout editor; the arrows then stay null, which onScrollChanged
        // tolerates.
        if(!isInEditMode()) {
            if(mUpperArrow == null) {
                Assert.assertTrue("Wrong upper arrow ID for ArrowScrollView", mUpperArrowId != -1);
                // Searched from the root view, so an arrow may sit anywhere in the window, not
                // only inside this view.
                mUpperArrow = getRootView().findViewById(mUpperArrowId);
            }
            if(mLowerArrow == null) {
                Assert.assertTrue("Wrong lower arrow ID for ArrowScrollView", mLowerArrowId != -1);
                mLowerArrow = getRootView().findViewById(mLowerArrowId);
            }
        }
    }

    /**
     * Updates arrows state on scroll change
     * @param l current horizontal pos
     * @param t current vertical pos
     * @param oldl old horizontal pos
     * @param oldt old vertical pos
     */
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        if(mUpperArrow != null)
            mUpperArrow.setEnabled(t > 0);
        // Requires the scroll child to exist. With a 1000 px child in a 356 px view, this arrow
        // stays enabled while t < 644.
        if(mLowerArrow != null)
            mLowerArrow.setEnabled(t < getChildAt(0).getHeight() - getHeight());

        super.onScrollChanged(l, t, oldl, oldt);
    }

    /**
     * Initially set arrow's state
     * @param changed this layout's size has changed since last layout
     * @param l left boundary of child
     * @param t top boundary of child
     * @param r right boundary of child
     * @param b bottom boundary of child
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Same position passed as old and new, so the arrows reflect the current scroll and
        // content size after every layout.
        onScrollChanged(getScrollX(), getScrollY(), getScrollX(), getScrollY());
    }

}
