/*
 * Maps blood glucose events: the value and its min and max targets are read in unit 0, rounded and
 * sent as integer strings, then read back with getInt into a GlucoData in unit 0. Every one of the
 * three values must be set on both sides; the junit assertions throw AssertionFailedError
 * otherwise, which is not a JSONException. The comment and date keys come from the base class.
 */
package com.melrato.vitadock.sync.mapper;

import com.melrato.vitadock.datautils.GlucoUtils;
import com.melrato.vitadock.models.EventData;
import com.melrato.vitadock.models.GlucoData;
import com.melrato.vitadock.models.MeasurmentData;

import junit.framework.Assert;

import org.json.JSONException;
import org.json.JSONObject;

public class GlucoDataJsonMapper extends EventDataJsonMapper {
    @Override
    public JSONObject getJSON(EventData eventData) throws JSONException {
        JSONObject jsonObj = super.getJSON(eventData);
        GlucoData gd = (GlucoData) eventData.getMeasurment();

        Assert.assertTrue("Gluco value is not set", gd.isGlucoValueSet());
        // Math.round gives the nearest integer, so for example 5.6 becomes 6 and is sent as the
        // string "6"; any fractional part is lost on upload.
        jsonObj.put("bloodGlucose", Integer.toString((int)Math.round(gd.getValueInUnits(0))));

        Assert.assertTrue("Glcuo min val is not set", gd.isMinTargetValueSet());
        jsonObj.put("bloodGlucoseTargetMin", Integer.toString((int)Math.round(gd.getMinTargetValue(0))));

        Assert.assertTrue("Gluco max val is not set", gd.isMaxTargetValueSet());
        jsonObj.put("bloodGlucoseTargetMax", Integer.toString((int)Math.round(gd.getMaxTargetValue(0))));

        return jsonObj;
    }

    @Override
    public MeasurmentData getMeasurment(JSONObject jsonObject) throws JSONException {
        //gluco
        double value = jsonObject.getInt("bloodGlucose");
        // Unit 0 matches the unit used when writing, so the value read back is in the same unit it
        // was sent in.
        int unit = 0;
        Assert.assertTrue("Gluco val from server is not set", GlucoUtils.isGlucoValueSet(value, unit));

        // getInt throws JSONException if the key is missing or its value cannot be converted to an
        // int.
        double minTargetValue = jsonObject.getInt("bloodGlucoseTargetMin");
        Assert.assertTrue("Gluco val min from server is not set", GlucoUtils.isGlucoValueSet(minTargetValue, unit));

        double maxTargetValue = jsonObject.getInt("bloodGlucoseTargetMax");
        Assert.assertTrue("Gluco val max from server is not set", GlucoUtils.isGlucoValueSet(maxTargetValue, unit));


        GlucoData gd = new GlucoData(-1L, value, unit, minTargetValue, maxTargetValue);
        return gd;
    }
}
