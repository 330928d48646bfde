/*
 * Maps insulin events: the dose is sent as a six-digit decimal string, and the insulin type index
 * together with three type names is sent only when a type is set. On read the dose is required and
 * asserted as set, while a missing or null index means no type and leaves three empty names. The
 * comment and date keys come from the base class.
 */
package com.melrato.vitadock.sync.mapper;

import com.melrato.vitadock.datautils.InsulinUtils;
import com.melrato.vitadock.models.EventData;
import com.melrato.vitadock.models.InsulinData;
import com.melrato.vitadock.models.MeasurmentData;
import com.melrato.vitadock.utils.Utils;

import junit.framework.Assert;

import org.json.JSONException;
import org.json.JSONObject;

public class InsulinDataJsonMapper extends EventDataJsonMapper {
    @Override
    public JSONObject getJSON(EventData eventData) throws JSONException {
        JSONObject jsonObj = super.getJSON(eventData);
        InsulinData id = (InsulinData) eventData.getMeasurment();

        // The assertion throws AssertionFailedError, not JSONException, when the dose is not set.
        Assert.assertTrue("Insuline is not set", id.isValueSet());
        jsonObj.put("insulin", Utils.getFormattedValue(id.getValue(), SERVER_DOUBLE_FRACTION_DIGITS_PRECISION, VITADOCK_SERVER_FLOAT_DECIMAL_SEPARATOR));

        int idx = id.getTypeOfInsuline();
        String[] formsOfTherapy = id.getFormsOfTherapy();
        // -1 means no insulin type, in which case none of the four type keys are written. When a
        // type is set, the forms-of-therapy array must have at least three entries or the indexing
        // throws.
        if (idx != -1) {
            jsonObj.put("insulinTypeIndex", idx);
            jsonObj.put("insulinTypeName", formsOfTherapy[0]);
            jsonObj.put("insulinTypeName2", formsOfTherapy[1]);
            jsonObj.put("insulinTypeName3", formsOfTherapy[2]);

        }
        return jsonObj;
    }

    @Override
    public MeasurmentData getMeasurment(JSONObject jsonObject) throws JSONException {
        double value = jsonObject.getDouble("insulin");
        Assert.assertTrue("Insuline is not set from server", InsulinUtils.isInsulineValueSet(value));

        //insuline type
        int i;
        // A missing or JSON-null index reads as -1, the same marker getJSON uses to skip the type
        // keys.
        if (jsonObject.has("insulinTypeIndex") && !jsonObject.isNull("insulinTypeIndex")) {
            i = jsonObject.getInt("insulinTypeIndex");
        } else
            i = -1;

        // Starting from three empty strings keeps the array at three entries even when no type is
        // present. When an index is present, all three name keys are required, and getString
        // throws JSONException if one is missing.
        String[] formsOfTherapy = new String[]{"", "", ""};
        if (i != -1) {
            formsOfTherapy[0] = jsonObject.getString("insulinTypeName");
            formsOfTherapy[1] = jsonObject.getString("insulinTypeName2");
            formsOfTherapy[2] = jsonObject.getString("insulinTypeName3");
        }
        InsulinData id = new InsulinData(i, value, formsOfTherapy);
        return id;
    }
}
