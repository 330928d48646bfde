/*
 * Maps body weight and composition events. The weight, body fat, target weight and athlete flag
 * are always written, and BMI, muscle, bone, water and kcal only when set. Decimal values go out
 * as six-digit strings. On read the weight is required, and each optional value starts at -1 and
 * is replaced only when its key is present, not null and accepted by the matching TargetUtils
 * check. The comment and date keys come from the base class.
 */
package com.melrato.vitadock.sync.mapper;

import com.melrato.vitadock.datautils.TargetUtils;
import com.melrato.vitadock.models.EventData;
import com.melrato.vitadock.models.MeasurmentData;
import com.melrato.vitadock.models.ProfileData;
import com.melrato.vitadock.models.SettingsTarget;
import com.melrato.vitadock.models.TargetData;
import com.melrato.vitadock.utils.Utils;

import junit.framework.Assert;

import org.json.JSONException;
import org.json.JSONObject;

public class TargetDataJsonMapper extends EventDataJsonMapper {

    ProfileData mProfileData;
    SettingsTarget mSettingsTarget;

    /**
     * Keeps the given profile and target settings as references.
     */
    public TargetDataJsonMapper(ProfileData profileData, SettingsTarget settingsTarget) {
        this.mProfileData = profileData;
        this.mSettingsTarget = settingsTarget;
    }

    @Override
    public JSONObject getJSON(EventData eventData) throws JSONException {
        JSONObject jsonObj = super.getJSON(eventData);
        TargetData td = (TargetData) eventData.getMeasurment();

        // The weight is read in unit 0 and always sent; getMeasurment requires it back and asserts
        // that it is set.
        double weightInKg = td.getWeightInUnits(0);
        jsonObj.put("bodyWeight", Utils.getFormattedValue(weightInKg, SERVER_DOUBLE_FRACTION_DIGITS_PRECISION, VITADOCK_SERVER_FLOAT_DECIMAL_SEPARATOR));

        // When body fat is unset, 0 is sent in its place. On read, that 0 replaces the -1 default
        // only if TargetUtils.isBodyFatPercentageSet accepts it.
        double bodyFatPercentage = 0.0;
        if (td.isBodyFatPercentageSet()) {
            bodyFatPercentage = td.getBodyFatPercentage();
        }
        jsonObj.put("bodyFat", Utils.getFormattedValue(bodyFatPercentage, SERVER_DOUBLE_FRACTION_DIGITS_PRECISION, VITADOCK_SERVER_FLOAT_DECIMAL_SEPARATOR));

        // Like body fat, an unset target weight is sent as 0, read in unit 0, and kept on read
        // only if TargetUtils.isWeightSet accepts it.
        double aimedValue = 0.0;
        if (td.isAimedValueSet()) {
            aimedValue = td.getAimedValue(0);
        }
        jsonObj.put("targetWeight", Utils.getFormattedValue(aimedValue, SERVER_DOUBLE_FRACTION_DIGITS_PRECISION, VITADOCK_SERVER_FLOAT_DECIMAL_SEPARATOR));

        boolean isAthleteMode = td.isIsAthleteMode();
        // Sent as an int; getMeasurment treats only 1 as true, so any other integer reads back as
        // false.
        jsonObj.put("athletic", isAthleteMode ? 1 : 0);

        // Unlike body fat and target weight, these optional values are left out when unset, so a
        // missing key reads back as -1.
        if (td.isBmiSet()) {
            double bmi = td.getBmi();
            jsonObj.put("bmi", Utils.getFormattedValue(bmi, SERVER_DOUBLE_FRACTION_DIGITS_PRECISION, VITADOCK_SERVER_FLOAT_DECIMAL_SEPARATOR));
        }

        if (td.isMuscleWeightPercentageSet()) {
            double muscleWeightPercentage = td.getMuscleWeightPercentage();
            jsonObj.put("muscleMass", Utils.getFormattedValue(muscleWeightPercentage, SERVER_DOUBLE_FRACTION_DIGITS_PRECISION, VITADOCK_SERVER_FLOAT_DECIMAL_SEPARATOR));
        }

        if (td.isBonesWeightSet()) {
            double bonesWeightInUnits = td.getBonesWeightInUnits(0);
            jsonObj.put("boneMass", Utils.getFormattedValue(bonesWeightInUnits, SERVER_DOUBLE_FRACTION_DIGITS_PRECISION, VITADOCK_SERVER_FLOAT_DECIMAL_SEPARATOR));
        }

        if (td.isBodyWaterPercentageSet()) {
            double bodyWaterPercentage = td.getBodyWaterPercentage();
            jsonObj.put("bodyWater", Utils.getFormattedValue(bodyWaterPercentage, SERVER_DOUBLE_FRACTION_DIGITS_PRECISION, VITADOCK_SERVER_FLOAT_DECIMAL_SEPARATOR));
        }

        if (td.isKcalSet()) {
            double kCalValue = td.getKcal();
            // Rounded to the nearest whole number before sending, so 1234.6 kcal becomes 1235 and
            // is sent as "1235"; getMeasurment reads it back with getInt.
            int kCalValueInt = (int)Math.round(kCalValue);
            jsonObj.put("kcal", Integer.toString(kCalValueInt));
        }

        return jsonObj;
    }

