/*
 * Maps body temperature events: the temperature and its min and max targets are read in unit 0 and
 * sent as six-digit decimal strings, then read back with getDouble into a ThermoData in unit 0.
 * All three values are required on both sides, and the junit assertions throw AssertionFailedError
 * when one is not set. The comment keys come from the base class.
 */
package com.melrato.vitadock.sync.mapper;

import com.melrato.vitadock.datautils.ThermoUtils;
import com.melrato.vitadock.models.EventData;
import com.melrato.vitadock.models.MeasurmentData;
import com.melrato.vitadock.models.ThermoData;
import com.melrato.vitadock.utils.Utils;

import junit.framework.Assert;

import org.json.JSONException;
import org.json.JSONObject;

public class ThermoDataJsonMapper extends EventDataJsonMapper {

    @Override
    public JSONObject getJSON(EventData eventData) throws JSONException {
        JSONObject jsonObj = super.getJSON(eventData);
        ThermoData td = (ThermoData) eventData.getMeasurment();

        jsonObj.put("measurementDate", eventData.getDate());

        Assert.assertTrue("Temperature is not set", td.isTemperatureSet());
        // getValueInCelsius only formats the number, so the unit-0 value is what reaches the
        // server.
        jsonObj.put("bodyTemperature", getValueInCelsius(td.getValueInUnits(0)));//all values saved in cels

        Assert.assertTrue("Temperature max is not set", td.isMaxTargetTemperatureSet());
        jsonObj.put("bodyTemperatureTargetMax", getValueInCelsius(td.getMaxTargetTemperature(0)));

        Assert.assertTrue("Temperature min is not set", td.isMinTargetTemperatureSet());
        jsonObj.put("bodyTemperatureTargetMin", getValueInCelsius(td.getMinTargetTemperature(0)));

        return jsonObj;
    }

    /**
     * No unit conversion happens here: any double is formatted with six fraction digits and a '.'
     * separator, so callers must already pass a unit-0 value.
     */
    public static String getValueInCelsius(double value) {
        return Utils.getFormattedValue(value, SERVER_DOUBLE_FRACTION_DIGITS_PRECISION, VITADOCK_SERVER_FLOAT_DECIMAL_SEPARATOR);
    }

    @Override
    public MeasurmentData getMeasurment(JSONObject jsonObject) throws JSONException {
        //termo
        double value = jsonObject.getDouble("bodyTemperature");
        // Unit 0 matches the unit used by getJSON, so the values round-trip unchanged.
        int unit = 0;
        Assert.assertTrue("Temperature from server is not set", ThermoUtils.isTemperatureSet(value, unit));

        // A missing key makes getDouble throw JSONException before the assertion is reached.
        double minTargetTemperature = jsonObject.getDouble("bodyTemperatureTargetMin");
        Assert.assertTrue("Temperature min from server is not set", ThermoUtils.isTemperatureSet(minTargetTemperature, unit));

        double maxTargetTemperature = jsonObject.getDouble("bodyTemperatureTargetMax");
        Assert.assertTrue("Temperature max from server is not set", ThermoUtils.isTemperatureSet(maxTargetTemperature, unit));


        ThermoData td = new ThermoData(value, unit, minTargetTemperature, maxTargetTemperature);
        return td;
    }
}
