/*
 * Maps a CarboData value onto the CARBO_DATA table, which has an autoincrement CARBO_ID key and a
 * DOUBLE CARBO_VALUE column. Rows are read back through the cursor constructor, written through
 * getContentValues and matched through getEqualsSelectorMap. The create and upgrade query lists
 * feed schema setup, and the upgrade list is always empty.
 */
package com.melrato.vitadock.db.tables;

import android.content.ContentValues;
import android.database.sqlite.SQLiteCursor;

import com.melrato.vitadock.datautils.CarboUtils;
import com.melrato.vitadock.db.DBUtils;
import com.melrato.vitadock.db.exception.DataBaseException;
import com.melrato.vitadock.models.CarboData;
import com.melrato.vitadock.models.MeasurmentData;

import java.util.LinkedList;
import java.util.List;

public class CarboDataTable extends CarboData implements IDbTable {

    private static final long serialVersionUID = -2602282578810230031L;
    static final String CARBO_TABLE_NAME = "CARBO_DATA";
    static final String CARBO_DATA_ID_KEY = "CARBO_ID";
    static final String CARBO_DATA_VALUE_KEY = "CARBO_VALUE";
    /**
     * Square brackets are SQLite quoting for the table and column identifiers.
     */
    static final String CREATE_TABLE_SQL_QUERY = "CREATE TABLE [" + CARBO_TABLE_NAME + "] (" +
            "    [" + CARBO_DATA_ID_KEY + "] INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE ," +
            "    [" + CARBO_DATA_VALUE_KEY + "] DOUBLE" +
            " );";

    public CarboDataTable() {
        super();
    }

    /**
     * Class constructor
     *
     * @param carboData instance of CarboData (View object)
     */
    public CarboDataTable(CarboData carboData) {
        super(carboData);
    }

    /**
     * Class copy constructor
     *
     */
    public CarboDataTable(CarboDataTable cdt) {
        super(cdt);
    }

    /**
     * Class constructor from a cursor.
     *
     * @param csr The cursor from which the instance will be created.
     * @throws DataBaseException In case of a missing column.
     */
    public CarboDataTable(SQLiteCursor csr) throws DataBaseException {
        super();
        try {
            // A missing column raises IllegalArgumentException, which is wrapped as
            // DataBaseException.
            int index = DBUtils.getColumnIndexOrThrow(csr, CARBO_DATA_ID_KEY);
            mId = csr.getLong(index);
            index = DBUtils.getColumnIndexOrThrow(csr, CARBO_DATA_VALUE_KEY);
            mValue = csr.getDouble(index);
        } catch (IllegalArgumentException iae) {
            throw new DataBaseException(iae);
        }
    }

    public CarboDataTable(MeasurmentData objectToCopy) {
        // Throws ClassCastException unless the measurement is a CarboData.
        this((CarboData) objectToCopy);
    }

    @Override
    public ContentValues getContentValues() throws DataBaseException {
        return getContentValues(true);
    }

    private ContentValues getContentValues(boolean isToThrowException) throws DataBaseException {
        ContentValues map = new ContentValues();
        // Only the value goes into the map, never the id, so inserts get their key from
        // AUTOINCREMENT; an unset value is handed to DBUtils.throwInvalidValueException with the
        // caller's flag.
        if (CarboUtils.isCarboSet(mValue, 0))
            map.put(CARBO_DATA_VALUE_KEY, mValue);
        else
            DBUtils.throwInvalidValueException(isToThrowException);
        return map;
    }

    @Override
    public String getIdColumnName() {
        return CARBO_DATA_ID_KEY;
    }

    @Override
    public String getTableName() {
        return CARBO_TABLE_NAME;
    }

    @Override
    public List<String> getCreateQueries() {
        List<String> l = new LinkedList<String>();
        l.add(CREATE_TABLE_SQL_QUERY);
        return l;
    }

    @Override
    public List<String> getUpgradeQueries(int oldVersion, int newVersion) throws DataBaseException {
        return new LinkedList<String>();
    }

    @Override
    public ContentValues getEqualsSelectorMap() throws DataBaseException {
        // Builds the map with false as the flag, then adds the id unless it is the -1 unset
        // marker; id 5 and value 40.0 give CARBO_VALUE=40.0 and CARBO_ID=5.
        ContentValues map = getContentValues(false);
        if (mId != -1L)
            map.put(CARBO_DATA_ID_KEY, mId);
        return map;
    }
}
