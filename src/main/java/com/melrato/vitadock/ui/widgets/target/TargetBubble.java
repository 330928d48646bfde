/*
 * Shows a weight (target) measurement in a result bubble, adding a whole-stones readout when the
 * settings unit is 2 and a trend line that compares the current reading with an earlier target
 * event. onValueChanged maps the weight status onto the bubble's fluid state, splits stones from
 * pounds and refreshes the trend. setReportedValue, setReportedValueInvalid and setPreviousData
 * each end by calling updateTrend, so the trend views follow the latest reported value and
 * baseline. The unit is read from the shared SettingsManager on every call rather than cached.
 */
package com.melrato.vitadock.ui.widgets.target;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.melrato.vitadock.R;
import com.melrato.vitadock.datautils.CommonConstants;
import com.melrato.vitadock.datautils.TargetUtils;
import com.melrato.vitadock.helpers.TargetHelper;
import com.melrato.vitadock.managers.SettingsManager;
import com.melrato.vitadock.models.EventData;
import com.melrato.vitadock.models.MeasurmentData;
import com.melrato.vitadock.models.SettingsTarget;
import com.melrato.vitadock.models.TargetData;
import com.melrato.vitadock.ui.widgets.ResultBubble;
import com.melrato.vitadock.ui.widgets.VDTextView;
import com.melrato.vitadock.utils.Utils;

/**
 * Target Bubble
 */

public class TargetBubble extends ResultBubble {

	private VDTextView mStoneUnit;
	private VDTextView mStoneValue;

	private VDTextView mTrendDifference;
	private VDTextView mTrendDate;
	private VDTextView mTrendNoResult;

	private ImageView mTrendIcon;
	private View mTrendBox;

	/**
	 * Earlier target event used as the trend baseline; null means there is none, and updateTrend
	 * then shows the no-result text.
	 */
	private EventData mPreviousData;

	public TargetBubble(Context context, AttributeSet attrs) {
		super(context, attrs);
		// These lookups search this view's own hierarchy, so the stats views must already exist
		// when the superclass constructor returns.
		this.mStoneUnit = (VDTextView)findViewById(R.id.target_stone_unit);
		this.mStoneValue = (VDTextView)findViewById(R.id.target_stone_value);
		this.mTrendDifference = (VDTextView)findViewById(R.id.target_trend_difference);
		this.mTrendDate = (VDTextView)findViewById(R.id.target_trend_date);
		this.mTrendNoResult = (VDTextView)findViewById(R.id.target_trend_no_result);
		this.mTrendIcon = (ImageView)findViewById(R.id.target_trend_icon);
		this.mTrendBox = findViewById(R.id.target_trend_box);
	}

	@Override
	protected int getStatsLayoutID() {
		return R.layout.target_bubble_stats;
	}

	@Override
	protected int getTitleStringId() {
		return R.string.weight_bubble_title;
	}

	@Override
	protected int getZoomOutIconResId() { return R.drawable.icon_big_target; }

	@Override
	public void onValueChanged(MeasurmentData md, int valueId, double newValue) {
		SettingsTarget settings = SettingsManager.getInstance().getTargetSettings();

		final TargetData td = (TargetData)md;

		// Map the weight status to the fluid state of the bubble
		switch(TargetHelper.getWeightStatusAccordinglyToSettingsUnit(td)) {
			// Status -1 goes to fluid state 3, while 0, 1 and 2 keep the same number; any other
			// status leaves the current fluid state untouched.
			case -1:
				this.setFluidState(3);
				break;
			case 0:
				this.setFluidState(0);
				break;
			case 1:
				this.setFluidState(1);
				break;
			case 2:
				this.setFluidState(2);
				break;
		}

		if(settings.getUnit() == 2) {
			this.mStoneUnit.setText(TargetHelper.getWeightUnitTextID(2));

			// The reported value is split into whole stones and leftover pounds: 3.5 × LB_IN_STONE
			// gives 3 stones and 0.5 × LB_IN_STONE pounds, and the pounds go into the main result
			// with the unit-2 fraction digits.
			final double stones = Math.floor(mReportedValues[0] / TargetUtils.LB_IN_STONE);
			final double pounds = mReportedValues[0] - (TargetUtils.LB_IN_STONE * stones);

			this.mStoneValue.setText(Utils.getFormattedValue(stones, 0));
			this.mResults[0].setText(Utils.getFormattedValue(pounds, TargetUtils.getWeightFractionDigits(2)));

			this.mStoneUnit.setVisibility(View.VISIBLE);
			this.mStoneValue.setVisibility(View.VISIBLE);

		}
		else {
			// Other units hide the stones pair, so only the main result, labelled by
			// getUnitString, remains.
			this.mStoneUnit.setVisibility(View.GONE);
			this.mStoneValue.setVisibility(View.GONE);
		}

		updateTrend();
	}

