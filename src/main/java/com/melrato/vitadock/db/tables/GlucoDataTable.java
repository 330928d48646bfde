/*
 * Maps a blood glucose reading onto the GLUCO_DATA SQLite table: it inherits the reading's fields
 * from GlucoData and adds the schema, row reading from a cursor, and conversion into ContentValues
 * for writes and matching. The id column is left to SQLite's autoincrement, so write values carry
 * only the reading and its two target bounds, while the selector map also adds the id once one is
 * known. The three public predicate strings compare each row's value with that same row's stored
 * bounds, so they can be used directly as WHERE fragments.
 */
package com.melrato.vitadock.db.tables;

import android.content.ContentValues;
import android.database.sqlite.SQLiteCursor;

import com.melrato.vitadock.db.DBUtils;
import com.melrato.vitadock.db.exception.DataBaseException;
import com.melrato.vitadock.models.GlucoData;
import com.melrato.vitadock.models.MeasurmentData;

import java.util.LinkedList;
import java.util.List;

public class GlucoDataTable  extends GlucoData implements IDbTable {

	static final String GLUCO_TABLE_NAME = "GLUCO_DATA";
	
	static final String GLUCO_DATA_ID_KEY = "GLUCO_ID";
	static final String GLUCO_DATA_VALUE_KEY = "GLUCO_VALUE";
	static final String GLUCO_DATA_MIN_TARGET_MGDVALUE = "GLUCO_DATA_MIN_TARGET_MGDVALUE";
	static final String GLUCO_DATA_MAX_TARGET_MGDVALUE = "GLUCO_DATA_MAX_TARGET_MGDVALUE";
	/**
	 * Each row is judged against its own stored bounds, e.g. value 180 with a stored max of 140
	 * matches here, while a value exactly equal to the max falls under NORMAL_VALUES_QUERY
	 * instead.
	 */
	public static final String HIGH_VALUES_QUERY = "(" + GLUCO_DATA_VALUE_KEY + " > " + GLUCO_DATA_MAX_TARGET_MGDVALUE + ")";
	public static final String LOW_VALUES_QUERY = "(" + GLUCO_DATA_VALUE_KEY + " < " + GLUCO_DATA_MIN_TARGET_MGDVALUE + ")";
	public static final String NORMAL_VALUES_QUERY = "(" + GLUCO_DATA_VALUE_KEY + " >= " + GLUCO_DATA_MIN_TARGET_MGDVALUE + ")" + 
				" AND " + "(" + GLUCO_DATA_VALUE_KEY + " <= " + GLUCO_DATA_MAX_TARGET_MGDVALUE + ")";
	
	
	static final String CREATE_TABLE_SQL_QUERY = 
			"CREATE TABLE [" + GLUCO_TABLE_NAME + "] (    " +    
		    "[" + GLUCO_DATA_ID_KEY + "] INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE ," +   
		    "    [" + GLUCO_DATA_VALUE_KEY + "] DOUBLE " +
		    "," + 
		    "[" + GLUCO_DATA_MIN_TARGET_MGDVALUE + "] DOUBLE " +
		    "," +
		    "[" + GLUCO_DATA_MAX_TARGET_MGDVALUE + "] DOUBLE " +
		    ");";

	private static final long serialVersionUID = 7226905655992502019L;
	
	public GlucoDataTable(){
		
	}
	
	public GlucoDataTable(GlucoData gd) {
		super(gd);
	}

	public GlucoDataTable(GlucoDataTable gdt) {
		super(gdt);
	}
	
	public GlucoDataTable(MeasurmentData md){
		this((GlucoData) md);
	}

	/**
	 * All four columns must be in the query's projection; an IllegalArgumentException raised while
	 * looking them up or reading them is rethrown as DataBaseException.
	 */
	public GlucoDataTable(SQLiteCursor cursor) throws DataBaseException {
		try {
			int columnIndex;
			columnIndex = DBUtils.getColumnIndexOrThrow(cursor, GLUCO_DATA_ID_KEY);
			mId = cursor.getLong(columnIndex);
			
			columnIndex = DBUtils.getColumnIndexOrThrow(cursor, GLUCO_DATA_VALUE_KEY);
			mValue = cursor.getDouble(columnIndex);
			
			columnIndex = DBUtils.getColumnIndexOrThrow(cursor, GLUCO_DATA_MIN_TARGET_MGDVALUE);
			mMinTargetMGDLValue = cursor.getDouble(columnIndex);
			
			columnIndex = DBUtils.getColumnIndexOrThrow(cursor, GLUCO_DATA_MAX_TARGET_MGDVALUE);
			mMaxTargetMGDLValue = cursor.getDouble(columnIndex);
			
		} catch (IllegalArgumentException iae) {
			throw new DataBaseException(iae);
		}		
	}

	public String getIdColumnName() {
		return GLUCO_DATA_ID_KEY;
	}

	public String getTableName() {
		return GLUCO_TABLE_NAME;
	}

	
	public ContentValues getContentValues() throws DataBaseException {
		return getContentValues(true);
	}
	
	/**
	 * Each unset field is left out of the map and the flag is handed to
	 * DBUtils.throwInvalidValueException; getContentValues passes true for writes, while
	 * getEqualsSelectorMap passes false so a partly filled object can still build a selector.
	 */
	private ContentValues getContentValues(boolean isThrowException) throws DataBaseException {
		ContentValues cv = new ContentValues();
		if (isGlucoValueSet()) {
			cv.put(GLUCO_DATA_VALUE_KEY, mValue);
		} else {  
			DBUtils.throwInvalidValueException(isThrowException);
		}
		if (isMinTargetValueSet()) {
			cv.put(GLUCO_DATA_MIN_TARGET_MGDVALUE, mMinTargetMGDLValue);
		} else {
			DBUtils.throwInvalidValueException(isThrowException);
		}
		
		if(isMaxTargetValueSet()) {
			cv.put(GLUCO_DATA_MAX_TARGET_MGDVALUE, mMaxTargetMGDLValue);
		} else {
			DBUtils.throwInvalidValueException(isThrowException);
		}
		return cv;
	}

	public List<String> getCreateQueries() {
		List<String> strs = new LinkedList<String>();					
		strs.add(CREATE_TABLE_SQL_QUERY);
		return strs;
	}

	public List<String> getUpgradeQueries(int oldVersion, int newVersion) throws DataBaseException {
		return new LinkedList<String>();
	}

	/**
	 * An id of -1 is treated as not yet stored, so e.g. a new reading of 5.5 yields a selector
	 * holding the value and targets only, with no GLUCO_ID entry.
	 */
	public ContentValues getEqualsSelectorMap() throws DataBaseException {
		ContentValues cv = getContentValues(false);
		if (mId != -1L) {
			cv.put(GLUCO_DATA_ID_KEY, mId);
		}
		return cv;
	}
}
