/*
 * A ResultBubble for blood pressure that holds two readings, diastolic at index 0 and systolic at
 * index 1, each with its own fluid. Values arrive as a pair through the three-argument
 * setReportedValue, which feeds both to the base and picks a too low, good or too high
 * description; onValueChanged sets each fluid's state from the measurement's own limits.
 */
package com.melrato.vitadock.ui.widgets.cardio;

import android.content.Context;
import android.util.AttributeSet;

import com.melrato.vitadock.R;
import com.melrato.vitadock.datautils.CardioUtils;
import com.melrato.vitadock.helpers.CardioHelper;
import com.melrato.vitadock.models.CardioData;
import com.melrato.vitadock.models.MeasurmentData;
import com.melrato.vitadock.ui.widgets.ResultBubble;
import com.melrato.vitadock.ui.widgets.VDTextView;

public class CardioBubble extends ResultBubble {

    public CardioBubble(final Context aContext, final AttributeSet aAttributes) {
        super(aContext, aAttributes);
    }

    @Override
    protected int getStatsLayoutID() {
        return R.layout.cardio_bubble_stats;
    }

    /**
     * Reading number 1 is handled as systolic and any other number as diastolic. States: 3 when
     * the measurement type is -1, 0 below the minimum, 2 above the maximum, else 1; bounds are
     * inclusive, so with systolic limits 100 and 140 a value of 140 gives 1 and 141 gives 2.
     */
    @Override
    public void onValueChanged(final MeasurmentData aData, final int aNumber, final double aValue) {
        CardioData data = (CardioData) aData;
        boolean noReportedValue = (data.getMeasurmentType() == -1);
        if( aNumber == 1 ) {        // Sys
            if( noReportedValue ) {
                setFluidState(aNumber, 3);
            } else if( aValue < data.getMinSysValue() ) {
                setFluidState(aNumber, 0);
            } else if( aValue > data.getMaxSysValue() ) {
                setFluidState(aNumber, 2);
            } else {
                setFluidState(aNumber, 1);
            }
        } else {                    // Dia
            if( noReportedValue ) {
                setFluidState(aNumber, 3);
            } else if( aValue < data.getMinDiaValue() ) {
                setFluidState(aNumber, 0);
            } else if( aValue > data.getMaxDiaValue() ) {
                setFluidState(aNumber, 2);
            } else {
                setFluidState(aNumber, 1);
            }
        }
    }

    @Override
    public String getUnitString() {
        return getResources().getString(CardioHelper.getBloodPressureTextID());
    }

    @Override
    public int getFractionDigits() {
        return CardioUtils.getBloodPressureFractionDigits();
    }

    @Override
    protected int getResultsAmount() {
        return 2;
    }

    /**
     * Order must match the array given to setReportedValues: diastolic first, systolic second.
     */
    @Override
    protected VDTextView[] getResultViews() {
        return new VDTextView[]{
                (VDTextView) findViewById(R.id.cardio_bubble_dia_result),
                (VDTextView) findViewById(R.id.cardio_bubble_sys_result)
        };
    }

    @Override
    protected VDTextView[] getUnitsViews() {
        return new VDTextView[]{
                (VDTextView) findViewById(R.id.cardio_bubble_dia_unit),
                (VDTextView) findViewById(R.id.cardio_bubble_sys_unit),
        };
    }

    @Override
    protected int getFluidAmount() {
        return 2;
    }

    /**
     * The single-value form is refused because a pressure reading needs both values; callers must
     * use the three-argument overload.
     */
    @Override
    public void setReportedValue(final MeasurmentData aData, final double aValue) {
        throw new RuntimeException("You must provide both sys and dia value. Use proper setReportedValue method.");
    }

    /**
     * Values go in as {dia, sys} to line up with the result and unit view arrays. The description
     * follows CardioUtils.getSingleStatus: 0 too low, 1 good, 2 too high; any other result leaves
     * the previous description in place.
     */
    public void setReportedValue(final MeasurmentData aData, final double aSysValue, final double aDiaValue) {
        setReportedValues(aData, new double[]{aDiaValue, aSysValue}); // Important to mantain such order.
        CardioData data = (CardioData) aData;
        int result = CardioUtils.getSingleStatus(data, aSysValue, aDiaValue);
        switch (result) {
            case 0: {
                setDescription(R.string.result_bubble_too_low);
                break;
            }
            case 1: {
                setDescription(R.string.result_bubble_good);
                break;
            }
            case 2: {
                setDescription(R.string.result_bubble_too_high);
                break;
            }
        }
    }

    @Override
    protected int getTitleStringId() {
        return R.string.cardio_bubble_title;
    }

    @Override
    protected int getZoomOutIconResId() {
        return R.drawable.icon_big_pressure;
    }
}
