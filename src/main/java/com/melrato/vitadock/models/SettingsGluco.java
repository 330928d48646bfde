/*
 * Keeps glucose preferences: display unit, food unit, grams per carb unit, up to three named forms
 * of therapy and a target range. The target bounds are always stored in mg/dL, and the getters and
 * setters convert through GlucoUtils using the current mUnit. A setter's value is therefore read
 * in whatever unit is set at that moment. The validity checks work on the stored values, and the
 * copy constructor backs clone.
 */
package com.melrato.vitadock.models;

import com.melrato.vitadock.datautils.GlucoUtils;

public class SettingsGluco implements Cloneable {

	protected boolean  mSettingsSet;
	protected int		mUnit;
	protected int		mFoodUnit;
	protected double	mGramsInCarb;
	protected String[]	mFormsOfTherapy;
	/**
	 * Both bounds start at -1, which fails the >= 0 test, so a fresh object reports invalid
	 * targets until both bounds are set.
	 */
	protected double 	mMinTargetMGDLValue;
	protected double 	mMaxTargetMGDLValue;
	protected long 		mId;
	
	public SettingsGluco() {
		mSettingsSet 			= false;
		mUnit 					= 0; 
		mFoodUnit 				= 0;
		mGramsInCarb 			= 12;
		mFormsOfTherapy 		= new String[3];
		mMinTargetMGDLValue 	= -1;
		mMaxTargetMGDLValue 	= -1;
	}
	
	public SettingsGluco(SettingsGluco sg) {
		mSettingsSet 			= sg.mSettingsSet;
		mUnit 					= sg.mUnit; 
		mFoodUnit 				= sg.mFoodUnit;
		mGramsInCarb 			= sg.mGramsInCarb;
		// The array is cloned so that setFormOfTherapy on the copy leaves the source untouched;
		// the strings themselves are shared.
		mFormsOfTherapy 		= sg.mFormsOfTherapy.clone();
		mMinTargetMGDLValue 	= sg.mMinTargetMGDLValue;
		mMaxTargetMGDLValue 	= sg.mMaxTargetMGDLValue;
		mId 					= sg.mId;
	}
	
	@Override
	public Object clone() {
		SettingsGluco cloneSettings = new SettingsGluco(this);
		return cloneSettings;
	}

	@Override
	public boolean equals(Object o) {
		boolean result = false;
		
		if (o instanceof SettingsGluco) {
			SettingsGluco other = (SettingsGluco) o;
			boolean formsEqual = true;
			int i = mFormsOfTherapy.length;
			while (--i >= 0){
				// unset forms of therapy are null
				if (mFormsOfTherapy[i] == null ? other.mFormsOfTherapy[i] != null
						: !mFormsOfTherapy[i].equals(other.mFormsOfTherapy[i])) {
					formsEqual = false;
				}
			}
			
			if (	mUnit 					== other.mUnit					&& 
					formsEqual												&&
					mFoodUnit 				== other.mFoodUnit				&&
					mGramsInCarb 			== other.mGramsInCarb			&&
					mMinTargetMGDLValue 	== other.mMinTargetMGDLValue	&&
					mMaxTargetMGDLValue 	== other.mMaxTargetMGDLValue) {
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

	/**
	 * Changing the unit does not rescale the stored targets. It only changes what the target
	 * getters return and how later setter values are read, so set the unit before entering targets
	 * in that unit.
	 */
	public void setGlucoUnit(int glucoUnit) {
		this.mUnit = glucoUnit;
	}

	public int getFoodUnit() {
		return mFoodUnit;
	}

	public void setFoodUnit(int foodUnit) {
		this.mFoodUnit = foodUnit;
	}

	public double getGramsInCarb() {
		return mGramsInCarb;
	}

	public void setGramsInCarb(double gramsInCarb) {
		this.mGramsInCarb = gramsInCarb;
	}

	/**
	 * Returns the live array, so writes through it change these settings. setFormsOfTherapy, by
	 * contrast, stores a copy.
	 */
	public String[] getFormsOfTherapy() {
		return mFormsOfTherapy;
	}
	public String getFormOfTherapy(int index) {
		return mFormsOfTherapy[index];
	}

	public void setFormsOfTherapy(String[] formsOfTherapy) {
		//TODO: do we really want to keep a fixed-size array? 
		this.mFormsOfTherapy = formsOfTherapy.clone();
	}
	public void setFormOfTherapy(int index, String therapyName) {
		this.mFormsOfTherapy[index] = therapyName;
	}

	public double getMinTargetValue() {
		return GlucoUtils.getValueInUnit(mMinTargetMGDLValue, mUnit);
	}
	
	public void setMinTargetValue(double value) {
		mMinTargetMGDLValue = GlucoUtils.getMGDLValueFromUnit(value, mUnit);
	}
	
	public double getMaxTargetValue() {
		return GlucoUtils.getValueInUnit(mMaxTargetMGDLValue, mUnit);
	}

	public void setMaxTargetValue(double value) {
		mMaxTargetMGDLValue = GlucoUtils.getMGDLValueFromUnit(value, mUnit);
	}

	public boolean areTargetValuesValid() {
		return isMinTargetValueValid() && isMaxTargetValueValid() && isGramsInCarbValueValid();
	}

    /**
     * The bounds come from GlucoUtils for unit 0 whatever mUnit is. The minimum must be strictly
     * above that lower bound and strictly below the maximum.
     */
    public boolean isMinTargetValueValid() {
        return (mMinTargetMGDLValue >= 0 &&
                mMaxTargetMGDLValue > mMinTargetMGDLValue &&
                mMinTargetMGDLValue > GlucoUtils.getMinAllowedValue(0));
    }

    public boolean isMaxTargetValueValid() {
        return (mMaxTargetMGDLValue >= 0 &&
                mMaxTargetMGDLValue > mMinTargetMGDLValue &&
                mMaxTargetMGDLValue < GlucoUtils.getMaxAllowedValue(0));
    }

    public boolean isGramsInCarbValueValid() {
        return (mGramsInCarb > 0);
    }

    public boolean wasSettingsSet() {
		return mSettingsSet;
	}

	public void setSettings() {
		this.mSettingsSet = true;
	}

	@Override
	public String toString() {
		return "SettingsGluco [mFormsOfTherapy=" + mFormsOfTherapy + ", mFoodUnit=" + mFoodUnit + ", mGramsInCarb"+ mGramsInCarb + ", mMaxTargetMGDLValue=" + mMaxTargetMGDLValue + ", mMinTargetMGDLValue=" + mMinTargetMGDLValue + ", mUnit=" + mUnit + "]";
	}

	public void setId(long id) {
		this.mId = id;
	}
}
