/*
 * Holds blood-pressure and pulse limits: minimum and maximum systolic, diastolic and pulse values,
 * plus a mode flag. In WHO mode each getter returns the fixed CardioUtils WHO constant; otherwise
 * it returns the stored custom value. Setters always store, so custom values survive a switch to
 * WHO mode and back. The isXValid checks go through these getters and judge whichever values the
 * mode makes current against CardioUtils' allowed ranges, while equals, hashCode and clone use the
 * stored fields.
 */
package com.melrato.vitadock.models;

import com.melrato.vitadock.datautils.CardioUtils;
import com.melrato.vitadock.datautils.CommonConstants;

public class SettingsCardio implements Cloneable {

	/**
	 * No constructor sets this and only setId writes it, so new objects and copies start at 0.
	 */
	protected long mId;

	/**
	 * The default constructor sets this true, and setSettings can only turn it on.
	 */
	protected boolean mSettingsSet;

	protected double mMinSysValue;

	protected double mMaxSysValue;

	protected double mMinDiaValue;

	protected double mMaxDiaValue;

	protected double mMinPulseValue;

	protected double mMaxPulseValue;

	protected int mDefinedValuesType; // Defines if need to return defined (0) or custom values

	public SettingsCardio(boolean settingsSet, double minSysValue, double maxSysValue, double minDiaValue, double maxDiaValue, double minPulseValue,
			double maxPulseValue, int definedValuesType) {

		mSettingsSet = settingsSet;
		mMinSysValue = minSysValue;
		mMaxSysValue = maxSysValue;

		mMinDiaValue = minDiaValue;
		mMaxDiaValue = maxDiaValue;

		mMinPulseValue = minPulseValue;
		mMaxPulseValue = maxPulseValue;

		mDefinedValuesType = definedValuesType;
	}

	/**
	 * Defaults to the WHO bounds, both as stored values and as current ones, with mode 0 and the
	 * settings marked as set.
	 */
	public SettingsCardio() {
		this(true, CardioUtils.WHO_MIN_SYS_VALUE, CardioUtils.WHO_MAX_SYS_VALUE, CardioUtils.WHO_MIN_DIA_VALUE, CardioUtils.WHO_MAX_DIA_VALUE, CardioUtils.WHO_MIN_PULSE_VALUE,
				CardioUtils.WHO_MAX_PULSE_VALUE, 0);
	}

	/**
	 * Copies the flag, the six stored bounds and the mode. mId is not copied, so the copy has id
	 * 0.
	 */
	public SettingsCardio(SettingsCardio settingsCardio) {
		this(settingsCardio.mSettingsSet, settingsCardio.mMinSysValue, settingsCardio.mMaxSysValue, settingsCardio.mMinDiaValue, settingsCardio.mMaxDiaValue,
				settingsCardio.mMinPulseValue, settingsCardio.mMaxPulseValue, settingsCardio.mDefinedValuesType);
	}

	public double getMinSysValue() {
		// When the mode equals SETTINGS_DEFINED_VALUES_TYPE_WHO the stored value is ignored, and
		// every getter below follows the same rule.
		return mDefinedValuesType == CommonConstants.SETTINGS_DEFINED_VALUES_TYPE_WHO ? CardioUtils.WHO_MIN_SYS_VALUE : mMinSysValue;
	}

	public void setMinSysValue(double minSysValue) {
		mMinSysValue = minSysValue;
	}

	public double getMaxSysValue() {
		return mDefinedValuesType == CommonConstants.SETTINGS_DEFINED_VALUES_TYPE_WHO ? CardioUtils.WHO_MAX_SYS_VALUE : mMaxSysValue;
	}

	public void setMaxSysValue(double maxSysValue) {
		mMaxSysValue = maxSysValue;
	}

	public double getMinDiaValue() {
		return mDefinedValuesType == CommonConstants.SETTINGS_DEFINED_VALUES_TYPE_WHO ? CardioUtils.WHO_MIN_DIA_VALUE : mMinDiaValue;
	}

	public void setMinDiaValue(double minDiaValue) {
		mMinDiaValue = minDiaValue;
	}

	public double getMaxDiaValue() {
		return mDefinedValuesType == CommonConstants.SETTINGS_DEFINED_VALUES_TYPE_WHO ? CardioUtils.WHO_MAX_DIA_VALUE : mMaxDiaValue;
	}

	public void setMaxDiaValue(double maxDiaValue) {
		mMaxDiaValue = maxDiaValue;
	}

	public double getMinPulseValue() {
		return mDefinedValuesType == CommonConstants.SETTINGS_DEFINED_VALUES_TYPE_WHO ? CardioUtils.WHO_MIN_PULSE_VALUE : mMinPulseValue;
	}

	public void setMinPulseValue(double minPulseValue) {
		mMinPulseValue = minPulseValue;
	}

	public double getMaxPulseValue() {
		return mDefinedValuesType == CommonConstants.SETTINGS_DEFINED_VALUES_TYPE_WHO ? CardioUtils.WHO_MAX_PULSE_VALUE : mMaxPulseValue;
	}

	public void setMaxPulseValue(double maxPulseValue) {
		mMaxPulseValue = maxPulseValue;
	}

