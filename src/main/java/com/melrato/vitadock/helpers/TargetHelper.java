/*
 * Turns weight, body composition, calorie and BMI values into display text, string resource ids,
 * colors and reference values for the current settings and profile. Weight methods read the unit
 * from SettingsManager's target settings. Unit 0 or -1 maps to kilograms, 1 to pounds and 2 to
 * stones, and stones are shown as a two-part stone and pound pair. Most profile-based methods
 * first check that the birth date was set, and for kcal and muscle also the sex. If it was not,
 * they return -1 sentinels instead of calling TargetUtils. The calculations and status thresholds
 * are in TargetUtils; this class only picks the inputs and maps the results.
 */
package com.melrato.vitadock.helpers;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;

import com.melrato.vitadock.R;
import com.melrato.vitadock.datautils.TargetUtils;
import com.melrato.vitadock.managers.ProfileManager;
import com.melrato.vitadock.managers.SettingsManager;
import com.melrato.vitadock.models.EventData;
import com.melrato.vitadock.models.ProfileData;
import com.melrato.vitadock.models.TargetData;
import com.melrato.vitadock.utils.Utils;
import com.melrato.vitadock.utils.UtilsUI;

import java.util.Date;

import junit.framework.Assert;

public class TargetHelper {

    public static final int TARGET_WEIGHT_MAX_DIGITS_COUNT_IN_KG_LB = 4;
    public static final int BMI_MAX_DIGITS_COUNT = 3;
    public static final int BODY_FAT_MAX_DIGITS_COUNT = 3;
    public static final int BODY_WATER_MAX_DIGITS_COUNT = 3;
    public static final int BODY_MUSCLE_MAX_DIGITS_COUNT = 3;
    /**
     * In stones the limit is split: at most 2 digits for the stone part and at most 3 for the
     * pound part.
     */
    public static final int TARGET_WEIGHT_MAX_DIGITS_COUNT_IN_ST_ST_PART = 2;
    public static final int TARGET_WEIGHT_MAX_DIGITS_COUNT_IN_ST_LBS_PART = 3;
    /**
     * Kcal reuses the kg/lb limit of 4 digits.
     */
    public static final int KCAL_MAX_DIGITS_COUNT = TARGET_WEIGHT_MAX_DIGITS_COUNT_IN_KG_LB;
    public static final int STONES_FRACTION_DIGITS_FOR_STATS_UI = 1;
    public static final int TARGET_STONE_WEIGHT_MAX_DIGITS_FOR_STATS_UI = 3;

// ------------------ WEIGHT ------------------
    public static String getFormattedValueInSettingsUnitNonStones(Context ctx, TargetData td) {
        // The weight is read in the same settings unit that the delegated overload asserts on, so
        // the conversion and the formatting agree.
        int unit = SettingsManager.getInstance().getTargetSettings().getUnit();
        // junit's Assert throws AssertionFailedError at run time when the unit is 2 (stones),
        // because a single formatted number cannot hold a stone-and-pound pair. Unlike a Java
        // assert statement, it is not turned off in normal builds.
        Assert.assertTrue("Only for non stones unit. Currently method support single units value: kg, lbs",
                unit != 2);

        return getFormattedValueInSettingsUnitNonStones(ctx, td.getWeightInUnits(unit));
    }

    public static String getFormattedValueInSettingsUnitNonStones(Context ctx, double valueInSeetingsUnit) {
        int unit = SettingsManager.getInstance().getTargetSettings().getUnit();
        // The check is repeated because callers can pass a raw value straight to this overload
        // without going through the TargetData one.
        Assert.assertTrue("Only for non stones unit. Currently method support single units value: kg, lbs",
                unit != 2);

        // The fraction digits come from TargetUtils for each unit, so kg and lb values may be
        // rounded to different precision.
        String valueText = Utils.getFormattedValue(valueInSeetingsUnit, TargetUtils.getWeightFractionDigits(unit));

        return valueText;
    }

