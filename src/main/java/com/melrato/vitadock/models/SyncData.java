/*
 * Holds per-account synchronization settings and state: a local account server id, a record id,
 * two automatic-sync switches, a test-server flag, one last-sync timestamp per measurement type,
 * the access and device TokenSecret pairs and a sign-in popup flag. Last-sync timestamps are read
 * and written through a single getter/setter pair keyed by a CommonConstants type code, which a
 * switch routes to the matching field. The wasXTokenSecretSet checks combine a null test with
 * TokenSecret.wasTokenSecretSet, so callers can ask whether credentials exist without handling
 * null themselves.
 */
package com.melrato.vitadock.models;

import com.melrato.vitadock.datautils.CommonConstants;

public class SyncData {
    
    /**
     * -1 until an account id is assigned; exposed through getLocalAccountId and setLocalAccountId
     * under the shorter name.
     */
    protected int mLocalAccountServerId;
    /**
     * Assigned only through setId; a new instance starts at the Java default 0.
     */
    protected long mId;
    
    // automatic refresh
    protected boolean mIsAutomaticSyncOnWhenForegroundApp;
    protected boolean mIsAutomaticSyncOnAfterMeasurmentChanges;
    
    protected boolean mIsTestServer;
    
    /**
     * One last-synchronization value per measurement type, all 0 on a fresh instance;
     * getLastSynchronizationDate also returns 0 for an unknown type, so an unknown type and a
     * never-set type give the same 0.
     */
    protected long mLastSynchronizationDateGluco;
    protected long mLastSynchronizationDateInsulin;
    protected long mLastSynchronizationDateCarbo;
    protected long mLastSynchronizationDateCardio;
    protected long mLastSynchronizationDateTarget;
    protected long mLastSynchronizationDateThermo;
    
    /**
     * Both start null, and the wasXTokenSecretSet methods treat null as not set.
     */
    protected TokenSecret mAccessTokenSecret;
    protected TokenSecret mDeviceTokenSecret;
    
    protected boolean mIsSingInPopupActive;
    
    /**
     * Defaults are no account (-1), both automatic syncs on, test server off, all timestamps 0, no
     * tokens, and the sign-in popup active.
     */
    public SyncData(){
        
        mLocalAccountServerId = -1;
       
        mIsAutomaticSyncOnWhenForegroundApp = true;
        mIsAutomaticSyncOnAfterMeasurmentChanges = true;
        mIsTestServer = false;
        
        mLastSynchronizationDateGluco = 0;
        mLastSynchronizationDateInsulin = 0;
        mLastSynchronizationDateCarbo = 0;
        mLastSynchronizationDateCardio = 0;
        mLastSynchronizationDateTarget = 0;
        mLastSynchronizationDateThermo = 0;
        
        mAccessTokenSecret = null;
        mDeviceTokenSecret = null;
        
        mIsSingInPopupActive = true;
    }
    
    /**
     * Copies each field except mId. The two TokenSecret references are shared rather than cloned,
     * so changing a TokenSecret's encrypted values through its setters shows in both SyncData
     * objects.
     */
    public SyncData(SyncData syncData){
        
        mLocalAccountServerId = syncData.mLocalAccountServerId;
        
        mLastSynchronizationDateGluco = syncData.mLastSynchronizationDateGluco;
        mLastSynchronizationDateInsulin = syncData.mLastSynchronizationDateInsulin;
        mLastSynchronizationDateCarbo = syncData.mLastSynchronizationDateCarbo;
        mLastSynchronizationDateCardio = syncData.mLastSynchronizationDateCardio;
        mLastSynchronizationDateTarget = syncData.mLastSynchronizationDateTarget;
        mLastSynchronizationDateThermo = syncData.mLastSynchronizationDateThermo;
        
        mIsAutomaticSyncOnWhenForegroundApp = syncData.mIsAutomaticSyncOnWhenForegroundApp;
        mIsAutomaticSyncOnAfterMeasurmentChanges = syncData.mIsAutomaticSyncOnAfterMeasurmentChanges;
        mIsTestServer = syncData.mIsTestServer;
        
        mAccessTokenSecret = syncData.mAccessTokenSecret;
        mDeviceTokenSecret = syncData.mDeviceTokenSecret;
        
        mIsSingInPopupActive = syncData.mIsSingInPopupActive;
    }

    public boolean isAutomaticSyncOnWhenForegroundApp() {
        return mIsAutomaticSyncOnWhenForegroundApp;
    }

    public void setIsAutomaticSyncOnWhenForegroundApp(boolean isAutomaticSyncOn) {
        this.mIsAutomaticSyncOnWhenForegroundApp = isAutomaticSyncOn;
    }

