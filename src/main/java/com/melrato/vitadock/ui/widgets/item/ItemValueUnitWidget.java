/*
 * Shows a value text next to a unit text in a layout inflated from XML. onFinishInflate looks up
 * both text views and keeps the value view's starting layout width. setValue then changes the
 * value text or color and resizes that view: wider text widens it, and shorter text returns it to
 * the starting width.
 */
package com.melrato.vitadock.ui.widgets.item;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.melrato.vitadock.R;
import com.melrato.vitadock.ui.widgets.VDTextView;
import com.melrato.vitadock.utils.UtilsUI;

public class ItemValueUnitWidget extends LinearLayout {
    private VDTextView mValueTv;
    private VDTextView mUnitTv;
    private int mStartValueTvWidth;

    public ItemValueUnitWidget(Context context) {
        this(context, null);
    }

    public ItemValueUnitWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mValueTv = (VDTextView) findViewById(R.id.item_value_unit_widget_value_tv);
        mUnitTv = (VDTextView) findViewById(R.id.item_value_unit_widget_unit_tv);
        // This is the baseline width read before any text is set. For wrap_content or match_parent
        // it is the negative LayoutParams constant.
        mStartValueTvWidth = mValueTv.getLayoutParams().width;
    }

    public void setValue(String value, int color) {
        if (value != null) {
            mValueTv.setText(value);
        }

        // -1 means keep the current color. It is also opaque white as an Android color int, so
        // white cannot be applied through this call.
        if (color != -1) {
            mValueTv.setTextColor(color);
        }

        correctValueTvSize();
    }

    private void correctValueTvSize() {
        int currentValueTextWidth = (int) mValueTv.getPaint().measureText((String) mValueTv.getText());
        if (currentValueTextWidth > mStartValueTvWidth) {
            // The new width equals the text width. For example, a start of 100 and text of 130
            // gives 100 + 30 = 130.
            int diff = currentValueTextWidth - mStartValueTvWidth;
            UtilsUI.setTextViewWidth(mValueTv, mStartValueTvWidth + diff);
        } else {
            // This is the width from the last layout pass. If an earlier long value widened the
            // view, it is reset to the start width.
            int valueTvWidth = mValueTv.getMeasuredWidth();
            if (valueTvWidth > mStartValueTvWidth) {
                UtilsUI.setTextViewWidth(mValueTv, mStartValueTvWidth);

            }
        }
    }

    public void setUnit(String unit) {
        if (unit != null) {
            mUnitTv.setText(unit);
        }
    }
}
