/*
 * Shows one kcal reading in a result bubble and tints the bubble's fluid by the tracker's kcal
 * status. Callers must use the three-argument setReportedValue, because the inherited two-argument
 * form throws. The three-argument form stores the measurement time, writes the truncated integer
 * into the first result view, then runs onValueChanged to choose the fluid state and redraws.
 */
package com.melrato.vitadock.ui.widgets.tracker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.melrato.vitadock.R;
import com.melrato.vitadock.datautils.TargetUtils;
import com.melrato.vitadock.helpers.TrackerHelper;
import com.melrato.vitadock.models.MeasurmentData;
import com.melrato.vitadock.models.TrackerData;
import com.melrato.vitadock.ui.widgets.ResultBubble;
import com.melrato.vitadock.ui.widgets.VDTextView;

public class KcalBubble extends ResultBubble {

    /**
     * Time passed in with the latest reported value, stored when setReportedValue with a time
     * runs.
     */
    private long mMeasurementTime;

	protected VDTextView[] getUnitsViews() {
        // Empty array, so this bubble exposes no unit views.
        return new VDTextView[0];
    }

	public KcalBubble(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

    public KcalBubble(Context context) {
        super(context);
    }

    @Override
    public String getUnitString() {
        return null;
    }

    @Override
    protected int getZoomOutIconResId() {
        return 0;
    }

    @Override
    public void onValueChanged(MeasurmentData md, int index, double value) {
        TrackerData td = ((TrackerData)md);
        // Status values -1, 0, 1 and 2 map to fluid states 3, 0, 1 and 2; any other status leaves
        // the current fluid state unchanged.
        int status = TrackerHelper.getKcalStatus(td);
        // map the kcal status to the fluid state of the bubble
        switch (status)
        {
            case -1:
                setFluidState(3);
                break;
            case 0:
                setFluidState(0);
                break;
            case 1:
                setFluidState(1);
                break;
            case 2:
                setFluidState(2);
                break;
        }
    }

    @Override
    protected int getStatsLayoutID() {
        return R.layout.kcal_tracker_bubble_stats;
    }

    @Override
    public void setReportedValue(MeasurmentData md, double measurement) {
        // Always throws, so a kcal value cannot be entered without its time; the overload below
        // takes the time.
        throw new RuntimeException("You must specify measurement time when entering data to Kcal bubble. Use appropiate setReportedValue function.");
    }

    public void setReportedValue(MeasurmentData md, double measurement, long measurement_time) {
        int[] measurements = new int[1];
        // The cast truncates toward zero, e.g. 1234.9 kcal is shown as 1234.
        measurements[0]=(int)measurement;
        mMeasurementTime=measurement_time;

        setDescription(R.string.stats_screen_hor_body_fat_kcal_desc);
        int i;
        // The value is marked valid and the description made visible before the result views are
        // filled.
        mReportedValueValid = true;
        if (mDescription!=null)
            mDescription.setVisibility(View.VISIBLE);


        i=measurements.length;
        // Walks from the last index down to 0; with this one-element array it runs once, for index
        // 0, setting mResults[0] and then the fluid state.
        while(--i>=0)
        {
            mResults[i].setText(String.valueOf(measurements[i]));
            onValueChanged(md, i, measurements[i]);
        }

        // Redraws once, after both the text and the fluid state are set.
        invalidateBubble();
    }

    public int getFractionDigits()
    {
        // The digit count is taken from the BMI setting.
        return TargetUtils.getBMIFractionDigits();
    }
}