    @Override
    public MeasurmentData getMeasurment(JSONObject jsonObject) throws JSONException {
        // getDouble throws JSONException when the key is missing; a value that fails
        // TargetUtils.isWeightSet trips the assertion instead.
        double weightInKg = jsonObject.getDouble("bodyWeight");
        Assert.assertTrue("Target weight from server is not set", TargetUtils.isWeightSet(weightInKg, 0));

        // Each optional value starts at -1, the marker for unset, and is replaced only when the
        // key is present, not null and accepted by its TargetUtils check; a rejected value stays
        // -1 rather than failing.
        double bodyFatPercentage = -1;
        if (jsonObject.has("bodyFat") && !jsonObject.isNull("bodyFat")) {
            double tempBFval = jsonObject.getDouble("bodyFat");
            if (TargetUtils.isBodyFatPercentageSet(tempBFval)) {
                bodyFatPercentage = tempBFval;
            }
        }

        double aimedValueInKg = -1.0;
        if (jsonObject.has("targetWeight") && !jsonObject.isNull("targetWeight")) {
            double tempAimedValueInKg = jsonObject.getDouble("targetWeight");
            if (TargetUtils.isWeightSet(tempAimedValueInKg, 0)) {
                aimedValueInKg = tempAimedValueInKg;
            }
        }

        boolean isAthleteMode = false;
        if (jsonObject.has("athletic") && !jsonObject.isNull("athletic")) {
            // A missing or null flag leaves athlete mode off.
            isAthleteMode = jsonObject.getInt("athletic") == 1 ? true : false;
        }

        double bmi = -1;
        if (jsonObject.has("bmi") && !jsonObject.isNull("bmi")) {
            double tempBmi = jsonObject.getDouble("bmi");
            if (TargetUtils.isBmiSet(tempBmi)) {
                bmi = tempBmi;
            }
        }

        double muscleWeightPercentage = -1;
        if (jsonObject.has("muscleMass") && !jsonObject.isNull("muscleMass")) {
            double tempMuscleWeightPercentage = jsonObject.getDouble("muscleMass");
            if (TargetUtils.isMuscleWeightPercentageSet(tempMuscleWeightPercentage)) {
                muscleWeightPercentage = tempMuscleWeightPercentage;
            }
        }

        double bonesWeightInKg = -1;
        if (jsonObject.has("boneMass") && !jsonObject.isNull("boneMass")) {
            double tempBonesWeightInKg = jsonObject.getDouble("boneMass");
            if (TargetUtils.isBonesWeightSet(tempBonesWeightInKg, 0)) {
                bonesWeightInKg = tempBonesWeightInKg;
            }
        }

        double bodyWaterPercentage = -1;
        if (jsonObject.has("bodyWater") && !jsonObject.isNull("bodyWater")) {
            double tempBodyWaterPercentage = jsonObject.getDouble("bodyWater");
            if (TargetUtils.isBodyWaterPercentageValueSet(tempBodyWaterPercentage)) {
                bodyWaterPercentage = tempBodyWaterPercentage;
            }
        }

        double kCalValue = -1;
        if (jsonObject.has("kcal") && !jsonObject.isNull("kcal")) {
            // kcal is read as an int and widened to double, matching the integer string getJSON
            // writes.
            double tempKcal = jsonObject.getInt("kcal");
            if (TargetUtils.isKCalSet(tempKcal)) {
                kCalValue = tempKcal;
            }
        }


        // The constructor takes weight, muscle, bones, fat, water, BMI, 0, target weight, kcal and
        // athlete mode in that order, which differs from the JSON key order; keep the two aligned
        // when adding a value.
        TargetData td = new TargetData(weightInKg, muscleWeightPercentage, bonesWeightInKg,
                bodyFatPercentage, bodyWaterPercentage, bmi, 0, aimedValueInKg, kCalValue, isAthleteMode);
        return td;
    }

}
