/*
 * Stores pairs of a server id string and an integer event type in their own SQLite table, each row
 * keyed by an autoincrementing local id. The cursor constructor reads the three columns of the
 * current row through DBUtils. getContentValues checks both values before building the column map
 * for a write. The schema has one create statement and no upgrade steps.
 */
package com.melrato.vitadock.db.tables;

import android.content.ContentValues;
import android.database.sqlite.SQLiteCursor;

import com.melrato.vitadock.db.DBUtils;
import com.melrato.vitadock.db.exception.DataBaseException;
import com.melrato.vitadock.models.RemovedEventDataServerId;

import java.util.LinkedList;
import java.util.List;

public class RemovedEventDataServerIdTable extends RemovedEventDataServerId implements IDbTable {

    public static final String REMOVED_EVENT_SERVER_ID_TABLE_NAME_KEY = "REMOVED_EVENT_SERVER_ID_TABLE_NAME";

    public static final String REMOVED_EVENT_SERVER_ID_DATA_ID_KEY = "REMOVED_EVENT_SERVER_ID_DATA_ID_KEY";
    public static final String REMOVED_EVENT_SERVER_ID_EVENT_TYPE_KEY = "REMOVED_EVENT_SERVER_ID_EVENT_TYPE_KEY";
    public static final String REMOVED_EVENT_SERVER_ID_SERVER_ID_KEY = "REMOVED_EVENT_SERVER_ID_SERVER_ID_KEY";
    /**
     * A WHERE fragment whose literal table and column names must match the constants above.
     * String.format with a type, e.g. 2, yields
     * REMOVED_EVENT_SERVER_ID_TABLE_NAME.REMOVED_EVENT_SERVER_ID_EVENT_TYPE_KEY= 2.
     */
    public static final String REMOVED_EVENT_SERVER_ID_SELECT_BY_TYPE = "REMOVED_EVENT_SERVER_ID_TABLE_NAME.REMOVED_EVENT_SERVER_ID_EVENT_TYPE_KEY= %s";

    /**
     * AUTOINCREMENT keeps SQLite from reusing the id of a deleted row.
     */
    private static final String CREATE_TABLE_SQL_QUERY = "CREATE TABLE [" +  REMOVED_EVENT_SERVER_ID_TABLE_NAME_KEY + "] ("+
            "    [" + REMOVED_EVENT_SERVER_ID_DATA_ID_KEY + "] INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE "+
            ",    [" + REMOVED_EVENT_SERVER_ID_SERVER_ID_KEY + "] TEXT"+
            ",[" + REMOVED_EVENT_SERVER_ID_EVENT_TYPE_KEY + "] INTEGER" +
            " );";

    @Override
    public ContentValues getEqualsSelectorMap() throws DataBaseException {
        return null;
    }

    /**
     * The cursor must already be on a row; any IllegalArgumentException raised while reading is
     * rethrown as DataBaseException.
     */
    public RemovedEventDataServerIdTable(SQLiteCursor cursor) throws DataBaseException {
        super();
        try {

            int index = DBUtils.getColumnIndexOrThrow(cursor, REMOVED_EVENT_SERVER_ID_DATA_ID_KEY);

            mId = cursor.getLong(index);


            index = DBUtils.getColumnIndexOrThrow(cursor, REMOVED_EVENT_SERVER_ID_EVENT_TYPE_KEY);
           mType = cursor.getInt(index);


            index = DBUtils.getColumnIndexOrThrow(cursor, REMOVED_EVENT_SERVER_ID_SERVER_ID_KEY);

            mServerId = cursor.getString(index);


        } catch (IllegalArgumentException e) {
            throw new DataBaseException(e);
        }
    }




    public RemovedEventDataServerIdTable() {
        super();
    }


    public RemovedEventDataServerIdTable(RemovedEventDataServerId removedEventDataServerId) {
        super(removedEventDataServerId);
    }

    /**
     * The id is left out so SQLite assigns it on insert.
     */
    @Override
    public ContentValues getContentValues() throws DataBaseException {
        ContentValues cv = new ContentValues();

        // A null or empty server id is not put into the map and is passed to
        // DBUtils.throwInvalidValueException instead.
        if (mServerId != null && mServerId.length() > 0) {
            cv.put(REMOVED_EVENT_SERVER_ID_SERVER_ID_KEY, mServerId);
        } else {
            DBUtils.throwInvalidValueException(true);
        }

        // A type of -1 counts as not set and takes the same path as a missing server id.
        if (mType != -1) {
            cv.put(REMOVED_EVENT_SERVER_ID_EVENT_TYPE_KEY, mType);
        } else {
            DBUtils.throwInvalidValueException(true);
        }

        return cv;

    }

    @Override
    public List<String> getCreateQueries() throws DataBaseException {
        List<String> queryList = new LinkedList<String>();
        queryList.add (CREATE_TABLE_SQL_QUERY);
        return queryList;
    }

    @Override
    public String getTableName() {
        return REMOVED_EVENT_SERVER_ID_TABLE_NAME_KEY;
    }

    @Override
    public String getIdColumnName() {
        return REMOVED_EVENT_SERVER_ID_DATA_ID_KEY;
    }

    /**
     * There are no schema changes yet, so every version pair gets an empty list rather than null.
     */
    @Override
    public List<String> getUpgradeQueries(int oldVersion, int newVersion) throws DataBaseException {
        return new LinkedList<String>();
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
