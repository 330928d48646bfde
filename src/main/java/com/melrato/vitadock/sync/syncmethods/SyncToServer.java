/*
 * Pushes locally stored events that are not yet synchronized to the server, and asks the server to
 * delete records removed on the device, one module type at a time. sendAllNotSynchronizedEvents
 * reads pending events per active module, posts them as JSON arrays in batches of at most
 * MAX_EVENTS_COUNT, and writes the returned server ids back into the database. sendDeletedEvents
 * reads stored server ids, sends them in batches to a delete endpoint and then clears them from
 * the local table. Both report progress through the SyncProgressUpdater and stop between batches
 * once cancel or done clears the running flag. init must run first, since it supplies the updater,
 * the HTTP engine and sets the flag.
 */
package com.melrato.vitadock.sync.syncmethods;

import android.util.Log;

import com.melrato.vitadock.datautils.CommonConstants;
import com.melrato.vitadock.datautils.EventUtils;
import com.melrato.vitadock.db.MainDBManager;
import com.melrato.vitadock.db.exception.DataBaseException;
import com.melrato.vitadock.managers.ProfileManager;
import com.melrato.vitadock.managers.SettingsManager;
import com.melrato.vitadock.models.EventData;
import com.melrato.vitadock.models.ProfileData;
import com.melrato.vitadock.models.RemovedEventDataServerId;
import com.melrato.vitadock.models.SettingsTarget;
import com.melrato.vitadock.models.SyncData;
import com.melrato.vitadock.models.TokenSecret;
import com.melrato.vitadock.sync.SyncManager;
import com.melrato.vitadock.sync.SyncProgressUpdater;
import com.melrato.vitadock.sync.exceptions.TokenException;
import com.melrato.vitadock.sync.mapper.EventDataJSONMapperFactory;
import com.melrato.vitadock.sync.oauthmethods.DeleteAllDataMethod;
import com.melrato.vitadock.sync.oauthmethods.DeleteDataMethod;
import com.melrato.vitadock.sync.oauthmethods.PostDataStoreMethod;
import com.melrato.vitadock.sync.oauthmethods.SyncHttpEngine;
import com.melrato.vitadock.sync.utils.NonceGenerator;
import com.melrato.vitadock.sync.utils.Signer;

import java.io.IOException;
import java.security.SignatureException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import junit.framework.Assert;

import org.apache.http.HttpException;
import org.apache.http.ParseException;
import org.apache.http.auth.AuthenticationException;
import org.json.JSONArray;
import org.json.JSONException;

public class SyncToServer {

    /**
     * Batch size for both posting and deleting: a list of 250 items is sent as the parts 0–100,
     * 100–200 and 200–250.
     */
    public static final int MAX_EVENTS_COUNT = 100;//maximum events to send in one request

    private SyncProgressUpdater mSyncProgressUpdater;
    private SyncHttpEngine mSyncHttpEngine;
    /**
     * Checked before every module and every batch and cleared by cancel or done, possibly from
     * another thread; volatile so the loops see the change. init sets it back to true, so one
     * instance can serve a new run.
     */
    private volatile boolean mIsRunning;
    // testing code
    private TestResultCollector mTestResultCollector;
    /**
     * Set only by createTestResultCollector and reset by init, so a collector has to be created
     * after init to record anything.
     */
    private boolean mIsTested = false;

    public void init(SyncProgressUpdater syncProgressUpdater, SyncHttpEngine syncHttpEngine) {
        mIsRunning = true;
        mIsTested = false;
        mSyncProgressUpdater = syncProgressUpdater;
        mSyncHttpEngine = syncHttpEngine;
    }
    
