/*
 * Maps a DeviceInfo model onto an SQLite table for the IDbTable interface. It provides the create
 * statement and the table and id column names, rebuilds an instance from a cursor row, and turns
 * an instance into ContentValues for writing. Name and module type are mandatory on both paths and
 * are checked with JUnit assertions, while the serial number may be absent. The inherited fields,
 * including mId exposed by the id accessors, carry the values between these steps.
 */
package com.melrato.vitadock.db.tables;

import android.content.ContentValues;
import android.database.sqlite.SQLiteCursor;

import com.melrato.vitadock.db.exception.DataBaseException;
import com.melrato.vitadock.models.DeviceInfo;

import java.util.LinkedList;
import java.util.List;

import junit.framework.Assert;

public class DeviceInfoTable extends DeviceInfo implements IDbTable {

	static final String DEVICE_INFO_TABLE_NAME = "DEVICE_INFO_TABLE_NAME";
	static final String DEVICE_INFO_ID = "_id";
	static final String DEVICE_INFO_NAME_KEY = "DEVICE_INFO_NAME_KEY";
    static final String DEVICE_INFO_SERIAL_NUMBER_KEY = "DEVICE_INFO_SERIAL_NUMBER_KEY";
	public static final String DEVICE_INFO_MODULE_TYPE = "DEVICE_INFO_MODULE_TYPE";
	
	/**
	 * _id is an INTEGER PRIMARY KEY without AUTOINCREMENT, so in SQLite it aliases the rowid. A
	 * row inserted without it receives a rowid chosen by SQLite.
	 */
	static final String SQL_CREATE_QUERY = String.format(
            "CREATE TABLE [%s] ( [%s] INTEGER PRIMARY KEY NOT NULL UNIQUE , [%s] TEXT, [%s] TEXT,[%s] INTEGER )",
			DEVICE_INFO_TABLE_NAME,
			DEVICE_INFO_ID,
			DEVICE_INFO_NAME_KEY,
            DEVICE_INFO_SERIAL_NUMBER_KEY,
			DEVICE_INFO_MODULE_TYPE);
	
	public DeviceInfoTable() {
	    super();
	}

	public DeviceInfoTable(DeviceInfo sg) {
	    super(sg);
	}

	public DeviceInfoTable(DeviceInfoTable sgTable) {
	    super(sgTable);
	}

	/**
	 * The id is read without a NULL check, and the serial number may be NULL. A NULL name or
	 * module type fails its assertion with a JUnit error, which the IllegalArgumentException
	 * handler does not catch. Only a missing column is rethrown as DataBaseException.
	 */
	public DeviceInfoTable(SQLiteCursor cursor) throws DataBaseException {
		super();
		try {
			int colIndex = cursor.getColumnIndexOrThrow(DEVICE_INFO_ID);
            mId = cursor.getLong(colIndex);

			colIndex = cursor.getColumnIndexOrThrow(DEVICE_INFO_NAME_KEY);
			Assert.assertTrue("Mandatory value", !cursor.isNull(colIndex));
	    	mName = cursor.getString(colIndex);

	        colIndex = cursor.getColumnIndexOrThrow(DEVICE_INFO_SERIAL_NUMBER_KEY);
            mSerialNumber = cursor.getString(colIndex);

			colIndex = cursor.getColumnIndexOrThrow(DEVICE_INFO_MODULE_TYPE);
            Assert.assertTrue("Mandatory value", !cursor.isNull(colIndex));
            mModuleType = cursor.getInt(colIndex);
		} catch (IllegalArgumentException iae) {
			throw new DataBaseException(iae);
		}
	}

	@SuppressWarnings("boxing")
	@Override
	/** creates a ContentValues-map with this objects values */
	public ContentValues getContentValues() {
		// The id is omitted, so this map never sets the primary key. A null serial number is left
		// out of the map rather than stored as NULL. A module type of -1 counts as unset and fails
		// the assertion.
		ContentValues cv = new ContentValues();
		
		Assert.assertTrue("Mandatory value", mName != null);
		cv.put(DEVICE_INFO_NAME_KEY, mName);

        if (mSerialNumber != null)
            cv.put(DEVICE_INFO_SERIAL_NUMBER_KEY, mSerialNumber);

        Assert.assertTrue("Mandatory value", mModuleType != -1);
        cv.put(DEVICE_INFO_MODULE_TYPE, mModuleType);

        return cv;
	}

	@Override
	public List<String> getCreateQueries() throws DataBaseException {
		List<String> l = new LinkedList<String>();
		l.add(SQL_CREATE_QUERY);
		return l;
	}

	@Override
	public List<String> getUpgradeQueries(int oldVersion, int newVersion) throws DataBaseException {
		// until we have to upgrade, we do nothing
		return new LinkedList<String>();
	}
	
	@Override
	public String getIdColumnName() {
		return DEVICE_INFO_ID;
	}

	@Override
	public String getTableName() {
		return DEVICE_INFO_TABLE_NAME;
	}

	/** @see IDbTable#getEqualsSelectorMap() */
	@Override
    public ContentValues getEqualsSelectorMap() throws DataBaseException {
		return null;
	}

    @Override
    public long getId() {
        return mId;
    }

    @Override
    public void setId(long id) {
        mId = id;
    }
}