	/**
	 * Valid means inside the allowed systolic range and strictly below the maximum. With min 120
	 * and max 120, both this and isMaxSysValueValid return false, since each checks min < max.
	 */
	public boolean isMinSysValueValid() {
		return getMinSysValue() >= CardioUtils.getSysMinAllowedValue() && getMinSysValue() <= CardioUtils.getSysMaxAllowedValue()
				&& getMinSysValue() < getMaxSysValue();
	}

	public boolean isMaxSysValueValid() {
		return getMaxSysValue() >= CardioUtils.getSysMinAllowedValue() && getMaxSysValue() <= CardioUtils.getSysMaxAllowedValue()
				&& getMinSysValue() < getMaxSysValue();
	}

	public boolean isMinDiaValueValid() {
		return getMinDiaValue() >= CardioUtils.getDiaMinAllowedValue() && getMinDiaValue() <= CardioUtils.getDiaMaxAllowedValue()
				&& getMinDiaValue() < getMaxDiaValue();
	}

	public boolean isMaxDiaValueValid() {
		return getMaxDiaValue() >= CardioUtils.getDiaMinAllowedValue() && getMaxDiaValue() <= CardioUtils.getDiaMaxAllowedValue()
				&& getMinDiaValue() < getMaxDiaValue();
	}

	public boolean isMinPulseValueValid() {
		return getMinPulseValue() >= CardioUtils.getPulseMinAllowedValue() && getMinPulseValue() <= CardioUtils.getPulseMaxAllowedValue()
				&& getMinPulseValue() < getMaxPulseValue();
	}

	public boolean isMaxPulseValueValid() {
		return getMaxPulseValue() >= CardioUtils.getPulseMinAllowedValue() && getMaxPulseValue() <= CardioUtils.getPulseMaxAllowedValue()
				&& getMinPulseValue() < getMaxPulseValue();
	}

	public int getDefinedValuesType() {
		return mDefinedValuesType;
	}

	public void setDefinedValuesType(int definedValuesType) {
		mDefinedValuesType = definedValuesType;
	}

	public long getId() {
		return mId;
	}

	public void setId(long mId) {
		this.mId = mId;
	}

	public boolean wasSettingsSet() {
		return mSettingsSet;
	}

	public void setSettings() {
		mSettingsSet = true;
	}

	@Override
	public String toString() {
		// Prints the stored fields, not the WHO values the getters may return, and leaves out the
		// settings-set flag.
		return "SettingsCardio [definedValuesType=" + mDefinedValuesType + ", mId=" + mId + ", maxDiaValue=" + mMaxDiaValue + ", maxPulseValue=" + mMaxPulseValue
				+ ", maxSysValue=" + mMaxSysValue + ", minDiaValue=" + mMinDiaValue + ", minPulseValue=" + mMinPulseValue + ", minSysValue=" + mMinSysValue + "]";
	}

	@Override
	public int hashCode() {
		// A 31-multiplier hash over the mode, the id and the six bounds. Each long or double bit
		// pattern is folded to an int by XOR of its high and low 32 bits; for example, bits
		// 0x0000000100000002 give 3.
		final int prime = 31;
		int result = 1;
		result = prime * result + mDefinedValuesType;
		result = prime * result + (int) (mId ^ (mId >>> 32));
		long temp;
		temp = Double.doubleToLongBits(mMaxDiaValue);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		temp = Double.doubleToLongBits(mMaxPulseValue);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		temp = Double.doubleToLongBits(mMaxSysValue);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		temp = Double.doubleToLongBits(mMinDiaValue);

		result = prime * result + (int) (temp ^ (temp >>> 32));
		temp = Double.doubleToLongBits(mMinPulseValue);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		temp = Double.doubleToLongBits(mMinSysValue);
		result = prime * result + (int) (temp ^ (temp >>> 32));

		return result;
	}

	@Override
	public boolean equals(Object obj) {
		boolean result = true;

		if (this == obj)
			result = true;

		else if (obj == null) {
			result = false;
		}

		else if (!(obj instanceof SettingsCardio)) {
			result = false;
		}

		// we comparing current with specified object
		else {
			SettingsCardio other = (SettingsCardio) obj;

			// Compares the mode and the six stored bounds through doubleToLongBits, so NaN matches
			// NaN while 0.0 and -0.0 differ. The id and the settings-set flag are not compared.
			if (mDefinedValuesType != other.mDefinedValuesType)
				result = false;
			else if (Double.doubleToLongBits(mMaxDiaValue) != Double.doubleToLongBits(other.mMaxDiaValue))
				result = false;
			else if (Double.doubleToLongBits(mMaxPulseValue) != Double.doubleToLongBits(other.mMaxPulseValue))
				result = false;
			else if (Double.doubleToLongBits(mMaxSysValue) != Double.doubleToLongBits(other.mMaxSysValue))
				result = false;
			else if (Double.doubleToLongBits(mMinDiaValue) != Double.doubleToLongBits(other.mMinDiaValue))
				result = false;
			else if (Double.doubleToLongBits(mMinPulseValue) != Double.doubleToLongBits(other.mMinPulseValue))
				result = false;
			else if (Double.doubleToLongBits(mMinSysValue) != Double.doubleToLongBits(other.mMinSysValue))
				result = false;
		}

		return result;
	}

	/**
	 * Builds the copy with the copy constructor instead of Object.clone, so the copy also carries
	 * id 0.
	 */
	public Object clone() {
		SettingsCardio cloneSettings = new SettingsCardio(this);

		return cloneSettings;
	}
}
