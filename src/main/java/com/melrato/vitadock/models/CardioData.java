/*
 * Holds one blood-pressure reading: systolic, diastolic and pulse values, an arrhythmia flag, a
 * measurement type, and min/max bounds for each of the three values. Values are stored as given,
 * with no unit conversion, while the is...Set checks and the rounding precision come from
 * CardioUtils. The default constructor fills every field with -1, which isMeasurmentTypeSet and
 * isArrhytmicDefined treat as unset. equals and hashCode cover only the three readings, the
 * arrhythmia state and the measurement type, not the bounds.
 */
package com.melrato.vitadock.models;

import com.melrato.vitadock.datautils.CardioUtils;
import com.melrato.vitadock.utils.Utils;

public class CardioData extends MeasurmentData
{
    private static final long serialVersionUID = -5636779781036539022L;

    protected double sysValue;
    protected double diaValue;
    protected double pulseValue;

    protected int isArrhythmic; // 1 - true, 0 - false, -1 - unknown
    /**
     * -1 means no type is recorded; see isMeasurmentTypeSet.
     */
    protected int measurmentType;

    /**
     * Each bound is tested with the same CardioUtils check as its reading; for example,
     * mMinSysValue uses isSysValueSet.
     */
    protected double mMinSysValue;
    protected double mMaxSysValue;
    protected double mMinDiaValue;
    protected double mMaxDiaValue;
    protected double mMinPulseValue;
    protected double mMaxPulseValue;

    public CardioData()
    {
        // Eleven -1 arguments start every reading, bound, the arrhythmia flag and the measurement
        // type out as unset.
        this(-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1);
    }

    public CardioData(CardioData cardioData)
    {
        // Copies the readings, flag, type and all six bounds by value through the full
        // constructor.
        this(cardioData.sysValue, cardioData.diaValue, cardioData.pulseValue, cardioData.isArrhythmic,
                     cardioData.measurmentType, cardioData.mMinSysValue, cardioData.mMaxSysValue,
                     cardioData.mMinDiaValue, cardioData.mMaxDiaValue, cardioData.mMinPulseValue,
                     cardioData.mMaxPulseValue);
    }

    /**
     * Parameter order is sys, dia, pulse, arrhythmia state (1, 0 or -1), type, then the min/max
     * pairs for sys, dia and pulse. Since every bound is a plain double, passing them out of order
     * silently swaps readings without any error.
     */
    public CardioData(double sysValue, double diaValue, double mPulseValue, int isArrhythmic, int measurmentType,
                      double minSysValue, double maxSysValue, double minDiaValue, double maxDiaValue,
                      double minPulseValue, double maxPulseValue)
    {
        this.sysValue = sysValue;
        this.diaValue = diaValue;
        this.pulseValue = mPulseValue;
        this.isArrhythmic = isArrhythmic;
        this.measurmentType = measurmentType;

        mMinSysValue = minSysValue;
        mMaxSysValue = maxSysValue;
        mMinDiaValue = minDiaValue;
        mMaxDiaValue = maxDiaValue;
        mMinPulseValue = minPulseValue;
        mMaxPulseValue = maxPulseValue;
    }

    public double getSysValue()
    {
        return sysValue;
    }

    public double getRoundedSysValue()
    {
        // Rounds to the blood-pressure precision from CardioUtils; getRoundedDiaValue shares that
        // precision, while pulse uses its own.
        return Utils.roundEx(sysValue, CardioUtils.getBloodPressureFractionDigits());
    }

    public void setSysValue(double sysValue)
    {
        this.sysValue = sysValue;
    }

    public boolean isSysValueSet()
    {
        return CardioUtils.isSysValueSet(sysValue);
    }

    public double getDiaValue()
    {
        return diaValue;
    }

    public double getRoundedDiaValue()
    {
        return Utils.roundEx(diaValue, CardioUtils.getBloodPressureFractionDigits());
    }

    public void setDiaValue(double diaValue)
    {
        this.diaValue = diaValue;
    }

    public boolean isDiaValueSet()
    {
        return CardioUtils.isDiaValueSet(diaValue);
    }

    public double getPulseValue()
    {
        return pulseValue;
    }

    public double getRoundedPulseValue()
    {
        return Utils.roundEx(pulseValue, CardioUtils.getPulseFractionDigits());
    }

    public void setPulseValue(double mPulseValue)
    {
        this.pulseValue = mPulseValue;
    }

    public boolean isPulseValueSet()
    {
        return CardioUtils.isPulseSet(pulseValue);
    }

