/*
 * Maps tracker readings (calories, steps, running steps, distance, activity and sleep durations,
 * sleep quality) onto the TRACKER_DATA SQLite table, with the fields inherited from TrackerData.
 * The cursor constructor fills those fields from a result row. getContentValues turns them back
 * into column values for writing and leaves the auto-increment id out. getEqualsSelectorMap adds
 * the id when one is set, for matching a row. getCreateQueries and getUpgradeQueries supply the
 * table DDL for a fresh database and for version upgrades.
 */
package com.melrato.vitadock.db.tables;

import android.content.ContentValues;
import android.database.sqlite.SQLiteCursor;

import com.melrato.vitadock.db.DBUtils;
import com.melrato.vitadock.db.exception.DataBaseException;
import com.melrato.vitadock.models.MeasurmentData;
import com.melrato.vitadock.models.TrackerData;

import java.util.LinkedList;
import java.util.List;

public class TrackerDataTable extends TrackerData implements IDbTable {

    public static final String TRACKER_DATA_TABLE_NAME = "TRACKER_DATA";

    public static final String TRACKER_DATA_ID_KEY = "TRACKER_ID";
    public static final String TRACKER_DATA_CALORIES_VALUE_KEY = "TRACKER_CALORIES";
    public static final String TRACKER_DATA_STEPS_VALUE_KEY = "TRACKER_STEPS";
    public static final String TRACKER_DATA_RUNNING_STEPS_VALUE_KEY = "TRACKER_RUNNING_STEPS";
    public static final String TRACKER_DATA_DISTANCE_VALUE_KEY = "TRACKER_DISTANCE";
    public static final String TRACKER_DATA_DURATION_ACTIVITY_VALUE_KEY = "TRACKER_DURATION_ACTIVITY";
    public static final String TRACKER_DATA_DURATION_SLEEP_VALUE_KEY = "TRACKER_DURATION_SLEEP";
    public static final String TRACKER_DATA_SLEEP_QUALITY_VALUE_KEY = "TRACKER_SLEEP_QUALITY";

    public static final String SQL_CREATE_QUERY = 
        "CREATE TABLE " + TRACKER_DATA_TABLE_NAME + " ( " +
        TRACKER_DATA_ID_KEY                     + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE , " +
        TRACKER_DATA_CALORIES_VALUE_KEY         + " DOUBLE , " +
        TRACKER_DATA_STEPS_VALUE_KEY            + " INTEGER , " +
        TRACKER_DATA_RUNNING_STEPS_VALUE_KEY    + " INTEGER , " +
        TRACKER_DATA_DISTANCE_VALUE_KEY         + " DOUBLE , " +
        TRACKER_DATA_DURATION_ACTIVITY_VALUE_KEY+ " INTEGER ," +
        TRACKER_DATA_DURATION_SLEEP_VALUE_KEY   + " INTEGER ," +
        TRACKER_DATA_SLEEP_QUALITY_VALUE_KEY    + " DOUBLE " +
        " ); ";
    
    /**
     * Same columns as SQL_CREATE_QUERY but with IF NOT EXISTS, so running it during an upgrade on
     * a database that already has the table does nothing instead of failing; the two column lists
     * have to be kept identical.
     */
    public static final String SQL_UPGRADE_QUERY = "CREATE TABLE IF NOT EXISTS " + TRACKER_DATA_TABLE_NAME + " ( " +
            TRACKER_DATA_ID_KEY                     + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE , " +
            TRACKER_DATA_CALORIES_VALUE_KEY         + " DOUBLE , " +
            TRACKER_DATA_STEPS_VALUE_KEY            + " INTEGER , " +
            TRACKER_DATA_RUNNING_STEPS_VALUE_KEY    + " INTEGER , " +
            TRACKER_DATA_DISTANCE_VALUE_KEY         + " DOUBLE , " +
            TRACKER_DATA_DURATION_ACTIVITY_VALUE_KEY+ " INTEGER ," +
            TRACKER_DATA_DURATION_SLEEP_VALUE_KEY   + " INTEGER ," +
            TRACKER_DATA_SLEEP_QUALITY_VALUE_KEY    + " DOUBLE " +
            " ); ";
    

	public TrackerDataTable() {
		super();
	}
	
    public TrackerDataTable(final TrackerData aTrackerData) {
        super(aTrackerData);
    }

    public TrackerDataTable(final TrackerDataTable aTrackerData) {
        super(aTrackerData);
    }

    /**
     * The cast throws ClassCastException when the measurement object is not actually a
     * TrackerData.
     */
    public TrackerDataTable(final MeasurmentData aMeasurmentData) {
        this((TrackerData)aMeasurmentData);
    }

