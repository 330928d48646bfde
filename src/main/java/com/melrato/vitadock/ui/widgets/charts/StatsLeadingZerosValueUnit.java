/*
 * A compound widget that shows a number padded with leading zeros in a separate text view,
 * followed by the value and an optional unit, all inflated from one layout into this LinearLayout.
 * Sizes, colours and a value-unit margin can come from LeadingZerosTextView attributes, which are
 * read once in the constructor. setText then fills the three texts and pads with zeros until the
 * digits reach a given count.
 */
package com.melrato.vitadock.ui.widgets.charts;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.melrato.vitadock.R;
import com.melrato.vitadock.ui.widgets.VDTextView;

public class StatsLeadingZerosValueUnit extends LinearLayout {

    public static final String ZERO = "0";

    public StatsLeadingZerosValueUnit(
            Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(
                R.layout.stats_lead_zeros_value_unit_widget, this, true);
        obtainAttrs(context, attrs);
    }

    public StatsLeadingZerosValueUnit(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(
                R.layout.stats_lead_zeros_value_unit_widget, this, true);
        obtainAttrs(context, attrs);
    }

    /**
     * No attributes are read here, so the text views keep the sizes and colours from the inflated
     * layout.
     */
    public StatsLeadingZerosValueUnit(Context context) {
        super(context);

        LayoutInflater.from(context).inflate(
                R.layout.stats_lead_zeros_value_unit_widget, this, true);
    }

    @SuppressWarnings("ResourceType")
    private void obtainAttrs(Context ctx, AttributeSet attrs){
        TypedArray a = ctx.obtainStyledAttributes(attrs,
                R.styleable.LeadingZerosTextView);

        // Only the attributes actually present in the XML are visited. The case numbers are
        // indices into the LeadingZerosTextView styleable.
        int indexCount = a.getIndexCount();
        for (int i = 0; i < indexCount; i++) {
            int attr = a.getIndex(i);

            switch (attr) {
                case 0:
                    final VDTextView leadZerosTv = (VDTextView)
                            findViewById(R.id.leading_zeros_tv_id);

                    // getDimension already returns pixels, so the size is applied with
                    // COMPLEX_UNIT_PX and is not scaled a second time.
                    final float fontSize = a.getDimension(
                            attr, 10f);
                    leadZerosTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);

                    break;

                case 1:
                    final VDTextView valueTv = (VDTextView)
                            findViewById(R.id.value_tv_id);

                    final float textSize = a.getDimension(
                            attr, 10f);
                    valueTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

                    break;

                case 2:
                    final VDTextView leadZerosColorTv = (VDTextView)
                            findViewById(R.id.leading_zeros_tv_id);

                    final int fontColor = a.getColor(
                            attr, android.R.color.white);
                    leadZerosColorTv.setTextColor(fontColor);

                    break;

                case 3:
                    final VDTextView valueColorTv = (VDTextView)
                            findViewById(R.id.value_tv_id);

                    final int textColor = a.getColor(
                            attr, android.R.color.white);
                    valueColorTv.setTextColor(textColor);

                    break;

                case 4:
                    final VDTextView unitTv = (VDTextView)
                            findViewById(R.id.unit_tv_id);

                    final int unitColor = a.getColor(
                            attr, android.R.color.white);
                    unitTv.setTextColor(unitColor);
                    break;

                case 5:
                    final View valueUnitMargin = findViewById(R.id.value_unit_margin_id);

                    valueUnitMargin.setVisibility(VISIBLE);
                    // Unqualified LayoutParams resolves to LinearLayout.LayoutParams here. The
                    // margin view gets the attribute's pixel width and zero height, and it is made
                    // visible only when this attribute is set.
                    ViewGroup.LayoutParams params = new LayoutParams((int)a.getDimension(
                            attr, 0), 0);
                    valueUnitMargin.setLayoutParams(params);
                    break;

                default:
                    break;
            }
        }

        a.recycle();
    }

    public void setText(int decimalPlacesCount, boolean hasFraction, String value, String unit) {
        final VDTextView leadZerosTv = (VDTextView)
                findViewById(R.id.leading_zeros_tv_id);
        // The zeros view is cleared first, so padding from an earlier call does not remain when no
        // zeros are needed now.
        leadZerosTv.setText(null);
        int valuePointAdd = 0;
        if (hasFraction) {
            valuePointAdd = 1;
        }
        // A fraction's decimal point is not counted as a digit. With 4 places and value "2.5",
        // this gives 4 - (3 - 1) = 2, shown as "00". A value that is already that long or longer
        // gives zero or less, and no padding is added.
        final int leadZerosCount = decimalPlacesCount - (value.length() - valuePointAdd);
        if (leadZerosCount > 0) {
            leadZerosTv.setText(repeat(ZERO, leadZerosCount));
        }

        final VDTextView valueTv = (VDTextView)
                findViewById(R.id.value_tv_id);
        valueTv.setText(value);

        final VDTextView unitTv = (VDTextView)
                findViewById(R.id.unit_tv_id);
        // A null or empty unit hides the unit view with GONE, which also removes its space from
        // the row.
        if (unit != null && unit.length() > 0) {
            unitTv.setText(unit);
        } else {
            // collapse if no unit set
            unitTv.setVisibility(GONE);
        }
    }

    /**
     * Only the value text changes colour; the leading zeros and the unit keep theirs.
     */
    public void setValueColor(int colorId) {
        final VDTextView valueTv = (VDTextView)
                findViewById(R.id.value_tv_id);
        valueTv.setTextColor(colorId);
    }

    /**
     * Builds count copies of the string, with the builder presized to the final length. A count of
     * 0 gives an empty string. Callers keep count non-negative, because a negative capacity makes
     * the StringBuilder constructor throw.
     */
    public static String repeat(String stringToBeRepeated, int count) {
        StringBuilder buf = new StringBuilder(stringToBeRepeated.length() * count);
        for (int i = 0; i < count; i++) {
            buf.append(stringToBeRepeated);
            // Concatenates the string to the buffer count times.
        }
        return buf.toString(); // Return as a string from the buffer.
    }
}
