/*
 * Downloads each active module's events from the server in pages, saves every page as a cache
 * file, then replays the cached pages into the local database. restore fetches all events since
 * time 0 and clears the local database between download and replay; syncFromServer asks only for
 * events newer than each module's stored last synchronization date. During replay, each server
 * event is matched by server id against a map of local event ids and then added, deleted or
 * updated. The newest update date seen for a module becomes its new last synchronization date.
 * init must run first; every download and replay loop checks mIsRunning, so cancel or done stops a
 * run between pages or events.
 */
package com.melrato.vitadock.sync.syncmethods;

import android.content.Context;
import android.util.Log;

import com.melrato.vitadock.datautils.CommonConstants;
import com.melrato.vitadock.datautils.EventUtils;
import com.melrato.vitadock.db.MainDBManager;
import com.melrato.vitadock.db.exception.DataBaseException;
import com.melrato.vitadock.managers.ProfileManager;
import com.melrato.vitadock.managers.SettingsManager;
import com.melrato.vitadock.models.EventData;
import com.melrato.vitadock.models.MeasurmentData;
import com.melrato.vitadock.models.SyncData;
import com.melrato.vitadock.models.TokenSecret;
import com.melrato.vitadock.sync.ServerCacheDir;
import com.melrato.vitadock.sync.SyncManager;
import com.melrato.vitadock.sync.SyncProgressUpdater;
import com.melrato.vitadock.sync.exceptions.TokenException;
import com.melrato.vitadock.sync.mapper.EventDataJSONMapperFactory;
import com.melrato.vitadock.sync.model.EventDataServer;
import com.melrato.vitadock.sync.oauthmethods.GetCountEventsMethod;
import com.melrato.vitadock.sync.oauthmethods.GetDataMethod;
import com.melrato.vitadock.sync.oauthmethods.SyncHttpEngine;
import com.melrato.vitadock.sync.utils.NonceGenerator;
import com.melrato.vitadock.sync.utils.Signer;

import java.io.IOException;
import java.security.SignatureException;
import java.sql.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import junit.framework.Assert;

import org.apache.http.HttpException;
import org.apache.http.ParseException;
import org.apache.http.auth.AuthenticationException;
import org.json.JSONArray;
import org.json.JSONException;

public class SyncFromServer {
	
	public static final long RESTORE_SINCE_DATE_TIMESTAMP = 0;
		
	private SyncProgressUpdater mSyncProgressUpdater;
	private SyncHttpEngine mSyncHttpEngine;

	
	/**
	 * Volatile so that a cancel or done call from another thread is seen by the loops of a running
	 * sync.
	 */
	private volatile boolean mIsRunning = false;

	private boolean mIsTested = false;			//is Tested
	private TestResultCollector mTestResultCollector;		//test result collector
	
	/**
	 * Only SYNCHRONIZATION_PROCESS makes the download use the stored per-module dates; any other
	 * value requests from 0.
	 */
	private int SYNCHRONIZATION_PROCESS = 0;
	private int RESTORING_PROCESS = 1;
	
	/**
	 * Resets the running flag and switches test mode off, so createTestResultCollector must be
	 * called after init, not before.
	 */
	public void init(SyncProgressUpdater syncProgressUpdater, SyncHttpEngine syncHttpEngine)  {
		
		mIsRunning = true;
		mIsTested = false;

		mSyncProgressUpdater = syncProgressUpdater;
		mSyncHttpEngine = syncHttpEngine;
	}


