/*
 * Static helpers for sync: one builds a JSON array of events through a supplied mapper, the other
 * formats a millisecond timestamp as text.
 */
package com.melrato.vitadock.sync.mapper;

import com.melrato.vitadock.models.EventData;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;

public class JsonHelper {

    private static final String DATE_FORMAT_PATTERN_YYYY_MM_DD_T_HH_MM_SS = "MM/dd/yy HH:mm:ss a";

    /**
     * Uses the given mapper's getJSON for each event in list order, so the keys depend on the
     * mapper's kind; an empty list gives an empty array.
     */
    public static JSONArray getJSONArray(int type, String name, List<EventData> events, EventDataJsonMapper mapper) throws JSONException {
        JSONArray jsonArray = new JSONArray();
        for (int i = 0, length = events.size(); i < length; i++) {
            EventData eventData = events.get(i);
            jsonArray.put(mapper.getJSON(eventData));
        }
        return jsonArray;
    }

    public static String formatDate(long date) {
        // Locale.US fixes the month digits and the AM/PM marker whatever the device locale; the
        // default time zone of the JVM is used.
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT_PATTERN_YYYY_MM_DD_T_HH_MM_SS, Locale.US);
        return sdf.format(date);
    }
}
