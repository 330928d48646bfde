/*
 * Maps minimum and maximum bounds for sys, dia and pulse values, plus a was-set flag and a
 * defined-values type, between the inherited SettingsCardio fields and one SQLite table. The
 * cursor constructor copies the current row into those fields, and getContentValues writes them
 * back without the id. Unlike the profile and removed-event tables, the cursor constructor does
 * not catch IllegalArgumentException. A missing column therefore reaches the caller as that
 * exception rather than as DataBaseException.
 */
package com.melrato.vitadock.db.tables;

import android.content.ContentValues;
import android.database.sqlite.SQLiteCursor;

import com.melrato.vitadock.db.exception.DataBaseException;
import com.melrato.vitadock.models.SettingsCardio;

import java.util.LinkedList;
import java.util.List;

public class SettingsCardioTable extends SettingsCardio implements IDbTable {


    static final String SETTINGS_CARDIO_ID_KEY = "_id";
    static final String SETTINGS_CARDIO_TABLE_NAME = "SETTINGS_CARDIO_DATA";
    static final String SETTINGS_CARDIO_WAS_DATA_SET = "SETTINGS_CARDIO_WAS_DATA_SET";
    static final String SETTINGS_CARDIO_MIN_SYS_VALUE_KEY = "SETTINGS_CARDIO_MIN_SYS_VALUE";
    static final String SETTINGS_CARDIO_MAX_SYS_VALUE_KEY = "SETTINGS_CARDIO_MAX_SYS_VALUE";
    static final String SETTINGS_CARDIO_MIN_DIA_VALUE_KEY = "SETTINGS_CARDIO_MIN_DIA_VALUE";
    static final String SETTINGS_CARDIO_MAX_DIA_VALUE_KEY = "SETTINGS_CARDIO_MAX_DIA_VALUE";
    static final String SETTINGS_CARDIO_MIN_PULSE_VALUE_KEY = "SETTINGS_CARDIO_MIN_PULSE_VALUE";
    static final String SETTINGS_CARDIO_MAX_PULSE_VALUE_KEY = "SETTINGS_CARDIO_MAX_PULSE_VALUE";
    static final String SETTINGS_CARDIO_DEFINED_VALUES_TYPE_KEY = "SETTINGS_CARDIO_DEFINED_VALUES_TYPE";


    /**
     * Six DOUBLE bound columns sit between the INTEGER flag and the INTEGER type. The id uses
     * AUTOINCREMENT, so SQLite does not reuse ids of deleted rows.
     */
    static final String SQL_CREATE_QUERY = "CREATE TABLE [" + SETTINGS_CARDIO_TABLE_NAME + "](" +
            "[" + SETTINGS_CARDIO_ID_KEY + "] INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE ," +
            "[" + SETTINGS_CARDIO_WAS_DATA_SET + "] INTEGER ," +
            "[" + SETTINGS_CARDIO_MIN_SYS_VALUE_KEY + "] DOUBLE ," +
            "[" + SETTINGS_CARDIO_MAX_SYS_VALUE_KEY + "] DOUBLE ," +
            "[" + SETTINGS_CARDIO_MIN_DIA_VALUE_KEY + "] DOUBLE ," +
            "[" + SETTINGS_CARDIO_MAX_DIA_VALUE_KEY + "] DOUBLE ," +
            "[" + SETTINGS_CARDIO_MIN_PULSE_VALUE_KEY + "] DOUBLE ," +
            "[" + SETTINGS_CARDIO_MAX_PULSE_VALUE_KEY + "] DOUBLE ," +
            "[" + SETTINGS_CARDIO_DEFINED_VALUES_TYPE_KEY + "] INTEGER );";

