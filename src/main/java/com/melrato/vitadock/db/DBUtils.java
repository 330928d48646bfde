/*
 * Small helpers for building SQL selections and reading cursor columns, each signalling bad data
 * with DataBaseException.
 */
package com.melrato.vitadock.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.melrato.vitadock.db.exception.DataBaseException;

import java.util.Iterator;
import java.util.Map;

public class DBUtils
{
	public static void throwInvalidValueException(boolean underConditionInvalidValue) throws DataBaseException
	{
		// Throws a DataBaseException with no cause when the condition is true, and returns
		// normally otherwise.
		if (underConditionInvalidValue == true)
		{
			throw new DataBaseException();
		}
	}
	
	public static String getSelectByEqualsConcatByAnd(ContentValues values)
	{
		StringBuilder sb = new StringBuilder();
		Iterator<Map.Entry<String, Object>> it = values.valueSet().iterator();
		
		while (it.hasNext())
		{
			Map.Entry<String, Object> entry = it.next();
			// For {A=1, B=2} this builds "(A = 1) AND (B = 2)". Values go in by their string form
			// without quotes, the order follows valueSet iteration, and an empty set gives "".
			sb.append("(" + entry.getKey() + " = " + entry.getValue() + ")");
			if (it.hasNext() == true)
			{
				sb.append(" AND ");
			}
		}
		
		return sb.toString();
	}
	
	// By default Cursor.getColumnIndexOrThrow does not check that data in row is correct (not NULL for example)
	public static int getColumnIndexOrThrow(Cursor c, String columnName) throws DataBaseException
	{
		// The cursor must be on a row. A missing column makes the Android call throw
		// IllegalArgumentException.
		int columnId = c.getColumnIndexOrThrow(columnName);
		boolean columnIsNull = c.isNull(columnId);
		
		if (columnIsNull == true)
		{
			throw new DataBaseException();
		}
		
		return columnId;
	}
}