	/**
	 * The "%s" in the url template is later replaced with the module's JSON array name.
	 */
	public void restore(Context ctx) throws ParseException, SignatureException, IOException,
	JSONException, DataBaseException, AuthenticationException, HttpException, TokenException {
		
		//Clean db and get all server events since start measure time
		cleanLocalDbAndGetFromServer(ctx, SyncManager.getInstance().getBaseServerUrl() + "/data/%s");
	}

	
	/**
	 * The download finishes before anything is deleted, so an exception during download leaves
	 * local data intact; if the run was cancelled, the database is not cleared and the replay loop
	 * does not run.
	 */
	private void cleanLocalDbAndGetFromServer(Context ctx, String url) throws IOException, SignatureException,
	DataBaseException, JSONException, ParseException, AuthenticationException, HttpException, TokenException {
		
		//Create and init cache directory
		ServerCacheDir serverCacheDir = createCacheDirectory(ctx);
		
		//Get data from server and put it to cache
		getAllModulesServerEventsAndSaveInCache(serverCacheDir, url, RESTORING_PROCESS);
		
		//Clear local db and set last sync time 
		if(mIsRunning) {
			
			deleteAllEventsFromLocalDbAndResetLastSyncTime();
		}

		//Get data from cache and insert into DB
		getServerEventsFromCacheAndUpdateLocalDb(serverCacheDir);
		
		//Delete cache files and cache directory
		serverCacheDir.deleteSessionDirectory();
	}
	
	
	/**
	 * In test mode a non-empty database makes junit's Assert throw AssertionFailedError, which
	 * stops the restore before replay.
	 */
	private void deleteAllEventsFromLocalDbAndResetLastSyncTime() throws DataBaseException {
		
		SyncManager.getInstance().cleanLocalDbAndResetLastSyncTimestamps();
		
		if(mIsTested) {
			
			//Test
			Assert.assertTrue(mTestResultCollector.areAllEventsDeleted());
		}		
	}


	//SynchronizationByServer
	public void syncFromServer(Context ctx) throws ParseException, SignatureException, IOException,
	JSONException, DataBaseException, AuthenticationException, HttpException, TokenException {
		
		//Synchronization by server and update local db 
		getSyncEventsAndUpdateLocalDb(ctx, SyncManager.getInstance().getBaseServerUrl() + "/data/%s/sync");
	}


	/**
	 * Follows the same download, replay and cleanup steps as restore, but never clears the
	 * database, and the "/sync" endpoint gets per-module since dates.
	 */
	private void getSyncEventsAndUpdateLocalDb(Context ctx, String url) throws ParseException, SignatureException,
	IOException, JSONException, DataBaseException, AuthenticationException, HttpException, TokenException {
		
		//Create and init cache directory
		ServerCacheDir serverCacheDir = createCacheDirectory(ctx);
		
		//Get data from server and save it in cache
		getAllModulesServerEventsAndSaveInCache(serverCacheDir, url, SYNCHRONIZATION_PROCESS);
		
		//Get data from cache and insert into DB
		getServerEventsFromCacheAndUpdateLocalDb(serverCacheDir);
		
		//Delete cache files and directory
		serverCacheDir.deleteSessionDirectory();
	}

	
	private ServerCacheDir createCacheDirectory(Context ctx) throws IOException {

		ServerCacheDir serverCacheFile = new ServerCacheDir();
		
		serverCacheFile.init(ctx);
	
		return serverCacheFile;
	}

	
	/**
	 * Progress operation 4 counts modules; for example, three active modules give a total of 3,
	 * and a cancel skips the remaining modules.
	 */
	private void getAllModulesServerEventsAndSaveInCache(ServerCacheDir serverCacheFile, String url, int process)
	throws IOException, DataBaseException, SignatureException, ParseException, AuthenticationException, HttpException,
	TokenException {
		
		SyncData syncData = SyncManager.getInstance().getSyncData();
		
		int[] activeModules = SyncManager.getInstance().getActiveModulesForSync();
		
		//Operation 4: get modules from server
		mSyncProgressUpdater.startOperation(4, activeModules.length);
		
		for(int i = 0; i < activeModules.length && mIsRunning; i++) {
			
			int type = activeModules[i];

			// For a restore the since date is 0, so the server is asked for every event of the
			// module.
			getModuleEventsFromServerAndSaveInCache(serverCacheFile, type,
			process == SYNCHRONIZATION_PROCESS ? syncData.getLastSynchronizationDate(type) : 0, url);
		}
		
		mSyncProgressUpdater.endOperation(4);
	}


