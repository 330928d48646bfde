/*
 * Shows a dialog in which a weight is entered digit by digit on a row of up to five number
 * pickers, with fixed text fields placed among them according to the unit. init picks a layout
 * from ENTER_FORMATS, marks which pickers are digits, sets their ranges and values, and must run
 * before the user touches any picker. Each picker change rebuilds the number from all digits,
 * clamps it to the allowed range converted to the unit, and resets every digit's range. The
 * buttons pass the current value, or -1.0 for clear, to the listener together with the unit.
 */
package com.melrato.vitadock.ui.activities.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;

import com.melrato.vitadock.R;
import com.melrato.vitadock.datautils.TargetUtils;
import com.melrato.vitadock.ui.widgets.NumberPicker;
import com.melrato.vitadock.utils.Utils;

import java.util.Stack;
import java.util.Vector;

public class WeightPicker extends AlertDialog {

    public static final double MIN_WEIGHT = 5.5;
    public static final double MAX_WEIGHT = 180.5;

    /**
     * A format entry with this bit set is shown as fixed text rather than as a digit; every
     * negative int has this bit set.
     */
    private static final int TEXT_FLAG = 0x80000000;
    private static final int FIELDS_AMOUNT = 5;
    // Each entry is either a digit base or a string resource id tagged with TEXT_FLAG.
    private static final int[][] ENTER_FORMATS = {
            {10, 10, 10, -16121385},
            {10, 10, 10, -16121384},
            {10, 10, -16121364, 14, -16121384},
    };

    public static interface OnWeightSetListener {
        public void onWeightSet(WeightPicker weightPicker, double weight, int unitCode);
    }

    private Vector<NumberPicker> mDigits;
    /**
     * Parallel to mDigits: the radix of each digit, most significant first, so the pickers form a
     * mixed-radix number.
     */
    private Vector<Integer> mNumBases;
    private NumberPicker[] mFields = new NumberPicker[FIELDS_AMOUNT];
    /**
     * Always kept clamped between the unit's rounded minimum and maximum by setValue(double).
     */
    private double mCurrentValue;
    private int mCurrentUnit;
    private final OnWeightSetListener mCallBack;
    private View mView;

    public static double getMinAllowedWeightValue(int unit) {
        return TargetUtils.convertWeightFromKgToUnit(MIN_WEIGHT, unit);
    }

    public static double getMaxAllowedWeightValue(int unit) {
        return TargetUtils.convertWeightFromKgToUnit(MAX_WEIGHT, unit);
    }

