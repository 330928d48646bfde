/*
 * Stores the synchronisation state in one SQLite table: two token/secret pairs kept as encrypted
 * strings, three auto-sync and server flags, per-category last-sync times, the local account's
 * server id and a popup flag. The cursor constructor rebuilds a SyncData from a row, and
 * getContentValues flattens the fields back into the same columns. Unset token pairs are written
 * as empty strings and skipped on reading, so a round trip keeps them unset. Booleans go through
 * 1/0 integers, and the id column is never written by getContentValues.
 */
package com.melrato.vitadock.db.tables;

import android.content.ContentValues;
import android.database.sqlite.SQLiteCursor;

import com.melrato.vitadock.db.exception.DataBaseException;
import com.melrato.vitadock.models.SyncData;
import com.melrato.vitadock.models.TokenSecret;

import java.util.LinkedList;
import java.util.List;

/**
 * This class encapsulates table with synchronization data. 
 *
 */
public class SyncDataTable extends SyncData implements IDbTable {

    static final String SYNC_DATA_TABLE_NAME="SYNC_DATA_TABLE_NAME";
    
    /**
     * The id column uses the Android "_id" name and is returned by getIdColumnName.
     */
    static final String SYNC_DATA_ID="_id";
    /**
     * The access token and secret columns hold the encrypted strings from TokenSecret, never the
     * plain values.
     */
    static final String SYNC_DATA_SERVER_TOKEN_KEY="SYNC_DATA_SERVER_TOKEN_KEY";
    static final String SYNC_DATA_SERVER_SECRET_KEY="SYNC_DATA_SERVER_SECRET_KEY";
    
    /**
     * The device token pair follows the same encrypted, empty-when-unset rule as the access pair.
     */
    static final String SYNC_DATA_SERVER_DEVICE_TOKEN_KEY="SYNC_DATA_SERVER_DEVICE_TOKEN_KEY";
    static final String SYNC_DATA_SERVER_DEVICE_SECRET_KEY="SYNC_DATA_SERVER_DEVICE_SECRET_KEY";
    
    /**
     * These boolean flags are persisted as INTEGER 1 or 0.
     */
    static final String SYNC_DATA_SERVER_IS_AUTO_SYNC_WHEN_FOREGROUND_APP_KEY="SYNC_DATA_SERVER_IS_AUTO_SYNC_WHEN_FOREGROUND_APP_KEY";
    static final String SYNC_DATA_SERVER_IS_AUTO_SYNC_AFTER_MEASURMENT_CHANGES_KEY="SYNC_DATA_SERVER_IS_AUTO_SYNC_AFTER_MEASURMENT_CHANGES_KEY";
    static final String SYNC_DATA_SERVER_IS_TEST_SERVER_KEY="SYNC_DATA_SERVER_IS_TEST_SERVER_KEY";
    
    /**
     * These are last synchronisation times per data category, read and written as long values in
     * TIMESTAMP columns.
     */
    static final String SYNC_DATA_SERVER_LAST_SYNC_DATE_GLUCO_KEY="SYNC_DATA_SERVER_LAST_SYNC_DATE_GLUCO_KEY";
    static final String SYNC_DATA_SERVER_LAST_SYNC_DATE_INSULIN_KEY="SYNC_DATA_SERVER_LAST_SYNC_DATE_INSULIN_KEY";
    static final String SYNC_DATA_SERVER_LAST_SYNC_DATE_CARBO_KEY="SYNC_DATA_SERVER_LAST_SYNC_DATE_CARBO_KEY";
    static final String SYNC_DATA_SERVER_LAST_SYNC_DATE_CARDIO_KEY="SYNC_DATA_SERVER_LAST_SYNC_DATE_CARDIO_KEY";
    static final String SYNC_DATA_SERVER_LAST_SYNC_DATE_TARGET_KEY="SYNC_DATA_SERVER_LAST_SYNC_DATE_TARGET_KEY";
    static final String SYNC_DATA_SERVER_LAST_SYNC_DATE_THERMO_KEY="SYNC_DATA_SERVER_LAST_SYNC_DATE_THERMO_KEY";
    
