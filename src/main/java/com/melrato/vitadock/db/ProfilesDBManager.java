package com.melrato.vitadock.db;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.melrato.vitadock.datautils.CommonConstants;
import com.melrato.vitadock.db.exception.DataBaseException;
import com.melrato.vitadock.db.tables.ProfileDataTable;
import com.melrato.vitadock.models.ProfileData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Owns the separate profiles database; open must be called before any other method and close when
 * done.
 */
public class ProfilesDBManager {

    private Context mCtx;
    private SQLiteDatabase mProfilesDb;
    private DBEngine mProfiledDbEngine;
    private ProfilesDatabaseHelper mProfilesDbHelper;

    /**
     * Have to call this method before any use of this object. Open a new database instance.
     *
     * @param ctx The context of the database.
     *
     * @throws DataBaseException In case of lack of access to database or illegal access to data base.
     */
    public void open(Context ctx) throws DataBaseException {
        mCtx = ctx;
        mProfiledDbEngine = new DBEngine(ProfileDataTable.class);
        mProfilesDbHelper = new ProfilesDatabaseHelper(this, mCtx);
        // Opening the writable database may call onCreate or onUpgrade, which need the engine
        // created two lines above. A failed upgrade is rolled back and reported as a
        // DataBaseException, so the start shows the rescue screen and the next start retries it.
        try {
            mProfilesDb = mProfilesDbHelper.getWritableDatabase();
        } catch (SQLException e) {
            throw new DataBaseException(e);
        }
        // The engine is given the database only after the helper has opened it.
        mProfiledDbEngine.init(mProfilesDb);
    }

    /**
     * Have to call this method in order to successfully close the db.
     */
    public void close() {
        // Teardown runs only while the database is still open; the helper and context are cleared
        // in every case.
        if (mProfilesDb != null) {
            if (mProfilesDb.isOpen()) {
                mProfiledDbEngine.close();
                mProfiledDbEngine = null;
                mProfilesDbHelper.close();
                mProfilesDb = null;
            }
        }
        mProfilesDbHelper = null;
        mCtx = null;
    }

    /**
     * Runs every create statement of the profile table in the order the engine returns them.
     */
    private void create(SQLiteDatabase database) {
        List<String> l = mProfiledDbEngine.getSQLCreateQuery();
        for (int i = 0; i < l.size(); i++) {
            database.execSQL(l.get(i));
        }
    }

    List<String> getUpgradeQueries(SQLiteDatabase database, int oldVersion, int newVersion) throws DataBaseException {
        List<String> toUpdateList = new ArrayList<String>();
        // A fresh engine is used because this runs during the helper's upgrade, before open has
        // finished setting up the manager's engine.
        DBEngine profileDBEngine = new DBEngine(ProfileDataTable.class);
        profileDBEngine.init(database);
        toUpdateList.addAll(profileDBEngine.getSQLUpgradeQueries(oldVersion, newVersion));
        return toUpdateList;
    }

    /**
     * Add profile to data base
     *
     * @param profileData The profile that we will add to db
     *
     * @throws SQLiteException    In case of an error in the database.
     * @throws DataBaseException  In case of an error in the database.
     */
    public void addProfile(ProfileData profileData) throws SQLiteException, DataBaseException {
        ProfileDataTable pdt = new ProfileDataTable(profileData);
        mProfiledDbEngine.add(pdt);
    }

    /**
     * Checks only whether a database file of that name exists in the app's database list.
     */
    public boolean isExistDatabaseName(Context context, String dbName) {

        boolean retval = false;
        String strDatabases[] = context.databaseList();
        for (String strDatabase : strDatabases) {

            if (strDatabase.equals(dbName)) {
                retval = true;
                break;
            }
        }

        return retval;
    }

    public ProfileData getProfile(int position) throws DataBaseException {
        return (ProfileData) mProfiledDbEngine.get(position);
    }

    /**
     * Delete the given profileId
     *
     * @param profileId The id of the profile to delete
     *
     * @throws DataBaseException
     */
    public void deleteProfile(long profileId) throws DataBaseException {
        mProfiledDbEngine.delete(profileId);
    }

    public void updateProfile(long rowId, ProfileData profileData) throws DataBaseException {
        ProfileDataTable pdt = new ProfileDataTable(profileData);
        mProfiledDbEngine.update(pdt, rowId);
    }

    /**
     * Returns only profiles without a deletion date; Long.MIN_VALUE marks one that was never
     * deleted. Never returns null.
     */
    public List<ProfileData> getProfiles() throws DataBaseException {
        List<ProfileData> results = null;
        SQLiteCursor c = (SQLiteCursor) mProfiledDbEngine.query(null, null, null, null,
                null, null, null);
        if (c.moveToFirst()) {
            int profilesCount = c.getCount();
            results = new ArrayList<ProfileData>(profilesCount);
            do {
                ProfileDataTable profileDataTable = new ProfileDataTable(c);
                if (profileDataTable.getDeletedDate() == Long.MIN_VALUE)
                    results.add(profileDataTable);
            } while (c.moveToNext());
        }
        c.close();
        if (results == null)
            results = Collections.emptyList();
        return results;
    }

    /**
     * Returns only profiles that carry a deletion date, that is, soft-deleted ones.
     */
    public List<ProfileData> getInActiveProfiles() throws DataBaseException {
        List<ProfileData> results = null;
        SQLiteCursor c = (SQLiteCursor) mProfiledDbEngine.query(null, null, null, null,
                null, null, null);
        if (c.moveToFirst()) {
            int profilesCount = c.getCount();
            results = new ArrayList<ProfileData>(profilesCount);
            do {
                ProfileDataTable profileDataTable = new ProfileDataTable(c);
                if (profileDataTable.getDeletedDate() != Long.MIN_VALUE)
                    results.add(new ProfileDataTable(c));
            } while (c.moveToNext());
        }
        c.close();
        if (results == null) results = Collections.emptyList();
        return results;
    }

    static private class ProfilesDatabaseHelper extends SQLiteOpenHelper {

        ProfilesDBManager mProfilesDbManager;

        /**
         * Class constructor
         *
         * @param profilesDbManager The manager that creates and upgrades the tables
         * @param context           The application context
         */
        public ProfilesDatabaseHelper(ProfilesDBManager profilesDbManager, Context context) {
            // Raising this version number triggers onUpgrade on existing installs.
            super(context, CommonConstants.PROFILES_DATABASE_NAME, null, 4); // no CursorFactory
            mProfilesDbManager = profilesDbManager;
        }

        /**
         * Create the profiles data tables on the database.
         */
        @Override
        public void onCreate(SQLiteDatabase database) {
            mProfilesDbManager.create(database);
        }

        /**
         * Called when a new version of the database schema is available
         */
        @Override
        public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
            Log.i(CommonConstants.DEBUG_LOG_TAG, "NEW DATA BASE");

            // All upgrade statements share one transaction so the schema changes are committed
            // together.
            database.beginTransaction();
            try {
                List<String> upgradeSqlQueries;
                try {
                    upgradeSqlQueries = mProfilesDbManager.getUpgradeQueries(database, oldVersion, newVersion);
                } catch (DataBaseException e) {
                    throw new RuntimeException("Cannot get upgrade queries for database.", e);
                }
                for (String sqlQuery : upgradeSqlQueries)
                    database.execSQL(sqlQuery);
                database.setTransactionSuccessful();
            } catch (SQLException e) {
                // A failing statement is printed and rethrown, so the transaction is not committed
                // and the old version stays for the next start to upgrade again.
                e.printStackTrace();
                throw e;
            } finally {
                database.endTransaction();
            }
        }
    }
}