	@Override
	public String getUnitString() {
		SettingsTarget st = SettingsManager.getInstance().getTargetSettings();
		if(st.getUnit() == 2) {
			// With unit 2 the main result holds the pounds remainder, so it takes the unit-1
			// label; the stones label is set separately in onValueChanged.
			return getResources().getString(TargetHelper.getWeightUnitTextID(1));
		} else {
			return getResources().getString(TargetHelper.getWeightUnitTextID(st.getUnit()));
		}
	}

	@Override
	public int getFractionDigits() {
		SettingsTarget st = SettingsManager.getInstance().getTargetSettings();
		return (TargetUtils.getWeightFractionDigits(st.getUnit()));
	}

	@Override
	public void setReportedValue(MeasurmentData md, double newValue) {
		super.setReportedValue(md, newValue);
		// Update Trend:
		updateTrend();
	}

	@Override
	public void setReportedValueInvalid() {
		super.setReportedValueInvalid();
		// Update Trend:
		updateTrend();
	}

	/**
	 * Events of any other type are ignored and keep the old baseline; null is accepted and clears
	 * it.
	 */
	public void setPreviousData(EventData data) {
		if(data == null || data.getType() == CommonConstants.TYPE_TARGET) {
			this.mPreviousData = data;
			updateTrend();
		}
	}


	/**
	 * Picks one of three states: no valid reading hides all trend views, no baseline shows only
	 * the no-result text, and otherwise the box and date are shown.
	 */
	private void updateTrend() {
		if(!isReportedValueValid()) {
			// No trend should be displayed
			mTrendNoResult.setVisibility(GONE);
			mTrendDate.setVisibility(GONE);
			mTrendBox.setVisibility(GONE);
		}
		else {
			if(mPreviousData == null) {
				mTrendNoResult.setVisibility(VISIBLE);
				mTrendDate.setVisibility(GONE);
				mTrendBox.setVisibility(GONE);
			}
			else {
				mTrendNoResult.setVisibility(GONE);
				mTrendDate.setVisibility(VISIBLE);
				mTrendBox.setVisibility(VISIBLE);

				SettingsTarget st = SettingsManager.getInstance().getTargetSettings();
				TargetData td = (TargetData)mPreviousData.getMeasurment();
				// Update icon:
				double diff = mReportedValues[0] - td.getWeightInUnits(st.getUnit());

				// diff is the current reading minus the baseline weight in the active unit; 72.4
				// now and 73.0 before gives -0.6, so the down icon and "-" with 0.6 are shown.
				if(diff > 0) {
					mTrendIcon.setImageResource(R.drawable.trend_up);
					mTrendDifference.setText("+" + TargetHelper.getFormattedValueWithUnitSeperatedBySpace(getResources(), diff, st.getUnit()));
				}
				else if(diff < 0) {
					mTrendIcon.setImageResource(R.drawable.trend_down);
					mTrendDifference.setText("-" + TargetHelper.getFormattedValueWithUnitSeperatedBySpace(getResources(), -diff, st.getUnit()));
				}
				else {
					mTrendIcon.setImageResource(R.drawable.trend_const);
					mTrendDifference.setText("-" + TargetHelper.getFormattedValueWithUnitSeperatedBySpace(getResources(), 0.0, st.getUnit()));
				}
				// Update date:
				final String timeString = Utils.formatDateTime(mPreviousData.getDate(), getContext());

				// The date belongs to the baseline event, not the current reading.
				mTrendDate.setText(timeString);
			}
		}
	}
}
