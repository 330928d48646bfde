/*
 * Reads activity tracker data from the server into a TrackerData. Only the reading side is
 * specialised: getJSON is inherited, so an upload through this mapper carries just the date and
 * the comment keys. Every tracker key is optional, and a missing or null one falls back to 0,
 * except sleep quality, which falls back to -1.
 */
package com.melrato.vitadock.sync.mapper;

import com.melrato.vitadock.models.MeasurmentData;
import com.melrato.vitadock.models.TrackerData;

import org.json.JSONException;
import org.json.JSONObject;

public class TrackerDataJsonMapper extends EventDataJsonMapper{

    @Override
    protected MeasurmentData getMeasurment(JSONObject jsonObject) throws JSONException {
        // Calories and distance are read as doubles; the step and duration counts are read as
        // ints, and getInt throws JSONException when a value cannot be converted.
        double calories = 0;
        if (jsonObject.has("calories") && !jsonObject.isNull("calories")) {
            calories = jsonObject.getDouble("calories");
        }

        int steps = 0;
        if (jsonObject.has("steps") && !jsonObject.isNull("steps")) {
            steps = jsonObject.getInt("steps");
        }

        int runningSteps = 0;
        if (jsonObject.has("runningSteps") && !jsonObject.isNull("runningSteps")) {
            runningSteps = jsonObject.getInt("runningSteps");
        }

        double distance = 0;
        if (jsonObject.has("distance") && !jsonObject.isNull("distance")) {
            distance = jsonObject.getDouble("distance");
        }

        //Activity Duration
        int durationActivity = 0;
        if (jsonObject.has("durationActivity") && !jsonObject.isNull("durationActivity")) {
            durationActivity = jsonObject.getInt("durationActivity");
        }

        //Sleep Duration
        int durationSleep = 0;
        if (jsonObject.has("durationSleep") && !jsonObject.isNull("durationSleep")) {
            durationSleep = jsonObject.getInt("durationSleep");
        }

        //Sleep Quality
        int sleepQuality = -1;
        // Unlike the other fields, -1 rather than 0 marks a missing sleep quality, so 0 can remain
        // a real value.
        if (jsonObject.has("sleepQuality") && !jsonObject.isNull("sleepQuality")) {
            sleepQuality = jsonObject.getInt("sleepQuality");
        }

        // The constructor takes calories, steps, running steps, distance, activity duration, sleep
        // duration and sleep quality in that order; keep it aligned when adding a field.
        return new TrackerData(calories,  steps, runningSteps, distance, durationActivity, durationSleep, sleepQuality);
    }
}
