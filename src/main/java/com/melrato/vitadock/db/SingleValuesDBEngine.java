/*
 * Treats a table as holding at most MAX_COUNT_OF_ROWS_IN_TABLE rows and builds load, save and an
 * existence check on the cursor from getCursor(null). Each method counts the rows first and throws
 * a DataBaseException with no cause when more than one is found, closing the cursor before it
 * throws.
 */
package com.melrato.vitadock.db;

import android.database.Cursor;

import com.melrato.vitadock.db.exception.DataBaseException;
import com.melrato.vitadock.db.tables.IDbTable;

public class SingleValuesDBEngine extends DBEngine {

    public static final int MAX_COUNT_OF_ROWS_IN_TABLE = 1;

    /**
     * @param instanceClass The class of the table handled by this engine.
     *
     * @throws DataBaseException
     */
    public SingleValuesDBEngine(Class<? extends IDbTable> instanceClass) throws DataBaseException {
        super(instanceClass);
    }

    public IDbTable load() throws DataBaseException {
        // Stays null for an empty table; an IllegalArgumentException from turning the row into a
        // table is wrapped as DataBaseException.
        IDbTable result = null;
        Cursor c = getCursor(null);
        c.moveToFirst();
        int countOfRows = c.getCount();
        if (countOfRows > MAX_COUNT_OF_ROWS_IN_TABLE) {
            c.close();
            throw new DataBaseException();
        } else if (c.getCount() > 0) {
            try {
                result = get(c);
            } catch (IllegalArgumentException iae) {
                c.close();
                throw new DataBaseException(iae);
            }
        }
        c.close();
        return result;
    }

    public long save(IDbTable instance) throws DataBaseException {
        long result = -1;
        Cursor c = getCursor(null);
        int countOfRows = c.getCount();
        // With one row its id is read from the cursor and that row is updated in place, so a
        // stored row with id 7 makes save return 7; with no rows add inserts and its id is
        // returned.
        if (countOfRows == MAX_COUNT_OF_ROWS_IN_TABLE) {
            try {
                c.moveToFirst();
                result = c.getLong(c.getColumnIndexOrThrow(instance.getIdColumnName()));
                update(instance, result);
            } catch (IllegalArgumentException iae) {
                c.close();
                throw new DataBaseException(iae);
            }
        } else if (countOfRows == 0) {
            result = add(instance);
        } else if (countOfRows > MAX_COUNT_OF_ROWS_IN_TABLE) {
            c.close();
            throw new DataBaseException();
        }
        c.close();
        return result;
    }

    public boolean isExistValueInTable() throws DataBaseException {
        boolean result = false;
        Cursor c = getCursor(null);
        // True only for exactly one row, and false for an empty table.
        if (c.getCount() == MAX_COUNT_OF_ROWS_IN_TABLE) {
            result = true;
        } else if (c.getCount() > MAX_COUNT_OF_ROWS_IN_TABLE) {
            c.close();
            throw new DataBaseException();
        }
        c.close();
        return result;
    }
}
