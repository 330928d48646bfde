/*
 * Produces body-composition measurements. Each generateMeasurment call advances five independent
 * bounded random walks (weight, muscle, bones, fat and water) through MockupUtil. It adds BMI and
 * kcal from TargetHelper and the unit, aimed value and athlete mode from the target settings, and
 * returns all of it as TargetData. The walked values stay in the public fields, so the next call
 * continues from them.
 */
package com.melrato.vitadock.mockup;

import com.melrato.vitadock.helpers.TargetHelper;
import com.melrato.vitadock.managers.ProfileManager;
import com.melrato.vitadock.models.MeasurmentData;
import com.melrato.vitadock.models.SettingsTarget;
import com.melrato.vitadock.models.TargetData;

public class MockupTargetGenerator extends MockupGenerator{
	protected SettingsTarget mSettingsTarget = mSettingsManager.getTargetSettings();
	public double mCurrentWeight;
	public double mMinWeight;
	public double mMaxWeight;
	public double mWeightDelta;
	

	public double mCurrentBodyFatPercentage;
	public double mMinBodyFatPercentage;
	public double mMaxBodyFatPercentage;	
	public double mDeltaBodyFatPercentage;
	
	public double mCurrentBodyWaterPercentage;
	public double mMinBodyWaterPercentage;
	public double mMaxBodyWaterPercentage;	
	public double mDeltaBodyWaterPercentage;

	public double mCurrentMuscleWeightPercentage;
	public double mMinMuscleWeightPercentage;
	public double mMaxMuscleWeightPercentage;	
	public double mDeltaMuscleWeightPercentage;
	
	public double mCurrentBonesWeight;
	public double mMinBonesWeight;
	public double mMaxBonesWeight;	
	public double mDeltaBonesWeight;
	
	
	@Override
		protected MeasurmentData generateMeasurment(int type) {
			// Example: weight 80, step 1 and bounds [60, 100] move to somewhere in [79.5, 80.5]. A
			// step past a bound is reflected back inside.
			mCurrentWeight =    MockupUtil.generateValue(mMinWeight,mMaxWeight,mCurrentWeight,mWeightDelta);
			mCurrentMuscleWeightPercentage = MockupUtil.generateValue(mMinMuscleWeightPercentage,mMaxMuscleWeightPercentage,mCurrentMuscleWeightPercentage,mDeltaMuscleWeightPercentage);
			mCurrentBonesWeight = MockupUtil.generateValue(mMinBonesWeight,mMaxBonesWeight,mCurrentBonesWeight,mDeltaBonesWeight);
			mCurrentBodyFatPercentage = MockupUtil.generateValue(mMinBodyFatPercentage,mMaxBodyFatPercentage,mCurrentBodyFatPercentage,mDeltaBodyFatPercentage);
			mCurrentBodyWaterPercentage = MockupUtil.generateValue(mMinBodyWaterPercentage,mMaxBodyWaterPercentage,mCurrentBodyWaterPercentage,mDeltaBodyWaterPercentage);
			// Stays -1 when the logged profile does not allow a BMI calculation.
			double BMI = -1;
			
			if (TargetHelper.isBMICalculable(ProfileManager.getInstance().getCurrentLoggedProfile())){
				BMI = TargetHelper.calculateBMI(mCurrentWeight, ProfileManager.getInstance().getCurrentLoggedProfile());
			}		
			// Passes the current clock time rather than the event's time, so every generated event
			// uses the same moment for this calculation.
			double kCal = TargetHelper.calculateKCal(ProfileManager.getInstance().getCurrentLoggedProfile(), mCurrentWeight, System.currentTimeMillis());
			
			TargetData td = new TargetData(mCurrentWeight,mCurrentMuscleWeightPercentage,mCurrentBonesWeight,mCurrentBodyFatPercentage,mCurrentBodyWaterPercentage,BMI,mSettingsTarget.getUnit(),mSettingsTarget.getAimedValue(mSettingsTarget.getUnit()),kCal,mSettingsTarget.getIsAthleteMode());
			
			
			return td;
		}	
}
