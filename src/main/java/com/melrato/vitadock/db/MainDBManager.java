/*
 * Manages the app's single SQLite database as a process-wide singleton that hands each table group
 * to its own engine object. open() builds the engines, then creates DatabaseHelper, whose
 * getWritableDatabase call may run onCreate or onUpgrade and call back into getCreateQueries or
 * getUpgradeQueries; only after that does each engine receive the connection through init. Most
 * public methods delegate straight to one engine, while the batch methods wrap a loop in a
 * TransictionTask run by doInTransiction so the whole batch commits or rolls back together. Saving
 * insulin events or gluco settings also feeds their forms of therapy into the insulin forms
 * dictionary. close() closes the helper and drops every engine, so open() must run again before
 * further use.
 */
package com.melrato.vitadock.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.melrato.vitadock.datautils.CommonConstants;
import com.melrato.vitadock.db.exception.DataBaseException;
import com.melrato.vitadock.db.tables.GradientDataTable;
import com.melrato.vitadock.db.tables.InsulinFormsDictTable;
import com.melrato.vitadock.db.tables.RemovedEventDataServerIdTable;
import com.melrato.vitadock.db.tables.SettingsCardioTable;
import com.melrato.vitadock.db.tables.SettingsGeneralTable;
import com.melrato.vitadock.db.tables.SettingsGlucoTable;
import com.melrato.vitadock.db.tables.SettingsTargetTable;
import com.melrato.vitadock.db.tables.SettingsThermoTable;
import com.melrato.vitadock.db.tables.SyncDataTable;
import com.melrato.vitadock.models.DeviceInfo;
import com.melrato.vitadock.models.EventData;
import com.melrato.vitadock.models.GradientData;
import com.melrato.vitadock.models.InsulinData;
import com.melrato.vitadock.models.RemovedEventDataServerId;
import com.melrato.vitadock.models.SettingsCardio;
import com.melrato.vitadock.models.SettingsGeneral;
import com.melrato.vitadock.models.SettingsGluco;
import com.melrato.vitadock.models.SettingsTarget;
import com.melrato.vitadock.models.SettingsThermo;
import com.melrato.vitadock.models.SyncData;
import com.melrato.vitadock.utils.Alert;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class MainDBManager {

	/**
	 * Created eagerly when the class loads; all connection and engine state lives in this one
	 * instance, so open() and close() affect every caller that uses getInstance().
	 */
	private static final MainDBManager _INSTANCE = new MainDBManager();
	
	/**
	 * mDbHelper, mDb, mDataBaseName and mCtx are set by open() and cleared by close(); mDb being
	 * open is what isInited() and open() test.
	 */
	private DatabaseHelper mDbHelper;
	private SQLiteDatabase mDb;
	private String mDataBaseName;
	private Context mCtx;
	
	/**
	 * Engines are rebuilt on every full open(); the event engine comes from its own getInstance(),
	 * while every other engine is a new object each time.
	 */
	private EventDBEngine eventDBEngine;
	private SingleValuesDBEngine settingsGlucoDBEngine;
	private SingleValuesDBEngine settingsGeneralDBEngine;
	private SingleValuesDBEngine settingsTargetDBEngine;
	private SingleValuesDBEngine settingsCardioDBEngine;
	private SingleValuesDBEngine settingsThermoDBEngine;
	private DBEngine removedEventDataServerIdDBEngine;
	private SingleValuesDBEngine syncDataDBEngine;
	private DevicesDBEngine devicesDBEngine;
	private InsulineFormsDictDBEngine insulineFormsDictDBEngine;
	private DBEngine gradientsDBEngine;
	
	private static final String TAG = "MainDBManager";
	
	public static final MainDBManager getInstance() {
		
		return _INSTANCE;
	}
	
	/**
	 * Private so getInstance() is the only way to reach the manager.
	 */
	private MainDBManager() {
		
	}
	
	/**
	 * Static and independent of open(); it returns the result of Context.deleteDatabase for that
	 * name.
	 */
	public static boolean deleteDataBase(Context ctx, String dataBaseName) {
		
		return ctx.deleteDatabase(dataBaseName);
	}
	
	/**
	 * The name is recorded first because the DatabaseHelper constructor reads mDataBaseName. If
	 * the database is already open, nothing else happens and the current connection is kept.
	 */
	public void open(Context ctx, String dataBaseName) throws DataBaseException {
		
		mDataBaseName = dataBaseName;
		
		if (mDb == null || !mDb.isOpen()) {
			
			try {
				
				// Engines must exist before getWritableDatabase below, because onCreate calls
				// getCreateQueries, which reads these fields.
				eventDBEngine = EventDBEngine.getInstance();
				settingsGlucoDBEngine = new SingleValuesDBEngine(SettingsGlucoTable.class);
				settingsGeneralDBEngine = new SingleValuesDBEngine(SettingsGeneralTable.class);
				settingsTargetDBEngine = new SingleValuesDBEngine(SettingsTargetTable.class);
				settingsCardioDBEngine = new SingleValuesDBEngine(SettingsCardioTable.class);
				settingsThermoDBEngine = new SingleValuesDBEngine(SettingsThermoTable.class);
				removedEventDataServerIdDBEngine = new DBEngine(RemovedEventDataServerIdTable.class);
				syncDataDBEngine = new SingleValuesDBEngine(SyncDataTable.class);
				devicesDBEngine = new DevicesDBEngine();
				insulineFormsDictDBEngine = new InsulineFormsDictDBEngine(InsulinFormsDictTable.class);
				gradientsDBEngine = new DBEngine(GradientDataTable.class);
				
				// mCtx is set before the helper opens the file so that getCreateQueries can pass
				// it to Alert if building the schema fails.
				mCtx = ctx;
				mDbHelper = new DatabaseHelper(MainDBManager.this, mCtx);
				mDb = mDbHelper.getWritableDatabase();// вызовет на установку/обновление БД
				
				// Engines get the connection only after create or upgrade has finished, so their
				// init runs against the final schema.
				eventDBEngine.init(mDb);
				settingsGlucoDBEngine.init(mDb);
				settingsGeneralDBEngine.init(mDb);
				settingsTargetDBEngine.init(mDb);
				settingsCardioDBEngine.init(mDb);
				settingsThermoDBEngine.init(mDb);
				removedEventDataServerIdDBEngine.init(mDb);
				syncDataDBEngine.init(mDb);
				devicesDBEngine.init(mDb);
				insulineFormsDictDBEngine.init(mDb);
				gradientsDBEngine.init(mDb);
				
			} catch (SQLException e) {
				// Only SQLException is wrapped here; other exceptions thrown while opening leave
				// open() unchanged.
				throw new DataBaseException(e);
			}
			
		}
		
	}
	
	/**
	 * True only between a successful open() and the next close().
	 */
	public boolean isInited() {
		
		return mDb != null && mDb.isOpen();
	}
	
	/**
	 * Does nothing when no open database is held. Otherwise it closes the helper first, then
	 * closes and nulls each engine that exists, and finally clears mDb so the next open() takes
	 * the full path again. Any exception along the way is rethrown as a DataBaseException.
	 */
	public void close() throws DataBaseException {
		
		if(mDb != null && mDb.isOpen()) {
			
			try {
				
				mDbHelper.close();
				mCtx = null;
				if (eventDBEngine != null) {
					
					eventDBEngine.close();
				}
				
				eventDBEngine = null;
				
				if (settingsGlucoDBEngine != null) {
					
					settingsGlucoDBEngine.close();
				}
				
				settingsGlucoDBEngine = null;
				
				if (settingsGeneralDBEngine != null) {
					
					settingsGeneralDBEngine.close();
				}
				
				settingsGeneralDBEngine = null;
				
				if (settingsTargetDBEngine != null) {
					
					settingsTargetDBEngine.close();
				}
				
				settingsTargetDBEngine = null;
				
				if (settingsCardioDBEngine != null) {
					
					settingsCardioDBEngine.close();
				}
				
				settingsCardioDBEngine = null;
				
				if (settingsThermoDBEngine != null) {
					
					settingsThermoDBEngine.close();
				}
				
				settingsThermoDBEngine = null;
				
				if (removedEventDataServerIdDBEngine != null) {
					
					removedEventDataServerIdDBEngine.close();
				}
				
				removedEventDataServerIdDBEngine = null;
				
				if (syncDataDBEngine != null) {
					
					syncDataDBEngine.close();
				}
				
				syncDataDBEngine = null;
				
				if (devicesDBEngine != null) {
					
					devicesDBEngine.close();
				}
				
				devicesDBEngine = null;
				
				if (insulineFormsDictDBEngine != null) {
					
					insulineFormsDictDBEngine.close();
				}
				
				insulineFormsDictDBEngine = null;
				
				if (gradientsDBEngine != null) {
					
					gradientsDBEngine.close();
				}
				
				gradientsDBEngine = null;
				
				mDb = null;
				mDbHelper = null;
				mDataBaseName = null;
				
			} catch (Exception e) {
				throw new DataBaseException(e);
			}
		}
	}
	
	/**
	 * Called from DatabaseHelper.onCreate during open(). If an engine throws, the error is shown
	 * to the user and rethrown as an SQLException, which open() reports as a DataBaseException, so
	 * the new database is not created with only part of its tables.
	 */
	List<String> getCreateQueries() {
		
		// The list order is the order in which onCreate executes the statements: event tables
		// first, then settings, removed server ids, sync data, devices, insulin forms and
		// gradients.
		List<String> l = new LinkedList<String>();
		
		try {
			
			l.addAll(eventDBEngine.getCreateSQLQueries());
			l.addAll(settingsGeneralDBEngine.getSQLCreateQuery());
			l.addAll(settingsGlucoDBEngine.getSQLCreateQuery());
			l.addAll(settingsTargetDBEngine.getSQLCreateQuery());
			l.addAll(settingsCardioDBEngine.getSQLCreateQuery());
			l.addAll(settingsThermoDBEngine.getSQLCreateQuery());
			l.addAll(removedEventDataServerIdDBEngine.getSQLCreateQuery());
			l.addAll(syncDataDBEngine.getSQLCreateQuery());
			l.addAll(devicesDBEngine.getCreateSQLQueries());
			l.addAll(insulineFormsDictDBEngine.getSQLCreateQuery());
			l.addAll(gradientsDBEngine.getSQLCreateQuery());
			
		} catch (DataBaseException e) {
			
			// mCtx is available here because open() assigns it before creating the helper.
			Alert.showExceptionAlert(mCtx, e);
			throw new SQLException("Cannot get create queries for database.");
		}
		
		return l;
	}
	
	/**
	 * Only the event engine contributes upgrade statements. It is reached through
	 * EventDBEngine.getInstance() and receives the database being upgraded, not mDb, which is
	 * still unset while getWritableDatabase is running.
	 */
	List<String> getUpgradeQueries(SQLiteDatabase db, int oldVersion, int newVersion) throws DataBaseException {
		
		List<String> l = EventDBEngine.getInstance().getUpgradeSQLQueries(db, oldVersion, newVersion);
		return l;
	}
	
	/**
	 * Returns the id produced by the event engine. The dictionary update runs afterwards as a
	 * separate step, so a failure there comes after the event row has already been added unless
	 * the call runs inside doInTransiction.
	 */
	public long addEvent(EventData eventData) throws DataBaseException {
		
    	long id = eventDBEngine.add(eventData);
    	ifInsulineDataThenFillFormsOfTherapyDictionary(eventData);
    	
    	return id;
    }
    
    
	/**
	 * Only insulin-type events are cast to InsulinData; for every other type the measurement is
	 * left untouched.
	 */
	private void ifInsulineDataThenFillFormsOfTherapyDictionary(EventData eventData) throws DataBaseException {
    	
    	// event type 1 carries insulin data
    	if (eventData.getType() == CommonConstants.TYPE_INSULIN) {
    		
    		addInslinFormsToDictionaryOrIgnoreExisted(((InsulinData)eventData.getMeasurment()).getFormsOfTherapy());
    	}
    }
    
    
	/**
	 * Every add, including each one's dictionary update, runs in one transaction. If any of them
	 * throws, setTransactionSuccessful is skipped and the whole batch is rolled back.
	 */
	public void addEvents (final List<EventData> events) throws DataBaseException {
    	
    	TransictionTask task = new TransictionTask() {
			
			@Override
			public void doTransictionTask() throws DataBaseException {
				
				for (EventData eventData : events) {
					
					addEvent(eventData);
					
				}
			}
			
			@Override
			public Object getResult() {
				
				return null;
			}
		};
		
		doInTransiction(task);
    }
    
	
	/**
	 * endTransaction commits only if setTransactionSuccessful was reached. A DataBaseException
	 * thrown by the task passes through unwrapped and still leads to a rollback, while an
	 * SQLException is wrapped. The method needs an open mDb.
	 */
	private void doInTransiction(TransictionTask transictionTask) throws DataBaseException {
		
		try {
			mDb.beginTransaction();
			transictionTask.doTransictionTask();
			mDb.setTransactionSuccessful();
		} catch (SQLException ex) {
			throw new DataBaseException(ex);
		} finally {
			try {
				mDb.endTransaction();
			} catch (SQLException ex) {
				throw new DataBaseException(ex);
			}
		}
	}
    
    /**
     * Like addEvent, this also refreshes the insulin forms dictionary when the event is an insulin
     * event.
     */
    public void updateEvent(EventData eventData) throws DataBaseException {
    	
    	eventDBEngine.update(eventData);
    	ifInsulineDataThenFillFormsOfTherapyDictionary(eventData);
    }
    
    /**
     * All updates share one transaction, in the same way as addEvents.
     */
    public void updateEvents (final List<EventData> events) throws DataBaseException {
    	
    	TransictionTask task = new TransictionTask() {
			
			@Override
			public void doTransictionTask() throws DataBaseException {
				
				for (EventData eventData : events) {
					
					updateEvent(eventData);
				}
				
			}
			
			@Override
			public Object getResult() {
				
				return null;
			}
		};
		
		doInTransiction(task);
    }
    
    /**
     * Loads the event first so that its type, measurement id and comment id can be passed to the
     * engine's delete along with the event id.
     */
    public int deleteEvent(long id) throws DataBaseException {
    	
    	EventData ed = eventDBEngine.get(id);
    	
    	return eventDBEngine.delete(ed.getType(), ed.getId(), ed.getMeasurmentId(), ed.getCommentId());
    }
    
    public int deleteEvent(EventData eventData) throws DataBaseException {
    	
    	return eventDBEngine.delete(eventData);
    }
    
    /**
     * The counter lives in the anonymous task and is read through getResult after the transaction
     * ends. For example, if the engine reports 1 for each of three events, the result is 3.
     */
    public int deleteEvents(final List<EventData> events) throws DataBaseException {
    	
    	TransictionTask task = new TransictionTask() {
    		
    		private int counter = 0;
			
			@Override
			public void doTransictionTask() throws DataBaseException {
				
				for (EventData eventData : events) {
					
					counter += deleteEvent(eventData);
				}
				
			}
			
			@Override
			public Object getResult() {
				
				return new Integer(counter);
			}
		};
		
		doInTransiction(task);
		
		return ((Integer)task.getResult()).intValue();
    }
    
    /**
     * The removed server ids are deleted first, then all events, and the two counts are added
     * together. The two steps do not share a transaction.
     */
    public int deleteAllEventsAndRemovedServerIds() throws DataBaseException {
    	
    	int result = removedEventDataServerIdDBEngine.deleteAll();    	
    	
    	result += eventDBEngine.deleteAllEvents(); 
    	
    	return result;
    }
    
    public long getEventsCount() throws DataBaseException {
    	
    	return eventDBEngine.getEventsCount();
    }
    
    public EventData getEvent(long id) throws DataBaseException {
    	
    	return eventDBEngine.get(id);
    }
    
    /**
     * Returns null when the cursor is not on a row, for example a fresh cursor that is still
     * before the first row, or one that moveToNext has moved past the end.
     */
    public EventData getEvent(Cursor c) throws DataBaseException {
    	
    	if (c.isAfterLast() || c.isBeforeFirst()) return null;
    	else return eventDBEngine.get(c);
    }
    
    public long getDateEventFromCursor(Cursor c) {
    	
    	return eventDBEngine.getDateEventFromCursor(c);
    }
    
    public List<EventData> getDataFromRange(int[] types, long includedStartTime, long includedEndTime, boolean orderByDate, boolean desc) 
    		throws DataBaseException {
    	
    	return eventDBEngine.getFromRange(types, includedStartTime, includedEndTime, orderByDate, desc);
    }
    
    public List<String> getCommentsTexts() throws DataBaseException {
    	
    	return eventDBEngine.getCommentsTexts();
    }
    
    public EventData getNewestEvent(int[] types) throws DataBaseException {
    	
    	return eventDBEngine.getNewest(types);
    }
    
    /**
     * Passes the current time as the date bound and position 0 to the engine's positional lookup.
     */
    public EventData getToCurrentTimeFromOrderedByNewest(int[] type) throws DataBaseException {
    	
    	return eventDBEngine.getToDateAtPositionFromOrderedByNewest(System.currentTimeMillis(), 0, type);
    }
    
    public EventData getEldestEvent(int[] types) throws DataBaseException {
    	
    	return eventDBEngine.getEldest(types);
    }
    
    public EventData getAtPositionFromOrderedByNewestDate(int position, int[] types) throws DataBaseException {
    	
    	return eventDBEngine.getAtPositionFromOrderedByNewestDate(position, types);
    }
    
    
    public EventData getToDateAtPositionFromOrderedByNewest(long date, int position, int[] types) throws DataBaseException {
    	
    	return eventDBEngine.getToDateAtPositionFromOrderedByNewest(date, position, types);
    }
    
    
    public List<EventData> getToDateOrderedByNewest(int count, int[] types, long date) throws DataBaseException {
    	
    	return eventDBEngine.getToDateOrderedByNewest(count, types, date);
    }
    
    public Cursor getCursorFromRange(int[] types, long includedStartTime, long includedEndTime, boolean orderByDate, boolean desc) 
    		throws DataBaseException {
    	
    	return eventDBEngine.getCursor(types, includedStartTime, includedEndTime, orderByDate, desc);
    }
    
    public Cursor getCursorAllData(int[] types, boolean orderByDate, boolean desc) 
    throws DataBaseException {
    	
    	return eventDBEngine.getCursor(types, orderByDate, desc);
    }
    
    /**
     * Long.MIN_VALUE leaves the range open at the bottom, and the end is the current time, so
     * events dated after the call are left out.
     */
    public Cursor getCursorAllDataToCurrentTime(int[] types, boolean orderByDate, boolean desc) 
    throws DataBaseException {
    	
    	return getCursorFromRange(types, Long.MIN_VALUE, System.currentTimeMillis(), orderByDate, desc);
    }
    
    
    public Cursor getEventsCursorSelectByEqual(EventData eventDataSelector) throws DataBaseException {
    	
    	return eventDBEngine.getEventsCursorSelectByEqual(eventDataSelector);
    }
    
    public Cursor getGlucoNormalValues(long includedMinTime, long includedMaxTime) throws DataBaseException {
    	
    	return eventDBEngine.getGlucoNormalValues(includedMinTime, includedMaxTime);
    }
    
    public Cursor getGlucoLowValues(long includedMinTime, long includedMaxTime) throws DataBaseException {
    	
    	return eventDBEngine.getGlucoLowValues(includedMinTime, includedMaxTime);
    }
    
    public Cursor getGlucoHighValues(long includedMinTime, long includedMaxTime) throws DataBaseException {
    	
    	return eventDBEngine.getGlucoHighValues(includedMinTime, includedMaxTime);
    }
    
    public HashMap<String, Long> getMapServerIdEventId(int[] types) throws DataBaseException {
    	
    	return eventDBEngine.getMapServerIdEventId(types);
    }
    
    /**
     * Delegates with the account server id, event types and ordering unchanged.
     */
    public List<EventData> getAllNotSynchronizedWithServerData (int localAccountServerId, 
    		int[] types, boolean orderByDate, boolean desc) throws DataBaseException {
    	
    	return eventDBEngine.getAllNotSynchronizedEventsWithAccountServer(localAccountServerId, types,
    			orderByDate, desc);
    }
    
    public void updateEventServerIdAndLocalAccountServerId(EventData eventData) throws DataBaseException {
    	
    	eventDBEngine.updateEventServerIdAndLocalAccountServerId(eventData);
    }
    
    /**
     * Each event's server ids are updated inside one shared transaction, in the same way as the
     * other batch methods.
     */
    public void updateEventServerIdsAndLocalAccountServerIds(final List<EventData> events) 
    		throws DataBaseException {
    	
    	TransictionTask task = new TransictionTask() {
			
			@Override
			public void doTransictionTask() throws DataBaseException {
				
				for (EventData eventData : events) {
					
					updateEventServerIdAndLocalAccountServerId(eventData);
				}
			}
			
			@Override
			public Object getResult() {
				
				return null;
			}
		};
		
		doInTransiction(task);
    }
    
    /**
     * The model is wrapped in its table object, and the id returned by save is written back onto
     * the model.
     */
    public void saveSyncData(SyncData syncData) throws DataBaseException {
    	
    	SyncDataTable sdt = new SyncDataTable(syncData); 
    	
    	long id = syncDataDBEngine.save(sdt);
    	syncData.setId(id);
    }
    
    public boolean isSyncDataSet() throws DataBaseException {
    	
    	return syncDataDBEngine.isExistValueInTable();
    }
    
    public SyncData getSyncData() throws DataBaseException {
    	
    	return (SyncData)syncDataDBEngine.load();
    }
    
    /**
     * Returns the id that the engine's add returns for the new row.
     */
    public long addToRemovedEventServerIdTable(RemovedEventDataServerId removedEventDataServerId) throws DataBaseException {
    	
    	RemovedEventDataServerIdTable removedEventDataServerIdTable = 
    			new RemovedEventDataServerIdTable(removedEventDataServerId);
    	return removedEventDataServerIdDBEngine.add(removedEventDataServerIdTable);
    }
    
    public int deleteFromRemovedEventServerIdTable(long id) throws DataBaseException {
    	
    	return removedEventDataServerIdDBEngine.delete(id);
    }
    
    /**
     * Follows the same counting pattern as deleteEvents: each delete's count is summed inside a
     * single transaction.
     */
    public int deleteFromRemvoedEventServerIdsTable(final List<RemovedEventDataServerId> removedEventDataServerIdList) 
    		throws DataBaseException {
    	
    	TransictionTask task = new TransictionTask() {
			
			int counter = 0;
			@Override
			public void doTransictionTask() throws DataBaseException {
				
				for (RemovedEventDataServerId removedEventDataServerId : removedEventDataServerIdList) {
					
					counter += deleteFromRemovedEventServerIdTable(removedEventDataServerId.getId());
				}
			}
			
			@Override
			public Object getResult() {
				
				return new Integer(counter);
			}
		};
		
		doInTransiction(task);
		
		return ((Integer)task.getResult()).intValue();
    }
    
    public RemovedEventDataServerId getRemovedEventDataServerId(Cursor c) throws DataBaseException {
    	
    	return (RemovedEventDataServerId)removedEventDataServerIdDBEngine.get(c);
    }
    
    /**
     * The type is formatted straight into the selection text that is passed to the engine's
     * getCursor.
     */
    public Cursor getAllFromRemovedEventServerIdTableCursor(int type) throws DataBaseException {
    	
    	return removedEventDataServerIdDBEngine.getCursor(String.format(
    			"REMOVED_EVENT_SERVER_ID_TABLE_NAME.REMOVED_EVENT_SERVER_ID_EVENT_TYPE_KEY= %s", type));
    }
    
    /**
     * Returns null rather than an empty list when no rows match; the cursor is closed in both
     * cases. The count check keeps the do-while loop from reading an empty cursor.
     */
    public List<RemovedEventDataServerId> getAllFromRemovedEventServerIdTable(int type) 
    		throws DataBaseException {
    	
    	List<RemovedEventDataServerId> list = null;
    	
    	Cursor c = getAllFromRemovedEventServerIdTableCursor(type);
    	c.moveToFirst();
    	int count = c.getCount();
    	if (count > 0) {
    		list = new ArrayList<RemovedEventDataServerId>(count);
    		do {
    			RemovedEventDataServerId removedEventDataServerId = getRemovedEventDataServerId(c);
    			list.add(removedEventDataServerId);
    		} while (c.moveToNext());
    	}
    	c.close();
    	return list;
    }
    
    public long addInsulinFormToDictionaryOrIgnoreExisted (String formOfTherapy) throws DataBaseException {
    	
    	return insulineFormsDictDBEngine.addForm(formOfTherapy);
    }
    
    /**
     * Builds a table object holding only the name and updates the row with the given id.
     */
    public void updateInsulinFormToDictionaryOrIgnoreExisted(String formOfTherapy, long id) throws DataBaseException {
    	
    	InsulinFormsDictTable ifdt = new InsulinFormsDictTable();
    	ifdt.setName(formOfTherapy);
    	insulineFormsDictDBEngine.update(ifdt, id);
    }
    
	public void addInslinFormsToDictionaryOrIgnoreExisted(String[] formsOfTherapy) throws DataBaseException {
		
		insulineFormsDictDBEngine.addForms(formsOfTherapy);
	}
    
    public List<String> getAllInsulineFormsFromDictionary() throws DataBaseException {
    	
    	return insulineFormsDictDBEngine.getAllForms();
    }
    
    public void deleteAllInsulineFormsFromDictionary() throws DataBaseException {
    	
    	insulineFormsDictDBEngine.deleteAll();
    }
    
    /**
     * After the settings row is saved and its id copied back, the forms listed in the settings are
     * pushed into the insulin forms dictionary as well.
     */
    public void saveSettingsGluco(SettingsGluco settingsGluco) throws DataBaseException {
    	
    	SettingsGlucoTable sgt = new SettingsGlucoTable(settingsGluco);
    	
    	long id = settingsGlucoDBEngine.save(sgt);
    	settingsGluco.setId(id);
    	
    	// add forms of therapy to InsulinForms dictionary, ignoring existed 
    	addInslinFormsToDictionaryOrIgnoreExisted(settingsGluco.getFormsOfTherapy());
    }
    
    public SettingsGluco getSettingsGluco() throws DataBaseException {
    	
    	return (SettingsGluco)settingsGlucoDBEngine.load();
    }
    
    public boolean isSettingsGlucoExist() throws DataBaseException {
    	
    	return settingsGlucoDBEngine.isExistValueInTable();
    }
    
    public void saveSettingsGeneral(SettingsGeneral setGen) throws DataBaseException {
    	
    	SettingsGeneralTable sgt = new SettingsGeneralTable(setGen);
    	
    	long id = settingsGeneralDBEngine.save(sgt);
    	setGen.setId(id);
    }
    
    public SettingsGeneral getSettingsGeneral() throws DataBaseException {
    	
    	return (SettingsGeneral)settingsGeneralDBEngine.load();
    }
    
    public boolean isSettingsGeneralExist() throws DataBaseException {
    	
    	return settingsGeneralDBEngine.isExistValueInTable();
    }
    
    /**
     * A null selection reads every gradient row. Like the other gradient lists, this returns null
     * when the table is empty.
     */
    public List<GradientData> getAllGradients() throws DataBaseException {
    	
    	Cursor cursor = gradientsDBEngine.getCursor(null);
    	
    	return copyGradientDataCursorToList(cursor);
    }
    
    public GradientData getGradientData(long id) throws DataBaseException {
    	
    	return (GradientData) gradientsDBEngine.get(id);
    }
    
    /**
     * The predefined flag is matched through a bound argument. "1" selects predefined gradients
     * here and "0" selects custom ones in getCustomGradients, so rows holding any other value
     * appear in neither list.
     */
    public List<GradientData> getPredefinedGradients() throws DataBaseException {
    	
    	Cursor cursor = gradientsDBEngine.query(null, "GRADIENT_DATA_PREDEFINED = ?",
    			new String[]{"1"}, null, null, null, null);
    	
    	return copyGradientDataCursorToList(cursor);
    }

	/**
	 * Returns null when the cursor is empty. The loop reads the current row before moving, so the
	 * cursor is moved to the first row before the loop.
	 */
	private List<GradientData> copyGradientDataCursorToList(Cursor cursor)
			throws DataBaseException {
		
		List<GradientData> list = null;
    	
    	if (cursor.moveToFirst()) {
    		list = new LinkedList<GradientData>();
    		do {
    			GradientData gradientData = (GradientData) gradientsDBEngine.get(cursor);
    			list.add(gradientData);
    		} while (cursor.moveToNext());
    	}
    	
    	cursor.close();
    	
    	return list;
	}
    
    public List<GradientData> getCustomGradients() throws DataBaseException {
    	
    	Cursor cursor = gradientsDBEngine.query(null, "GRADIENT_DATA_PREDEFINED = ?",
    			new String[]{"0"}, null, null, null, null);
    	
    	return copyGradientDataCursorToList(cursor);
    }
    
    /**
     * Save gradient and return it's id
     * @throws DataBaseException 
     */
    public long saveGradient(GradientData gradient) throws DataBaseException {
    	
    	// An id of -1 marks a new gradient. For example, a gradient with id -1 is inserted, the
    	// engine returns 7, and setId(7) makes the next save update row 7 instead. When a row is
    	// updated, the model's id is left as it was.
    	GradientDataTable gtd = new GradientDataTable(gradient);
    	long id = gtd.getId();
    	if (id != -1) gradientsDBEngine.update(gtd, id);
    	else {
    		id = gradientsDBEngine.add(gtd);
    		gradient.setId(id);
    	}
    	
    	return id;
    }
    
    
    /**
     * SQLiteException is unchecked, so listing it in the throws clause does not force callers to
     * handle it.
     */
    public void saveSettingsTarget(SettingsTarget st) 
    		throws SQLiteException, DataBaseException {
 
    	SettingsTargetTable stt = new SettingsTargetTable(st);
    	
    	long id = settingsTargetDBEngine.save(stt);   	
    	st.setId(id);
    }
    
    public SettingsTarget getSettingsTarget() throws DataBaseException {
    	
    	return (SettingsTarget)settingsTargetDBEngine.load();
    }
    
    public boolean isSettingsTargetExist() throws DataBaseException {
    	
    	return settingsTargetDBEngine.isExistValueInTable();
    }
    
    public void saveSettingsCardio(SettingsCardio sc) throws DataBaseException {
    	
    	SettingsCardioTable sct = new SettingsCardioTable(sc);
    	
    	long id = settingsCardioDBEngine.save(sct);   	
    	sc.setId(id);
    }
    
    public SettingsCardio getSettingsCardio() throws DataBaseException {
    	
    	return (SettingsCardio)settingsCardioDBEngine.load();
    }
    
    public boolean isSettingsCardioExist() throws DataBaseException {
    	
    	return settingsCardioDBEngine.isExistValueInTable();
    }
    
    public void saveSettingsThermo(SettingsThermo settingsThermo) throws DataBaseException {
    	
    	SettingsThermoTable stt = new SettingsThermoTable(settingsThermo);
    	
    	long id = settingsThermoDBEngine.save(stt);   	
    	settingsThermo.setId(id);
    }
    
    public boolean isSettingsThermoExist() throws DataBaseException {
    	
    	return settingsThermoDBEngine.isExistValueInTable();
    }
    
    public SettingsThermo getSettingsThermo() throws DataBaseException {
    	
    	return (SettingsThermo)settingsThermoDBEngine.load();
    }
    
    public DeviceInfo getDeviceInfo(int type) throws DataBaseException {
    	
    	return devicesDBEngine.getDeviceInfo(type);
    }
    
    /**
     * Returns the id that the device engine reports after saving the device info.
     */
    public long saveDeviceInfo(DeviceInfo deviceInfo) throws DataBaseException {
    	
    	return devicesDBEngine.saveDeviceInfo(deviceInfo);
    }
    
    /**
     * Checks only the row for the given device type.
     */
    public boolean isDeviceInfoSet(int deviceType) throws DataBaseException  {
    	
    	return devicesDBEngine.isExistValueInTable(deviceType);
    }
    
    public int deleteAllDeviceInfos() throws DataBaseException {
    	
    	return devicesDBEngine.deleteAll();
    }
    
    /**
     * Only the event engine is consulted, so settings, gradients and dictionary rows do not affect
     * the answer.
     */
    public boolean isFullyEmpty() throws DataBaseException {
    	
    	return eventDBEngine.isFullyEmpty();
    }
	
	/**
	 * doTransictionTask runs between beginTransaction and setTransactionSuccessful, and getResult
	 * is read only after doInTransiction has returned.
	 */
	private interface TransictionTask {
		
		public void doTransictionTask() throws DataBaseException;
		
		public Object getResult();
	}
	
	/**
	 * The helper keeps a reference to the manager so its callbacks can ask it for SQL. The
	 * database name is read from the manager when the helper is constructed.
	 */
	public static class DatabaseHelper extends SQLiteOpenHelper {

        MainDBManager mMainDBManager;
        
        public DatabaseHelper(MainDBManager mainDBManager, Context context) {
            // Schema version 4: SQLiteOpenHelper calls onCreate when the file is new and onUpgrade
            // when the stored version is lower. For example, a file at version 2 leads to
            // onUpgrade(db, 2, 4).
            super(context, mainDBManager.mDataBaseName, null, 4);
            mMainDBManager = mainDBManager;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Statements run in list order. A failure throws out of getWritableDatabase, and
            // open() rethrows it as a DataBaseException.
            List<String> l = mMainDBManager.getCreateQueries();
            for (String sqlQuery : l) {
				
            	db.execSQL(sqlQuery);
			}
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        	Log.i(TAG,"onUpgrade(): Upgrading database...");
            // All upgrade statements run in one transaction. A failing statement is printed and
            // rethrown, so the transaction rolls back and open() reports a DataBaseException.
            db.beginTransaction();

            try {
                List<String> upgradeQueries;

                try {
                    upgradeQueries = mMainDBManager.getUpgradeQueries(db, oldVersion, newVersion);
                } catch (DataBaseException e) {
                    // onUpgrade cannot declare checked exceptions, so the failure is wrapped.
                    // Because a RuntimeException is not an SQLException, the catch below skips it,
                    // the finally block ends the transaction without committing, and the exception
                    // leaves open() as it is.
                    throw new RuntimeException("Cannot get upgrade queries for database.", e);
                }

                for (String sqlQuery : upgradeQueries) {
                    db.execSQL(sqlQuery);
                }
            	// Reached only after every statement has succeeded, so endTransaction commits all
            	// of them or none.
            	db.setTransactionSuccessful();
            } catch (SQLException e) {
            	e.printStackTrace();
            	throw e;
            } finally {
                db.endTransaction();

            }
            // Logged only when the upgrade finished without an exception.
            Log.i(TAG,"onUpgrade(): Upgrade finished.");
        }
    }
	
}
