/*
 * Maps the glucose settings model to and from its SQLite table. The cursor constructor copies
 * columns into the inherited fields, getContentValues writes them back, and getCreateQueries
 * supplies the schema. The three form-of-therapy values sit in three separate columns addressed by
 * index through a key array, so mFormsOfTherapy[i] always pairs with the column at index i. Only
 * the was-set column is required when reading; every other column is optional.
 */
package com.melrato.vitadock.db.tables;

import android.content.ContentValues;
import android.database.sqlite.SQLiteCursor;

import com.melrato.vitadock.db.exception.DataBaseException;
import com.melrato.vitadock.models.SettingsGluco;

import java.util.LinkedList;
import java.util.List;

import junit.framework.Assert;

public class SettingsGlucoTable extends SettingsGluco implements IDbTable {
	
	final static String 
		SETTINGS_GLUCO_TABLE_NAME = "SETTINGS_GLUCKO_DATA"
	
		, SETTINGS_GLUCO_ID = "_id" 
		
		, SETTINGS_GLUCO_WAS_DATA_SET = "SETTINGS_GLUCO_WAS_DATA_SET" 
		, SETTINGS_GLUCO_UNIT = "SETTINGS_GLUCO_UNIT"
		, SETTINGS_GLUCO_FOOD_UNIT = "SETTINGS_GLUCO_FOOD_UNIT"
		, SETTINGS_GLUCO_GRAMS_IN_CARB = "SETTINGS_GLUCO_GRAMS_IN_CARB" 
		
		, SETTINGS_GLUCO_FORM_OF_THERAPY1_KEY = "SETTINGS_GLUCO_INSULINE_FORM_OF_THERAPY1"
		, SETTINGS_GLUCO_FORM_OF_THERAPY2_KEY = "SETTINGS_GLUCO_INSULINE_FORM_OF_THERAPY2"
		, SETTINGS_GLUCO_FORM_OF_THERAPY3_KEY = "SETTINGS_GLUCO_INSULINE_FORM_OF_THERAPY3"
		
		, SETTINGS_GLUCO_MIN_TARGET_MGDVALUE = "SETTINGS_GLUCO_MIN_TARGET_MGDVALUE"
		, SETTINGS_GLUCO_MAX_TARGET_MGDVALUE = "SETTINGS_GLUCO_MAX_TARGET_MGDVALUE"
	
		, SQL_CREATE_QUERY = "CREATE TABLE [" + SETTINGS_GLUCO_TABLE_NAME + "]("
			  +"[" + SETTINGS_GLUCO_ID + "] INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE ,"
			  
			  +"[" + SETTINGS_GLUCO_WAS_DATA_SET + "] INTEGER ,"
			  +"[" + SETTINGS_GLUCO_UNIT + "] INTEGER ,"
			  +"[" + SETTINGS_GLUCO_FOOD_UNIT + "] INTEGER ,"
			  +"[" + SETTINGS_GLUCO_GRAMS_IN_CARB + "] DOUBLE ,"
			  
			  +"[" + SETTINGS_GLUCO_FORM_OF_THERAPY1_KEY + "] STRING ,"
			  +"[" + SETTINGS_GLUCO_FORM_OF_THERAPY2_KEY + "] STRING ,"
			  +"[" + SETTINGS_GLUCO_FORM_OF_THERAPY3_KEY + "] STRING ,"
			  
			  +"[" + SETTINGS_GLUCO_MIN_TARGET_MGDVALUE + "] DOUBLE ,"
			  +"[" + SETTINGS_GLUCO_MAX_TARGET_MGDVALUE + "] DOUBLE "
			  
			  +");";
	
	/**
	 * Holds just the id column name.
	 */
	final static String[] SETTINGS_GLUCO_ID_KEYS = {SETTINGS_GLUCO_ID};
	
	/**
	 * Lists the id and the eight value columns, but not the was-set column.
	 */
	final static String[] SETTINGS_GLUCO_COMPLETE_KEYS={
					SETTINGS_GLUCO_ID
					, SETTINGS_GLUCO_UNIT
					, SETTINGS_GLUCO_FOOD_UNIT
					, SETTINGS_GLUCO_GRAMS_IN_CARB
					, SETTINGS_GLUCO_FORM_OF_THERAPY1_KEY
					, SETTINGS_GLUCO_FORM_OF_THERAPY2_KEY
					, SETTINGS_GLUCO_FORM_OF_THERAPY3_KEY
					, SETTINGS_GLUCO_MIN_TARGET_MGDVALUE
					, SETTINGS_GLUCO_MAX_TARGET_MGDVALUE
	};
	/**
	 * Index i names the column for mFormsOfTherapy[i]. Both the reader and getContentValues rely
	 * on there being exactly three entries.
	 */
	final static String[] SETTINGS_GLUCO_FORMS_OF_THERAPY_KEYS = 
		{
			SETTINGS_GLUCO_FORM_OF_THERAPY1_KEY
			, SETTINGS_GLUCO_FORM_OF_THERAPY2_KEY
			, SETTINGS_GLUCO_FORM_OF_THERAPY3_KEY
		};
	
