/*
 * Result bubble for tracker distance. Each value change writes the tracker's distance as
 * kilometres with two decimals and sets the fluid state from the tracker's length status. Reported
 * values pass straight through to the base class. The unit view, when the layout has one, gets a
 * feet icon background. setPreviousData stores only null or tracker-type events.
 */
package com.melrato.vitadock.ui.widgets.tracker;

import android.content.Context;
import android.util.AttributeSet;

import com.melrato.vitadock.R;
import com.melrato.vitadock.datautils.CommonConstants;
import com.melrato.vitadock.datautils.TargetUtils;
import com.melrato.vitadock.helpers.TrackerHelper;
import com.melrato.vitadock.managers.SettingsManager;
import com.melrato.vitadock.models.EventData;
import com.melrato.vitadock.models.MeasurmentData;
import com.melrato.vitadock.models.SettingsTarget;
import com.melrato.vitadock.models.TrackerData;
import com.melrato.vitadock.ui.widgets.ResultBubble;
import com.melrato.vitadock.ui.widgets.VDTextView;

public class TrackerBubble extends ResultBubble {

	public TrackerBubble(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

    @Override
    protected int getStatsLayoutID()
    {
        return R.layout.tracker_bubble_stats;
    }

    private EventData mPreviousData;

    /**
     * Looked up while fields initialize, which happens after the super constructor returns, so it
     * finds only views the base class has added by then.
     */
    private VDTextView mTrackerUnit = ((VDTextView)findViewById(R.id.tracker_unit_text));

    @Override
    public void onValueChanged(MeasurmentData md, int index, double value) {
        TrackerData td = ((TrackerData)md);

        // Always kilometres with two decimals, e.g. 3.456 shows as 3.46 km; String.format without
        // a locale uses the default locale's decimal separator.
        mTrackerUnit.setText(String.format("%.2f km", td.getDistanceValue()));

        // Status values -1, 0, 1 and 2 map to fluid states 3, 0, 1 and 2; any other status keeps
        // the current state.
        int status = TrackerHelper.getLengthStatus(td);
        // map the length status to the fluid state of the bubble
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

    public void setReportedValue(MeasurmentData md, double measurement) {
        super.setReportedValue(md, measurement);
    }

    public void setReportedValueInvalid() {
        super.setReportedValueInvalid();
    }

    public String getUnitString() {
        return "";
    }

    public int getFractionDigits()
    {
        SettingsTarget settingsTarget = SettingsManager.getInstance().getTargetSettings();
        // The digit count follows the weight unit in the target settings.
        return TargetUtils.getWeightFractionDigits(settingsTarget.getUnit());
    }

    protected VDTextView[] getUnitsViews()
    {
        // Stays empty when the layout has no result_bubble_unit view.
        VDTextView unit[] = new VDTextView[0];
        if (findViewById(R.id.result_bubble_unit)!=null)
        {
            unit = new VDTextView[1];
            unit[0]=((VDTextView)findViewById(R.id.result_bubble_unit));
            unit[0].setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_feets));
        }
        return unit;
    }

    public void setPreviousData(EventData data)
    {
        // Events of any other type are ignored, and the earlier stored event is kept.
        if (data == null || data.getType()==CommonConstants.TYPE_TRACKER)
        {
            mPreviousData=data;
        }
    }

    protected int getZoomOutIconResId() {
        return 0;
    }

}