    public boolean isAutomaticSyncOnAfterMeasurmentChanges() {
        return mIsAutomaticSyncOnAfterMeasurmentChanges;
    }

    public void setIsAutomaticSyncOnAfterMeasurmentChanges(boolean mIsAutomaticSyncOnAfterMeasurmentChanges) {
        this.mIsAutomaticSyncOnAfterMeasurmentChanges = mIsAutomaticSyncOnAfterMeasurmentChanges;
    }
    
    /**
     * Maps a CommonConstants type code to its timestamp field. For example, TYPE_THERMO returns
     * mLastSynchronizationDateThermo, while any code not listed falls to default and returns the
     * initial 0.
     */
    public long getLastSynchronizationDate(int measurmentType){
        
        long lastSynchronizationDate = 0;
        switch (measurmentType) {
        case CommonConstants.TYPE_TARGET:
            lastSynchronizationDate = mLastSynchronizationDateTarget;
            break;
            
        case CommonConstants.TYPE_INSULIN:
            lastSynchronizationDate = mLastSynchronizationDateInsulin;
            break;
            
        case CommonConstants.TYPE_GLUCO:
            lastSynchronizationDate = mLastSynchronizationDateGluco;
            break;
            
        case CommonConstants.TYPE_CARDIO:
            lastSynchronizationDate = mLastSynchronizationDateCardio;
            break;
            
        case CommonConstants.TYPE_CARBO:
            lastSynchronizationDate = mLastSynchronizationDateCarbo;
            break;
            
        case CommonConstants.TYPE_THERMO:
            lastSynchronizationDate = mLastSynchronizationDateThermo;
            break;

        default:
            break;
        }
        
        return lastSynchronizationDate;
        
    }
    
    /**
     * Mirror of the getter. An unknown type reaches default and is ignored: nothing is stored and
     * no error is raised.
     */
    public void setLastSynchronizationDate(int measurementType,long lastSynchronizationDate){
        
        switch (measurementType) {
        case CommonConstants.TYPE_TARGET:
            mLastSynchronizationDateTarget = lastSynchronizationDate;
            break;
            
        case CommonConstants.TYPE_INSULIN:
            mLastSynchronizationDateInsulin = lastSynchronizationDate;
            break;
            
        case CommonConstants.TYPE_GLUCO:
            mLastSynchronizationDateGluco = lastSynchronizationDate;
            break;
            
        case CommonConstants.TYPE_CARDIO:
            mLastSynchronizationDateCardio = lastSynchronizationDate;
            break;
            
        case CommonConstants.TYPE_CARBO:
            mLastSynchronizationDateCarbo = lastSynchronizationDate;
            break;
            
        case CommonConstants.TYPE_THERMO:
            mLastSynchronizationDateThermo = lastSynchronizationDate;
            break;

        default:
            break;
        }
    }

    public TokenSecret getAccessTokenSecret() {
        return mAccessTokenSecret;
    }

    public void setAccessTokenSecret(TokenSecret accessTokenSecret) {
        this.mAccessTokenSecret = accessTokenSecret;
    }

    /**
     * False when no TokenSecret is attached; otherwise true only when both its encrypted token and
     * secret are non-null and non-empty.
     */
    public boolean wasAccessTokenSecretSet(){
        return (mAccessTokenSecret != null) ? mAccessTokenSecret.wasTokenSecretSet() : false;
    }

    public TokenSecret getDeviceTokenSecret() {
        return mDeviceTokenSecret;
    }

    public void setDeviceTokenSecret(TokenSecret deviceTokenSecret) {
        this.mDeviceTokenSecret = deviceTokenSecret;
    }

    /**
     * Same rule as wasAccessTokenSecretSet, applied to the device pair.
     */
    public boolean wasDeviceTokenSecretSet(){
        return (mDeviceTokenSecret != null) ? mDeviceTokenSecret.wasTokenSecretSet() : false;
    }

    public int getLocalAccountId() {
        return mLocalAccountServerId;
    }

    public void setLocalAccountId(int localAccountServerId) {
        this.mLocalAccountServerId = localAccountServerId;
    }

    public boolean isTestServer() {
        return mIsTestServer;
    }

    public void setIsTestServer(boolean isTestServer) {
        this.mIsTestServer = isTestServer;
    }

    public void setId(long id) {
        this.mId = id;
        
    }

    public long getId() {
        return mId;
    }

    /**
     * Starts true in the default constructor and is carried over by the copy constructor.
     */
    public boolean isSingInPopupActive() {
        return mIsSingInPopupActive;
    }

    public void setSingInPopupActive(boolean isSingInPopupActive) {
        this.mIsSingInPopupActive = isSingInPopupActive;
    }
    
    
}