    public static String[] getFormattedValueInStones(TargetData td) {
        // Reads the weight in unit 2 and splits it with the pound-to-stone conversion into a
        // two-element array.
        return getFormattedValueInStonesFromLbs(td.getWeightInUnits(2));
    }

    public static String[] getFormattedValueInStonesFromLbs(double valueInLbsUnit) {
        double[] valuesInStones = TargetUtils.convertWeightFromLbsToStLbs(valueInLbsUnit);

        // Index 0 is the stone part with no fraction digits. Index 1 is the pound part, rounded
        // with the pound unit's fraction digits. This matches the label order of
        // getUnitStringInStones.
        String[] valuesInStonesText = new String[]
                {
                        Utils.getFormattedValue(valuesInStones[0], 0),
                        Utils.getFormattedValue(valuesInStones[1], TargetUtils.getWeightFractionDigits(1))
                };

        return valuesInStonesText;
    }

    public static String[] getUnitStringInStones(Context ctx) {
        // The stone label comes first and the pound label second, so callers can pair labels and
        // values by index.
        String[] stLb = new String[]{
                UtilsUI.getString(ctx, getWeightUnitTextID(2)),
                UtilsUI.getString(ctx, getWeightUnitTextID(1))};

        return stLb;
    }

    public static String getFormattedValueWithUnitSeperatedBySpace(Resources res, double valueInUnit,
                                                                   int unit) {
        String toRet;

        // For stones, the two already-labelled parts are joined with one space: parts A and B give
        // "A B". Other units give the number, a space and the unit label.
        if (unit == 2) {
            String[] valuesInStonesText = getFormattedValueWithUnitInStonesFromLbsSeperatedBySpace(res, valueInUnit);
            toRet = valuesInStonesText[0];
            toRet += (" " + valuesInStonesText[1]);
        } else {
            toRet = Utils.getFormattedValue(valueInUnit, TargetUtils.getWeightFractionDigits(unit)) + " " + res.getString(getWeightUnitTextID(unit));
        }

        return toRet;
    }

    public static String[] getFormattedValueWithUnitInStonesFromLbsSeperatedBySpace(Resources res, double valueInLbsUnit) {
        String[] valuesInStonesText = new String[2];

        double[] valuesInStones = TargetUtils.convertWeightFromLbsToStLbs(valueInLbsUnit);
        double st = valuesInStones[0];
        double lb = valuesInStones[1];

        // Each part carries its own label. The stone part uses 0 fraction digits and the pound
        // part uses the pound precision.
        valuesInStonesText[0] = Utils.getFormattedValue(st, 0) + " " + res.getString(getWeightUnitTextID(2));
        valuesInStonesText[1] = Utils.getFormattedValue(lb, TargetUtils.getWeightFractionDigits(1)) + " " + res.getString(getWeightUnitTextID(1));

        return valuesInStonesText;
    }


    public static String getCurrentUnitTextFromSettings(Context ctx) {
        int unit = SettingsManager.getInstance().getTargetSettings().getUnit();
        return UtilsUI.getString(ctx, getWeightUnitTextID(unit));
    }

    public static int getWeightStatusAccordinglyToSettingsUnit(TargetData td) {
        int unit = SettingsManager.getInstance().getTargetSettings().getUnit();
        // The aimed and current weights are both taken in the settings unit, so TargetUtils
        // compares values in the same unit.
        return TargetUtils.getWeightStatus(unit, td.getAimedValue(unit), td.getWeightInUnits(unit));
    }

    public static int getTargetWeightColorAccordinglyToSettingsUnit(TargetData td, int defColor) {
        int color = defColor;

        int status = getWeightStatusAccordinglyToSettingsUnit(td);

        // Any status other than 0, 1 or 2 keeps the caller's default color.
        switch (status) {
            case 0:
                color = -10100740; // light blue
                break;

            case 1:
                color = -13902777; // green
                break;

            case 2:
                color = -40778; // orange/red
                break;
        }

        return color;
    }