	/**
	 * Pages through the server with the offset growing by max; for example, pages of 100, 100 and
	 * 50 events followed by "[]" mean four requests (start 0, 100, 200, 300) and three cache
	 * files.
	 */
	private void getModuleEventsFromServerAndSaveInCache(ServerCacheDir serverCacheFile, int type, long
	lastSynchronizationTimeStamp, String url)
	throws SignatureException, IOException, ParseException, AuthenticationException, HttpException, TokenException {
		
		int start = 0;
		int max = 100;
		int startModuleProgress = 0;
		String jsonArrayStr;

		Log.i(CommonConstants.DEBUG_LOG_TAG, "SYNC MODULE: " + EventUtils.getNameOfType(type));
		
		//Number of pages is unknown in advance
		mSyncProgressUpdater.startModule(type, -1);

		while(true) {			

			Log.i(CommonConstants.DEBUG_LOG_TAG, "LastSyncDate: " +
			new Date(lastSynchronizationTimeStamp).toLocaleString() + " start=" + start + " max=" + max);
			
			// The counter also counts the final request that returns nothing.
			mSyncProgressUpdater.updateCounterModule(type, startModuleProgress++);
			
			jsonArrayStr = getEventsFromServer(url, start, max, lastSynchronizationTimeStamp, type);
			
			Log.i(CommonConstants.DEBUG_LOG_TAG, "GET JSON: " + jsonArrayStr);
			
			// Only a null reply or the exact text "[]" ends the paging.
			if(jsonArrayStr == null || jsonArrayStr.compareTo("[]") == 0) {
				break;
			}
			
			serverCacheFile.saveNextJSON(type, jsonArrayStr);
			
			// The offset grows by the page size, not by the number of events in the page.
			start += max;
			
			// The cancel check comes after the save, so the page just fetched is still cached.
			if(!mIsRunning) {
				break;
			}
		}
		
		mSyncProgressUpdater.endModule(type);
	}


	/**
	 * Builds a new signed GET for each page with its own signer and nonce generator and returns
	 * the raw reply string unchanged.
	 */
	private String getEventsFromServer(String url, int start, int max, long sinceDate, int type)
	throws ParseException, SignatureException, IOException, AuthenticationException, HttpException,
	TokenException {
		
		SyncData syncData = SyncManager.getInstance().getSyncData();
		TokenSecret accessTokenSecret = syncData.getAccessTokenSecret();
	    
	    GetDataMethod getEventsMethod = new GetDataMethod(mSyncHttpEngine);
	    
	    getEventsMethod.url = prepareGetRequestURL(url, type);
	    getEventsMethod.accessTokenSecret = accessTokenSecret;
	    getEventsMethod.deviceTokenSecret = syncData.getDeviceTokenSecret();
	    getEventsMethod.signerGen = new Signer();
	    getEventsMethod.nonceGen = new NonceGenerator();
	    getEventsMethod.max = max;
	    getEventsMethod.sinceDate = sinceDate;
	    getEventsMethod.start = start;
	    getEventsMethod.contentType= "application/json";
	    getEventsMethod.charset = "UTF-8";
	    
	    getEventsMethod.execute();
		
		return getEventsMethod.getResponse();
	}


	/**
	 * Progress operation 7 counts cached modules; modules are replayed in the order
	 * getSavedModules returns them.
	 */
	private void getServerEventsFromCacheAndUpdateLocalDb(ServerCacheDir serverCacheDir)
	throws IOException, DataBaseException, JSONException {
		
		List<Integer> savedModules = serverCacheDir.getSavedModules();
		
		//Operation 7: update local db modules
		mSyncProgressUpdater.startOperation(7, savedModules.size());
		
        Iterator<Integer> iterator = savedModules.iterator();
 
        while(iterator.hasNext() && mIsRunning) {
 
        	Integer type = iterator.next() ;

        	iterateJsonCacheFilesAndGetServerEventList(serverCacheDir, type);
        }

        mSyncProgressUpdater.endOperation(7);
	}


