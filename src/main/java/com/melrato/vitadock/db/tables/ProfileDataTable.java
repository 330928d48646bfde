/*
 * Maps one profile record between the inherited ProfileData fields and a single SQLite table. The
 * cursor-based constructor copies the current row's columns into those fields by name.
 * getContentValues turns the same fields back into column values for writes, leaving the id out so
 * it is handled through getId and setId. The schema comes from getCreateQueries for a new database
 * and from getUpgradeQueries for one created at an older version. Both must end up with the same
 * columns, because the cursor constructor reads every one of them.
 */
package com.melrato.vitadock.db.tables;

import android.content.ContentValues;
import android.database.sqlite.SQLiteCursor;

import com.melrato.vitadock.db.exception.DataBaseException;
import com.melrato.vitadock.models.ProfileData;

import java.util.LinkedList;
import java.util.List;

public class ProfileDataTable extends ProfileData implements IDbTable {


    static final String PROFILE_DATA_TABLE_NAME = "PROFILE_DATA_TABLE_NAME";
    static final String PROFILE_DATA_WAS_DATA_SET = "PROFILE_DATA_WAS_DATA_SET";
    static final String PROFILE_DATA_DATA_SURNAME_KEY = "PROFILE_DATA_DATA_SURNAME_KEY";
    static final String PROFILE_DATA_DATA_NAME_KEY = "PROFILE_DATA_DATA_NAME_KEY";
    static final String PROFILE_DATA_BIRTH_DATE_KEY = "PROFILE_DATA_BIRTH_DATE_KEY";
    static final String PROFILE_DATA_SEX_KEY = "PROFILE_DATA_SEX_KEY";
    static final String PROFILE_DATA_HEIGHT = "PROFILE_DATA_HEIGHT";
    static final String PROFILE_DATA_DELETED_DATE = "PROFILE_DATA_DELETED_DATE";
    static final String PROFILE_DATA_LAST_LOGGED_DATE = "PROFILE_DATA_LAST_LOGGED_DATE";
    static final String PROFILE_DATA_PASSWORD = "PROFILE_DATA_PASSWORD";
    /**
     * Named _id, the row-id column name that Android's cursor adapters look for.
     */
    static final String PROFILE_DATA_ID = "_id";
    static final String PROFILE_DATA_DATABASE_NAME = "PROFILE_DATA_DATABASE_NAME";
    static final String PROFILE_DATA_HEIGHT_UNIT = "PROFILE_DATA_HEIGHT_UNIT";
    static final String PROFILE_DATA_GOAL_STEPS = "PROFILE_DATA_GOAL_STEPS";

    public ProfileDataTable(ProfileDataTable data) {
        super(data);
    }

    public ProfileDataTable(ProfileData data) {
        super(data);
    }


    public ProfileDataTable() {
        super();
    }


    /**
     * Returns null rather than a map, so this table supplies no column-equality criteria.
     */
    @Override
    public ContentValues getEqualsSelectorMap() throws DataBaseException {
        return null;
    }

    /**
     * Fills fourteen %s slots in argument order, so a new column needs both a placeholder and an
     * argument in the same position. The id is INTEGER PRIMARY KEY without AUTOINCREMENT, so
     * SQLite may reuse the id of a deleted last row. The goal-steps column is already part of this
     * statement, so a freshly created table needs no upgrade step.
     */
    static final String SQL_CREATE_QUERY = String.format("CREATE TABLE [%s] ( [%s] INTEGER PRIMARY KEY NOT NULL UNIQUE " +
                    ", [%s] INTEGER, [%s] TEXT " +
                    ",[%s] TEXT , [%s] TEXT ,%s TIMESTAMP, %s INTEGER, %s DOUBLE, %s INTEGER, " +
                    "%s TIMESTAMP, %s TIMESTAMP,%s TEXT,%s INTEGER )",
            PROFILE_DATA_TABLE_NAME, PROFILE_DATA_ID, PROFILE_DATA_WAS_DATA_SET, PROFILE_DATA_DATA_SURNAME_KEY,
            PROFILE_DATA_DATA_NAME_KEY, PROFILE_DATA_PASSWORD,
            PROFILE_DATA_BIRTH_DATE_KEY, PROFILE_DATA_SEX_KEY, PROFILE_DATA_HEIGHT,
            PROFILE_DATA_HEIGHT_UNIT, PROFILE_DATA_DELETED_DATE, PROFILE_DATA_LAST_LOGGED_DATE,
            PROFILE_DATA_DATABASE_NAME, PROFILE_DATA_GOAL_STEPS);