    /**
     * Reads the row at the cursor's current position; each column index is resolved by name
     * through DBUtils, so the column order of the query does not matter.
     */
    public TrackerDataTable(SQLiteCursor cursor) throws DataBaseException {
        int index = DBUtils.getColumnIndexOrThrow(cursor, TRACKER_DATA_ID_KEY);
        mId = cursor.getLong(index);

        index = DBUtils.getColumnIndexOrThrow(cursor, TRACKER_DATA_CALORIES_VALUE_KEY);
        caloriesValue = cursor.getDouble(index);

        index = DBUtils.getColumnIndexOrThrow(cursor, TRACKER_DATA_STEPS_VALUE_KEY);
        stepsValue = cursor.getInt(index);

        index = DBUtils.getColumnIndexOrThrow(cursor, TRACKER_DATA_RUNNING_STEPS_VALUE_KEY);
        runningStepsValue = cursor.getInt(index);

        index = DBUtils.getColumnIndexOrThrow(cursor, TRACKER_DATA_DISTANCE_VALUE_KEY);
        distanceValue = cursor.getDouble(index);

        index = DBUtils.getColumnIndexOrThrow(cursor, TRACKER_DATA_DURATION_ACTIVITY_VALUE_KEY);
        durationActivityValue = cursor.getInt(index);

        index = DBUtils.getColumnIndexOrThrow(cursor, TRACKER_DATA_DURATION_SLEEP_VALUE_KEY);
        durationSleepValue = cursor.getInt(index);

        index = DBUtils.getColumnIndexOrThrow(cursor, TRACKER_DATA_SLEEP_QUALITY_VALUE_KEY);
        sleepQualityValue = cursor.getInt(index);

    }
    
    
    
	@Override
	public String getTableName() {
		return TRACKER_DATA_TABLE_NAME;
	}

	@Override
	public String getIdColumnName() {
		return TRACKER_DATA_ID_KEY;
	}

	@Override
	public ContentValues getContentValues() throws DataBaseException {
		return getContentValues(true);
	}

	/**
	 * The id is never put, so an insert lets SQLite assign TRACKER_ID; every measure except sleep
	 * quality is written as it stands, with no unset check.
	 */
	public ContentValues getContentValues(boolean throwWhenInvalid) throws DataBaseException {
        ContentValues cv = new ContentValues();
        cv.put(TRACKER_DATA_CALORIES_VALUE_KEY, caloriesValue);
        cv.put(TRACKER_DATA_STEPS_VALUE_KEY, stepsValue);
        cv.put(TRACKER_DATA_RUNNING_STEPS_VALUE_KEY, runningStepsValue);
        cv.put(TRACKER_DATA_DISTANCE_VALUE_KEY, distanceValue);
        cv.put(TRACKER_DATA_DURATION_ACTIVITY_VALUE_KEY, durationActivityValue);
        cv.put(TRACKER_DATA_DURATION_SLEEP_VALUE_KEY, durationSleepValue);
        
        // -1 marks sleep quality as unset: the column is left out and the flag goes to
        // DBUtils.throwInvalidValueException, which decides from it whether that counts as an
        // error; getContentValues() passes true, getEqualsSelectorMap passes false.
        if (sleepQualityValue != -1) { 
            cv.put(TRACKER_DATA_SLEEP_QUALITY_VALUE_KEY, sleepQualityValue);
        } else {
            DBUtils.throwInvalidValueException(throwWhenInvalid);
        }

        return cv;
	}

	@Override
	public List<String> getCreateQueries() throws DataBaseException {
        List<String> list = new LinkedList<String>();
        list.add(SQL_CREATE_QUERY);
        return list;
	}

	@Override
	public List<String> getUpgradeQueries(int oldVer, int newVer) throws DataBaseException {
        List<String> list = new LinkedList<String>();
        // Visits every version from oldVer to newVer inclusive and collects the statements each
        // step needs; only step 2 has any. E.g. 1 to 3 visits 1, 2 and 3 and returns one query,
        // while 3 to 4 returns an empty list.
        for (int i = oldVer; i <= newVer; i++) {
            switch (i) {
                case 2 :
                    list.add(SQL_UPGRADE_QUERY);
                    break;
            }
        }
        return list;
	}

	@Override
	public ContentValues getEqualsSelectorMap() throws DataBaseException {
		// false here, so an unset sleep quality only drops that column from the selector instead
		// of being passed on as an error.
		ContentValues cv = getContentValues(false);
        // -1 means no id yet, and the row is then matched on its measure columns alone; e.g. a new
        // record with id -1 and 500 steps gives a selector with no TRACKER_ID.
        if (mId != -1L) {
            cv.put(TRACKER_DATA_ID_KEY, mId);
        }
        return cv;
	}

}
