/*
 * Maps a TargetDeviceInfo model onto its own SQLite table: column names and the CREATE statement,
 * a constructor that fills the model from a cursor row, and getContentValues for writes. Name and
 * module type are treated as mandatory and are checked with JUnit asserts both when reading and
 * when writing. The id lives in an _id INTEGER PRIMARY KEY column and is reached through getId and
 * setId. It is never put into the ContentValues, so SQLite chooses it on insert.
 */
package com.melrato.vitadock.db.tables;

import android.content.ContentValues;
import android.database.sqlite.SQLiteCursor;

import com.melrato.vitadock.db.exception.DataBaseException;
import com.melrato.vitadock.models.TargetDeviceInfo;

import java.util.LinkedList;
import java.util.List;

import junit.framework.Assert;

public class TargetDeviceInfoTable  extends TargetDeviceInfo implements IDbTable {
    static final String TARGET_DEVICE_INFO_TABLE_NAME = "TARGET_DEVICE_INFO_TABLE_NAME";
    static final String TARGET_DEVICE_INFO_ID = "_id";
    static final String TARGET_DEVICE_INFO_NAME_KEY = "TARGET_DEVICE_INFO_NAME_KEY";
    static final String TARGET_DEVICE_INFO_SERIAL_NUMBER_KEY = "TARGET_DEVICE_INFO_SERIAL_NUMBER_KEY";
    static final String TARGET_DEVICE_INFO_USER_ID_KEY = "TARGET_DEVICE_INFO_USER_ID_KEY";
    static final String TARGET_DEVICE_INFO_FIRMWARE_USER_VER = "TARGET_DEVICE_INFO_FIRMWARE_USER_VER";
    static final String TARGET_DEVICE_INFO_BT_DEVICE_NAME = "TARGET_DEVICE_INFO_BT_DEVICE_NAME";
    static final String TARGET_DEVICE_INFO_BT_MAC_ADDRESS = "TARGET_DEVICE_INFO_BT_MAC_ADDRESS";
    static final String TARGET_DEVICE_INFO_MODULE_TYPE = "TARGET_DEVICE_INFO_MODULE_TYPE";


    /**
     * _id is an INTEGER PRIMARY KEY without AUTOINCREMENT, so SQLite fills it from the rowid when
     * an insert leaves it out.
     */
    static final String SQL_CREATE_QUERY =
            String.format("CREATE TABLE [%s] ( " +
                            "[%s] INTEGER PRIMARY KEY NOT NULL UNIQUE , " +//table name, id
                            "[%s] TEXT, " + //name
                            "[%s] TEXT," + //serial number
                            "[%s] INTEGER," +// user ID
                            "[%s] TEXT," + //firmware user ver
                            "[%s] TEXT," + //bt device name
                            "[%s] TEXT," + //bt mac address
                            "[%s] INTEGER" + //type
                            ")",
                    TARGET_DEVICE_INFO_TABLE_NAME,
                    TARGET_DEVICE_INFO_ID,
                    TARGET_DEVICE_INFO_NAME_KEY,
                    TARGET_DEVICE_INFO_SERIAL_NUMBER_KEY,
                    TARGET_DEVICE_INFO_USER_ID_KEY,
                    TARGET_DEVICE_INFO_FIRMWARE_USER_VER,
                    TARGET_DEVICE_INFO_BT_DEVICE_NAME,
                    TARGET_DEVICE_INFO_BT_MAC_ADDRESS,
                    TARGET_DEVICE_INFO_MODULE_TYPE
            );

    public TargetDeviceInfoTable(TargetDeviceInfo targetDeviceInfo) {
        super(targetDeviceInfo);
    }

    public TargetDeviceInfoTable() {
    }

    public TargetDeviceInfoTable(TargetDeviceInfoTable dataTable) {
        super(dataTable);
    }