	/**
	 * The server-id-to-local-id map is loaded once per module and updated after each page's adds
	 * and deletes, so an event added from one page is treated as an update if it shows up on a
	 * later page. The module's date is saved only if at least one page was processed; it becomes
	 * the largest page result, for example 500 for pages whose newest update dates are 500 and
	 * 300.
	 */
	private void iterateJsonCacheFilesAndGetServerEventList(ServerCacheDir serverCacheDir, int type)
	throws DataBaseException, IOException, JSONException {
		
		//Get data from DB about events with moduleType 
		HashMap<String, Long> mapServerIdEventId =
		MainDBManager.getInstance().getMapServerIdEventId(new int[] {type});
		
		// If the database has no map, an empty one is used, so every active server event counts as
		// new.
		if(mapServerIdEventId == null) {
			
			mapServerIdEventId = new HashMap<String, Long>();
		}
		
		int filesCount = serverCacheDir.getCount(type);
		List<EventDataServer> eventDataServerList;
		String json;
		long pageLastSyncTimestamp;
		long lastSyncTimestampByType = -1;

		mSyncProgressUpdater.startModule(type, filesCount);
		
		// A cancel stops between files; the date saved afterwards then covers only the pages
		// already applied.
		for(int i = 0; i < filesCount && mIsRunning; i++) {
			
			json = serverCacheDir.getNextJSON(type);
	
			eventDataServerList = getEventsFromJson(type, json);

			//Add on page list to test data if is tested
			if(mIsTested) {

				mTestResultCollector.addOnePageListToGetEventsMap(type, eventDataServerList);
			}
			
			mSyncProgressUpdater.updateModule(type, 1);
			
			pageLastSyncTimestamp =
			iterateServerEventsAndUpdateLocalDbAndGetLastSyncTimestamp(mapServerIdEventId, eventDataServerList);
			
			if(pageLastSyncTimestamp > lastSyncTimestampByType) {
			
				lastSyncTimestampByType = pageLastSyncTimestamp;
			}
		}

		mSyncProgressUpdater.endModule(type);
		
		if(lastSyncTimestampByType > -1) {
			
			updateLastSynchronizationTimestamp(lastSyncTimestampByType, type);
		}
	}