    /**
     * Unit -1 is treated as kilograms. Any other unlisted unit returns -1, which is not a valid
     * resource id and must not be passed to a string lookup.
     */
    public static int getWeightUnitTextID(int unit) {
        int id = -1;
        switch (unit) {
            case 0:
            case -1:
                id = R.string.target_kg_unit;
                break;

            case 1:
                id = R.string.target_lb_unit;
                break;

            case 2:
                id = R.string.target_stones_unit;
                break;
        }

        return id;
    }

    // ------- BODY FAT ---------

    public static double[] getProperBodyFatValues(ProfileData settings, long presentTime) {
        // Without a birth date the age-based range cannot be computed, so a two-element -1
        // sentinel is returned. Sex is not checked here.
        if (!settings.wasBirthDateSet())
            return new double[]{-1.0, -1.0};

        return TargetUtils.getProperBodyFatPercentageValues(settings.getSex(), settings.getBirthDate(), presentTime);
    }

    public static int getBodyFatUnitTextID() {
        return R.string.common_percent;
    }

    // ------- BODY WATER ---------

    public static double[] getProperBodyWaterValues(ProfileData settings, long presentTime) {
        // Uses the same birth-date guard and -1 pair as the body fat values.
        if (!settings.wasBirthDateSet())
            return new double[]{-1.0, -1.0};

        return TargetUtils.getProperBodyWaterPercentageValues(settings.getSex(),
                settings.getBirthDate(), presentTime);
    }

    public static int getBodyWaterUnitTextID() {
        return R.string.common_percent;
    }

    // ------- KCAL ---------

    public static String getKCalFormattedString(EventData eventData) {
        // The cast requires the event's measurement to be TargetData; any other type throws
        // ClassCastException.
        TargetData targetData = (TargetData) eventData.getMeasurment();

        double kg = targetData.getWeightInUnits(0);
        // The weight is taken in unit 0 (kilograms) to match calculateKCal's kgWeight. The event's
        // own date, not the current time, is the reference time for age.
        double kcal = calculateKCal(ProfileManager.getInstance().getCurrentLoggedProfile(), kg, eventData.getDate());

        // If the profile lacks a birth date or sex, calculateKCal returns -1.0, and that value is
        // formatted as it is.
        return Utils.getFormattedValue(kcal, 0);
    }

    public static String getKcalFormattedString(double kCal) {
        return Utils.getFormattedValue(kCal, 0);
    }

    public static double calculateKCal(ProfileData profileData, double kgWeight, long presentTime) {
        // TargetUtils is only called when both birth date and sex were set; otherwise -1.0 marks
        // the kcal value as not computable.
        return isKCalCalculable(profileData) ? TargetUtils.calculateKCal(kgWeight, profileData.getSex(),
                profileData.getBirthDate(), presentTime) : -1.0;
    }

    public static boolean isKCalCalculable(ProfileData settings) {
        return wasBirthAndSexSet(settings);
    }

    public static boolean wasBirthAndSexSet(ProfileData settings) {
        return settings.wasBirthDateSet() && settings.wasSexSet();
    }

    public static int getKcalUnitTextID() {
        return R.string.target_kcal_unit;
    }

    // ------- BODY MUSCLES ---------
    public static double getProperBodyMuscleValues(ProfileData settings, boolean isAthlete, long baseTime) {
        // Returns a single -1.0 sentinel, unlike the two-element arrays of the fat and water
        // methods.
        if (!isBodyMuscleValueCalculable(settings))
            return -1.0;

        return TargetUtils.getProperBodyMuscleValues(settings.getSex(), isAthlete, settings.getBirthDate(), baseTime);
    }

    public static boolean isBodyMuscleValueCalculable(ProfileData settings) {
        return wasBirthAndSexSet(settings);
    }

    public static int getMuscleWeightUnitTextID() {
        return R.string.common_percent;
    }

    public static int getBonesWeightUnitTextID(int currentSetUnit) {
        return getWeightUnitTextID(currentSetUnit);
    }

