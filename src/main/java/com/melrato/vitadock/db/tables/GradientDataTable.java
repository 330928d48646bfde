/*
 * Persists a gradient definition (type, two colors, angle, center point and a predefined flag) in
 * its own SQLite table by extending GradientData with the schema and the row conversions. Rows
 * come back through the cursor constructor and go in through getContentValues, which leaves the id
 * to autoincrement. The predefined flag is kept as an integer column so rows can be filtered with
 * WHERE_CLAUSE_SELECTION_PREDEFINED by binding one of the two integer constants to its
 * placeholder. getEqualsSelectorMap returns null, which IDbTable allows.
 */
package com.melrato.vitadock.db.tables;

import android.content.ContentValues;
import android.database.sqlite.SQLiteCursor;

import com.melrato.vitadock.db.DBUtils;
import com.melrato.vitadock.db.exception.DataBaseException;
import com.melrato.vitadock.models.GradientData;

import java.util.LinkedList;
import java.util.List;

public class GradientDataTable extends GradientData implements IDbTable {
	
	public static final String GRADIENT_DATA_TABLE_NAME = "GRADIENT_DATA_TABLE_NAME";

	public static final String GRADIENT_DATA_ID = "GRADIENT_DATA_ID";
	public static final String GRADIENT_DATA_TYPE = "GRADIENT_DATA_TYPE";
	public static final String GRADIENT_DATA_COLOR_FROM = "GRADIENT_DATA_COLOR_FROM";
	public static final String GRADIENT_DATA_COLOR_TO = "GRADIENT_DATA_COLOR_TO";
	public static final String GRADIENT_DATA_DEGREES = "GRADIENT_DATA_DEGREES";
	public static final String GRADIENT_DATA_CENTER_X = "GRADIENT_DATA_CENTER_X";
	public static final String GRADIENT_DATA_CENTER_Y = "GRADIENT_DATA_CENTER_Y";
	public static final String GRADIENT_DATA_PREDEFINED = "GRADIENT_DATA_PREDEFINED";
	
	/**
	 * Bind GRADIENT_DATA_PREDEFINED_TRUE or GRADIENT_DATA_PREDEFINED_FALSE as the single argument,
	 * e.g. "1" to select only predefined gradients.
	 */
	public static final String WHERE_CLAUSE_SELECTION_PREDEFINED = GRADIENT_DATA_PREDEFINED + " = ?";
	
	public static final int GRADIENT_DATA_PREDEFINED_FALSE = 0;
	public static final int GRADIENT_DATA_PREDEFINED_TRUE = 1;
	
	
	static final String CREATE_TABLE_SQL_QUERY = "CREATE TABLE [" + GRADIENT_DATA_TABLE_NAME + "]" +    
		    " (    [" + GRADIENT_DATA_ID + "] INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE ," +
		    "    [" + GRADIENT_DATA_TYPE + "] INTEGER ," +
		    "[" + GRADIENT_DATA_COLOR_FROM + "] INTEGER " +
		    "," +
			"[" + GRADIENT_DATA_COLOR_TO + "] INTEGER " +
			"," +
			"[" + GRADIENT_DATA_DEGREES + "] FLOAT " +
			"," +
			"[" + GRADIENT_DATA_CENTER_X + "] FLOAT " +
			"," +
			"[" + GRADIENT_DATA_CENTER_Y + "] FLOAT " +
			"," +
			"[" + GRADIENT_DATA_PREDEFINED + "] INTEGER " + 
		    ");";

	public GradientDataTable() {
		
	}
	
	public GradientDataTable(GradientData gradientData) {		
		super(gradientData);
	}
	
	/**
	 * The stored type is read as an int and narrowed to a byte, so a value outside -128..127
	 * wraps, e.g. 300 becomes 44. Only a stored 1 counts as predefined; 0 or any other number
	 * gives false. An IllegalArgumentException during the lookups is rethrown as
	 * DataBaseException.
	 */
	public GradientDataTable(SQLiteCursor cursor) throws DataBaseException {
		try{
			int columnIndex;		
			columnIndex = DBUtils.getColumnIndexOrThrow(cursor, GRADIENT_DATA_ID);
			mId = cursor.getLong(columnIndex);
			columnIndex = DBUtils.getColumnIndexOrThrow(cursor, GRADIENT_DATA_TYPE);
			mType = (byte) cursor.getInt(columnIndex);
			columnIndex = DBUtils.getColumnIndexOrThrow(cursor, GRADIENT_DATA_COLOR_FROM);		
			mColorFrom = cursor.getInt(columnIndex);
			columnIndex = DBUtils.getColumnIndexOrThrow(cursor, GRADIENT_DATA_COLOR_TO);
			mColorTo = cursor.getInt(columnIndex);
			columnIndex = DBUtils.getColumnIndexOrThrow(cursor, GRADIENT_DATA_DEGREES);
			mDegrees = cursor.getFloat(columnIndex);
			columnIndex = DBUtils.getColumnIndexOrThrow(cursor, GRADIENT_DATA_CENTER_X);
			mCenterX = cursor.getFloat(columnIndex);
			columnIndex = DBUtils.getColumnIndexOrThrow(cursor, GRADIENT_DATA_CENTER_Y);
			mCenterY = cursor.getFloat(columnIndex);
			columnIndex = DBUtils.getColumnIndexOrThrow(cursor, GRADIENT_DATA_PREDEFINED);
			mPredefined = cursor.getInt(columnIndex) == GRADIENT_DATA_PREDEFINED_TRUE;
		
		 } catch (IllegalArgumentException iae) {
			throw new DataBaseException(iae);
		 }
	}
	
	
	/**
	 * Unlike the glucose and insulin tables, no field is checked here and the id is left out, so
	 * each insert gets a fresh autoincremented GRADIENT_DATA_ID. The flag goes through the Boolean
	 * overload, and the cursor constructor treats only a stored 1 as true.
	 */
	@Override
	public ContentValues getContentValues() throws DataBaseException {
		ContentValues cv = new ContentValues();
		cv.put(GRADIENT_DATA_TYPE, mType);
		cv.put(GRADIENT_DATA_COLOR_FROM, mColorFrom);
		cv.put(GRADIENT_DATA_COLOR_TO, mColorTo);
		cv.put(GRADIENT_DATA_DEGREES, mDegrees);
		cv.put(GRADIENT_DATA_CENTER_X, mCenterX);
		cv.put(GRADIENT_DATA_CENTER_Y, mCenterY);
		cv.put(GRADIENT_DATA_PREDEFINED, mPredefined);
		return cv;				
	}

	@Override
	public String getTableName() {
		return GRADIENT_DATA_TABLE_NAME;
	}

	@Override
	public String getIdColumnName() {
		return GRADIENT_DATA_ID;
	}

	@Override
	public List<String> getCreateQueries() throws DataBaseException {
		List<String> strings = new LinkedList<String>();		
		strings.add(CREATE_TABLE_SQL_QUERY);
		return strings;
	}

	@Override
	public List<String> getUpgradeQueries(int oldVersion, int newVersion)
			throws DataBaseException {
		return new LinkedList<String>();
	}

	@Override
	public ContentValues getEqualsSelectorMap() throws DataBaseException {
		return null;
	}

}