    static final String SYNC_DATA_LOCAL_ACCOUNT_SERVER_ID="SYNC_DATA_LOCAL_ACCOUNT_SERVER_ID";
    static final String SYNC_DATA_IS_SIGN_POPUP_ACTIVE="SYNC_DATA_IS_SIGN_POPUP_ACTIVE";
    
    /**
     * String.format fills the placeholders strictly in order, so the 17 arguments below must
     * follow the column order of the statement. The id is INTEGER PRIMARY KEY without
     * AUTOINCREMENT, so SQLite assigns a rowid when an insert omits it.
     */
    static final String SQL_CREATE_QUERY = 
            String.format("CREATE TABLE [%s] ( [%s] INTEGER PRIMARY KEY "
                    + "NOT NULL UNIQUE , [%s] TEXT, [%s] TEXT,"
                    + "[%s] TEXT,[%s] TEXT,"
                    + "[%s] INTEGER, [%s] INTEGER, [%s] INTEGER, "
                    + "%s TIMESTAMP, %s TIMESTAMP, "
                    + "%s TIMESTAMP, %s TIMESTAMP, "
                    + "%s TIMESTAMP, %s TIMESTAMP, [%s] INTEGER, %s INTEGER )",
                    
            SYNC_DATA_TABLE_NAME, 
                    SYNC_DATA_ID, 
                    SYNC_DATA_SERVER_TOKEN_KEY, 
                    SYNC_DATA_SERVER_SECRET_KEY, 
                    SYNC_DATA_SERVER_DEVICE_TOKEN_KEY,
                    SYNC_DATA_SERVER_DEVICE_SECRET_KEY,
                    SYNC_DATA_SERVER_IS_AUTO_SYNC_WHEN_FOREGROUND_APP_KEY,
                    SYNC_DATA_SERVER_IS_AUTO_SYNC_AFTER_MEASURMENT_CHANGES_KEY,
                    SYNC_DATA_SERVER_IS_TEST_SERVER_KEY, 
                    SYNC_DATA_SERVER_LAST_SYNC_DATE_GLUCO_KEY, 
                    SYNC_DATA_SERVER_LAST_SYNC_DATE_INSULIN_KEY,
                    SYNC_DATA_SERVER_LAST_SYNC_DATE_CARBO_KEY,
                    SYNC_DATA_SERVER_LAST_SYNC_DATE_CARDIO_KEY,
                    SYNC_DATA_SERVER_LAST_SYNC_DATE_TARGET_KEY,
                    SYNC_DATA_SERVER_LAST_SYNC_DATE_THERMO_KEY,
                    SYNC_DATA_LOCAL_ACCOUNT_SERVER_ID, 
                    SYNC_DATA_IS_SIGN_POPUP_ACTIVE);

    public SyncDataTable() {
    }
    
    public SyncDataTable(SyncData sg) {
        super(sg);
    }
    
    public SyncDataTable(SyncDataTable sgTable) {
        super(sgTable);
    }

