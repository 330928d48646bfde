/*
 * Temperature measurement that holds a value plus minimum and maximum target temperatures, all
 * stored in Celsius. The setters and the full constructor convert from the caller's unit through
 * ThermoUtils.getCelsiusTemperatureFromUnit, and the getters convert back with
 * ThermoUtils.getTemperatureInUnit, so the same object can be read in any unit ThermoUtils
 * handles. The set checks pass unit 0 because the stored values are in Celsius.
 */
package com.melrato.vitadock.models;

import com.melrato.vitadock.datautils.ThermoUtils;
import com.melrato.vitadock.utils.Utils;

public class ThermoData extends MeasurmentData {
    
    private static final long serialVersionUID = -4357042683541936435L;
    
    protected double mValue;
    protected double mMaxTargetTemperature;
    protected double mMinTargetTemperature;
    
    /**
     * Uses unit 0 (Celsius) and -1 for the value and both targets.
     */
    public ThermoData(){
        this(-1, 0, -1, -1);
    }
    
    /**
     * Passes unit 0 because the source fields are already in Celsius. Argument order is value,
     * unit, min, max, matching the four-argument constructor.
     */
    public ThermoData(ThermoData thermoData){
        this(thermoData.mValue, 0, thermoData.mMinTargetTemperature, thermoData.mMaxTargetTemperature);
    }
    
    public ThermoData(double valueInUnit,
                      int temperatureUnit, 
                      double minTraget,
                      double maxTarget){
        
        this(-1, valueInUnit, temperatureUnit, minTraget, maxTarget);
    }
    
    /**
     * Routes each value through its setter, so conversion to Celsius happens in one place.
     */
    public ThermoData(long id,
                      double valueInUnit,
                      int temperatureUnit, 
                      double minTraget,
                      double maxTarget){
        
        mId = id;
        setValueInUnits(valueInUnit, temperatureUnit);
        setMinTargetTemperature(minTraget, temperatureUnit);
        setMaxTargetTemperature(maxTarget, temperatureUnit);
    }

    public double getValueInUnits(int temperatureUnit) {
        return ThermoUtils.getTemperatureInUnit(mValue, temperatureUnit);
    }
    
    /**
     * Converts first, then rounds to the digit count ThermoUtils gives for that unit.
     */
    public double getRoundedValueInUnits(int temperatureUnit) {
        return Utils.roundEx(ThermoUtils.getTemperatureInUnit(mValue, temperatureUnit), 
                     ThermoUtils.getFractionDigits(temperatureUnit));
    }
    
    
    public void setValueInUnits(double valueInUnit, int temperatureUnit) {
        this.mValue = ThermoUtils.getCelsiusTemperatureFromUnit(valueInUnit, temperatureUnit);
    }
    
    // stored temperatures are in Celsius, which is unit 0
    public boolean isTemperatureSet(){
        return ThermoUtils.isTemperatureSet(mValue, 0);
    }
    
    public double getMinTargetTemperature(int temperatureUnit) {
        return ThermoUtils.getTemperatureInUnit(mMinTargetTemperature, temperatureUnit);
    }
    
    public void setMinTargetTemperature(double minTargetTemperatureInUnit, int temperatureUnit) {
        this.mMinTargetTemperature = 
                ThermoUtils.getCelsiusTemperatureFromUnit(minTargetTemperatureInUnit, temperatureUnit);
    }
    
    public boolean isMinTargetTemperatureSet(){
        return ThermoUtils.isTemperatureSet(mMinTargetTemperature, 0);
    }

    public double getMaxTargetTemperature(int temperatureUnit) {
        return ThermoUtils.getTemperatureInUnit(mMaxTargetTemperature, temperatureUnit);
    }
    
    public void setMaxTargetTemperature(double maxTargetTemperatureInUnit, int temperatureUnit) {
        this.mMaxTargetTemperature = 
                ThermoUtils.getCelsiusTemperatureFromUnit(maxTargetTemperatureInUnit, temperatureUnit);
    }
    
    public boolean isMaxTargetTemperatureSet(){
        return ThermoUtils.isTemperatureSet(mMaxTargetTemperature, 0);
    }

	/**
	 * Shows the raw Celsius values.
	 */
	@Override
	public String toString() {
		return "ThermoData [mMaxTargetTemperature=" + mMaxTargetTemperature
				+ ", mMinTargetTemperature=" + mMinTargetTemperature
				+ ", mValue=" + mValue + ", mId=" + mId + "]";
	}
    
}