	/**
	 * A new mapper is built for each page from the currently logged-in profile and the target
	 * settings.
	 */
	private List<EventDataServer> getEventsFromJson(int type, String jsonArrayStr) throws JSONException {
		
		EventDataJSONMapperFactory edjm =
		new EventDataJSONMapperFactory(ProfileManager.getInstance().getCurrentLoggedProfile(),
		SettingsManager.getInstance().getTargetSettings());
		
		return edjm.getEvents(type, new JSONArray(jsonArrayStr));
	}
	
	
	/**
	 * Sorts a page into lazily created add, delete and update lists, then writes them in that
	 * order. It returns the newest update date in the page, or 0 for an empty list.
	 */
	private long iterateServerEventsAndUpdateLocalDbAndGetLastSyncTimestamp(
	HashMap<String, Long> mapServerIdEventId, List<EventDataServer> eventDataServerList) throws DataBaseException {
		
		long lastSyncTimestamp = 0, updateDate;
		
		List<EventData> eventsToAdds = null;
		List<EventData> eventsForDelete = null;
		List<EventData> eventsForUpdate = null;
		EventDataServer eventDataServer;
		EventData eventData;
		
		int localAccountServerId = SyncManager.getInstance().getSyncData().getLocalAccountId();
		
		for(int i = 0; i < eventDataServerList.size() && mIsRunning; i++) {
			
			eventDataServer = eventDataServerList.get(i);
			
			// 1 - Check if server event exist in local DB
			// 2 - If not exist and server event is active then
			//     Create array with events for insert in local DB
			// 3 - If exist in local DB but server event in not active
			//     then create array with events for delete from local DB 
			// 4 - If exist in local DB and server event is active then
			//     Update local db event
			if(mapServerIdEventId.size() != 0 && mapServerIdEventId.containsKey(eventDataServer.getEventServerId())) {
				
				if(eventDataServer.isActive()) {
					
					if(eventsForUpdate == null) {
						
						eventsForUpdate = new LinkedList<EventData>();
					}

					//Get event for db and update it
					eventData =
					MainDBManager.getInstance().getEvent(mapServerIdEventId.get(eventDataServer.getEventServerId()));

					// A server id that is in the map but has no local event is skipped.
					if(eventData != null) {

						fillData(eventData, eventDataServer.getMeasurment());

						eventsForUpdate.add(eventData);
					}
				} else {
					
					if(eventsForDelete	== null) {
						
						eventsForDelete = new LinkedList<EventData>();
					}
					
					eventData =
					MainDBManager.getInstance().getEvent(mapServerIdEventId.get(eventDataServer.getEventServerId()));
					
					if(eventData != null) {

						eventsForDelete.add(eventData);
					}
				}	
			} else if(eventDataServer.isActive()) {
				if(eventsToAdds == null) {
					
					eventsToAdds = new LinkedList<EventData>();
				}
	
				// New events are stamped with the local account id, and the server object itself
				// is stored as the local event.
				eventDataServer.setLocalAccountServerId(localAccountServerId);

				eventsToAdds.add(eventDataServer);
			}
			
			// Every event counts toward the timestamp, including inactive ones that were never
			// stored locally.
			if((updateDate = eventDataServer.getUpdateDate()) > lastSyncTimestamp) {
				
				lastSyncTimestamp = updateDate;
			}
		}
		
		if(eventsToAdds != null) {
			
			//Add array with events in local db and add new mapServerIdEventId data
			MainDBManager.getInstance().addEvents(eventsToAdds);
			
			// Runs after addEvents and records each added event's getId under its server id.
			updateMapServerIdEventIdByAddEvents(mapServerIdEventId, eventsToAdds);
		}
		
		if(eventsForDelete != null) {
			
			//Delete all array events from local DB and delete needed mapServerIdEventId data
			MainDBManager.getInstance().deleteEvents(eventsForDelete);
		
			// Entries are removed by each deleted local event's server id, so later pages will
			// treat those ids as unknown.
			updateServerIdsMapAfterDelete(mapServerIdEventId, eventsForDelete);
		}
		
		if(eventsForUpdate != null) {

			//Update all array events in local db
			MainDBManager.getInstance().updateEvents(eventsForUpdate);
		}

		return lastSyncTimestamp;
	}


	private void fillData(EventData eventData, MeasurmentData data) {

		// The server measurement takes over the local measurement id before it replaces the
		// event's measurement, so the update keeps that id.
		data.setId(eventData.getMeasurmentId());

		eventData.setMeasurment(data);
	}


	private void updateServerIdsMapAfterDelete( HashMap<String, Long> mapServerIdEventId,
	List<EventData> eventsForDelete) throws DataBaseException {
		
		for (EventData eventData: eventsForDelete) {
			
			//Remove id from map
			mapServerIdEventId.remove(eventData.getEventServerId());
		}
	}


