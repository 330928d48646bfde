/*
 * Holds weight-target preferences: display unit, aimed weight, input mode and an athlete flag. The
 * aimed weight is stored in kilograms and converted through TargetUtils on the way in and out.
 * Because of that, getAimedValue can return it in any unit regardless of mUnit. The default
 * constructor marks the settings as set, with aimed value -1 and unit and input mode 0.
 */
package com.melrato.vitadock.models;

import com.melrato.vitadock.datautils.TargetUtils;

public class SettingsTarget implements Cloneable { 
	
	protected long 	 	mId;
	protected boolean 	mSettingsSet;
	protected int 		mUnit;
	protected double 	mAimedValue;
	protected int 		mInputMode;
	protected boolean 	mIsAthleteMode;
	
	public SettingsTarget(boolean isSet, int unit, double aimedValue, int inputMode, boolean isAthleteMode) {
		mSettingsSet 	= isSet;
		mUnit 			= unit; 
		mAimedValue 	= aimedValue;
		mInputMode 		= inputMode;
		mIsAthleteMode 	= isAthleteMode;
	}
	
	public SettingsTarget(SettingsTarget ts) {
		this(ts.mSettingsSet, ts.mUnit, ts.mAimedValue, ts.mInputMode, ts.mIsAthleteMode);
	}
	
	public SettingsTarget() {
		this(true, 0, -1, 0, false);
	}
	
	@Override
	public Object clone() {
		SettingsTarget cloneSettings = new SettingsTarget(this);
		return cloneSettings;
	}

	@Override
	public boolean equals(Object o) {
		boolean result = false;
		
		if (o instanceof SettingsTarget) {
			SettingsTarget other = (SettingsTarget) o;
			
			if (	mUnit 		== other.mUnit			&& 
					mAimedValue == other.mAimedValue	&&
					mInputMode 	== other.mInputMode		&& 
					mIsAthleteMode == other.mIsAthleteMode) {
				result = true;
			}
			else {
				result = false;
			}
		}
			
		return result;
	}

	public int getUnit() {
		return mUnit;
	}
	public void setUnit(int unit) {
		this.mUnit = unit;
	}
	
	/**
	 * Converts using the stored display unit, while getAimedValue takes the unit from the caller.
	 */
	public double getAimedValueInSettingsUnit() {
		return TargetUtils.convertWeightFromKgToUnit(mAimedValue, mUnit);
	}
	public double getAimedValue(int unit) {
		return TargetUtils.convertWeightFromKgToUnit(mAimedValue, unit);
	}
	/**
	 * The unit parameter only describes aimedValue; mUnit is left unchanged.
	 */
	public void setAimedValue(double aimedValue, int unit) {
		this.mAimedValue = TargetUtils.convertWeightFromUnitToKg(aimedValue, unit);
	}
	
	public int getInputMode() {
		return mInputMode;
	}
	public void setInputMode(int inputMode) {
		this.mInputMode = inputMode;
	}
	
	public void setIsAthleteMode(boolean isAthleteMode) {
		this.mIsAthleteMode = isAthleteMode;
	}
	public boolean getIsAthleteMode() {
		return mIsAthleteMode;
	}
	
	public boolean wasSettingsSet() {
		return mSettingsSet;
	}
	public void setSettings() {
		mSettingsSet = true;
	}
	
	@Override
	public String toString() {
		return "SettingsTarget [mId=" + mId + ", m_aimedValue=" + mAimedValue + ", m_inputMode=" + mInputMode + ", m_unit=" + mUnit + "]";
	}

	public void setId(long id) {
		this.mId = id;
	}
	
}