    public static double getProperBoneMassValue(ProfileData settings, double kgWeight) {
        // There is no profile check here: the stored sex is passed even if it was never set.
        return TargetUtils.getProperBoneMassValue(settings.getSex(), kgWeight);
    }

    // ---------- BMI -------------

    public static boolean isBMICalculable(ProfileData profileData) {
        // Uses the current clock time as the reference moment.
        return isBMICalculable(profileData, new Date().getTime());
    }

    public static boolean isBMICalculable(ProfileData profileData, long presentTime) {
        if (!profileData.wasBirthDateSet())
            return false;

        return TargetUtils.isBMICalculable(profileData.getSex(), profileData.getBirthDate(), presentTime,
                profileData.getHeightInCm());

    }


    public static double calculateBMI(double weightKg, ProfileData profileData) {
        if (!profileData.wasBirthDateSet())
            return -1.0;

        // Unlike the other BMI methods, this uses the current clock time instead of a passed-in
        // time, so age is computed as of now.
        return TargetUtils.calculateBMI(weightKg, profileData.getSex(), profileData.getBirthDate(),
                System.currentTimeMillis(), profileData.getHeightInCm());
    }

    public static double getMinGoodBMI(ProfileData profileData, long presentTime) {
        if (!profileData.wasBirthDateSet())
            return -1.0;

        return TargetUtils.getMinGoodBMI(profileData.getSex(), profileData.getBirthDate(), presentTime, profileData.getHeightInCm());
    }

    public static double getMaxGoodBMI(ProfileData profileData, long presentTime) {
        if (!profileData.wasBirthDateSet())
            return -1.0;

        return TargetUtils.getMaxGoodBMI(profileData.getSex(), profileData.getBirthDate(), presentTime, profileData.getHeightInCm());
    }

    /**
     * Unlike getMinGoodBMI, this takes no reference time. Without a birth date it returns the -1
     * pair.
     */
    public static double[] getMinGoodBMIValues(ProfileData profileData) {
        if (!profileData.wasBirthDateSet())
            return new double[]{-1.0, -1.0};

        return TargetUtils.getMinGoodBMIValues(profileData.getSex(), profileData.getBirthDate(), profileData.getHeightInCm());
    }

    public static double[] getMaxGoodBMIValues(ProfileData profileData) {
        if (!profileData.wasBirthDateSet())
            return new double[]{-1.0, -1.0};

        return TargetUtils.getMaxGoodBMIValues(profileData.getSex(), profileData.getBirthDate(), profileData.getHeightInCm());
    }

    public static int getBMIStatus(double bmi, ProfileData profileData, long presentTime) {
        if (!profileData.wasBirthDateSet())
            return -1;

        return TargetUtils.getBMIStatus(bmi, profileData.getSex(), profileData.getBirthDate(), presentTime, profileData.getHeightInCm());
    }

    public static int getBMIColorByValue(double value, long date) {
        // The color stays black when the status matches none of the listed cases.
        int color = Color.BLACK;
        // Always uses the currently logged profile, and date is the reference time for the
        // age-dependent status.
        ProfileData profileData = ProfileManager.getInstance().getCurrentLoggedProfile();

        int bmiStatus = TargetHelper.getBMIStatus(value, profileData, date);

        switch (bmiStatus) {
            case TargetUtils.BMI_STATUS_SEVERE_THINNESS: // light blue status
            case TargetUtils.BMI_STATUS_MODERATE_THINNESS:
            case TargetUtils.BMI_STATUS_MILD_THINNESS:
                color = -10100740; // light blue
                break;

            case TargetUtils.BMI_STATUS_NORMAL:
                color = -13902777; // green
                break;

            case TargetUtils.BMI_STATUS_PRE_OBESE: // red status
            case TargetUtils.BMI_STATUS_OBESE_CLASS_I:
            case TargetUtils.BMI_STATUS_OBESE_CLASS_II:
            case TargetUtils.BMI_STATUS_OBESE_CLASS_III:
                color = -40778; // orange/red
                break;
        }

        return color;
    }
}