    /**
     * Every column except the measurement-changes flag is looked up with getColumnIndexOrThrow,
     * and a missing one raises IllegalArgumentException, rewrapped below.
     */
    public SyncDataTable(SQLiteCursor c) throws DataBaseException {
        try {
            int columnIndex = c.getColumnIndexOrThrow(SYNC_DATA_ID);
            mId = c.getLong(columnIndex);
            
            columnIndex = c.getColumnIndexOrThrow(SYNC_DATA_SERVER_TOKEN_KEY);
            String encryptedToken=c.getString(columnIndex);

            columnIndex = c.getColumnIndexOrThrow(SYNC_DATA_SERVER_SECRET_KEY);
            String encryptedSecret=c.getString(columnIndex);
            
            // Both strings must be non-null and non-empty before a TokenSecret is built. Otherwise
            // mAccessTokenSecret keeps its inherited value. For example, a row saved while unset
            // holds "" and "", so the check fails and the field stays unset.
            if ( encryptedToken != null && encryptedToken.length() >0 
                    && encryptedSecret != null && encryptedSecret.length() >0) {
                // The stored encrypted strings are handed over unchanged for TokenSecret to wrap.
                this.mAccessTokenSecret = TokenSecret.createFromImplicitValues(encryptedToken, encryptedSecret);
            }
            
            columnIndex = c.getColumnIndexOrThrow(SYNC_DATA_SERVER_DEVICE_TOKEN_KEY);
            String encryptedDeviceToken=c.getString(columnIndex);

            columnIndex = c.getColumnIndexOrThrow(SYNC_DATA_SERVER_DEVICE_SECRET_KEY);
            String encyptedDeviceSecret=c.getString(columnIndex);
            
            // Same both-or-nothing rule for the device pair: one empty side discards the pair.
            if ( encryptedDeviceToken != null && encryptedDeviceToken.length() >0 
                    && encyptedDeviceSecret != null && encyptedDeviceSecret.length() >0) {
                this.mDeviceTokenSecret = TokenSecret.createFromImplicitValues(encryptedDeviceToken, encyptedDeviceSecret);
            }
            
            columnIndex = c.getColumnIndexOrThrow(SYNC_DATA_SERVER_IS_AUTO_SYNC_WHEN_FOREGROUND_APP_KEY);
            // Any positive integer reads as true, matching the 1/0 written by getContentValues.
            this.mIsAutomaticSyncOnWhenForegroundApp = c.getInt(columnIndex) > 0;
            
            columnIndex = c.getColumnIndex(SYNC_DATA_SERVER_IS_AUTO_SYNC_AFTER_MEASURMENT_CHANGES_KEY);
            this.mIsAutomaticSyncOnAfterMeasurmentChanges = c.getInt(columnIndex) >0;
            
            columnIndex = c.getColumnIndexOrThrow(SYNC_DATA_SERVER_IS_TEST_SERVER_KEY);
            this.mIsTestServer = c.getInt(columnIndex) >0;
        
            columnIndex = c.getColumnIndexOrThrow(SYNC_DATA_SERVER_LAST_SYNC_DATE_GLUCO_KEY);
            // Each last-sync time is read back as a long, the same type getContentValues stores.
            this.mLastSynchronizationDateGluco = c.getLong(columnIndex);
            
            columnIndex = c.getColumnIndexOrThrow(SYNC_DATA_SERVER_LAST_SYNC_DATE_INSULIN_KEY);
            this.mLastSynchronizationDateInsulin = c.getLong(columnIndex);
            
            columnIndex = c.getColumnIndexOrThrow(SYNC_DATA_SERVER_LAST_SYNC_DATE_CARBO_KEY);
            this.mLastSynchronizationDateCarbo= c.getLong(columnIndex);
            
            columnIndex = c.getColumnIndexOrThrow(SYNC_DATA_SERVER_LAST_SYNC_DATE_CARDIO_KEY);
            this.mLastSynchronizationDateCardio=c.getLong(columnIndex);
            
            columnIndex = c.getColumnIndexOrThrow(SYNC_DATA_SERVER_LAST_SYNC_DATE_TARGET_KEY);
            this.mLastSynchronizationDateTarget=c.getLong(columnIndex);
            
            columnIndex = c.getColumnIndexOrThrow(SYNC_DATA_SERVER_LAST_SYNC_DATE_THERMO_KEY);
            this.mLastSynchronizationDateThermo=c.getLong(columnIndex);
            
            columnIndex = c.getColumnIndexOrThrow(SYNC_DATA_LOCAL_ACCOUNT_SERVER_ID);
            // The account server id is read as an int, as it is written.
            this.mLocalAccountServerId=c.getInt(columnIndex);

            columnIndex = c.getColumnIndexOrThrow(SYNC_DATA_IS_SIGN_POPUP_ACTIVE);
            this.mIsSingInPopupActive=c.getInt(columnIndex) > 0;
            
        } catch (IllegalArgumentException iae) {
            // Wrapping lets callers handle a schema mismatch through the declared
            // DataBaseException.
            throw new DataBaseException(iae);
        }
        
    }
    
