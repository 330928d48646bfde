/*
 * Maps tracker and sleep data to statuses, resource ids, goal percentages and hh:mm duration text.
 * Sleep quality is chosen by checking a movement count against fixed inclusive ranges. Activity
 * statuses compare values with fixed goals in unit 0. Durations split a minute count into hours
 * and minutes, with optional quarter-hour rounding.
 */
package com.melrato.vitadock.helpers;

import com.melrato.vitadock.R;
import com.melrato.vitadock.datautils.TrackerUtils;
import com.melrato.vitadock.managers.ProfileManager;
import com.melrato.vitadock.managers.SettingsManager;
import com.melrato.vitadock.models.TrackerData;

public class TrackerHelper {
    /**
     * Minutes per hour, used both as the divisor and as the modulus for durations.
     */
    public static final int MINUTE = 60;

    public enum SLEEP_QUALITY {
        /**
         * Ranges are inclusive [min, max] movement counts and do not overlap: 0–1 is great, 2–3
         * good, 4–10 light and 11–666 bad.
         */
        BAD(new int[]{11, 666}, R.drawable.icon_sad, R.string.bad_upcase),
        LIGHT(new int[]{4, 10}, R.drawable.icon_face, R.string.light_upcase),
        GOOD(new int[]{2, 3}, R.drawable.icon_face, R.string.good_upcase),
        GREAT(new int[]{0, 1}, R.drawable.icon_smile, R.string.great_upcase);

        private int id_icon;
        private int id_string;
        private int[] move_range;

        SLEEP_QUALITY(int[] range, int id_icon, int id_string) {
            this.move_range = range;
            this.id_icon = id_icon;
            this.id_string = id_string;
        }

        public static SLEEP_QUALITY getQuality(int moves) {
            SLEEP_QUALITY[] values;
            int length = (values = values()).length;
            for (int i = 0; i < length; i++) {
                SLEEP_QUALITY quality = values[i];
                if (quality.move_range[0] <= moves && quality.move_range[1] >= moves) {
                    return quality;
                }
            }
            // Counts below 0 or above 666 match no range and fall back to LIGHT.
            return LIGHT;
        }

        public int getIconID() {
            return this.id_icon;
        }

        public int getText() {
            return this.id_string;
        }
    }


    public static int getKcalStatus(TrackerData td) {
        // The unit is fixed at 0 and no settings are read; 300 kcal is the fixed aim.
        int unit = 0;

        return TrackerUtils.getStatus(unit, TrackerData.GOAL_KCAL, td.getCaloriesValue());
    }

    public static int getLengthStatus(TrackerData td) {
        int unit = 0;

        // Distance status also uses unit 0 and the fixed GOAL_KM, and reads no settings.
        return TrackerUtils.getStatus(unit, TrackerData.GOAL_KM, td.getDistanceValue());
    }

    public static int getLengthUnitTextID(int unit) {
        int id = -1;
        switch (unit) {
            case 0:
                id = R.string.tracker_km_unit;
                break;

            case 1:
                id = R.string.tracker_mi_unit;
                break;
        }
        return id;
    }

    /**
     * The private constructor prevents instances; only the static members are used.
     */
    private TrackerHelper() {
    }

    public static boolean isViFitOn() {
        // Missing general settings count as on.
        return SettingsManager.getInstance().getGeneralSettings() == null ? true : SettingsManager.getInstance().getGeneralSettings().isViFitActive();
    }

    public static float getPercentageSteps(int value) {
        // The int is cast to float before the division, so 5000 steps against a 10000 goal gives
        // 50.0. A zero goal gives Infinity or NaN instead of throwing.
        return (float) value / ProfileManager.getInstance().getProfile(ProfileManager.getInstance().getCurrentLoggedProfile().getmId()).getmGoalSteps() * 100.0f;
    }

    public static String getHourDurationWithoutRounded(int valueInMin, String h) {
        // valueInMin / MINUTE is integer division, so floor changes nothing: 135 gives "02:15 "
        // followed by h. h is joined into the format pattern, so a '%' in it is read as a format
        // specifier.
        return String.format("%02d:%02d " + h, new Object[]{
                Integer.valueOf((int) (Math.floor((double) (valueInMin / MINUTE)))),
                Integer.valueOf(valueInMin % MINUTE)});
    }

    public static String getHourDurationRounded(int valueInMin, String h) {
        // rounding up to a full hour carries into the hour part
        int roundedMinutes = roundToQuarters(valueInMin);
        // For 173 minutes, the remainder 53 rounds to 60. The hours become 2 + 1 and the minutes
        // 0, giving "03:00".
        return String.format("%02d:%02d " + h, new Object[]{
                Integer.valueOf((int) (Math.floor((double) (valueInMin / MINUTE))) + roundedMinutes / MINUTE),
                Integer.valueOf(roundedMinutes % MINUTE)});
    }

    public static String getHourDurationRounded(int valueInMin) {
        // rounding up to a full hour carries into the hour part
        int roundedMinutes = roundToQuarters(valueInMin);
        return String.format("%02d:%02d", new Object[]{
                Integer.valueOf((int) (Math.floor((double) (valueInMin / MINUTE))) + roundedMinutes / MINUTE),
                Integer.valueOf(roundedMinutes % MINUTE)});
    }

    /**
     * Only the minutes within the hour are rounded, to the nearest 15: 7 past a quarter rounds
     * down and 8 rounds up. The result ranges from 0 to 60; for 53, there are 3 quarters plus 1
     * for the remainder of 8, giving 60.
     */
    public static int roundToQuarters(int value) {
        int minutes = value % MINUTE;
        int quarters = minutes / 15;
        if (minutes % 15 > 7) {
            quarters++;
        }
        return quarters * 15;
    }
}
