/*
 * Maps a ThermoData model, a value with a minimum and maximum target temperature, onto the
 * THERMO_DATA SQLite table. The cursor constructor and getContentValues use the same three value
 * columns, so a row written by one reads back through the other. getEqualsSelectorMap builds the
 * same value map with the flag set to false and adds the id when it is not -1.
 */
package com.melrato.vitadock.db.tables;

import android.content.ContentValues;
import android.database.sqlite.SQLiteCursor;

import com.melrato.vitadock.db.DBUtils;
import com.melrato.vitadock.db.exception.DataBaseException;
import com.melrato.vitadock.models.ThermoData;

import java.util.LinkedList;
import java.util.List;

public class ThermoDataTable extends ThermoData implements IDbTable {

    static final String THERMO_TABLE_NAME = "THERMO_DATA";
    static final String THERMO_DATA_ID_KEY = "THERMO_ID";
    static final String THERMO_DATA_VALUE_KEY = "THERMO_VALUE";
    static final String THERMO_DATA_MIN_TARGET_TEMPERATURE_KEY = "THERMO_DATA_MIN_TARGET_TEMPERATURE";
    static final String THERMO_DATA_MAX_TARGET_TEMPERATURE_KEY = "THERMO_DATA_MAX_TARGET_TEMPERATURE";

    static final String CREATE_TABLE_SQL_QUERY =
            String.format("CREATE TABLE [%s] (" +
                    "    [%s] INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE ," +
                    "    [%s] DOUBLE ," +
                    "[%s] DOUBLE ," +
                    "[%s] DOUBLE " +
                    ");",
                    THERMO_TABLE_NAME,THERMO_DATA_ID_KEY, THERMO_DATA_VALUE_KEY, THERMO_DATA_MIN_TARGET_TEMPERATURE_KEY, THERMO_DATA_MAX_TARGET_TEMPERATURE_KEY);
    private static final long serialVersionUID = 1938754436830269449L;


    public ThermoDataTable(ThermoData thermoData) {
        super(thermoData);
    }

    public ThermoDataTable(ThermoDataTable dataTable) {
        super(dataTable);
    }

    public ThermoDataTable(){
        super();
    }

    /**
     * Column lookups go through DBUtils. Any IllegalArgumentException raised while finding or
     * reading a column is turned into DataBaseException, so callers deal with one checked
     * exception type.
     */
    public ThermoDataTable(SQLiteCursor cursor) throws DataBaseException {

        try {
            int columnIndex = DBUtils.getColumnIndexOrThrow(cursor, THERMO_DATA_ID_KEY);
            mId = cursor.getLong(columnIndex);

            columnIndex = DBUtils.getColumnIndexOrThrow(cursor, THERMO_DATA_VALUE_KEY);
            mValue = cursor.getDouble(columnIndex);
            columnIndex = DBUtils.getColumnIndexOrThrow(cursor, THERMO_DATA_MIN_TARGET_TEMPERATURE_KEY);
            mMinTargetTemperature = cursor.getDouble(columnIndex);
            columnIndex = DBUtils.getColumnIndexOrThrow(cursor, THERMO_DATA_MAX_TARGET_TEMPERATURE_KEY);
            mMaxTargetTemperature = cursor.getDouble(columnIndex);
        } catch (IllegalArgumentException e) {
            throw new DataBaseException(e);
        }


    }




    @Override
    public ContentValues getContentValues() throws DataBaseException {
        return getContentValues(true);
    }

    /**
     * Each of the three values is checked with its own isSet method, and the flag is passed on
     * every time, so an unset value is left out of the map rather than written. Unlike
     * TargetDataTable, this overload is public, and every field here is checked before it is
     * written.
     */
    public ContentValues getContentValues(boolean isThrowException) throws DataBaseException {
        ContentValues cv = new ContentValues();

        if (isTemperatureSet()){
            cv.put(THERMO_DATA_VALUE_KEY, mValue);
        }
        else {
            DBUtils.throwInvalidValueException(isThrowException);
        }

        if(isMinTargetTemperatureSet()){
            cv.put(THERMO_DATA_MIN_TARGET_TEMPERATURE_KEY, mMinTargetTemperature);
        }
        else {
            DBUtils.throwInvalidValueException(isThrowException);
        }

        if(isMaxTargetTemperatureSet()){
            cv.put(THERMO_DATA_MAX_TARGET_TEMPERATURE_KEY, mMaxTargetTemperature);
        }
        else {
            DBUtils.throwInvalidValueException(isThrowException);
        }
        return cv;
    }


    @Override
    public List<String> getCreateQueries() throws DataBaseException {
        List<String> result = new LinkedList<String>();
        result.add(CREATE_TABLE_SQL_QUERY);
        return result;
    }

    @Override
    public List<String> getUpgradeQueries(int oldVer, int newVer) throws DataBaseException {
        List<String> result = new LinkedList<String>();
        return result;
    }

    @Override
    public String getIdColumnName() {
        return THERMO_DATA_ID_KEY;
    }

    @Override
    public String getTableName() {
        return THERMO_TABLE_NAME;
    }

    @Override
    public ContentValues getEqualsSelectorMap() throws DataBaseException {
        final ContentValues cv = getContentValues(false);
        // An id of -1 is left out, so the selector matches on the value columns only. With a real
        // id the match is tied to that row as well.
        if (mId != -1L) {
            cv.put(THERMO_DATA_ID_KEY, mId);
        }

        return cv;
    }
}
