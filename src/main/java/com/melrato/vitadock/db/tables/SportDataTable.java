package com.melrato.vitadock.db.tables;

import android.content.ContentValues;
import android.database.sqlite.SQLiteCursor;

import com.melrato.vitadock.db.DBUtils;
import com.melrato.vitadock.db.exception.DataBaseException;
import com.melrato.vitadock.models.MeasurmentData;
import com.melrato.vitadock.models.SportData;

import java.util.LinkedList;
import java.util.List;

/**
 * This class encapsulates table with sport data. 
 *
 */
public class SportDataTable extends SportData implements IDbTable {

    /**
     * Table of sport values; the id column is SPORT_ID, not "_id", which getIdColumnName reports.
     */
    static final String SPORT_TABLE_NAME = "SPORT_DATA";
    static final String SPORT_DATA_ID_KEY = "SPORT_ID";
    static final String SPORT_DATA_VALUE_KEY = "SPORT_VALUE";

    static final String CREATE_TABLE_SQL_QUERY = "" +
            "CREATE TABLE [" + SPORT_TABLE_NAME + "] (" +
            "    [" + SPORT_DATA_ID_KEY + "] INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE" +
            " ," +
            "    [" + SPORT_DATA_VALUE_KEY + "] DOUBLE" +
            " );";

    private static final long serialVersionUID = 2277642344097793474L;
    
    
    public SportDataTable() {
    }
    
    /**
     * Creates table object from {@link SportData} object.
     * @param sd 
     */
    public SportDataTable(SportData sd) {
        super(sd);
    }
    /**
     * Creates a copy of {@link SportDataTable}
     * @param sdTable
     */
    public SportDataTable(SportDataTable sdTable) {
        super(sdTable);
    }
    
    /**
     * Creates table object from {@link MeasurmentData} object if is an instance of {@link SportData}.
     * If value of type {@link MeasurmentData} is not supported, ClassCastException is thrown.  
     * @param md 
     */
    public SportDataTable(MeasurmentData md) {
        // Throws ClassCastException when md is not a SportData, before any field is set.
        this( (SportData) md);
    }
    
    /**
     * Creates table object from {@link SQLiteCursor} object .
     * Insert values to corresponding property. 
     * @param c SQLiteCursor
     * @throws DataBaseException
     */
    public SportDataTable(SQLiteCursor c) throws DataBaseException {
        // Both columns are required; a missing column surfaces as a DataBaseException wrapping the
        // IllegalArgumentException.
        try {
            
            int columnIndex = DBUtils.getColumnIndexOrThrow(c, SPORT_DATA_ID_KEY);
            mId = c.getLong(columnIndex);
            
            columnIndex = DBUtils.getColumnIndexOrThrow(c, SPORT_DATA_VALUE_KEY);
            mValue = c.getDouble(columnIndex);
            
        } catch (IllegalArgumentException iae) {
            throw new DataBaseException(iae);
        }
    }
    
    /**
     * Returns {@link ContentValues} of this object.
     * @throws DataBaseException
     */
    @Override
    public ContentValues getContentValues() throws DataBaseException {
        // Strict variant: a missing sport value is reported by DBUtils.throwInvalidValueException
        // instead of writing an empty row.
        return getContentValues(true);
    }

    /**
     * isThrowException is passed to DBUtils.throwInvalidValueException when no value is set; the
     * map then lacks SPORT_VALUE and may be empty.
     */
    private ContentValues getContentValues(boolean isThrowException) throws DataBaseException {
        ContentValues cv = new ContentValues();
        
        if ( isSportValueSet() ) {
            cv.put(SPORT_DATA_VALUE_KEY, mValue);
        } else {
            DBUtils.throwInvalidValueException(isThrowException);
        }
        return cv;
    }

    @Override
    public String getIdColumnName() {
        return SPORT_DATA_ID_KEY;
    }

    @Override
    public String getTableName() {
          return SPORT_TABLE_NAME;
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
        // Non-strict variant, so an unset value leaves the value out of the selector instead of
        // failing.
        ContentValues cv = getContentValues(false);        
        // -1 marks an object without a database id; the id is only added as a selector once it is
        // known.
        if ( mId != -1L) {
            cv.put(SPORT_DATA_ID_KEY, mId);
        }
        
        return cv;
    }
}
