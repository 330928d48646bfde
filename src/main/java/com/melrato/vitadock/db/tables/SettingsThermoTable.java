/*
 * Maps the thermometer settings model onto a single SQLite table. It inherits the settings fields
 * from SettingsThermo and fills them from a query cursor. It writes them back as ContentValues for
 * insert or update. It also supplies the create statement that defines the matching columns. The
 * row id is never written back, so SQLite's autoincrement key assigns it, and no upgrade
 * statements are produced.
 */
package com.melrato.vitadock.db.tables;

import android.content.ContentValues;
import android.database.sqlite.SQLiteCursor;

import com.melrato.vitadock.db.exception.DataBaseException;
import com.melrato.vitadock.models.SettingsThermo;

import java.util.LinkedList;
import java.util.List;

/**
 * This class encapsulates table with settings data. 
 *
 */
public class SettingsThermoTable extends SettingsThermo implements IDbTable {

    /**
     * Table and column names shared by the create statement, the cursor constructor and
     * getContentValues; renaming one here changes all three consistently.
     */
    static final String SETTINGS_THERMO_TABLE_NAME = "SETTINGS_THERMO_DATA";

    /**
     * The "_id" column is also returned literally by getIdColumnName, so the two must stay equal.
     */
    static final String SETTINGS_THERMO_ID_KEY = "_id";
    static final String SETTINGS_THERMO_WAS_DATA_SET = "SETTINGS_THERMO_WAS_DATA_SET";
    static final String SETTINGS_THERMO_UNIT_KEY = "SETTINGS_THERMO_UNIT";
    static final String SETTINGS_THERMO_DEFINED_VALURS_TYPE_KEY = "SETTINGS_THERMO_DEFINED_VALURS_TYPE";
    static final String SETTINGS_THERMO_MIN_TARGET_TEMPERATURE_KEY = "SETTINGS_THERMO_MIN_TARGET_TEMPERATURE";
    static final String SETTINGS_THERMO_MAX_TARGET_TEMPERATURE_KEY = "SETTINGS_THERMO_MAX_TARGET_TEMPERATURE";

    /**
     * Flag, unit and values type are INTEGER columns, the two temperature limits are DOUBLE, and
     * every identifier is bracket-quoted.
     */
    static final String SQL_CREATE_QUERY = "CREATE TABLE ["
            + SETTINGS_THERMO_TABLE_NAME + "]("
            + "[" + SETTINGS_THERMO_ID_KEY + "] INTEGER PRIMARY KEY AUTOINCREMENT "
            + "NOT NULL UNIQUE ,"
            + "[" + SETTINGS_THERMO_WAS_DATA_SET + "] INTEGER ,"
            + "[" + SETTINGS_THERMO_UNIT_KEY + "] INTEGER ,"
            + "[" + SETTINGS_THERMO_DEFINED_VALURS_TYPE_KEY+ "] INTEGER ,"
            + "[" + SETTINGS_THERMO_MIN_TARGET_TEMPERATURE_KEY+ "] DOUBLE ,"
            + "[" + SETTINGS_THERMO_MAX_TARGET_TEMPERATURE_KEY+ "] DOUBLE );";

    
    public SettingsThermoTable() {
    }

    public SettingsThermoTable(SettingsThermo st) {
        super(st);
    }

    public SettingsThermoTable(SettingsThermoTable st) {
        super(st);
    }

    /**
     * Create single data holder class from SQLite database.
     * 
     * @param cursor
     *            of database query
     */
    public SettingsThermoTable(SQLiteCursor cursor) {
        // Only the flag column is required: getColumnIndexOrThrow raises IllegalArgumentException
        // when it is missing. The remaining columns are read only if present, otherwise their
        // fields keep whatever SettingsThermo initialises.
        int columnIndex = cursor.getColumnIndexOrThrow(SETTINGS_THERMO_WAS_DATA_SET);
        mSettingsSet = false;
        // Any positive stored value counts as set; 0 or a negative value leaves the flag false.
        if (cursor.getInt(columnIndex) > 0){
            mSettingsSet = true;
        }
        
        columnIndex = cursor.getColumnIndex(SETTINGS_THERMO_ID_KEY);
        if (columnIndex > -1) {
            mId = cursor.getLong(columnIndex);
        }   
        columnIndex = cursor.getColumnIndex(SETTINGS_THERMO_UNIT_KEY);
        if (columnIndex > -1) {
            mUnit = cursor.getInt(columnIndex);
        }   
        columnIndex = cursor.getColumnIndex(SETTINGS_THERMO_MIN_TARGET_TEMPERATURE_KEY);
        if (columnIndex > -1) {
            mMinTargetTemperature = cursor.getDouble(columnIndex);
        }   
        columnIndex = cursor.getColumnIndex(SETTINGS_THERMO_MAX_TARGET_TEMPERATURE_KEY);
        if (columnIndex > -1) {
            mMaxTargetTemperature = cursor.getDouble(columnIndex);
        }
        columnIndex = cursor.getColumnIndex(SETTINGS_THERMO_DEFINED_VALURS_TYPE_KEY);
        if (columnIndex > -1) {
            mDefinedValuesType = cursor.getInt(columnIndex);
        }   
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues cv = new ContentValues();
        // The flag is written as 1 or 0 to match the "> 0" test when reading; the id is not put,
        // so an insert lets autoincrement assign _id.
        cv.put(SETTINGS_THERMO_WAS_DATA_SET, (mSettingsSet ? 1 : 0) );
        cv.put(SETTINGS_THERMO_UNIT_KEY, mUnit );
        cv.put(SETTINGS_THERMO_MIN_TARGET_TEMPERATURE_KEY, mMinTargetTemperature );
        cv.put(SETTINGS_THERMO_MAX_TARGET_TEMPERATURE_KEY, mMaxTargetTemperature );
        cv.put(SETTINGS_THERMO_DEFINED_VALURS_TYPE_KEY, mDefinedValuesType );
        return cv;
    }

    @Override
    public List<String> getCreateQueries() throws DataBaseException {
        List<String> l = new LinkedList<String>();
        l.add(SQL_CREATE_QUERY);
        return l;
    }

    @Override
    public List<String> getUpgradeQueries(int currentDbVersion, int newDbVersion)
            throws DataBaseException {
        // Returns an empty list, so no schema change is applied between database versions.
        List<String> l = new LinkedList<String>();
        return l;
    }

    @Override
    public String getIdColumnName() {
        return "_id";
    }

    @Override
    public String getTableName() {
        return SETTINGS_THERMO_TABLE_NAME;
    }

    @Override
    public ContentValues getEqualsSelectorMap() throws DataBaseException {
        // Returns null instead of a selector map.
        return null;
    }

    @Override
    public long getId() {
        return mId;
    }
}
