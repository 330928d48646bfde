/*
 * Stores device information in two tables over one shared database. Target-type devices go in
 * their own table, which holds at most one row. Every other module type goes in a shared table
 * with at most one row per type. Construct this object, then call init with an open database
 * before any read or write. Saving updates the existing row when one matches and inserts
 * otherwise, then writes the row id back into the model. More than one row for a key is treated as
 * bad data and throws DataBaseException.
 */
package com.melrato.vitadock.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.melrato.vitadock.datautils.CommonConstants;
import com.melrato.vitadock.db.exception.DataBaseException;
import com.melrato.vitadock.db.tables.DeviceInfoTable;
import com.melrato.vitadock.db.tables.IDbTable;
import com.melrato.vitadock.db.tables.TargetDeviceInfoTable;
import com.melrato.vitadock.models.DeviceInfo;
import com.melrato.vitadock.models.TargetDeviceInfo;

import java.util.LinkedList;
import java.util.List;

import junit.framework.Assert;

public class DevicesDBEngine
{
	/**
	 * The row limit per lookup key: a query that returns more rows makes reads, saves and
	 * existence checks throw.
	 */
	private static final int MAX_COUNT_OF_ROWS_IN_TABLE = 1;

	DBEngine mDeviceInfoDb;
	DBEngine mTargetDeviceInfoDb;
	
	public DevicesDBEngine() throws DataBaseException
	{
		mDeviceInfoDb = new DBEngine(DeviceInfoTable.class);
		mTargetDeviceInfoDb = new DBEngine(TargetDeviceInfoTable.class);
	}
	
	public void init(SQLiteDatabase database) throws DataBaseException
	{
		mDeviceInfoDb.init(database);
		mTargetDeviceInfoDb.init(database);
	}
	
	public void close()
	{
		// The null checks let close run more than once, but once both engines are dropped, init
		// can no longer be called on this object.
		if (mDeviceInfoDb != null)
		{
			mDeviceInfoDb.close();
		}
		mDeviceInfoDb = null;
		
		if (mTargetDeviceInfoDb != null)
		{
			mTargetDeviceInfoDb.close();
		}
		mTargetDeviceInfoDb = null;
	}
	
	/**
	 * Gathers the create statements for both tables, device info table first.
	 */
	public List<String> getCreateSQLQueries() throws DataBaseException
	{
		List<String> createSQLQueries = new LinkedList<String>();
		createSQLQueries.addAll(mDeviceInfoDb.getSQLCreateQuery());
		createSQLQueries.addAll(mTargetDeviceInfoDb.getSQLCreateQuery());
		return createSQLQueries;
	}
	
	public DeviceInfo getDeviceInfo(int moduleType) throws DataBaseException
	{
		DeviceInfo deviceInfo;
		
		// module type 3 is kept in the target device info table
		if (moduleType == CommonConstants.TYPE_TARGET)
		{
			deviceInfo = getTargetDeviceInfo(mTargetDeviceInfoDb, null);
		}
		else
		{
			// The module type goes into the where clause as a plain number, which picks that
			// type's single row.
			deviceInfo = getTargetDeviceInfo(mDeviceInfoDb, "DEVICE_INFO_MODULE_TYPE = " + moduleType);
		}
		
		return deviceInfo;
	}
	
	private DeviceInfo getTargetDeviceInfo(DBEngine dbTable, String whereClause) throws DataBaseException
	{
		// Stays null when no row matches, so callers get null for a device that was never saved.
		DeviceInfo deviceInfo = null;
		
		Cursor cursor = dbTable.getCursor(whereClause);
		cursor.moveToFirst();
		
		int cursorCount = cursor.getCount();
		if (cursorCount > MAX_COUNT_OF_ROWS_IN_TABLE)
		{
			cursor.close();
			throw new DataBaseException();
		}
		
		if (cursor.getCount() == 1)
		{
			try
			{
				// The single matching row is turned into a model object by reflection through the
				// engine.
				deviceInfo = (DeviceInfo) dbTable.get(cursor);
			}
			catch (IllegalArgumentException iae)
			{
				cursor.close();
				throw new DataBaseException(iae);
			}
		}

		cursor.close();
		
		return deviceInfo;
	}
	
