/*
 * Maps the target settings model to and from its SQLite table. The cursor constructor and
 * getContentValues mirror each other over the same five value columns, and the cursor constructor
 * also reads _id. Boolean flags are stored as 1 or 0, and a flag is set true on read only by a
 * positive value.
 */
package com.melrato.vitadock.db.tables;

import android.content.ContentValues;
import android.database.sqlite.SQLiteCursor;

import com.melrato.vitadock.db.exception.DataBaseException;
import com.melrato.vitadock.models.SettingsTarget;

import java.util.LinkedList;
import java.util.List;

public class SettingsTargetTable extends SettingsTarget implements IDbTable{

	final static String SETTINGS_TARGET_TABLE_NAME ="SETTINGS_TARGET_DATA"; 
		        
	final static String SETTINGS_TARGET_ID_KEY="_id";
	final static String SETTINGS_TARGET_WAS_DATA_SET="SETTINGS_TARGET_WAS_DATA_SET";
	final static String SETTINGS_TARGET_IS_ATHLETE_MODE="SETTINGS_TARGET_IS_ATHLETE_MODE";
	final static String SETTINGS_TARGET_UNIT_KEY="SETTINGS_TARGET_UNIT";
	final static String SETTINGS_TARGET_AIMED_VALUE_KEY="SETTINGS_TARGET_AIMED_VALUE";
	final static String SETTINGS_TARGET_INPUT_MODE_KEY="SETTINGS_TARGET_INPUT_MODE";
	
	final static String SQL_CREATE_QUERY = 
		"CREATE TABLE ["+SETTINGS_TARGET_TABLE_NAME+"]("
		  +"["+SETTINGS_TARGET_ID_KEY+"] INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE ,"
		  +"["+SETTINGS_TARGET_WAS_DATA_SET+"] INTEGER ,"
		  +"["+SETTINGS_TARGET_IS_ATHLETE_MODE+"] INTEGER ,"
		  +"["+SETTINGS_TARGET_UNIT_KEY+"] INTEGER ,"
		  +"["+SETTINGS_TARGET_AIMED_VALUE_KEY+"] INTEGER ,"
		  +"["+SETTINGS_TARGET_INPUT_MODE_KEY+"] INTEGER );"
		  ;
	
	public SettingsTargetTable() {
		super();
	}

	public SettingsTargetTable(SettingsTarget ts) {
		super(ts);
	}
	
	public SettingsTargetTable(SettingsTargetTable tsTable) {
		super(tsTable);
	}

	/**
	 * Runs the superclass no-argument constructor implicitly. The was-set and athlete columns must
	 * exist or getColumnIndexOrThrow throws IllegalArgumentException, while the unit, aimed value,
	 * input mode and id columns are optional.
	 */
	public SettingsTargetTable(SQLiteCursor c) {
		int col = c.getColumnIndexOrThrow(SETTINGS_TARGET_WAS_DATA_SET);
		mSettingsSet = false;
		if(c.getInt(col)>0)
			mSettingsSet = true;
		col = c.getColumnIndexOrThrow(SETTINGS_TARGET_IS_ATHLETE_MODE);
		// Only a positive value changes the field; a zero leaves whatever the superclass
		// constructor set.
		if(c.getInt(col)>0)
			mIsAthleteMode = true;
		col = c.getColumnIndex(SETTINGS_TARGET_UNIT_KEY);
		if(col>-1)
			mUnit = c.getInt(col);
		col = c.getColumnIndex(SETTINGS_TARGET_AIMED_VALUE_KEY);
		// Read as a double; SQLite's INTEGER affinity keeps a non-whole value such as 5.5 as REAL,
		// so it comes back intact.
		if(col>-1)
			mAimedValue = c.getDouble(col);
		col = c.getColumnIndex(SETTINGS_TARGET_INPUT_MODE_KEY);
		if(col>-1)
			mInputMode = c.getInt(col);
		// Reads the row id when the query selected _id, so a loaded object carries its id without
		// a separate setId call.
		col = c.getColumnIndex(SETTINGS_TARGET_ID_KEY);
		if(col>-1)
			mId = c.getLong(col);
	}
	@Override
	public ContentValues getContentValues() {
		// _id is left out, so the AUTOINCREMENT key supplies it on insert.
		ContentValues cv = new ContentValues();

		cv.put(SETTINGS_TARGET_WAS_DATA_SET,mSettingsSet?1:0);
		cv.put(SETTINGS_TARGET_IS_ATHLETE_MODE,mIsAthleteMode?1:0);
		cv.put(SETTINGS_TARGET_UNIT_KEY,mUnit);
		cv.put(SETTINGS_TARGET_AIMED_VALUE_KEY,mAimedValue);
		cv.put(SETTINGS_TARGET_INPUT_MODE_KEY,mInputMode);
		
		return cv;
	}

	@Override
	public List<String> getCreateQueries() throws DataBaseException{
		List<String> l = new LinkedList<String>();
		l.add(SQL_CREATE_QUERY);
		return l;
	}

	@Override
	public List<String> getUpgradeQueries(int oldVersion, int newVersion)
			throws DataBaseException
	{
		// Returns an empty list, so no version change adds steps for this table.
		return new LinkedList<String>();
	}

	@Override
	public String getIdColumnName() {
		return SETTINGS_TARGET_ID_KEY;
	}

	@Override
	public String getTableName() {
		return SETTINGS_TARGET_TABLE_NAME;
	}

    @Override
    public void setId(long id) {
    	mId = id;
    }

    @Override
    public long getId(){
    	return mId;
    }

	@Override
	public ContentValues getEqualsSelectorMap() throws DataBaseException {
		// Returns null, so this table offers no selector map.
		return null;
	}
}
