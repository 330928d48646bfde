/*
 * A one-dimensional bounded random walk: each generateMeasurment call moves mCurrentValue by up to
 * ±mDeltaValue/2, reflects it back inside [mMinValue, mMaxValue], and wraps it in the model class
 * for the requested type. Units and target ranges come from the settings fetched at construction.
 * Because the value is kept in the field, consecutive events continue from the previous one.
 */
package com.melrato.vitadock.mockup;

import com.melrato.vitadock.datautils.CommonConstants;
import com.melrato.vitadock.models.CarboData;
import com.melrato.vitadock.models.GlucoData;
import com.melrato.vitadock.models.InsulinData;
import com.melrato.vitadock.models.MeasurmentData;
import com.melrato.vitadock.models.SettingsGluco;
import com.melrato.vitadock.models.SettingsTarget;
import com.melrato.vitadock.models.SettingsThermo;
import com.melrato.vitadock.models.SportData;
import com.melrato.vitadock.models.ThermoData;

import java.util.Random;

import junit.framework.Assert;

public class MockupGeneratorSignleValue extends MockupGenerator{
	SettingsGluco mSettingsGluco = mSettingsManager.getGlucoSettings();
	SettingsTarget mSettingsTarget =mSettingsManager.getTargetSettings();
	SettingsThermo mSettingsThermo =mSettingsManager.getThermoSettings();
	public double mCurrentValue;
	public double mMinValue;
	public double mMaxValue;	
	public double mDeltaValue;


	@Override
	protected MeasurmentData generateMeasurment(int type) {
		MeasurmentData md = null;
		// The walk advances before the type is checked, so it advances even for a type that then
		// fails the assertion below.
		mCurrentValue = MockupUtil.generateValue(mMinValue,mMaxValue,mCurrentValue, mDeltaValue);
		
		switch(type){
		case CommonConstants.TYPE_GLUCO:
			md = new GlucoData(mCurrentValue,mSettingsGluco.getUnit(),mSettingsGluco.getMinTargetValue(),mSettingsGluco.getMaxTargetValue());
			break;
		case CommonConstants.TYPE_INSULIN:			
			md = new InsulinData(randomIdxOfDefinedFormsOfTherapy(),mCurrentValue,mSettingsGluco.getFormsOfTherapy());
			break;
		case CommonConstants.TYPE_CARBO:
			md = new CarboData(mCurrentValue,0);
			break;
		case CommonConstants.TYPE_THERMO:
			md = new ThermoData(mCurrentValue,mSettingsThermo.getUnit(),mSettingsThermo.getMinTargetTemperature(),mSettingsThermo.getMaxTargetTemperature());
			break;
		case CommonConstants.TYPE_SPORT:
			md = new SportData(mCurrentValue);
			break;			
		}
		
		// junit's assertNotNull throws AssertionFailedError when the type matches none of the five
		// cases.
		Assert.assertNotNull(md);
		return md;			
	}
	
	/**
	 * Returns -1 when there are no forms of therapy. If the random pick is null or empty, it falls
	 * back to the last non-empty entry, because the loop keeps overwriting. For example, ["", "A",
	 * "B"] with pick 0 gives 2, and an array with only empty entries gives -1.
	 */
	private int randomIdxOfDefinedFormsOfTherapy(){
		// A new Random seeded with the clock, so calls within the same millisecond pick the same
		// index.
		Random rand = new Random(System.currentTimeMillis());
		String[] formsOfTherapy = mSettingsGluco.getFormsOfTherapy();
		int chosenFormOfTherapyIdx = formsOfTherapy != null && formsOfTherapy.length > 0 ? rand.nextInt(formsOfTherapy.length) : -1;
		// the randomly chosen form is empty, fall back to a defined one
		if (formsOfTherapy != null && formsOfTherapy.length>0 &&(formsOfTherapy[chosenFormOfTherapyIdx] == null
				|| (formsOfTherapy[chosenFormOfTherapyIdx]!= null &&formsOfTherapy[chosenFormOfTherapyIdx].length()==0))){
			
			chosenFormOfTherapyIdx = -1;
			
			for (int i = 0; i < formsOfTherapy.length; i++) {		
				if (formsOfTherapy[i]!=null && formsOfTherapy[i].length()>0){
					chosenFormOfTherapyIdx = i;								
				}
			}

		}
		return chosenFormOfTherapyIdx;
	}

}
