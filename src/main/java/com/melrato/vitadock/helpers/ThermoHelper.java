/*
 * Formats temperatures in the unit chosen in SettingsManager's thermo settings and returns the
 * rounded number together with its unit label.
 */
package com.melrato.vitadock.helpers;

import android.content.Context;

import com.melrato.vitadock.R;
import com.melrato.vitadock.datautils.ThermoUtils;
import com.melrato.vitadock.managers.SettingsManager;
import com.melrato.vitadock.models.ThermoData;
import com.melrato.vitadock.utils.Utils;
import com.melrato.vitadock.utils.UtilsUI;

public class ThermoHelper {

// ------------------ TEMPERATURE ------------------
    public static String[] getThermoValueInSettingsUnit(Context ctx, ThermoData td) {
        int unit = SettingsManager.getInstance().getThermoSettings().getUnit();

        double value = td.getValueInUnits(unit);

        // The value is converted first and then passed on. The overload reads the same setting
        // again, so the label matches the conversion.
        return getThermoValueInSettingsUnit(ctx, value);
    }

    /**
     * The caller must supply the value already in the settings unit; no conversion happens here.
     */
    public static String[] getThermoValueInSettingsUnit(Context ctx, double thermoValInSettingsUnit) {
        int unit = SettingsManager.getInstance().getThermoSettings().getUnit();

        double value = thermoValInSettingsUnit;
        // [0] formatted value, [1] unit text
        String[] toRet = new String[2];

        toRet[1] = UtilsUI.getString(ctx, getUnitTextID(unit));
        toRet[0] = Utils.getFormattedValue(value, ThermoUtils.getFractionDigits(unit));

        return toRet;
    }


    /**
     * Unit 0 is Celsius and 1 is Fahrenheit. Any other unit returns -1, which is not a usable
     * resource id.
     */
    public static int getUnitTextID(int unit) {
        int id = -1;
        switch (unit) {
            case 0:
                id = R.string.thermo_celsius_unit;
                break;

            case 1:
                id = R.string.thermo_fahrenheit_unit;
                break;
        }
        return id;
    }
}