    /**
     * get all not synchronized events from local database and post them to server
     * @throws ParseException
     * @throws JSONException
     * @throws IOException
     * @throws AuthenticationException
     * @throws SignatureException 
     */
    public void sendAllNotSynchronizedEvents() throws SignatureException, ParseException, JSONException, IOException, AuthenticationException, HttpException, DataBaseException, TokenException {
        // məlumatların yüklənilən modullar
        int[] activeModules = SyncManager.getInstance().getActiveModulesForSync();

        // Operation id 0 marks posting; the total is the number of active modules, including any
        // module skipped below.
        mSyncProgressUpdater.startOperation(0, activeModules.length);

        // Cancellation is tested before each module; inside a module, sendEventsInParts tests it
        // again before each batch.
        for (int i = 0; (i < activeModules.length) && mIsRunning; i++) {
            // module type 7 is not posted
            if( activeModules[ i ] != 7 ) {
                int type = activeModules[ i ];
                Log.i(CommonConstants.DEBUG_LOG_TAG, "POST MODULE:" + type);
                sendByEventsType(type);
            }
        }

        mSyncProgressUpdater.endOperation(0);
    }

    private void sendByEventsType(int type) throws SignatureException, ParseException, JSONException, IOException, AuthenticationException, HttpException, DataBaseException, TokenException {

        // Pending events are selected for the local account id held in the current sync data.
        int localAccountServerId = SyncManager.getInstance().getSyncData().getLocalAccountId();
        
        List<EventData> events = MainDBManager.getInstance().getAllNotSynchronizedWithServerData(localAccountServerId, new int[]{type}, true, true);
        
        // are there any events to post
        if( events != null && !events.isEmpty() ) {
            // Recording happens after sending, so the collector holds the same EventData objects
            // that were given server ids, because the batches are subList views over this list.
            // The list is recorded even if a cancel stopped sending part way.
            sendEventsInParts( type, events );

            if( mIsTested ){
                mTestResultCollector.addListToPostedEventsMap( type, events );
            }
        }
    }

    private void sendEventsInParts( int type, List<EventData> events ) throws SignatureException, JSONException, ParseException, IOException, AuthenticationException, HttpException, DataBaseException, TokenException {

        ProfileData profileData = ProfileManager.getInstance().getCurrentLoggedProfile();
        SettingsTarget settingsTarget = SettingsManager.getInstance().getTargetSettings();
        // Built once per module and reused for every batch; only data and timestamp are changed
        // per batch.
        PostDataStoreMethod postDataStoreMethod = prepareCommonPostDataStoreMethod( type );

        int listSize = events.size();
        // One part more than the whole hundreds: 250 events give 250 / 100 + 1 = 3 parts.
        int partsCount = (listSize > 0) ? (listSize / MAX_EVENTS_COUNT) + 1 : 0;

        EventDataJSONMapperFactory edjmf = new EventDataJSONMapperFactory( profileData, settingsTarget );

        // The module's progress total is the event count; each updateModule call below adds one
        // batch size.
        mSyncProgressUpdater.startModule(type, listSize);

        for( int i = 0; (i < partsCount) && mIsRunning; i++ ) {
            int startIndex = i * MAX_EVENTS_COUNT;
            int endIndex = Math.min( (i + 1) * MAX_EVENTS_COUNT, listSize );

            // A view over events, not a copy, so the EventData objects updated after the post are
            // those in the caller's list.
            List<EventData> events100ElementList = events.subList(startIndex, endIndex);


            String json = edjmf.getJSONArray( type, events100ElementList).toString();
            postDataStoreMethod.data = json;

            Log.i(CommonConstants.DEBUG_LOG_TAG, "POSTED JSON:" + json );

            // A fresh timestamp is set before each execute, so every batch request carries its own
            // time alongside a new nonce.
            postDataStoreMethod.timestamp = System.currentTimeMillis();

            postDataStoreMethod.execute();
            mSyncProgressUpdater.updateModule(type, events100ElementList.size());

            // The response body is parsed as a JSON array of server ids, one for each posted event
            // and in the same order; a body that is not a JSON array throws JSONException and ends
            // the whole posting run.
            JSONArray serverIDs = new JSONArray( postDataStoreMethod.getResponse() );

            //inset ids into localDb
            updateSuccessfulySentEventsInDB( events100ElementList, serverIDs );
        }
        mSyncProgressUpdater.endModule( type );
    }
    