    /**
     * The cursor must be on a row. Columns are found by name, so all nine must be in the
     * projection but may come in any order.
     */
    public SettingsCardioTable(SQLiteCursor settingsCardio) throws DataBaseException {
        super();

        int index = settingsCardio.getColumnIndexOrThrow(SETTINGS_CARDIO_WAS_DATA_SET);
        mSettingsSet = false;
        // Any positive stored value means set, so the 1 written by getContentValues reads back as
        // true and 0 reads back as false.
        if (settingsCardio.getInt(index) > 0) {
            mSettingsSet = true;
        }

        index = settingsCardio.getColumnIndexOrThrow(SETTINGS_CARDIO_ID_KEY);
        mId = settingsCardio.getLong(index);

        index = settingsCardio.getColumnIndexOrThrow(SETTINGS_CARDIO_MIN_SYS_VALUE_KEY);
        mMinSysValue = settingsCardio.getDouble(index);

        index = settingsCardio.getColumnIndexOrThrow(SETTINGS_CARDIO_MAX_SYS_VALUE_KEY);
        mMaxSysValue = settingsCardio.getDouble(index);

        index = settingsCardio.getColumnIndexOrThrow(SETTINGS_CARDIO_MIN_DIA_VALUE_KEY);
        mMinDiaValue = settingsCardio.getDouble(index);

        index = settingsCardio.getColumnIndexOrThrow(SETTINGS_CARDIO_MAX_DIA_VALUE_KEY);
        mMaxDiaValue = settingsCardio.getDouble(index);

        index = settingsCardio.getColumnIndexOrThrow(SETTINGS_CARDIO_MIN_PULSE_VALUE_KEY);
        mMinPulseValue = settingsCardio.getDouble(index);

        index = settingsCardio.getColumnIndexOrThrow(SETTINGS_CARDIO_MAX_PULSE_VALUE_KEY);
        mMaxPulseValue = settingsCardio.getDouble(index);

        index = settingsCardio.getColumnIndexOrThrow(SETTINGS_CARDIO_DEFINED_VALUES_TYPE_KEY);
        mDefinedValuesType = settingsCardio.getInt(index);
    }


    public SettingsCardioTable() {
        super();
    }

    public SettingsCardioTable(SettingsCardio bpCheckSettings) {
        super(bpCheckSettings);
    }

    public SettingsCardioTable(SettingsCardioTable settingsCardioTable) {
        super(settingsCardioTable);
    }


    /**
     * The id is omitted so SQLite assigns it on insert, and the boolean flag is stored as 1 or 0.
     */
    @Override
    public ContentValues getContentValues() {
        ContentValues cv = new ContentValues();

        cv.put(SETTINGS_CARDIO_WAS_DATA_SET, mSettingsSet ? 1 : 0);
        cv.put(SETTINGS_CARDIO_MIN_SYS_VALUE_KEY, mMinSysValue);
        cv.put(SETTINGS_CARDIO_MAX_SYS_VALUE_KEY, mMaxSysValue);
        cv.put(SETTINGS_CARDIO_MIN_DIA_VALUE_KEY, mMinDiaValue);
        cv.put(SETTINGS_CARDIO_MAX_DIA_VALUE_KEY, mMaxDiaValue);
        cv.put(SETTINGS_CARDIO_MIN_PULSE_VALUE_KEY, mMinPulseValue);
        cv.put(SETTINGS_CARDIO_MAX_PULSE_VALUE_KEY, mMaxPulseValue);
        cv.put(SETTINGS_CARDIO_DEFINED_VALUES_TYPE_KEY, mDefinedValuesType);


        return cv;
    }


    /**
     * Returns null, so no column-equality selector is defined for this table.
     */
    @Override
    public ContentValues getEqualsSelectorMap() throws DataBaseException {
        return null;
    }


    /**
     * Builds a new one-element list on each call.
     */
    @Override
    public List<String> getCreateQueries() throws DataBaseException {
        List<String> queryList = new LinkedList<String>();
        queryList.add (SQL_CREATE_QUERY);
        return queryList;

    }

    @Override
    public String getIdColumnName() {
        return SETTINGS_CARDIO_ID_KEY;
    }

    @Override
    public String getTableName() {
        return SETTINGS_CARDIO_TABLE_NAME;
    }

    /**
     * Returns null instead of a list, so a caller that loops over upgrade queries must check for
     * null before using this table's result.
     */
    @Override
    public List<String> getUpgradeQueries(int oldVersion, int newVersion) throws DataBaseException {
        return null;
    }

    @Override
    public void setId(long id) {
        mId = id;
    }

}