    /**
     * Both 0 and -1 give false here, so call isArrhytmicDefined first to tell "not arrhythmic"
     * from "unknown".
     */
    public boolean isArrhythmic()
    {
        return isArrhythmic == 1;
    }

    /**
     * Only ever writes 1 or 0; the unknown state -1 can be set only through a constructor.
     */
    public void setArrhythmic(boolean isArrhythmic)
    {
        this.isArrhythmic = isArrhythmic ? 1 : 0;
    }

    public boolean isArrhytmicDefined()
    {
        return isArrhythmic != -1;
    }

    public int getMeasurmentType()
    {
        return measurmentType;
    }

    public void setMeasurmentType(int measurmentType)
    {
        this.measurmentType = measurmentType;
    }

    public double getMinSysValue()
    {
        return mMinSysValue;
    }

    public void setMinSysValue(double minSysValue)
    {
        mMinSysValue = minSysValue;
    }

    public boolean isMinSysValueSet()
    {
        return CardioUtils.isSysValueSet(mMinSysValue);
    }

    public double getMaxSysValue()
    {
        return mMaxSysValue;
    }

    public void setMaxSysValue(double maxSysValue)
    {
        mMaxSysValue = maxSysValue;
    }

    public boolean isMaxSysValueSet()
    {
        return CardioUtils.isSysValueSet(mMaxSysValue);
    }

    public double getMinDiaValue()
    {
        return mMinDiaValue;
    }

    public void setMinDiaValue(double minDiaValue)
    {
        mMinDiaValue = minDiaValue;
    }

    public boolean isMinDiaValueSet()
    {
        return CardioUtils.isDiaValueSet(mMinDiaValue);
    }

    public double getMaxDiaValue()
    {
        return mMaxDiaValue;
    }

    public void setMaxDiaValue(double maxDiaValue)
    {
        mMaxDiaValue = maxDiaValue;
    }

    public boolean isMaxDiaValueSet()
    {
        return CardioUtils.isDiaValueSet(mMaxDiaValue);
    }

    public double getMinPulseValue()
    {
        return mMinPulseValue;
    }

    public void setMinPulseValue(double minPulseValue)
    {
        mMinPulseValue = minPulseValue;
    }

    public boolean isMinPulseSet()
    {
        return CardioUtils.isPulseSet(mMinPulseValue);
    }

    public double getMaxPulseValue()
    {
        return mMaxPulseValue;
    }

    public void setMaxPulseValue(double maxPulseValue)
    {
        mMaxPulseValue = maxPulseValue;
    }

    public boolean isMaxPulseSet()
    {
        return CardioUtils.isPulseSet(mMaxPulseValue);
    }

    public boolean isMeasurmentTypeSet()
    {
        return measurmentType != -1;
    }

    @Override
    public int hashCode()
    {
        final int prime = 31;
        super.hashCode();
        int result = 1;
        long temp;
        temp = Double.doubleToLongBits(diaValue);
        // Folds the 64 bits of the double into an int by XORing the high half onto the low half;
        // for example, bits 0x0000000100000002 give 2 ^ 1 = 3.
        result = prime * result + (int)(temp ^ (temp >>> 32));
        // Maps the tri-state flag to 1231 when it is 1 and to 1237 otherwise, so 0 and -1 hash
        // alike. equals still tells them apart, and the contract holds because equal objects still
        // get equal hashes.
        result = prime * result + (isArrhythmic == 1 ? 1231 : 1237);
        result = prime * result + measurmentType;
        temp = Double.doubleToLongBits(pulseValue);
        result = prime * result + (int)(temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(sysValue);
        result = prime * result + (int)(temp ^ (temp >>> 32));
        return result;
    }

    @Override
    public boolean equals(Object obj)
    {
        super.equals(obj);
        if (this == obj) return true;
        if (obj == null) return false;
        if (!(obj instanceof CardioData)) return false;
        CardioData other = (CardioData)obj;
        // Compares bit patterns rather than using ==, so NaN equals NaN and 0.0 differs from -0.0;
        // this matches hashCode, which hashes the same bits.
        if (Double.doubleToLongBits(diaValue) != Double.doubleToLongBits(other.diaValue)) return false;
        if (isArrhythmic != other.isArrhythmic) return false;
        if (measurmentType != other.measurmentType) return false;
        if (Double.doubleToLongBits(pulseValue) != Double.doubleToLongBits(other.pulseValue)) return false;
        if (Double.doubleToLongBits(sysValue) != Double.doubleToLongBits(other.sysValue)) return false;
        return true;
    }
}