    /**
     * Fills the fields shared by every batch of one module: both token secrets from the current
     * sync data, the module URL, a JSON content type in UTF-8, and new signer and nonce
     * generators.
     */
    private PostDataStoreMethod prepareCommonPostDataStoreMethod(int type) {
        
        SyncData syncData = SyncManager.getInstance().getSyncData();
        TokenSecret accessTokenSecret = syncData.getAccessTokenSecret();

        PostDataStoreMethod postDataStoreMethod = new PostDataStoreMethod( mSyncHttpEngine );

        postDataStoreMethod.accessTokenSecret = accessTokenSecret;
        postDataStoreMethod.deviceTokenSecret = syncData.getDeviceTokenSecret();
        postDataStoreMethod.url = prepareRequestURL(type);
        postDataStoreMethod.contentType = "application/json";
        postDataStoreMethod.charset = "UTF-8";
        postDataStoreMethod.signerGen = new Signer();
        postDataStoreMethod.nonceGen = new NonceGenerator();
        
        return postDataStoreMethod;
    }


    /**
     * UPDATE database events
     * update serverEventIds, localAccountServerIds
     * @param events
     * @param serverIDs
     * @throws JSONException
     * @throws DataBaseException
     */
    private void updateSuccessfulySentEventsInDB(List<EventData> events, JSONArray serverIDs)
            throws JSONException, DataBaseException {
        
        // Ids are matched to events by position, so the server must return exactly one id per
        // event; a count mismatch fails here before anything is written.
        Assert.assertEquals(events.size(), serverIDs.length());
        Assert.assertNotNull(serverIDs);
        
        int localAccountServerId = SyncManager.getInstance().getSyncData().getLocalAccountId();
        
        // Example: the third event of a batch gets serverIDs[2]; the cast needs each array entry
        // to be a JSON string.
        for (int i = 0, size = events.size(); i < size; i++) {
            EventData ed = events.get(i);
            ed.setEventServerId((String) serverIDs.get(i));
            ed.setLocalAccountServerId(localAccountServerId);
        }
        
        // The whole batch is written in one database call, after every object has been updated in
        // memory.
        MainDBManager.getInstance().updateEventServerIdsAndLocalAccountServerIds(events);
    }

    private String prepareRequestURL(int type) {
        String moduleName = EventDataJSONMapperFactory.getJSONArrayName(type);
        // The module's JSON array name sits between the base URL and the suffix, giving base +
        // /data/name/array.
        String url = String.format(SyncManager.getInstance().getBaseServerUrl() + "/data/%s/array", moduleName);
        return url;
    }

    /**
     * Deletes all server data for every active module, type 7 included, unlike posting; it neither
     * checks the running flag nor reports progress.
     */
    public void cleanServer() throws SignatureException, IOException, android.net.ParseException, android.net.ParseException, AuthenticationException, HttpException, ParseException, TokenException {
        Log.i(CommonConstants.DEBUG_LOG_TAG, "ServerTest.cleanServer()");

        // məlumatların yüklənilən modullar
        int[] activeModules = SyncManager.getInstance().getActiveModulesForSync();

        for (int i = 0; i < activeModules.length; i++) {
            int type = activeModules[i];
            deleteAll(type);
        }
    }

    public void deleteAll(int type) throws android.net.ParseException, SignatureException, IOException, ParseException, AuthenticationException, HttpException, TokenException {
        DeleteAllDataMethod deleteAllMethod;
        SyncData syncData = SyncManager.getInstance().getSyncData();
        TokenSecret accessTokenSecret = syncData.getAccessTokenSecret();

        // A fresh request per call; it carries no body, content type or charset, only the signed
        // tokens and the delete-all URL.
        deleteAllMethod = new DeleteAllDataMethod( mSyncHttpEngine );

        deleteAllMethod.accessTokenSecret = accessTokenSecret;
        deleteAllMethod.deviceTokenSecret = syncData.getDeviceTokenSecret();
        deleteAllMethod.url = prepareDeleteAllRequestURL(type);
        deleteAllMethod.contentType = null;
        deleteAllMethod.charset = null;
        deleteAllMethod.signerGen = new Signer();
        deleteAllMethod.nonceGen = new NonceGenerator();
        deleteAllMethod.data = null;
        // Timestamp taken just before execute, as for the other requests.
        deleteAllMethod.timestamp = System.currentTimeMillis();

        deleteAllMethod.execute();
    }

