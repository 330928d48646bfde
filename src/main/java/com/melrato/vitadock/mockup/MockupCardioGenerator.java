/*
 * Produces mock blood-pressure readings as a random walk. Each generateMeasurment call derives new
 * systolic, diastolic and pulse values from their current values, deltas and min/max bounds via
 * MockupUtil.generateValue. It then adjusts the pair so systolic ends above diastolic, and draws a
 * random arrhythmia flag and measurement type. The current values are public fields carried from
 * call to call, so they and the bounds must be set before the first call. Each reading is wrapped
 * in CardioData with the thresholds from SettingsManager's cached cardio settings.
 */
package com.melrato.vitadock.mockup;

import com.melrato.vitadock.datautils.CardioUtils;
import com.melrato.vitadock.managers.SettingsManager;
import com.melrato.vitadock.models.CardioData;
import com.melrato.vitadock.models.MeasurmentData;
import com.melrato.vitadock.models.SettingsCardio;

public class MockupCardioGenerator extends MockupGenerator {
    public double mCurrentSysValue;
    public double mCurrentDiaValue;
    public double mCurrentPulseValue;

    public boolean mCurrentIsArrhythmic;
    public int mCurrentMeasurmentType;

    public double mMinSysValue;
    public double mMaxSysValue;
    public double mDeltaSysValue;

    public double mMinDiaValue;
    public double mMaxDiaValue;
    public double mDeltaDiaValue;

    public double mMinPulseValue;
    public double mMaxPulseValue;
    public double mDeltaPulseValue;

    @Override
    protected MeasurmentData generateMeasurment(int measurmentType) {
        double newValues[] = generateRandomPressureValues(mCurrentSysValue, mDeltaSysValue,
                mMinSysValue, mMaxSysValue, mCurrentDiaValue, mDeltaDiaValue, mMinDiaValue, mMaxDiaValue, true);

        mCurrentSysValue = newValues[0];
        mCurrentDiaValue = newValues[1];

        mCurrentPulseValue = MockupUtil.generateValue(mMinPulseValue, mMaxPulseValue, mCurrentPulseValue, mDeltaPulseValue);
        mCurrentIsArrhythmic = MockupUtil.generateRandomBoolean();
        mCurrentMeasurmentType = MockupUtil.generateRadnomIntFromRange(0, 2);

        // Read on every call; if cardio settings are not loaded this is null and the constructor
        // call below throws NullPointerException.
        SettingsCardio sc = SettingsManager.getInstance().getCardioSettings();

        return new CardioData(mCurrentSysValue, mCurrentDiaValue, mCurrentPulseValue,
                CardioUtils.getArrhythmicValue(mCurrentIsArrhythmic), mCurrentMeasurmentType,
                sc.getMinSysValue(), sc.getMaxSysValue(), sc.getMinDiaValue(), sc.getMaxDiaValue(),
                sc.getMinPulseValue(), sc.getMaxPulseValue());
    }

    /**
     * generateMeasurment always passes true, so the result is always the pair returned by
     * correctPressureValues.
     */
    private static double[] generateRandomPressureValues(double curentSysValue, double mDeltaSysValue,
                                                         double mMinSysValue, double mMaxSysValue, double curentDiaValue,
                                                         double mDeltaDiaValue, double mMinDiaValue, double mMaxDiaValue,
                                                         boolean sysGraterThenDia) {
        double sysValue = MockupUtil.generateValue(mMinSysValue, mMaxSysValue, curentSysValue, mDeltaSysValue);
        double diaValue = MockupUtil.generateValue(mMinDiaValue, mMaxDiaValue, curentDiaValue, mDeltaDiaValue);

        double[] result = new double[2];

        if (sysGraterThenDia) {
            result = correctPressureValues(sysValue, diaValue, mMinSysValue, mMaxSysValue, mMinDiaValue, mMaxDiaValue);
        }

        return result;
    }

    private static double[] correctPressureValues(double sysValue, double diaValue, double minSysValue, double maxSysValue,
                                                  double minDiaValue, double maxDiaValue) {
        // Each pass lowers diastolic by 1 while it is more than 1 above its minimum and raises
        // systolic by 1 while it is under its maximum. Example: sys 80, dia 80, minDia 60, maxSys
        // 140 gives dia 79, sys 81 after one pass, a gap of 2, so the loop ends.
        while (sysValue - diaValue < 1) {
            if (diaValue - minDiaValue > 1) {
                diaValue -= 1;
            }
            if (maxSysValue - sysValue > 0) {
                sysValue += 1;
            }
        }

        return new double[]{sysValue, diaValue};

    }

}
