/*
 * Wraps create, read, update and delete for one SQLite table whose row type is an IDbTable class
 * passed to the constructor. The constructor builds a throwaway instance through the no-argument
 * constructor to read the table name, id column and create queries, and rows are later built from
 * a cursor by reflection. Callers must pass an open database to init before any query. SQLite
 * errors are rethrown as DataBaseException, and a full database becomes DataBaseFullyException.
 */
package com.melrato.vitadock.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteFullException;

import com.melrato.vitadock.db.exception.DataBaseException;
import com.melrato.vitadock.db.exception.DataBaseFullyException;
import com.melrato.vitadock.db.tables.IDbTable;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.List;

import junit.framework.Assert;

public class DBEngine
{
	protected String mIdKeyName;
	protected String mTableName;
	
	/**
	 * Used reflectively both for metadata and for building row objects, so it needs a public
	 * no-argument constructor and a public constructor taking the runtime class of the cursor
	 * given to get(Cursor).
	 */
	protected Class<? extends IDbTable> mTableClass;
	
	protected SQLiteDatabase mDb;
	
	protected List<String> mSQLCreateQuery;
	
	public DBEngine(Class<? extends IDbTable> dbTableClass) throws DataBaseException
	{
		mTableClass = dbTableClass;
		
		IDbTable dbTable = createIDbtable(null);
		
		mTableName = dbTable.getTableName();
		mIdKeyName = dbTable.getIdColumnName();
		
		mSQLCreateQuery = dbTable.getCreateQueries();
	}
	
	public void init(SQLiteDatabase database)
	{
		mDb = database;
	}
	
	public void close()
	{		
		// Only the reference is dropped; the database is not closed here, and its owner stays
		// responsible for closing it.
		mDb = null;
	}

	public long add(IDbTable obj) throws DataBaseException
	{
		try
		{
			// insertOrThrow returns the new row id, which is written back into obj so the row can
			// later be updated or deleted by id.
			long id = mDb.insertOrThrow(obj.getTableName(), null, obj.getContentValues());
			obj.setId(id);
			return id;
		}
		catch (SQLiteFullException ex)
		{
			throw new DataBaseFullyException(ex);
		}
		catch (SQLException ex)
		{
			throw new DataBaseException(ex);
		}
	}
	
	public void update(IDbTable obj, long id) throws DataBaseException
	{
		try
		{
			// The id is a long, so concatenating it gives a plain numeric comparison such as "<id
			// column>=5".
			String whereClause = obj.getIdColumnName() + "=" + id;
			int updated = mDb.update(obj.getTableName(), obj.getContentValues(), whereClause, null);
			// Exactly one row must match; zero or several matches fail the junit assertion and
			// throw.
			Assert.assertTrue(updated == 1);
		}
		catch (SQLiteFullException ex)
		{
			throw new DataBaseFullyException(ex);
		}
		catch (SQLException ex)
		{
			throw new DataBaseException(ex);
		}
	}
	
	public void update(String table, String where, String[] whereArgs, ContentValues cv) throws DataBaseException
	{
		try
		{
			int updated = mDb.update(table, cv, where, whereArgs);
			Assert.assertTrue(updated == 1);
		}
		catch (SQLiteFullException ex)
		{
			throw new DataBaseFullyException(ex);
		}
		catch (SQLException ex)
		{
			throw new DataBaseException(ex);
		}
	}

	public int delete(long id) throws DataBaseException
	{
		try
		{
			String whereClause = mIdKeyName + "=?";
			
			int deleted = 0;
			// The id is bound as an argument. The method returns 0 when no row matches, and a
			// count above one fails the assertion.
			deleted = mDb.delete(mTableName, whereClause, new String[] {id + ""});
			
			Assert.assertFalse(deleted > 1);
			
			return deleted;
		}
		catch (SQLiteFullException ex)
		{
			throw new DataBaseFullyException(ex);
		}
		catch (SQLException ex)
		{
			throw new DataBaseException(ex);
		}
	}
	
	public int deleteAll() throws DataBaseException
	{
		try
		{
			// A null where clause deletes every row, and the call returns how many rows were
			// removed.
			return mDb.delete(mTableName, null, null);
		}
		catch (SQLiteFullException ex)
		{
			throw new DataBaseFullyException(ex);
		}
		catch (SQLException ex)
		{
			throw new DataBaseException(ex);
		}
	}