    private String prepareDeleteAllRequestURL(int type) {
        // Delete metodu üçün url hazırla
        String moduleName = EventDataJSONMapperFactory.getJSONArrayName(type);
        String url = String.format(SyncManager.getInstance().getBaseServerUrl() + "/data/%s/delete/all", moduleName);

        return url;
    }
    
    public void sendDeletedEvents() throws SignatureException, DataBaseException, ParseException, IOException, AuthenticationException, HttpException, TokenException {
        
        // məlumatların syncronizasiyası üçün aktiv modullar
        int[] activeModules = SyncManager.getInstance().getActiveModulesForSync();

        // server məlumatlarını silmək üçün əməliyyat başladıldı
        mSyncProgressUpdater.startOperation(2, activeModules.length);

        for (int i = 0; (i < activeModules.length) && mIsRunning; i++) {
            int type = activeModules[i];

            // DB_DELETED_EVENTS_TABLE cədvəlindən modulunun məlumatları silinməli olan məlumatları götürür
            List<RemovedEventDataServerId> list =
                    MainDBManager.getInstance().getAllFromRemovedEventServerIdTable(type);

            // Recorded before anything is sent, so the collector shows what was due for deletion
            // even if the run is then cancelled or fails.
            if( mIsTested ){
                mTestResultCollector.addListToRemovedServerIdMap( type, list );
            }

            // Called with 0 when there is nothing to delete, so each module still gets a matching
            // start and end.
            mSyncProgressUpdater.startModule(type, (list != null ? list.size() : 0));

            // server məlumatlarını sil
            if (list != null && list.size() > 0) {
                // Only the server id strings are sent; the full records are kept so the same rows
                // can be removed from the local table afterwards.
                List<String> listRemovedServerIds = new ArrayList<String>(list.size());

                // On cancel this loop stops collecting ids early; the local records are then kept
                // below so they are sent again on the next sync.
                for( Iterator<RemovedEventDataServerId> iterator = list.iterator(); iterator.hasNext() && mIsRunning; ) {
                    RemovedEventDataServerId removedEventDataServerId = iterator.next();
                    listRemovedServerIds.add( removedEventDataServerId.getRemovedEventDataServerId() );
                }

                Log.i(CommonConstants.DEBUG_LOG_TAG,"DELETING from "+ EventUtils.getNameOfType( type ) + " count:" +listRemovedServerIds.size());

                // Sends the ids in batches of MAX_EVENTS_COUNT; an exception from a batch leaves
                // this method before the local rows are removed.
                deleteDataInParts(type, listRemovedServerIds);

                // bitmiş əməliyyat və server məlumatı cədvəldən silinir 
                if (mIsRunning) {
                    // The rows are removed only if the run was never cancelled, so a cancel that
                    // arrives after the last batch still leaves them to be sent again next time.
                    MainDBManager.getInstance().deleteFromRemvoedEventServerIdsTable(list);
                }
            }

            mSyncProgressUpdater.endModule(type);
        }
        
        mSyncProgressUpdater.endOperation(2);
    }
    
    private void deleteDataInParts( int type, List<String> eventsIDs ) throws SignatureException, ParseException, IOException, AuthenticationException, HttpException, TokenException {

        int listSize = eventsIDs.size();

        // Same split as posting: 250 ids give 3 parts of 100, 100 and 50.
        int partsCount = (listSize > 0) ? (listSize / MAX_EVENTS_COUNT) + 1 : 0;

        for (int i = 0; (i < partsCount) && mIsRunning; i++){
            int startIndex = i * MAX_EVENTS_COUNT;
            int endIndex = Math.min( (i + 1) * MAX_EVENTS_COUNT, listSize );

            List<String> partEventsIDs = eventsIDs.subList(startIndex, endIndex);

            // Progress advances only after the server call returns; an exception here ends the
            // loop with the remaining batches unsent.
            deleteData(type, partEventsIDs);

            mSyncProgressUpdater.updateModule(type, partEventsIDs.size() );
        }
    }

