/*
 * Holds one glucose reading and its target range, storing all three numbers in mg/dl. Each setter
 * converts the incoming value from the given unit code through GlucoUtils, and each getter
 * converts back to the requested unit. The unset check for each value is delegated to
 * GlucoUtils.isGlucoValueSet.
 */
package com.melrato.vitadock.models;

import com.melrato.vitadock.datautils.GlucoUtils;
import com.melrato.vitadock.utils.Utils;

public class GlucoData extends MeasurmentData
{
    private static final long serialVersionUID = -7241052548298020744L;

    protected double mValue; // in mg/dl
    protected double mMinTargetMGDLValue; // min target value in mg/dl
    protected double mMaxTargetMGDLValue; // max target value in mg/dl

    public GlucoData()
    {
        // Sends -1 for the value and both targets through conversion with unit code 0.
        this(-1, -1, 0, -1, -1);
    }

    public GlucoData(double value, int unit, double minTargetValue, double maxTargetValue)
    {
        this(-1, value, unit, minTargetValue, maxTargetValue);
    }

    public GlucoData(GlucoData gd)
    {
        // Copies by re-feeding the stored mg/dl numbers with unit code 0 through the same
        // conversion path the public constructor uses.
        this(gd.mId, gd.mValue, 0, gd.mMinTargetMGDLValue, gd.mMaxTargetMGDLValue);
    }

    public GlucoData(long id, double value, int unit, double minTargetValue, double maxTargetValue)
    {
        mId = id;
        // The value and both targets are converted with the same unit, so all three must be given
        // in that one unit.
        setValueInUnits(value, unit);
        setMinTargetValue(minTargetValue, unit);
        setMaxTargetValue(maxTargetValue, unit);
    }

    public double getValueInUnits(int unit)
    {
        return GlucoUtils.getValueInUnit(mValue, unit);
    }

    public double getRoundedValueInUnits(int unit)
    {
        double val = GlucoUtils.getValueInUnit(mValue, unit);
        // Precision depends on the unit, so rounding happens after conversion rather than on the
        // stored mg/dl value.
        return Utils.roundEx(val, GlucoUtils.getFractionDigits(unit));
    }

    public void setValueInUnits(double value, int unit)
    {
        mValue = GlucoUtils.getMGDLValueFromUnit(value, unit);
    }

    public boolean isGlucoValueSet()
    {
        return GlucoUtils.isGlucoValueSet(mValue, 0);
    }

    public double getMinTargetValue(int unit)
    {
        return GlucoUtils.getValueInUnit(mMinTargetMGDLValue, unit);
    }

    public void setMinTargetValue(double value, int unit)
    {
        mMinTargetMGDLValue = GlucoUtils.getMGDLValueFromUnit(value, unit);
    }

    public boolean isMinTargetValueSet()
    {
        return GlucoUtils.isGlucoValueSet(mMinTargetMGDLValue, 0);
    }

    public double getMaxTargetValue(int unit)
    {
        return GlucoUtils.getValueInUnit(mMaxTargetMGDLValue, unit);
    }

    public void setMaxTargetValue(double value, int unit)
    {
        mMaxTargetMGDLValue = GlucoUtils.getMGDLValueFromUnit(value, unit);
    }

    public boolean isMaxTargetValueSet()
    {
        return GlucoUtils.isGlucoValueSet(mMaxTargetMGDLValue, 0);
    }

    @Override
    public String toString()
    {
        return "GlucoData [mMaxTargetMGDLValue=" + mMaxTargetMGDLValue + ", mMinTargetMGDLValue=" + mMinTargetMGDLValue + ", mValue=" + mValue
                       + ", mId=" + mId + "]";
    }
}