	private void updateMapServerIdEventIdByAddEvents(HashMap<String, Long> mapServerIdEventId,
	List<EventData> eventsToAdds) throws DataBaseException {
		
		for (EventData eventData: eventsToAdds) {
			
			//Add to map id
			mapServerIdEventId.put(eventData.getEventServerId(), eventData.getId());
		}		
	}
	
	
	/**
	 * The date is saved right away for each module, so a failure in a later module keeps the dates
	 * already saved.
	 */
	private void updateLastSynchronizationTimestamp(long timestamp, int type) throws DataBaseException {

		SyncData syncData = SyncManager.getInstance().getSyncData();

		syncData.setLastSynchronizationDate(type, timestamp);
		
		//Update last synchronization date
    	SyncManager.getInstance().saveSyncData(syncData);
    	
    	Log.i(CommonConstants.DEBUG_LOG_TAG, "UPDATE LastSyncDate: " + new Date(timestamp).toLocaleString());
	}
	
	
	/**
	 * Only clears the flag; running loops stop at their next check.
	 */
	public void cancel() {

		mIsRunning = false;
	}

	
	public void done() {

		mIsRunning = false;
	}
	
	
	public boolean isRunning() {
		
		return mIsRunning;
	}
	
	
	/**
	 * Uses its own new SyncHttpEngine rather than the one from init, targets "/data/%s/count", and
	 * returns the raw reply.
	 */
	public static String getCountEvents(String baseUrl, long sinceDate, int type) throws ParseException,
	SignatureException, IOException, AuthenticationException, HttpException, TokenException {

		SyncData syncData = SyncManager.getInstance().getSyncData();
		TokenSecret accessTokenSecret = syncData.getAccessTokenSecret();
	    
		GetCountEventsMethod getCountEventsMethod = new GetCountEventsMethod(new SyncHttpEngine());
		
		getCountEventsMethod.url = prepareGetRequestURL(baseUrl + "/data/%s/count", type);
		getCountEventsMethod.accessTokenSecret = accessTokenSecret;
		getCountEventsMethod.deviceTokenSecret = syncData.getDeviceTokenSecret();
		getCountEventsMethod.signerGen = new Signer();
		getCountEventsMethod.nonceGen = new NonceGenerator();
		getCountEventsMethod.sinceDate = sinceDate;
		    
		getCountEventsMethod.execute();

		return getCountEventsMethod.getResponse();
	}


	/**
	 * For example, "/data/%s/sync" with module name N becomes "/data/N/sync".
	 */
	private static String prepareGetRequestURL(String urlScheme, int type) {
		
		String moduleName = EventDataJSONMapperFactory.getJSONArrayName(type);
		String url = String.format(urlScheme, moduleName );
		
		return url;
	}
	
	
	//*******************
	//**     TEST      **
	//*******************


	public TestResultCollector createTestResultCollector() {
		
		// Turns on the page collection in replay and the empty-database assertion in restore.
		mIsTested = true;
		
		mTestResultCollector = new TestResultCollector();
		
		return mTestResultCollector;
	}

	
	public class TestResultCollector {

		private HashMap<Integer, List<EventDataServer>> mTypeGetEventsMap;		//<moduleType, eventsList>


		/**
		 * Stores a module's first page list as is; later pages are appended to that same list.
		 */
		public void addOnePageListToGetEventsMap(int type, List<EventDataServer> eventsList) {
			
			if(mIsTested) {

				if(mTypeGetEventsMap == null) {
					
					mTypeGetEventsMap = new HashMap<Integer, List<EventDataServer>>(6);
				}
				
				List<EventDataServer> list;
				
				if(mTypeGetEventsMap.containsKey(type)) {
					
					list	= mTypeGetEventsMap.get(type);
					
					list.addAll(eventsList);
				} else {
					
					mTypeGetEventsMap.put(type, eventsList);
				}
			}
		}

		
		public List<EventDataServer> getListFromGetEventsMap(int type) {
			
			if(!mIsTested) {
				
				return null;
			}

			return mTypeGetEventsMap.get(type);
		}
		
		
		/**
		 * Drops all collected pages and asks the JVM to run garbage collection.
		 */
		public void cleanListFromGetEventsMap() {
			
			mTypeGetEventsMap = null;
			
			System.gc();
		}

		
		public boolean areAllEventsDeleted() throws DataBaseException {
			
			return MainDBManager.getInstance().isFullyEmpty();
		}
	}
}
