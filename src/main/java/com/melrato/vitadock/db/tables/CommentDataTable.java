/*
 * Maps a CommentData model onto the COMMENT_DATA SQLite table through the IDbTable interface. It
 * supplies the create statement and the table and id column names. It converts in both directions:
 * it builds an instance from a cursor row, and it turns the inherited fields into ContentValues,
 * either for writing or as an equality selector. Those inherited fields are the state shared by
 * every method here. When the selector is built, -1 and null mark a value as unset.
 */
package com.melrato.vitadock.db.tables;

import android.content.ContentValues;
import android.database.sqlite.SQLiteCursor;

import com.melrato.vitadock.db.DBUtils;
import com.melrato.vitadock.db.exception.DataBaseException;
import com.melrato.vitadock.models.CommentData;

import java.util.LinkedList;
import java.util.List;

public class CommentDataTable extends CommentData implements IDbTable {
    static final String COMMENT_TABLE_NAME = "COMMENT_DATA";
	static final String COMMENT_DATA_ID_KEY = "COMMENT_ID";
	static final String COMMENT_DATA_ACTIVITY_KEY = "COMMENT_ACTIVITY";
	static final String COMMENT_DATA_FOODTIME_KEY = "COMMENT_FOOD_TIME";
	static final String COMMENT_DATA_MOOD_KEY = "COMMENT_MOOD";
    public static final String COMMENT_DATA_TEXT_KEY = "COMMENT_TEXT";
    /**
     * The id column is INTEGER PRIMARY KEY AUTOINCREMENT, so SQLite assigns a fresh, never-reused
     * id to a row inserted without one. None of the other columns has a NOT NULL constraint.
     */
    static final String CREATE_TABLE_SQL_QUERY = "CREATE TABLE [" + COMMENT_TABLE_NAME + "]" +
	" (" +
	"    [" + COMMENT_DATA_ID_KEY + "] INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE " +
	",    [" + COMMENT_DATA_ACTIVITY_KEY + "] INTEGER " +
	",    [" + COMMENT_DATA_FOODTIME_KEY + "] INTEGER " +
	",    [" + COMMENT_DATA_MOOD_KEY + "] INTEGER " +
	",    [" + COMMENT_DATA_TEXT_KEY + "] TEXT " +
	");";

	
    /** for serialization */
    private static final long serialVersionUID = 5888938729721592006L;

    public CommentDataTable() {
        super();
    }

    public CommentDataTable(CommentData cd) {
        super(cd);
    }

    public CommentDataTable(CommentDataTable cdTable) {
        super(cdTable);
    }

    /**
     * Builds an instance from the cursor's current row. When the id column is NULL, no other
     * column is read, and every field keeps the value set by the no-argument CommentData
     * constructor. A missing column raises IllegalArgumentException from the cursor's
     * getColumnIndexOrThrow, and that exception is rethrown wrapped in DataBaseException.
     */
    public CommentDataTable(SQLiteCursor cursor) throws DataBaseException {
        super();
        try {
            int colIndex = cursor.getColumnIndexOrThrow(COMMENT_DATA_ID_KEY);
            if (!cursor.isNull(colIndex)) {
                // get initial data
                mId = cursor.getLong(colIndex);

                colIndex = DBUtils.getColumnIndexOrThrow(cursor, COMMENT_DATA_ACTIVITY_KEY);
                mActivity = cursor.getInt(colIndex);
                
                colIndex = cursor.getColumnIndexOrThrow(COMMENT_DATA_TEXT_KEY);
                mText = cursor.getString(colIndex);

                colIndex = DBUtils.getColumnIndexOrThrow(cursor, COMMENT_DATA_FOODTIME_KEY);
                mFoodTime = cursor.getInt(colIndex);

                colIndex = DBUtils.getColumnIndexOrThrow(cursor, COMMENT_DATA_MOOD_KEY);
                mMood = cursor.getInt(colIndex);
            }
        } catch (IllegalArgumentException iae) {
            throw new DataBaseException(iae);
        }
    }

    @Override
    /** creates a ContentValues-map with this objects values */
    public ContentValues getContentValues() {
        // The id is left out, so this map never sets the AUTOINCREMENT key. Every other field is
        // put, even when it holds -1 or null.
        ContentValues cv = new ContentValues();

        cv.put(COMMENT_DATA_ACTIVITY_KEY, mActivity);
        cv.put(COMMENT_DATA_TEXT_KEY, mText);
        cv.put(COMMENT_DATA_FOODTIME_KEY, mFoodTime);
        cv.put(COMMENT_DATA_MOOD_KEY, mMood);
        
        return cv;
    }

    /** for the moment, there is only one version */
    @Override
    public List<String> getCreateQueries() throws DataBaseException {
        List<String> l = new LinkedList<String>();
        l.add(CREATE_TABLE_SQL_QUERY);
        return l;
    }

    /** returns the(these) query(querys) used to upgrade this table from @ref<oldVersion> to
     * @ref<newVersion> */
    @Override
    public List<String> getUpgradeQueries(int oldVersion, int newVersion)
            throws DataBaseException {
        // No upgrade steps exist yet, so any version pair yields an empty list.
        return new LinkedList<String>();
    }

    @Override
    public String getIdColumnName() {
        return COMMENT_DATA_ID_KEY;
    }

    @Override
    public String getTableName() {
        return COMMENT_TABLE_NAME;
    }

    /** @see IDbTable#getEqualsSelectorMap() */
    @Override
    public ContentValues getEqualsSelectorMap() throws DataBaseException {
        // create selector for all set values
        ContentValues cv = new ContentValues();
        // Only fields that differ from the unset markers (-1, or null for the text) become
        // conditions. Example: id -1, activity 3, text null, food time -1 and mood 2 give
        // {COMMENT_ACTIVITY: 3, COMMENT_MOOD: 2}. With every field unset, the map is empty.
        if (mId != -1)
            cv.put(COMMENT_DATA_ID_KEY, mId);
        if (mActivity != -1)
        	cv.put(COMMENT_DATA_ACTIVITY_KEY, mActivity);
        if (mText !=  null)
        	cv.put(COMMENT_DATA_TEXT_KEY, mText);
        if (mFoodTime != -1)
        	cv.put(COMMENT_DATA_FOODTIME_KEY, mFoodTime);
        if (mMood != -1)
        	cv.put(COMMENT_DATA_MOOD_KEY, mMood);
        
        return cv;
    }
}
