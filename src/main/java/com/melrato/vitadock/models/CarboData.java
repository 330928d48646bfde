/*
 * Holds one carbohydrate amount as a measurement, kept internally in grams. The value-taking
 * constructors and setValueInUnit convert from a caller's unit code through CarboUtils, and the
 * getters convert back, so callers always name a unit.
 */
package com.melrato.vitadock.models;

import com.melrato.vitadock.datautils.CarboUtils;
import com.melrato.vitadock.utils.Utils;

public class CarboData extends MeasurmentData
{
    private static final long serialVersionUID = 3128062659492659480L;

    protected double mValue; // value in grams

    public CarboData()
    {
        // -1 marks that no amount is set yet; it is assigned directly, with no unit conversion.
        mValue = -1;
        mId = -1;
    }

    public CarboData(double value, int unit)
    {
        this(-1, value, unit);
    }

    public CarboData(long id, double value, int unit)
    {
        setValueInUnit(value, unit);
        mId = id;
    }

    public CarboData(CarboData cd)
    {
        // Copies by feeding the stored gram value back through setValueInUnit with unit code 0.
        this(cd.mId, cd.mValue, 0);
    }

    public double getValueInUnit(int unit)
    {
        return CarboUtils.convertValueInGramsToUnit(mValue, unit);
    }

    public double getRoundedValueInUnit(int unit)
    {
        double val = CarboUtils.convertValueInGramsToUnit(mValue, unit);
        return Utils.roundEx(val, CarboUtils.getFractionDigits());
    }

    public void setValueInUnit(double value, int unit)
    {
        mValue = CarboUtils.convertValueFromUnitToGrams(value, unit);
    }

    @Override
    public String toString()
    {
        return "CarboData [value=" + mValue + "]";
    }
}
