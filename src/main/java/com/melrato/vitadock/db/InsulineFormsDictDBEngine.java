/*
 * Stores and reads insulin form names in INSULIN_MEDICAMENT_DICT_TABLE through the mDb handle
 * inherited from DBEngine. Both add and addForms go through addForm, which inserts one name and
 * skips conflicting rows. getAllForms walks a query cursor into a list of names. Every database
 * call turns SQLiteFullException into DataBaseFullyException and any other SQLException into
 * DataBaseException, so callers only see the checked types.
 */
package com.melrato.vitadock.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteFullException;

import com.melrato.vitadock.db.exception.DataBaseException;
import com.melrato.vitadock.db.exception.DataBaseFullyException;
import com.melrato.vitadock.db.tables.IDbTable;
import com.melrato.vitadock.db.tables.InsulinFormsDictTable;

import java.util.ArrayList;
import java.util.List;

public class InsulineFormsDictDBEngine extends DBEngine {

    public InsulineFormsDictDBEngine(Class<? extends IDbTable> instanceClass) throws DataBaseException {
        super(instanceClass);
    }

    @Override
    public long add(IDbTable instance) throws SQLiteException, DataBaseException {
        // Throws ClassCastException for any table other than InsulinFormsDictTable, and only its
        // name is used.
        InsulinFormsDictTable ifd = (InsulinFormsDictTable) instance;
        return addForm(ifd.getName());
    }

    public void addForms(final String[] arr) throws DataBaseException {
        // Names are inserted one at a time with no surrounding transaction, so a failure on the
        // third name leaves the first two stored; null and empty entries are skipped by addForm.
        for (String fromOfTherpay : arr)
            addForm(fromOfTherpay);
    }

    public long addForm(final String insulinForm) throws DataBaseException {
        // Stays -1 for null or empty names, which never reach the database; otherwise it is the
        // insert's row id, which is -1 when CONFLICT_IGNORE skips a conflicting row.
        long result = -1;
        if (insulinForm != null) {
            if (insulinForm.length() > 0) {
                try {
                    result = mDb.insertWithOnConflict("INSULIN_MEDICAMENT_DICT_TABLE", null,
                            InsulinFormsDictTable.getContentValues(insulinForm),
                            SQLiteDatabase.CONFLICT_IGNORE);
                } catch (SQLiteFullException sfe) {
                    // SQLiteFullException is a subclass of SQLException, so it must be caught
                    // first or the broader clause would take it.
                    throw new DataBaseFullyException(sfe);
                } catch (SQLException e) {
                    throw new DataBaseException(e);
                }
            }
        }
        return result;
    }

    @Override
    public void update(IDbTable instance, long rowId) throws DataBaseException {
        // The numeric id is concatenated straight into the WHERE clause, so rowId 12 gives
        // "<idColumn>=12" and no where arguments are needed.
        String selection = instance.getIdColumnName() + "=" + rowId;
        try {
            // With CONFLICT_IGNORE a conflicting update is skipped without an error, and the
            // affected row count is discarded.
            mDb.updateWithOnConflict(instance.getTableName(), instance.getContentValues(),
                    selection, null, SQLiteDatabase.CONFLICT_IGNORE);
        } catch (SQLiteFullException sfe) {
            throw new DataBaseFullyException(sfe);
        } catch (SQLException e) {
            throw new DataBaseException(e);
        }
    }

    @Override
    public void update(String table, String whereClause, String[] whereArgs,
                       ContentValues values) throws DataBaseException {
        try {
            mDb.updateWithOnConflict(table, values, whereClause, whereArgs,
                    SQLiteDatabase.CONFLICT_IGNORE);
        } catch (SQLiteFullException sfe) {
            throw new DataBaseFullyException(sfe);
        } catch (SQLException e) {
            throw new DataBaseException(e);
        }
    }

    private Cursor getAllFormsCursor() throws DataBaseException {
        try {
            return mDb.query("INSULIN_MEDICAMENT_DICT_TABLE",
                    null, null, null, null,
                    null, null);
        } catch (SQLiteFullException sfe) {
            throw new DataBaseFullyException(sfe);
        } catch (SQLException e) {
            throw new DataBaseException(e);
        }
    }

    public List<String> getAllForms() throws DataBaseException {
        // Stays null when the table has no rows, so callers get null rather than an empty list.
        List<String> result = null;
        try {
            Cursor c = getAllFormsCursor();
            int countOfForms = c.getCount();
            if (countOfForms > 0) {
                // Moving to the first row before the do-while makes that row read before
                // moveToNext; with 3 rows the list gets capacity 3 and ends with 3 names.
                c.moveToFirst();
                result = new ArrayList<String>(countOfForms);
                do {
                    result.add(InsulinFormsDictTable.getFormName((SQLiteCursor) c));
                } while (c.moveToNext());
            }
            c.close();
            return result;
        } catch (SQLiteFullException sfe) {
            throw new DataBaseFullyException(sfe);
        } catch (SQLException e) {
            throw new DataBaseException(e);
        }
    }

    @Override
	public IDbTable createIDbtable(Object table)
			throws DataBaseException {
		// Adds no behaviour and only delegates to DBEngine.
		return super.createIDbtable(table);
	}

}