    @Override
    public ContentValues getContentValues() {
        ContentValues cv = new ContentValues();
        
        // The pair is written only when the object exists and reports wasTokenSecretSet. Otherwise
        // both columns get "", which the cursor constructor treats as "no token".
        if (this.mAccessTokenSecret != null && this.mAccessTokenSecret.wasTokenSecretSet() ) {
            cv.put(SYNC_DATA_SERVER_TOKEN_KEY, this.mAccessTokenSecret.getEncryptedToken());
            cv.put(SYNC_DATA_SERVER_SECRET_KEY, this.mAccessTokenSecret.getEncryptedSecret());
        } else {
            cv.put(SYNC_DATA_SERVER_TOKEN_KEY, "");
            cv.put(SYNC_DATA_SERVER_SECRET_KEY, "");
        }
        
        // The device pair gets the same treatment, so a null or unset device TokenSecret is stored
        // as two empty strings.
        if ( this.mDeviceTokenSecret != null && this.mDeviceTokenSecret.wasTokenSecretSet()) {
            cv.put(SYNC_DATA_SERVER_DEVICE_TOKEN_KEY, this.mDeviceTokenSecret.getEncryptedToken());
            cv.put(SYNC_DATA_SERVER_DEVICE_SECRET_KEY, this.mDeviceTokenSecret.getEncryptedSecret());
        } else {
            cv.put(SYNC_DATA_SERVER_DEVICE_TOKEN_KEY, "");
            cv.put(SYNC_DATA_SERVER_DEVICE_SECRET_KEY, "");
        }
        
        // Booleans become 1 or 0 so the "> 0" checks in the constructor restore them exactly.
        cv.put(SYNC_DATA_SERVER_IS_AUTO_SYNC_WHEN_FOREGROUND_APP_KEY, this.mIsAutomaticSyncOnWhenForegroundApp? 1: 0);
        cv.put(SYNC_DATA_SERVER_IS_AUTO_SYNC_AFTER_MEASURMENT_CHANGES_KEY, this.mIsAutomaticSyncOnAfterMeasurmentChanges? 1: 0);
        cv.put(SYNC_DATA_SERVER_IS_TEST_SERVER_KEY, this.mIsTestServer? 1: 0);
        
        cv.put(SYNC_DATA_SERVER_LAST_SYNC_DATE_GLUCO_KEY, this.mLastSynchronizationDateGluco);
        cv.put(SYNC_DATA_SERVER_LAST_SYNC_DATE_INSULIN_KEY, this.mLastSynchronizationDateInsulin);
        cv.put(SYNC_DATA_SERVER_LAST_SYNC_DATE_CARBO_KEY, this.mLastSynchronizationDateCarbo);
        cv.put(SYNC_DATA_SERVER_LAST_SYNC_DATE_CARDIO_KEY, this.mLastSynchronizationDateCardio);
        cv.put(SYNC_DATA_SERVER_LAST_SYNC_DATE_TARGET_KEY, this.mLastSynchronizationDateTarget);
        cv.put(SYNC_DATA_SERVER_LAST_SYNC_DATE_THERMO_KEY, this.mLastSynchronizationDateThermo);
        
        // SYNC_DATA_ID is never put, so inserts leave id assignment to SQLite and updates do not
        // change the key.
        cv.put(SYNC_DATA_LOCAL_ACCOUNT_SERVER_ID, this.mLocalAccountServerId);
        cv.put(SYNC_DATA_IS_SIGN_POPUP_ACTIVE, this.mIsSingInPopupActive?1:0);
        
        return cv;
    }

    @Override
    public List<String> getCreateQueries() throws DataBaseException {
        List<String> l = new LinkedList<String>();
        l.add(SQL_CREATE_QUERY);
        return l;
    }

    @Override
    public List<String> getUpgradeQueries(int currentDbVersion, int newDbVersion)
            throws DataBaseException {
        // An empty list means no upgrade statements run for this table between versions.
        List<String> l = new LinkedList<String>();
        return l;
    }

    @Override
    public String getIdColumnName() {
        return SYNC_DATA_ID;
    }

    @Override
    public String getTableName() {
        return SYNC_DATA_TABLE_NAME;
    }
    
    @Override
    public void setId(long id) {
        // Assigns the id directly; getId returns this same field.
        mId = id;
    }

    @Override
    public ContentValues getEqualsSelectorMap() throws DataBaseException {
        // Returns null instead of a selector map.
        return null;
    }

    @Override
    public long getId() {
        return mId;
    }
}
