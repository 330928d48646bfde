/*
 * Wraps one sport measurement value with an id. The no-argument constructor starts both at -1, and
 * the single-value constructor gives id -1. SportUtils decides whether a value counts as set and
 * supplies the digit count used for rounding.
 */
package com.melrato.vitadock.models;

import com.melrato.vitadock.datautils.SportUtils;
import com.melrato.vitadock.utils.Utils;

public class SportData extends MeasurmentData {

    private static final long serialVersionUID = 8988600279192174633L;
    
    protected double mValue;
    
    public SportData() {
        mValue = -1.0; 
        mId = -1;
    }
    public SportData(double value) {
        this(-1, value);
    }

    public SportData(long id, double value) {
        mValue = value;
        mId = id;
    }
    
    
    public SportData(SportData cd) {
        this(cd.mId, cd.mValue);
    }
    
    public double getValue() {
        return mValue;
    }
    

    /**
     * Rounds with the digit count from SportUtils through Utils.roundEx, and leaves mValue
     * unchanged.
     */
    public double getRoundedValue() {
        return Utils.roundEx(mValue, SportUtils.getFractionDigits());
    }
    public void setValue(double value) {

        mValue = value;

    }
    
    public boolean isSportValueSet() {
        return SportUtils.isSportValueSet(mValue);
    }
    
    @Override
    public String toString() {
        return "CarboData [value=" + mValue + "]";
    }
}
