/*
 * Carbohydrate mapper. getJSON adds the value in unit 0 to the common event JSON as a rounded
 * integer string, so 42.6 becomes "43". getMeasurment reads it back with getInt, asserts it counts
 * as set, and builds CarboData in unit 0.
 */
package com.melrato.vitadock.sync.mapper;

import com.melrato.vitadock.datautils.CarboUtils;
import com.melrato.vitadock.models.CarboData;
import com.melrato.vitadock.models.EventData;
import com.melrato.vitadock.models.MeasurmentData;

import junit.framework.Assert;

import org.json.JSONException;
import org.json.JSONObject;

public class CarboDataJsonMapper extends EventDataJsonMapper {
	@Override
	public JSONObject getJSON(EventData eventData) throws JSONException {
		JSONObject jsonObj = super.getJSON(eventData);
		jsonObj.put("carbohydrates", Integer.toString((int) Math.round(((CarboData) eventData.getMeasurment()).getValueInUnit(0))));
		return jsonObj;
	}

	@Override
	public MeasurmentData getMeasurment(JSONObject jsonObject) throws JSONException {
		double carboValue = jsonObject.getInt("carbohydrates");
		// On an unset value this throws junit's AssertionFailedError, not a JSONException.
		Assert.assertTrue("Carbo value is not set from server", CarboUtils.isCarboSet(carboValue, 0));
		CarboData carboData = new CarboData(carboValue, 0);
		return carboData;
	}
	

}
