/*
 * Holds temperature preferences: display unit, a custom target range stored in Celsius, and a
 * defined-values type that chooses between that custom range and the fixed WHO constants from
 * ThermoUtils. Getters convert the chosen bound into mUnit, and setters convert their input from
 * mUnit back to Celsius. The validity checks are built on the getters, so they test whichever
 * range is active, in the display unit. The default constructor marks the settings as set and
 * seeds the custom range with the WHO constants.
 */
package com.melrato.vitadock.models;

import com.melrato.vitadock.datautils.CommonConstants;
import com.melrato.vitadock.datautils.ThermoUtils;

public class SettingsThermo implements Cloneable {

	protected int mUnit;
	protected double mMinTargetTemperature;
	protected double mMaxTargetTemperature;
	protected long mId;
	protected int mDefinedValuesType;
	protected boolean mSettingsSet;
	
	public SettingsThermo(boolean settingsSet, int unit, double minTargetTemperature, double maxTargetTemperature, int definedValuesType) {
		mSettingsSet 			= settingsSet;
		mUnit 					= unit; 
		mMinTargetTemperature 	= minTargetTemperature;
		mMaxTargetTemperature 	= maxTargetTemperature;
		mDefinedValuesType		= definedValuesType;
	}
	
	public SettingsThermo() {
		this(true, 0, ThermoUtils.WHO_MIN_TEMPERATURE, ThermoUtils.WHO_MAX_TEMPERATURE, 0); 
	}
	
	public SettingsThermo(SettingsThermo sg) {
		mSettingsSet 			= sg.mSettingsSet;
		mUnit 					= sg.mUnit; 
		mMinTargetTemperature 	= sg.mMinTargetTemperature;
		mMaxTargetTemperature 	= sg.mMaxTargetTemperature;
		mDefinedValuesType 		= sg.mDefinedValuesType;
		mId 					= sg.mId;
	}
	
	@Override
	public Object clone() {
		SettingsThermo cloneSettings = new SettingsThermo(this);
		return cloneSettings;
	}

	@Override
	public boolean equals(Object o) {
		boolean result = false;
		
		if (o instanceof SettingsThermo) {
			SettingsThermo other = (SettingsThermo) o;
			
			if (	
				mUnit 				== other.mUnit					&& 
				mDefinedValuesType 	== other.mDefinedValuesType	 	&&
				mMinTargetTemperature	== other.mMinTargetTemperature	&&
				mMaxTargetTemperature	== other.mMaxTargetTemperature) {
			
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

	public void setUnit(int glucoUnit) {
		this.mUnit = glucoUnit;
	}

	public int getDefinedValuesType() {
		return mDefinedValuesType;
	}

	public void setDefinedValuesType(int definedValuesType) {
		this.mDefinedValuesType = definedValuesType;
	}

	public double getMinTargetTemperature() {
		// When the type is the WHO type, the stored minimum is bypassed, so
		// setMinTargetTemperature has no visible effect until the type changes.
		return ThermoUtils.getTemperatureInUnit( (mDefinedValuesType == CommonConstants.SETTINGS_DEFINED_VALUES_TYPE_WHO ? ThermoUtils.WHO_MIN_TEMPERATURE : mMinTargetTemperature), mUnit);
	}
	
	public void setMinTargetTemperature(double value) {
		// The value is read in the unit current at call time, and changing the unit afterwards
		// does not rescale it.
		mMinTargetTemperature = ThermoUtils.getCelsiusTemperatureFromUnit(value, mUnit);
	}

	public double getMaxTargetTemperature() {
		return ThermoUtils.getTemperatureInUnit( (mDefinedValuesType == CommonConstants.SETTINGS_DEFINED_VALUES_TYPE_WHO ? ThermoUtils.WHO_MAX_TEMPERATURE : mMaxTargetTemperature), mUnit);
	}
	
	public void setMaxTargetTemperature(double value) {
		mMaxTargetTemperature = ThermoUtils.getCelsiusTemperatureFromUnit(value, mUnit);
	}
	
	public boolean isMinTemperatureValid() {
		// The minimum must lie within the allowed ThermoUtils range for mUnit, inclusive at both
		// ends, and stay strictly below the maximum. The maximum check mirrors this.
		return (getMinTargetTemperature() >= ThermoUtils.getMinAllowedTemperature(mUnit) && getMinTargetTemperature() <= ThermoUtils.getMaxAllowedTemperature(mUnit) &&
				getMinTargetTemperature() < getMaxTargetTemperature() );
	}
	
	public boolean isMaxTemperatureValid() {
		return (getMaxTargetTemperature() >= ThermoUtils.getMinAllowedTemperature(mUnit) && getMaxTargetTemperature() <= ThermoUtils.getMaxAllowedTemperature(mUnit) &&
				getMinTargetTemperature() < getMaxTargetTemperature() );
	}

	public boolean wasSettingsSet() {
		return mSettingsSet;
	}

	public void setSettings() {
		this.mSettingsSet = true;
	}

	@Override
	public String toString() {
		return "SettingsThermo [m_definedValuesType=" + mDefinedValuesType + ", m_maxTargetTemperature=" + mMaxTargetTemperature
				+ ", m_minTargetTemperature=" + mMinTargetTemperature + ", m_unit=" + mUnit + "]";
	}

	public void setId(long id) {
		this.mId = id;
	}
}
