/*
 * Result bubble that shows a BMI value. It classifies the value through TargetHelper, using the
 * logged-in profile and the measurement time, then sets a fluid state and a description string.
 * Callers must use the three-argument setReportedValue, which stores the time before handing the
 * value to the base class; the two-argument form always throws. The bubble shows no unit and takes
 * its fraction digits from TargetUtils.
 */
package com.melrato.vitadock.ui.widgets.target;

import android.content.Context;
import android.util.AttributeSet;

import com.melrato.vitadock.R;
import com.melrato.vitadock.datautils.TargetUtils;
import com.melrato.vitadock.helpers.TargetHelper;
import com.melrato.vitadock.managers.ProfileManager;
import com.melrato.vitadock.models.MeasurmentData;
import com.melrato.vitadock.models.ProfileData;
import com.melrato.vitadock.ui.widgets.ResultBubble;
import com.melrato.vitadock.ui.widgets.VDTextView;

public class BMIBubble extends ResultBubble {
	/**
	 * Time of the measurement, which onValueChanged uses when classifying the BMI; it stays 0
	 * until the three-argument setReportedValue sets it.
	 */
	private long mMeasurementTime;

	public BMIBubble(Context context) {
		super(context);
	}

	public BMIBubble(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected int getStatsLayoutID() {
		return R.layout.bmi_bubble_stats;
	}

	@Override
	public void setReportedValue(MeasurmentData md, double newValue) {
		// Throwing here means a BMI can never be reported without its measurement time.
		throw new RuntimeException("You must specify measurement time when entering data to BMI bubble. Use appropiate setReportedValue function.");
	}
	
	public void setReportedValue(MeasurmentData md, double newValue, long measurementTime) {
		mMeasurementTime = measurementTime;
		super.setReportedValue(md, newValue);
	}
	
	@Override
	public void onValueChanged(MeasurmentData md, int valueId, double newValue) {
		// Mapping: the three thinness statuses give fluid state 0, normal gives 1, and pre-obese
		// plus the three obese classes give 2. An unrecognized status or an unset BMI gives 3 and
		// leaves the description unchanged.
		if(TargetUtils.isBmiSet(newValue)) {
			
			// The current logged profile and the stored time go to TargetHelper together with the
			// value, and the result is compared against the TargetUtils status constants below.
			ProfileData profile = ProfileManager.getInstance().getCurrentLoggedProfile();
			int bmiStatus = TargetHelper.getBMIStatus(newValue, profile, mMeasurementTime);
			
			// BMI status: 0-2 thinness, 3 normal, 4-7 preobese and obese classes
			switch (bmiStatus) {
			case TargetUtils.BMI_STATUS_SEVERE_THINNESS:
				setFluidState(0);
				setDescription(R.string.bmi_bubble_severe_thinness);
				break;
			case TargetUtils.BMI_STATUS_MODERATE_THINNESS:
				setFluidState(0);
				setDescription(R.string.bmi_bubble_moderate_thinness);
				break;
			case TargetUtils.BMI_STATUS_MILD_THINNESS:
				setFluidState(0);
				setDescription(R.string.bmi_bubble_mild_thinness);
				break;
			case TargetUtils.BMI_STATUS_NORMAL:
				setFluidState(1);
				setDescription(R.string.bmi_bubble_normal);
				break;
			case TargetUtils.BMI_STATUS_PRE_OBESE:
				setFluidState(2);
				setDescription(R.string.bmi_bubble_preobese);
				break;
			case TargetUtils.BMI_STATUS_OBESE_CLASS_I:
				setFluidState(2);
				setDescription(R.string.bmi_bubble_obese_class_i);
				break;
			case TargetUtils.BMI_STATUS_OBESE_CLASS_II:
				setFluidState(2);
				setDescription(R.string.bmi_bubble_obese_class_ii);
				break;
			case TargetUtils.BMI_STATUS_OBESE_CLASS_III:
				setFluidState(2);
				setDescription(R.string.bmi_bubble_obese_class_iii);
				break;
			default:
				setFluidState(3);
				break;
			}
		} else {
			setFluidState(3);
		}
	}

	@Override
	protected int getTitleStringId() {
		return R.string.bmi_bubble_bmi;
	}

	@Override
	protected VDTextView[] getUnitsViews() {
		// Returns an empty array because the BMI has no unit text views; getUnitString likewise
		// returns null.
		return new VDTextView[]{};
	}

	@Override
	public String getUnitString() {
		return null;
	}
	
	@Override
	public int getFractionDigits() {
		return TargetUtils.getBMIFractionDigits();
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		int width = getMeasuredWidth();
		int height = getMeasuredHeight();
	}

	@Override
	protected int getZoomOutIconResId() {
		return R.drawable.icon_big_bmi;
	}
}
