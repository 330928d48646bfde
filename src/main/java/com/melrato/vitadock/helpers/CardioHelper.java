/*
 * Returns the string resource IDs for the blood pressure and pulse unit labels.
 */
package com.melrato.vitadock.helpers;

import com.melrato.vitadock.R;

public class CardioHelper {
    public static int getBloodPressureTextID() {
        return R.string.cardio_mmhg_unit;
    }

    public static int getPulseUnitTextId() {
        return R.string.cardio_bpm_unit;
    }
}
