/*
 * Converts event records to server JSON objects and back, with the comment fields handled here and
 * the measurement fields left to a subclass per measurement kind. On upload, getJSON writes the
 * measurement date and any set comment fields; each subclass overrides it, calls super first and
 * then adds its own keys. On download, getEvent asks the subclass hook getMeasurment for the
 * measurement and getComment for the comment, then reads the required metadata keys into an
 * EventDataServer. A comment value of -1 means unset in both directions, so unset fields are left
 * out on write and come back as -1 on read.
 */
package com.melrato.vitadock.sync.mapper;

import com.melrato.vitadock.models.CommentData;
import com.melrato.vitadock.models.EventData;
import com.melrato.vitadock.models.MeasurmentData;
import com.melrato.vitadock.sync.model.EventDataServer;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class EventDataJsonMapper {
    /**
     * The separator and the six fraction digits are passed to Utils.getFormattedValue by the
     * subclasses, so every decimal sent to the server uses the same notation.
     */
    public static final char VITADOCK_SERVER_FLOAT_DECIMAL_SEPARATOR = '.';
    public static final int SERVER_DOUBLE_FRACTION_DIGITS_PRECISION = 6;
    public static final int MAX_EVENTS_COUNT = 50;

    /**
     * Serializes the events in list order through getJSON, so the overriding subclass decides the
     * per-kind keys; an empty list yields an empty array.
     */
    public JSONArray getJSONArray(int type, List<EventData> events) throws JSONException {
        JSONArray jsonArray = new JSONArray();
        for (int i = 0, length = events.size(); i < length; i++) {
            EventData eventData = events.get(i);
            jsonArray.put(getJSON(eventData));
        }
        return jsonArray;
    }

    public JSONObject getJSON(EventData eventData) throws JSONException {
        JSONObject jsonObj = new JSONObject();
        jsonObj.put("measurementDate", eventData.getDate());

        // A null comment is allowed here and leaves only the date in the object.
        CommentData cd = eventData.getComment();
        if (cd != null) {
            int activity = cd.getActivity();
            // -1 marks an unset value, so the key is left out; getComment turns a missing key back
            // into -1, which keeps the round trip stable.
            if (activity != -1) {
                jsonObj.put("activityStatus", activity);
            }

            int mood = cd.getMood();
            if (mood != -1) {
                jsonObj.put("mood", mood);
            }

            int foodTime = cd.getFoodTime();
            if (foodTime != -1) {
                jsonObj.put("mealStatus", foodTime);
            }

            String note = cd.getText();
            // A null or empty note is not sent; on read a missing note becomes null, so an empty
            // note comes back as null rather than "".
            if (note != null && note.length() > 0) {
                jsonObj.put("note", cd.getText());
            }
        }
        return jsonObj;
    }


    /**
     * The subclass parses the measurement before any metadata key is read. The metadata keys use
     * the throwing getters, so a missing or mistyped one raises JSONException, while the comment
     * keys are optional.
     */
    public EventDataServer getEvent(int type, JSONObject jsonObject) throws JSONException {
        MeasurmentData md = getMeasurment(jsonObject);

        CommentData cd = getComment(jsonObject);

        long date = jsonObject.getLong("measurementDate");
        String serverId = jsonObject.getString("id");
        long updateDate = jsonObject.getLong("updatedDate");
        boolean isDeleted = jsonObject.getBoolean("active");
        int version = jsonObject.getInt("version");

        EventDataServer ed = new EventDataServer(date, type, md, cd, serverId, updateDate, isDeleted, version);
        return ed;
    }

    /**
     * Always builds a CommentData, even when no comment key is present; it then holds -1 for the
     * three ints and a null note. A key that is present but null is treated like a missing one.
     */
    private CommentData getComment(JSONObject jsonObject) throws JSONException {
        int activity = -1;
        if (jsonObject.has("activityStatus") && !jsonObject.isNull("activityStatus")) {
            activity = jsonObject.getInt("activityStatus");
        }
        int mood = -1;
        if (jsonObject.has("mood") && !jsonObject.isNull("mood")) {
            mood = jsonObject.getInt("mood");
        }
        int foodTime = -1;
        if (jsonObject.has("mealStatus") && !jsonObject.isNull("mealStatus")) {
            foodTime = jsonObject.getInt("mealStatus");
        }
        String s = null;
        if (jsonObject.has("note") && !jsonObject.isNull("note")) {
            s = jsonObject.getString("note");
        }
        CommentData cd = new CommentData(activity, s, foodTime, mood);
        return cd;
    }


    /**
     * Implemented per measurement kind to read the kind's own keys; exceptions thrown here
     * propagate out of getEvent.
     */
    protected abstract MeasurmentData getMeasurment(JSONObject jsonObject) throws JSONException;

}