    /**
     * Reads the row the cursor currently points at, so the caller must move the cursor onto a row
     * first. Each column is looked up by name, so the query's column order does not matter, but
     * all thirteen columns must be in the projection.
     */
    public  ProfileDataTable(SQLiteCursor profileData) throws DataBaseException{
        try {
            int index = profileData.getColumnIndexOrThrow(PROFILE_DATA_ID);
            mId = profileData.getLong(index);

            index = profileData.getColumnIndexOrThrow(PROFILE_DATA_WAS_DATA_SET);
            mProfileSet = false;

            // Any positive stored value counts as set: 1 or 2 give true, and 0 gives false,
            // matching the 1/0 written by getContentValues.
            if (profileData.getInt(index) > 0) {
                mProfileSet = true;
            }

            index = profileData.getColumnIndexOrThrow(PROFILE_DATA_DATA_SURNAME_KEY);
            mSurname = profileData.getString(index);

            index = profileData.getColumnIndexOrThrow(PROFILE_DATA_DATA_NAME_KEY);
            mName = profileData.getString(index);

            index = profileData.getColumnIndexOrThrow(PROFILE_DATA_PASSWORD);
            mPassword = profileData.getString(index);

            index = profileData.getColumnIndexOrThrow(PROFILE_DATA_BIRTH_DATE_KEY);
            mBirthDate = profileData.getLong(index);

            index = profileData.getColumnIndexOrThrow(PROFILE_DATA_SEX_KEY);
            mSex = profileData.getInt(index);

            index = profileData.getColumnIndexOrThrow(PROFILE_DATA_HEIGHT);
            mHeightInCm = profileData.getDouble(index);

            index = profileData.getColumnIndexOrThrow(PROFILE_DATA_HEIGHT_UNIT);
            mHeightUnit = profileData.getInt(index);

            index = profileData.getColumnIndexOrThrow(PROFILE_DATA_DELETED_DATE);
            mDeletedDate = profileData.getLong(index);

            index = profileData.getColumnIndexOrThrow(PROFILE_DATA_LAST_LOGGED_DATE);
            mLastLoggedDate = profileData.getLong(index);

            index = profileData.getColumnIndexOrThrow(PROFILE_DATA_DATABASE_NAME);
            mDataBaseName = profileData.getString(index);

            // This column exists only after the version 3 upgrade or in a table made from
            // SQL_CREATE_QUERY; rows that existed before the upgrade read back the upgrade's
            // default of 4000.
            index = profileData.getColumnIndexOrThrow(PROFILE_DATA_GOAL_STEPS);
            mGoalSteps = profileData.getInt(index);

        } catch (IllegalArgumentException e) {
            throw new DataBaseException(e);
        }
    }



    @Override
    public List<String> getCreateQueries() throws DataBaseException {
        List<String> queryList = new LinkedList<String>();

        queryList.add (SQL_CREATE_QUERY);

        return queryList;
    }

    @Override
    public List<String> getUpgradeQueries(int oldVersion, int newVersion) throws DataBaseException {
        List<String> upgradeQueries = new LinkedList<String>();

        // The loop starts after oldVersion, so only the steps for versions the database has not
        // reached yet are emitted. Going from 3 to 4 does not repeat the step for 3.
        for (int i = oldVersion + 1; i <= newVersion; i++){
            // Only version 3 has a step so far. From 2 to 4, i=3 adds the ALTER statement and i=4
            // matches no case, giving one query. From 3 to 4, or when oldVersion is not below
            // newVersion, the list is empty.
            switch (i){
                case 3: {
                    // DEFAULT 4000 fills the new column for rows that already exist, so the cursor
                    // constructor reads 4000 for them.
                    upgradeQueries.add ("ALTER TABLE " + PROFILE_DATA_TABLE_NAME + " ADD COLUMN '" + PROFILE_DATA_GOAL_STEPS + "' INTEGER DEFAULT 4000");
                }
                break;

            }
        }
        return upgradeQueries;
    }



    @Override
    public ContentValues getContentValues() {
        // The id column is not put, so an insert lets SQLite assign it; the was-set flag is stored
        // as 1 or 0.
        ContentValues cv = new ContentValues();

        cv.put(PROFILE_DATA_WAS_DATA_SET, mProfileSet ? 1 : 0);
        cv.put(PROFILE_DATA_DATA_SURNAME_KEY, mSurname);
        cv.put(PROFILE_DATA_DATA_NAME_KEY, mName);
        cv.put(PROFILE_DATA_PASSWORD, mPassword);
        cv.put(PROFILE_DATA_BIRTH_DATE_KEY, mBirthDate);
        cv.put(PROFILE_DATA_SEX_KEY, mSex);
        cv.put(PROFILE_DATA_HEIGHT, mHeightInCm);
        cv.put(PROFILE_DATA_HEIGHT_UNIT, mHeightUnit);
        cv.put(PROFILE_DATA_DELETED_DATE, mDeletedDate);
        cv.put(PROFILE_DATA_LAST_LOGGED_DATE, mLastLoggedDate);
        cv.put(PROFILE_DATA_DATABASE_NAME, mDataBaseName);
        cv.put(PROFILE_DATA_GOAL_STEPS, mGoalSteps);


        return cv;

    }

    @Override
    public String getIdColumnName() {
        return PROFILE_DATA_ID;
    }

    @Override
    public String getTableName() {
        return PROFILE_DATA_TABLE_NAME;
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