	public SettingsGlucoTable() {
		super();
	}

	public SettingsGlucoTable(SettingsGluco sg) {
		super(sg);
	}

	public SettingsGlucoTable(SettingsGlucoTable sg) {
		super(sg);
	}

	/**
	 * The was-set column must exist, since getColumnIndexOrThrow throws IllegalArgumentException,
	 * which is not wrapped here. Every other column is read only when getColumnIndex finds it
	 * (index above -1); otherwise the field keeps the value left by the implicit superclass
	 * constructor.
	 */
	public SettingsGlucoTable(SQLiteCursor c) {
		int col = c.getColumnIndexOrThrow(SETTINGS_GLUCO_WAS_DATA_SET);
		mSettingsSet = false;
		if(c.getInt(col)>0)
			mSettingsSet = true;
		col = c.getColumnIndex(SETTINGS_GLUCO_UNIT);
		if(col>-1)
			mUnit = c.getInt(col);
		col = c.getColumnIndex(SETTINGS_GLUCO_FOOD_UNIT);
		if(col>-1)
			mFoodUnit = c.getInt(col);
		col = c.getColumnIndex(SETTINGS_GLUCO_GRAMS_IN_CARB);
		if(col>-1)
			mGramsInCarb = c.getDouble(col);
		// junit Assert throws AssertionFailedError if the key array ever has other than three
		// entries, which guards the hard-coded loop bound below.
		Assert.assertTrue("database contains improper amount of forms of therapy"
				,SETTINGS_GLUCO_FORMS_OF_THERAPY_KEYS.length == 3 );
		// The pre-decrement in the condition runs first, so starting at 3 visits indexes 2, 1 and
		// 0 and never index 3.
		for(int i = 3; --i >= 0; ){
			col = c.getColumnIndex(SETTINGS_GLUCO_FORMS_OF_THERAPY_KEYS[i]);
			if(col>-1)
				mFormsOfTherapy[i] = c.getString(col);
		}
		col = c.getColumnIndex(SETTINGS_GLUCO_MIN_TARGET_MGDVALUE);
		if(col>-1)
			mMinTargetMGDLValue = c.getDouble(col);
		col = c.getColumnIndex(SETTINGS_GLUCO_MAX_TARGET_MGDVALUE);
		if(col>-1)
			mMaxTargetMGDLValue = c.getDouble(col);
	}

	@Override
	public List<String> getCreateQueries() throws DataBaseException {
		List<String> l = new LinkedList<String>();
		l.add(SQL_CREATE_QUERY);
		return l;
	}

	@Override
	public List<String> getUpgradeQueries(int oldVersion, int newVersion) throws DataBaseException {
		// Returns null, not an empty list, for every version pair.
		return null;
	}

	@Override
	public String getIdColumnName() {
		return SETTINGS_GLUCO_ID;
	}

	@Override
	public String getTableName() {
		return SETTINGS_GLUCO_TABLE_NAME;
	}

	@Override
	public void setId(long id) {
		mId = id;
	}

	@Override
	public ContentValues getContentValues() {
		ContentValues cv = new ContentValues();
		// Stores the flag as 1 or 0 to match the >0 test in the cursor constructor.
		cv.put(SETTINGS_GLUCO_WAS_DATA_SET,mSettingsSet?1:0);
		cv.put(SETTINGS_GLUCO_UNIT,mUnit);
		cv.put(SETTINGS_GLUCO_FOOD_UNIT,mFoodUnit);
		cv.put(SETTINGS_GLUCO_GRAMS_IN_CARB,mGramsInCarb);
		Assert.assertTrue("database contains improper amount of forms of therapy"
				,SETTINGS_GLUCO_FORMS_OF_THERAPY_KEYS.length == 3 );
		// Writes indexes 2, 1 and 0 under distinct keys, so the order of the puts has no effect on
		// the result.
		for(int i = 3; --i >= 0; ){
			cv.put(SETTINGS_GLUCO_FORMS_OF_THERAPY_KEYS[i],mFormsOfTherapy[i]);
		}
		cv.put(SETTINGS_GLUCO_MIN_TARGET_MGDVALUE,mMinTargetMGDLValue);
		cv.put(SETTINGS_GLUCO_MAX_TARGET_MGDVALUE,mMaxTargetMGDLValue);
		return cv;
	}

	@Override
	public ContentValues getEqualsSelectorMap() throws DataBaseException {
		// Returns null, so this table offers no selector map.
		return null;
	}

	@Override
	public long getId() {
		return mId;
	}

}