	public long saveDeviceInfo(DeviceInfo deviceInfo) throws DataBaseException
	{
		int moduleType = deviceInfo.getModuleType();
		
		Assert.assertTrue(moduleType != -1);
		
		long deviceInfoId;
		
		if (moduleType == CommonConstants.TYPE_TARGET)
		{
			TargetDeviceInfoTable targetDeviceInfo = new TargetDeviceInfoTable((TargetDeviceInfo) deviceInfo);
			deviceInfoId = saveDeviceInfo(targetDeviceInfo, mTargetDeviceInfoDb, null);
		}
		else
		{
			DeviceInfoTable deviceInfoTable = new DeviceInfoTable(deviceInfo);
			// The filter matches the row that holds this module type, so each type keeps its own
			// single row.
			deviceInfoId = saveDeviceInfo(deviceInfoTable, mDeviceInfoDb, "DEVICE_INFO_MODULE_TYPE = " + moduleType);
		}
		
		// The id is written back whether the row was inserted or updated.
		deviceInfo.setId(deviceInfoId);
		
		return deviceInfoId;
	}
	
	private long saveDeviceInfo(IDbTable deviceInfoTable, DBEngine db, String whereClause) throws DataBaseException
	{
		Cursor cursor = db.getCursor(whereClause);

		long deviceInfoId = -1L;
		
		int cursorCount = cursor.getCount();
		
		if (cursorCount == 1)
		{
			String deviceInfoIdKeyName = deviceInfoTable.getIdColumnName();
			try
			{
				// getCursor has already moved to the first row, so the id comes from the single
				// match, and that row is then updated in place.
				int deviceInfoIdColumnIndex = cursor.getColumnIndexOrThrow(deviceInfoIdKeyName);
				deviceInfoId = cursor.getLong(deviceInfoIdColumnIndex);
				
				db.update(deviceInfoTable, deviceInfoId);
			}
			catch (IllegalArgumentException iae)
			{
				cursor.close();
				throw new DataBaseException(iae);
			}
		}
		else if (cursorCount == 0)
		{
			// With no match, a new row is inserted and its new id is returned.
			deviceInfoId = db.add(deviceInfoTable);
		}
		else if (cursorCount > MAX_COUNT_OF_ROWS_IN_TABLE)
		{
			cursor.close();
			throw new DataBaseException();
		}
		
		cursor.close();
		
		return deviceInfoId;
	}
	
	public boolean isExistValueInTable(int moduleType) throws DataBaseException
	{
		boolean exist = false;
		
		String whereClause = "DEVICE_INFO_MODULE_TYPE = " + moduleType;
		
		DBEngine dbForSelect = mDeviceInfoDb;
		
		if (moduleType == CommonConstants.TYPE_TARGET)
		{
			// For the target type the module filter is dropped, and any single row in the target
			// table counts as present.
			whereClause = null;
			dbForSelect = mTargetDeviceInfoDb;
		}
		
		Cursor cursor = dbForSelect.getCursor(whereClause);
		
		if (cursor.getCount() == 1)
		{
			exist = true;
		}
		else if (cursor.getCount() > MAX_COUNT_OF_ROWS_IN_TABLE)
		{
			cursor.close();
			throw new DataBaseException();
		}
		
		cursor.close();
		
		return exist;
	}
	
	public int deleteAll() throws DataBaseException
	{
		int deletedRows = 0;
		// Returns the total number of rows removed from both tables.
		deletedRows += mDeviceInfoDb.deleteAll();
		deletedRows += mTargetDeviceInfoDb.deleteAll();
		
		return deletedRows;
	}
}
