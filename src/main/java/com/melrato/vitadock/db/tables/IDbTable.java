package com.melrato.vitadock.db.tables;

import android.content.ContentValues;

import com.melrato.vitadock.db.exception.DataBaseException;

import java.util.List;

/**
 * Interface with the main set of methods that a database table object
 * should implement
 * 
 */
public interface IDbTable {
	
	/**
	 * Values for insert or update; the id column is not included by the implementations shown.
	 */
	public ContentValues getContentValues() throws DataBaseException;

	public String getTableName();

	public String getIdColumnName();
	
	/**
	 * Statements run in list order when the table is first created.
	 */
	public List<String> getCreateQueries() throws DataBaseException;

	/**
	 * Statements to migrate from oldVersion to newVersion; an empty list means no schema change.
	 */
	public List<String> getUpgradeQueries(int oldVersion, int newVersion) throws DataBaseException;

	/**
	 * @return column values used as 'WHERE' clause parameters to match this
	 * row; may be null.
	 */
	public ContentValues getEqualsSelectorMap() throws DataBaseException;
	
	public long getId();
	
	public void setId(long id);
			
	
}