	public long getRowsCount() throws DataBaseException
	{
		try
		{
			return DatabaseUtils.queryNumEntries(mDb, getTableName());
		}
		catch (SQLiteFullException ex)
		{
			throw new DataBaseFullyException(ex);
		}
		catch (SQLException ex)
		{
			throw new DataBaseException(ex);
		}
	}	
	
	public IDbTable get(long id) throws DataBaseException
	{
		try
		{
			Cursor c = getCursor(id);
			IDbTable t = get(c);
			c.close();
			return t;
		}
		catch (SQLiteFullException ex)
		{
			throw new DataBaseFullyException(ex);
		}
		catch (SQLException ex)
		{
			throw new DataBaseException(ex);
		}
	}
	
	public IDbTable get(Cursor c) throws DataBaseException
	{
		try
		{
			return createIDbtable(c);
		}
		catch (SQLiteFullException ex)
		{
			throw new DataBaseFullyException(ex);
		}
		catch (SQLException ex)
		{
			throw new DataBaseException(ex);
		}
	}
	
	public Cursor getCursor(long id) throws DataBaseException
	{
		try
		{
			String whereClause = mIdKeyName + "=" + id;
			return getCursor(whereClause);
		}
		catch (SQLiteFullException ex)
		{
			throw new DataBaseFullyException(ex);
		}
		catch (SQLException ex)
		{
			throw new DataBaseException(ex);
		}
	}
	
	public Cursor getCursor(String whereClause) throws DataBaseException
	{
		try
		{
			// The query is distinct, the null column list selects all columns, and a null
			// whereClause matches every row. The cursor is left on its first row when there is
			// one, and the caller owns it and must close it.
			Cursor c = mDb.query(true, mTableName, null, whereClause, null, null, null, null, null);
			
			c.moveToFirst();

			return c;
		}
		catch (SQLiteFullException ex)
		{
			throw new DataBaseFullyException(ex);
		}
		catch (SQLException ex)
		{
			throw new DataBaseException(ex);
		}
	}
	
	public Cursor query(String[] projection, String selection, String[] selectionArgs,
			String groupBy, String having, String sortOrder, String limit) throws DataBaseException
	{
		try
		{
			// Runs a non-distinct query on this engine's table, and the caller must close the
			// returned cursor.
			Cursor c = mDb.query(mTableName, projection, selection, selectionArgs, groupBy, having, sortOrder);
			return c;
		}
		catch (SQLiteFullException ex)
		{
			throw new DataBaseFullyException(ex);
		}
		catch (SQLException ex)
		{
			throw new DataBaseException(ex);
		}
	}
	
	public String getTableName()
	{
		return mTableName;
	}
	
	public String getIdKeyName()
	{
		return mIdKeyName;
	}
	
	public List<String> getSQLCreateQuery()
	{
		return mSQLCreateQuery;
	}
	
	public List<String> getSQLUpgradeQueries(int oldVersion, int newVersion) throws DataBaseException
	{
		// Builds a fresh metadata instance on each call; the queries depend only on the table
		// class and the two versions.
		IDbTable dbTable = createIDbtable(null);
		return dbTable.getUpgradeQueries(oldVersion, newVersion);
	}
	
	public IDbTable createIDbtable(Object o) throws DataBaseException
	{
		IDbTable idbtable = null;

		try
		{
			// With an argument, this looks up a public constructor whose single parameter type is
			// exactly o's runtime class; without one, it uses the no-argument constructor.
			if (o != null)
			{
				Class<?> cc = o.getClass();
				Constructor<? extends IDbTable> cn = mTableClass.getConstructor(cc);
				idbtable = cn.newInstance(o);
			}
			else
			{
				idbtable = mTableClass.newInstance();
			}
		}
		catch (SecurityException e)
		{
			// Every reflection failure is wrapped in DataBaseException, so callers handle a single
			// checked type.
			throw new DataBaseException(e);
		}
		catch (NoSuchMethodException e)
		{
			throw new DataBaseException(e);
		}
		catch (IllegalArgumentException e)
		{
			throw new DataBaseException(e);
		}
		catch (InstantiationException e)
		{
			throw new DataBaseException(e);
		}
		catch (IllegalAccessException e)
		{
			throw new DataBaseException(e);
		}
		catch (InvocationTargetException e)
		{
			throw new DataBaseException(e);
		}

		return idbtable;
	}
	
	public Class<? extends IDbTable> getTableClass()
	{
		return mTableClass;
	}
}