    /**
     * delete data
     * @param type
     * @param eventsIDs
     * @throws SignatureException
     * @throws ParseException
     * @throws IOException
     * @throws AuthenticationException
     * @throws HttpException
     * @throws TokenException
     */
    private void deleteData(int type, List<String> eventsIDs) throws SignatureException, ParseException, IOException, AuthenticationException, HttpException, TokenException {

        // Each batch builds its own request object from the current sync data.
        SyncData syncData = SyncManager.getInstance().getSyncData();
        TokenSecret accessTokenSecret = syncData.getAccessTokenSecret();

        DeleteDataMethod deleteDataMethod = new DeleteDataMethod( mSyncHttpEngine );

        deleteDataMethod.accessTokenSecret = accessTokenSecret;
        deleteDataMethod.deviceTokenSecret = syncData.getDeviceTokenSecret();
        deleteDataMethod.url = prepareDeleteRequestURL(type);
        deleteDataMethod.signerGen = new Signer();
        deleteDataMethod.nonceGen = new NonceGenerator();


        // eventServerIds array-inə çevir
        JSONArray jsonArray = new JSONArray( eventsIDs );

        deleteDataMethod.data = jsonArray.toString();
        deleteDataMethod.timestamp = System.currentTimeMillis();
        deleteDataMethod.contentType = "application/json";
        deleteDataMethod.charset = "UTF-8";

        deleteDataMethod.execute();
    }

    private String prepareDeleteRequestURL(int type) {
        String moduleName = EventDataJSONMapperFactory.getJSONArrayName(type);
        String url = String.format(SyncManager.getInstance().getBaseServerUrl() + "/data/%s/delete/array", moduleName);
        return url;
    }

    /**
     * Replaces any earlier collector, so its recorded lists are dropped, and turns recording on
     * until the next init.
     */
    public TestResultCollector createTestResultCollector() {
        mTestResultCollector = new TestResultCollector();
        mIsTested = true;
        return mTestResultCollector;
    }


    /** testing code - not for production
     */
    public class TestResultCollector {
        /**
         * Maps a module type to the last list recorded for it; put replaces an earlier list of the
         * same type.
         */
        private HashMap<Integer, List<EventData>> mTypePostedEventsMap;
        private HashMap<Integer, List<RemovedEventDataServerId>> mTypeRemovedServerIdMap;

        /**
         * As an inner class it reads the enclosing object's mIsTested; nothing is stored while
         * recording is off, and the map is created on first use.
         */
        public void addListToPostedEventsMap( int type, List<EventData> events){
            if( mIsTested ){
                if( mTypePostedEventsMap == null ){
                    mTypePostedEventsMap = new HashMap<Integer, List<EventData>>( 6 );
                }

                mTypePostedEventsMap.put( type, events );
            }
        }

        /**
         * Returns null while recording is off; otherwise the list last stored for the type.
         */
        public List<EventData> getListToPostEventsList( int type ){
            if( !mIsTested ){
                return null;
            }
            return mTypePostedEventsMap.get( type );
        }

        /**
         * Drops the map so it is created anew on the next add; System.gc only asks the runtime to
         * collect.
         */
        public void cleanHashMapToPostedEventsMap() {
            mTypePostedEventsMap = null;
            System.gc();
        }

        public void addListToRemovedServerIdMap( int type, List<RemovedEventDataServerId> list ){
            if( mIsTested ){
                if( mTypeRemovedServerIdMap == null ){
                    mTypeRemovedServerIdMap = new HashMap<Integer, List<RemovedEventDataServerId>>();
                }
                mTypeRemovedServerIdMap.put( type, list );
            }
        }


        /**
         * Returns null while recording is off; otherwise the removed-id list last stored for the
         * type.
         */
        public List<RemovedEventDataServerId> getListToRemovedServerId( int type ){
            if( !mIsTested ){
                return null;
            }
            return mTypeRemovedServerIdMap.get( type );
        }


        /**
         * Drops the removed-id map; the next add creates a new one.
         */
        public void cleanHashMapToRemovedServerId() {
            mTypeRemovedServerIdMap = null;
            System.gc();
        }
    }

    /**
     * Only clears the flag, so a request already executing finishes and the loops stop at their
     * next check.
     */
    public void cancel() {
        mIsRunning = false;
    }

    /**
     * Has the same effect as cancel; the object stays stopped until init is called again.
     */
    public void done() {
        mIsRunning = false;
    }

    public boolean isRunning() {
        return mIsRunning;
    }

}
