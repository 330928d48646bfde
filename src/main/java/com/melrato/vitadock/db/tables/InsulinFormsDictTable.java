/*
 * Holds insulin medicament names in a one-column dictionary table whose rows are identified by
 * SQLite's implicit rowid rather than a declared key. Names are unique and non-null at the schema
 * level, so inserting a duplicate name fails in SQLite. The static helpers let callers read a name
 * from a cursor or build insert values from a bare string without creating an instance.
 */
package com.melrato.vitadock.db.tables;

import android.content.ContentValues;
import android.database.sqlite.SQLiteCursor;

import com.melrato.vitadock.db.DBUtils;
import com.melrato.vitadock.db.exception.DataBaseException;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Dictionary table of insulin medicament names
 *
 */
public class InsulinFormsDictTable implements IDbTable {

	public static final String INSULIN_MEDICAMENT_DICT_TABLE_NAME = "INSULIN_MEDICAMENT_DICT_TABLE";
	
	/**
	 * Name of SQLite's implicit row id column
	 */
	public static final String ROW_ID = "rowid";
	
	public static final String INSULINE_MEDICAMENT_NAME_KEY = "INSULINE_MEDICAMENT_NAME";
	
	public static final String CREATE_TABLE_SQL_QUERY = "CREATE TABLE " + INSULIN_MEDICAMENT_DICT_TABLE_NAME + 
														"(" +
														  "[" + INSULINE_MEDICAMENT_NAME_KEY + "] " + "TEXT NOT NULL UNIQUE" +
														");";
	
	private long mId;
	private String mName;
	
	public static String getFormName(SQLiteCursor cursor) throws DataBaseException {
		int columnIndex = cursor.getColumnIndex(INSULINE_MEDICAMENT_NAME_KEY);
		return cursor.getString(columnIndex);
	}
	
	public InsulinFormsDictTable() {}

	/**
	 * SELECT * does not return rowid for this table, since it has no INTEGER PRIMARY KEY alias, so
	 * the query must name rowid explicitly for this constructor to find it.
	 */
	public InsulinFormsDictTable(SQLiteCursor cursor) throws DataBaseException {
		int columnIndex = DBUtils.getColumnIndexOrThrow(cursor, ROW_ID);
		mId = cursor.getLong(columnIndex); 
		mName = getFormName(cursor);
	}
	
	

	@Override
	public ContentValues getContentValues() throws DataBaseException {
		return getContentValues(mName);
	}
	
	/**
	 * A null or empty name produces an empty ContentValues, e.g. "" adds nothing, so this method
	 * never puts an empty string into the NOT NULL name column.
	 */
	public static ContentValues getContentValues(String insulinFormName) { 
		ContentValues cv = new ContentValues();
		if (insulinFormName!= null && insulinFormName.length() > 0) {
			cv.put(INSULINE_MEDICAMENT_NAME_KEY, insulinFormName);
		}
		return cv;
	}

	public String getName() {
		return mName;
	}
	
	public void setName(String name) {
		mName = name;
	}

	@Override
	public long getId() {
		return mId;
	}

	@Override
	public void setId(long id) {
		mId = id;
	}

	@Override
	public String getTableName() {
		return INSULIN_MEDICAMENT_DICT_TABLE_NAME;
	}

	@Override
	public String getIdColumnName() {
		return ROW_ID;
	}

	@Override
	public ContentValues getEqualsSelectorMap() throws DataBaseException {
		return null;
	}

	@Override
	public List<String> getCreateQueries() throws DataBaseException {
		List<String> list = new ArrayList<String>(1);
		list.add(CREATE_TABLE_SQL_QUERY);
		return list;
	}

	@Override
	public List<String> getUpgradeQueries(int oldVersion, int newVersion)
			throws DataBaseException {
		
		return new LinkedList<String>();
	}
	
	
}