    /**
     * Uses the cursor's own getColumnIndexOrThrow, and its IllegalArgumentException for a missing
     * column is wrapped into DataBaseException below. The asserts throw a JUnit assertion Error,
     * which is not an IllegalArgumentException and so passes through the catch unwrapped.
     */
    public TargetDeviceInfoTable(SQLiteCursor cursor) throws DataBaseException {
        try {
            int columnIndex = cursor.getColumnIndexOrThrow(TARGET_DEVICE_INFO_ID);
            mId = cursor.getLong(columnIndex);

            columnIndex = cursor.getColumnIndexOrThrow(TARGET_DEVICE_INFO_NAME_KEY);
            Assert.assertTrue("Mandatory value", !cursor.isNull(columnIndex));
            mName = cursor.getString(columnIndex);

            columnIndex = cursor.getColumnIndexOrThrow(TARGET_DEVICE_INFO_MODULE_TYPE);
            Assert.assertTrue("Mandatory value", !cursor.isNull(columnIndex));
            mModuleType = cursor.getInt(columnIndex);


            columnIndex = cursor.getColumnIndexOrThrow(TARGET_DEVICE_INFO_SERIAL_NUMBER_KEY);
            mSerialNumber = cursor.getString(columnIndex);

            columnIndex = cursor.getColumnIndexOrThrow(TARGET_DEVICE_INFO_USER_ID_KEY);
            mUserId = cursor.getShort(columnIndex);

            columnIndex = cursor.getColumnIndexOrThrow(TARGET_DEVICE_INFO_FIRMWARE_USER_VER);
            mFirmwareUserVer = cursor.getString(columnIndex);

            columnIndex = cursor.getColumnIndexOrThrow(TARGET_DEVICE_INFO_BT_DEVICE_NAME);
            mBtDeviceName = cursor.getString(columnIndex);

            columnIndex = cursor.getColumnIndexOrThrow(TARGET_DEVICE_INFO_BT_MAC_ADDRESS);
            mBtMacAddress = cursor.getString(columnIndex);

        } catch (IllegalArgumentException e) {
            throw new DataBaseException(e);
        }
    }


    @Override
    public ContentValues getContentValues() {
        ContentValues cv = new ContentValues();

        Assert.assertTrue("Mandatory value", mName != null);
        cv.put(TARGET_DEVICE_INFO_NAME_KEY, mName);

        Assert.assertTrue("Mandatory value", mModuleType != -1);
        cv.put(TARGET_DEVICE_INFO_MODULE_TYPE, mModuleType);

        cv.put(TARGET_DEVICE_INFO_SERIAL_NUMBER_KEY, mSerialNumber);
        cv.put(TARGET_DEVICE_INFO_USER_ID_KEY, mUserId);
        cv.put(TARGET_DEVICE_INFO_FIRMWARE_USER_VER, mFirmwareUserVer);
        cv.put(TARGET_DEVICE_INFO_BT_DEVICE_NAME, mBtDeviceName);
        cv.put(TARGET_DEVICE_INFO_BT_MAC_ADDRESS, mBtMacAddress);

        return cv;
    }


    @Override
    public List<String> getCreateQueries() throws DataBaseException {
        List<String> queries = new LinkedList<String>();
        queries.add(SQL_CREATE_QUERY);
        return queries;
    }

    @Override
    public List<String> getUpgradeQueries(int currentVer, int neededVer) throws DataBaseException {
        // No upgrade steps: the list is empty for any pair of versions.
        List<String> result = new LinkedList<String>();

        return result;
    }

    @Override
    public String getIdColumnName() {
        return TARGET_DEVICE_INFO_ID;
    }

    @Override
    public String getTableName() {
        return TARGET_DEVICE_INFO_TABLE_NAME;
    }

    @Override
    public ContentValues getEqualsSelectorMap() throws DataBaseException {
        // Returns null instead of a selector map, so callers cannot match rows of this table by
        // value through this method.
        return null;
    }

    /**
     * getId and setId work on the mId field that the cursor constructor fills from the _id column.
     */
    @Override
    public long getId() {
        return mId;
    }

    @Override
    public void setId(long id) {
        mId = id;
    }
}
