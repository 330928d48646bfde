/*
 * Stores an insulin dose record in the INSULIN_DATA table by extending InsulinData with its SQLite
 * schema and conversions. A row holds the dose value, an integer insulin type and three free-text
 * form-of-therapy slots that map index by index onto mFormsOfTherapy through
 * FORMS_OF_THERAPY_KEYS. Writes go through getContentValues, which requires a set dose, while
 * getEqualsSelectorMap reuses the same conversion without that requirement and adds the id when
 * known. The id itself is assigned by autoincrement.
 */
package com.melrato.vitadock.db.tables;

import android.content.ContentValues;
import android.database.sqlite.SQLiteCursor;

import com.melrato.vitadock.db.DBUtils;
import com.melrato.vitadock.db.exception.DataBaseException;
import com.melrato.vitadock.models.InsulinData;
import com.melrato.vitadock.models.MeasurmentData;

import java.util.LinkedList;
import java.util.List;

import junit.framework.Assert;

public class InsulinDataTable extends InsulinData implements IDbTable {

	static final String INSULINE_TABLE_NAME = "INSULIN_DATA";
	
	static final String INSULINE_DATA_ID_KEY = "INSULINE_ID";
	static final String INSULINE_DATA_VALUE_KEY = "INSULINE_VALUE";	
	static final String INSULINE_TYPE_KEY = "INSULINE_TYPE";		
	static final String INSULINE_FORM_OF_THERAPY1_KEY = "INSULINE_FORM_OF_THERAPY1";
	static final String INSULINE_FORM_OF_THERAPY2_KEY = "INSULINE_FORM_OF_THERAPY2";
	static final String INSULINE_FORM_OF_THERAPY3_KEY = "INSULINE_FORM_OF_THERAPY3";		
	/**
	 * Order matters: index i here is slot i of mFormsOfTherapy in both the cursor constructor and
	 * getContentValues.
	 */
	final String[] FORMS_OF_THERAPY_KEYS = { INSULINE_FORM_OF_THERAPY1_KEY, INSULINE_FORM_OF_THERAPY2_KEY, INSULINE_FORM_OF_THERAPY3_KEY};				
	
	static final String CREATE_TABLE_SQL_QUERY = "CREATE TABLE [" + INSULINE_TABLE_NAME + "] (    " +    
		    "[" + INSULINE_DATA_ID_KEY + "] INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE ," +       
		    "[" + INSULINE_DATA_VALUE_KEY + "] DOUBLE " +
		    "," + 
		    "    [" + INSULINE_FORM_OF_THERAPY1_KEY+ "] STRING " + 
		    "," + 
		    "    [" + INSULINE_FORM_OF_THERAPY2_KEY+ "] STRING " + 
		    "," + 
		    "    [" + INSULINE_FORM_OF_THERAPY3_KEY+ "] STRING " + 
		    "," + 
		    "    [" + INSULINE_TYPE_KEY + "] INTEGER " +
		    ");";

	private static final long serialVersionUID = 5772265437756263981L;
	
	public InsulinDataTable() {}

	/**
	 * The cast fails with ClassCastException when the given MeasurmentData is not an InsulinData.
	 */
	public InsulinDataTable(MeasurmentData md) {
		this((InsulinData) md);
	}

	public InsulinDataTable(InsulinData insulinData) {
		super(insulinData); 
	}
	
	public InsulinDataTable(InsulinDataTable insulinDataTable) {
		super(insulinDataTable);
	}

	public InsulinDataTable(SQLiteCursor cursor) throws DataBaseException {
		try {		
			int columnIndex;			
			columnIndex = DBUtils.getColumnIndexOrThrow(cursor, INSULINE_DATA_ID_KEY);
			mId = cursor.getLong(columnIndex);
			columnIndex = DBUtils.getColumnIndexOrThrow(cursor, INSULINE_DATA_VALUE_KEY);
			mValue = cursor.getDouble(columnIndex);
			
			columnIndex = DBUtils.getColumnIndexOrThrow(cursor, INSULINE_TYPE_KEY);				
			mTypeOfInsuline = cursor.getInt(columnIndex);
			
			// The loop hard-codes three slots, so the key array length is checked first with a
			// JUnit assertion that throws AssertionFailedError on a mismatch; the loop then visits
			// indexes 2, 1, 0.
			Assert.assertTrue("database contains improper amount of forms of therapy", FORMS_OF_THERAPY_KEYS.length == 3);
			for(int i = 3; --i>= 0; ) {				
				columnIndex = DBUtils.getColumnIndexOrThrow(cursor, FORMS_OF_THERAPY_KEYS[i]);
				mFormsOfTherapy[i] = cursor.getString(columnIndex);
			}
			
		} catch (IllegalArgumentException iae) {
			throw new DataBaseException(iae);
		}		
	}

	@Override
	public String getIdColumnName() {
		return INSULINE_DATA_ID_KEY;
	}
	
	@Override
	public String getTableName() {
		return INSULINE_TABLE_NAME;
	}
	
	@Override
	public ContentValues getContentValues() throws DataBaseException {
		return getContentValues(true);
	}
	
	/**
	 * Only the dose value is checked for being set; the type is always written, and each therapy
	 * slot is written even when null, which stores NULL in that column.
	 */
	private ContentValues getContentValues(boolean isThrownException) throws DataBaseException {
		ContentValues cv = new ContentValues();
		if (isValueSet()) {
			cv.put(INSULINE_DATA_VALUE_KEY, mValue);
		} else {
			DBUtils.throwInvalidValueException(isThrownException);
		}
		cv.put(INSULINE_TYPE_KEY, mTypeOfInsuline);
		Assert.assertTrue("database contains improper amount of forms of therapy", FORMS_OF_THERAPY_KEYS.length == 3);
		for(int i = 3; --i >= 0;) {
			cv.put(FORMS_OF_THERAPY_KEYS[i], mFormsOfTherapy[i]);
		}
		return cv;
	}

	@Override
	public List<String> getCreateQueries() {
		List<String> strs = new LinkedList<String>();					
		strs.add(CREATE_TABLE_SQL_QUERY);
		return strs;
	}

	@Override
	public List<String> getUpgradeQueries(int oldVersion, int newVersion) throws DataBaseException {
		return new LinkedList<String>();
	}

	/**
	 * Builds the match map with the false flag passed on for an unset dose; an id of -1 is taken
	 * as an unsaved row and not added.
	 */
	public ContentValues getEqualsSelectorMap() throws DataBaseException {		
		ContentValues cv = getContentValues(false);
		if (mId != -1L) {
			cv.put(INSULINE_DATA_ID_KEY, mId);
		}
		return cv;
	}
}