    /**
     * Only wires up views, buttons and listeners; the pickers have no ranges until init runs.
     */
    public WeightPicker(Context context, OnWeightSetListener aCallBack) {
        super(context);

        mCallBack = aCallBack;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mView = inflater.inflate(R.layout.weight_picker, null);
        setView(mView);

        setButton(DialogInterface.BUTTON_POSITIVE, context.getResources().getString(R.string.common_ok),
            new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    mCallBack.onWeightSet(WeightPicker.this, mCurrentValue, mCurrentUnit);
                }});

        setButton(DialogInterface.BUTTON_NEUTRAL, getContext().getResources().getString(R.string.common_clear_picker),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // A weight of -1.0 tells the listener the value was cleared.
                        mCallBack.onWeightSet(WeightPicker.this, -1.0, mCurrentUnit);
                    }
                }
        );

        setButton(DialogInterface.BUTTON_NEGATIVE, context.getResources().getString(R.string.common_cancel),
            (OnClickListener)null);

        NumberPicker.OnChangedListener aChangeListener = new NumberPicker.OnChangedListener() {
            public void onChanged(NumberPicker picker, int oldVal, int newVal) {
                updateValue();
            }
        };

        mFields[0] = (NumberPicker) mView.findViewById(R.id.first_picker);
        mFields[1] = (NumberPicker) mView.findViewById(R.id.second_picker);
        mFields[2] = (NumberPicker) mView.findViewById(R.id.third_picker);
        mFields[3] = (NumberPicker) mView.findViewById(R.id.fourth_picker);
        mFields[4] = (NumberPicker) mView.findViewById(R.id.fifth_picker);

        // Every picker shares one listener, so any change recomputes the whole value.
        for (int i=FIELDS_AMOUNT; --i>=0;) {
            mFields[i].setOnChangeListener(aChangeListener);
        }
        setCanceledOnTouchOutside(false);
    }

    public void init(double weight, int unit, boolean clearButtonVisible) {
        mCurrentUnit = unit;
        // The unit is used directly as an index, so it must be 0, 1 or 2.
        int[] entry_format = ENTER_FORMATS[unit];
        // Shorter formats are right-aligned: for a 4-entry format the offset is 1, so the first
        // picker is hidden.
        int offset = FIELDS_AMOUNT - entry_format.length;
        for (int i=FIELDS_AMOUNT; --i>=0;) {
            if (i < offset) mFields[i].setVisibility(View.GONE);
            else mFields[i].setVisibility(View.VISIBLE);
        }
        mDigits = new Vector<NumberPicker>();
        mNumBases = new Vector<Integer>();
        int f = 0;
        for (int i=offset; i<FIELDS_AMOUNT; i++) {
            int field = entry_format[f++];
            if ((field & TEXT_FLAG) == 0) {
                mDigits.add(mFields[i]);
                mNumBases.add(field);
                mFields[i].setFocusable(true);
                mFields[i].setFocusableInTouchMode(true);
            }
            else {
                String[] texts = new String[]{getContext().getResources().getString(field & ~TEXT_FLAG)}; // array of units
                // A text field gets a single-item range, so it cannot be scrolled and shows only
                // its label.
                mFields[i].setRange(0, 0, texts);
                mFields[i].setFocusable(false);
                mFields[i].setFocusableInTouchMode(false);
            }
        }
        setValue(weight);

        if (clearButtonVisible) {
            // getButton can return null while the dialog's views have not been created yet, so
            // visibility is only changed when the button exists.
            if (getButton(BUTTON_NEUTRAL) != null) {
                getButton(BUTTON_NEUTRAL).setVisibility(View.VISIBLE);
            }
        } else {
            if (getButton(BUTTON_NEUTRAL) != null) {
                getButton(BUTTON_NEUTRAL).setVisibility(View.GONE);
            }
        }

        updateValue();
    }

    private void setValue(double value) {
        int fractionDigits = getWeightFractionDigits(mCurrentUnit);
        double minWeight = Utils.ceilEx(getMinAllowedWeightValue(mCurrentUnit), fractionDigits);
        double maxWeight = Utils.floorEx(getMaxAllowedWeightValue(mCurrentUnit), fractionDigits);
        mCurrentValue = Math.min(maxWeight, Math.max(minWeight, value));
        setValue(mCurrentValue, mCurrentUnit);
    }

    private void setValue(double value, int unit) {
        int N = mDigits.size();
        int fractionDigits = getWeightFractionDigits(unit);
        // With no fraction digits, a converted minimum of 5.5 gives (int)5.5 + 1 = 6, so the
        // lowest settable value lies above the minimum.
        int minWeight = (int) (getMinAllowedWeightValue(unit) * Math.pow(10, fractionDigits)) + 1;
        int maxWeight = (int) (getMaxAllowedWeightValue(unit) * Math.pow(10, fractionDigits));
        // Adding 0.5 before truncating rounds a non-negative value to the nearest integer.
        int intValue = (int)(value * Math.pow(10, fractionDigits) + 0.5);
        intValue = Math.min(maxWeight, Math.max(minWeight, intValue));

        Stack<Integer> minDigits = new Stack<Integer>();
        Stack<Integer> maxDigits = new Stack<Integer>();
        Stack<Integer> valueDigits = new Stack<Integer>();
        // Digits are split off from the least significant end and pushed, so popping later yields
        // them most significant first.
        for (int i=N; --i>=0;) {
            int base = mNumBases.get(i);
            minDigits.add(minWeight % base);
            maxDigits.add(maxWeight % base);
            valueDigits.add(intValue % base);
            minWeight /= base;
            maxWeight /= base;
            intValue /= base;
        }
        // While a digit equals the limit's digit, the next digit stays bounded by that limit;
        // otherwise it may take its full 0..base-1 range. With bases 10,10,10, value 72, min 6 and
        // max 180: the first digit gets 0..1 at 0, the second 0..9 at 7, the third 0..9 at 2.
        boolean minFlag = true;
        boolean maxFlag = true;
        for (int i=0; i<N; i++) {
            int minD = minFlag ? minDigits.pop() : 0;
            int maxD = maxFlag ? maxDigits.pop() : mNumBases.get(i) - 1;
            int curD = valueDigits.pop();
            mDigits.get(i).setRange(minD, maxD);
            mDigits.get(i).setCurrent(curD);
            if (curD > minD) minFlag = false;
            if (curD < maxD) maxFlag = false;
        }
    }

    private void updateValue() {
        int N = mDigits.size();
        double value = 0.f;
        for (int i=0; i<N; i++) {
            // Horner-style evaluation in mixed radix: with bases 10,10,10 and digits 0,7,2 the
            // value is 72.
            value = value * (double)mNumBases.get(i)  + (double)mDigits.get(i).getCurrent();
        }
        for (int i = getWeightFractionDigits(mCurrentUnit); --i>=0;) value /= 10;
        // Reapplies the clamp and resets all digit ranges, so a digit change that leaves the
        // allowed range is pulled back to the nearest limit.
        setValue(value);
    }

    /**
     * Returns zero for every unit, so all values are handled as whole numbers.
     */
    public static int getWeightFractionDigits(int units) {
        return 0;
    }
}
