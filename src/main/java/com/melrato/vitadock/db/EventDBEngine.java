/*
 * Stores and reads events spread over several tables: an event table, a comment table, and one
 * table per measurement type plus a general settings table. Each event row points to one
 * measurement row, picked by the event's type, and may point to one comment row. Writes go
 * measurement first, then comment, then event, so the event row can carry the ids of the other
 * two; deletes run in the same order. Reads either hand one cursor to every engine in turn, or
 * read the event row alone and then fetch the linked rows by id. The single shared instance must
 * be initialised with a database before any other call, and close clears the measurement engines
 * until the next init.
 */
package com.melrato.vitadock.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.melrato.vitadock.datautils.CommonConstants;
import com.melrato.vitadock.db.exception.DataBaseException;
import com.melrato.vitadock.db.tables.CarboDataTable;
import com.melrato.vitadock.db.tables.CardioDataTable;
import com.melrato.vitadock.db.tables.CommentDataTable;
import com.melrato.vitadock.db.tables.EventDataTable;
import com.melrato.vitadock.db.tables.EventDataTable.EventDataTableSQLQueryHelper;
import com.melrato.vitadock.db.tables.GlucoDataTable;
import com.melrato.vitadock.db.tables.IDbTable;
import com.melrato.vitadock.db.tables.InsulinDataTable;
import com.melrato.vitadock.db.tables.SettingsGeneralTable;
import com.melrato.vitadock.db.tables.SportDataTable;
import com.melrato.vitadock.db.tables.TargetDataTable;
import com.melrato.vitadock.db.tables.ThermoDataTable;
import com.melrato.vitadock.db.tables.TrackerDataTable;
import com.melrato.vitadock.models.CommentData;
import com.melrato.vitadock.models.EventData;
import com.melrato.vitadock.models.MeasurmentData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import junit.framework.Assert;

public final class EventDBEngine 
{
	/**
	 * Created eagerly, so every caller shares the same engines and the same database handle.
	 */
	private static final EventDBEngine _INSTANCE = new EventDBEngine();
	
	private EventDBEngine()
	{		
	}
	
	public static EventDBEngine getInstance()
	{
		return _INSTANCE;
	}
	
	/**
	 * One engine per measurement table plus the general settings table; engines are found by
	 * comparing table classes, and deleteAll and isFullyEmpty also cover the settings table.
	 */
	private DBEngine[] measurmentDBEngineListeners;
	private DBEngine commendDataDBE;
	private DBEngine eventDataDBE;
	/**
	 * Used directly by the position and range queries below, so it must point at the same database
	 * the sub-engines were initialised with.
	 */
	private SQLiteDatabase mDb;
	private boolean isInited = false;
	
	
	public void init(SQLiteDatabase db) throws DataBaseException 
	{	
		mDb = db;
		// The sub-engines are built once per open database. A second init before close just
		// swaps mDb.
		if(!isInited)
		{
			DBEngine glucoDbEngine = new DBEngine(GlucoDataTable.class);
			DBEngine carboDbEngine = new DBEngine(CarboDataTable.class);
			DBEngine insulinDbEngine = new DBEngine(InsulinDataTable.class);
			DBEngine targetDbEngine = new DBEngine(TargetDataTable.class);
			DBEngine cardioDbEngine = new DBEngine(CardioDataTable.class);
			DBEngine thermoDbEngine = new DBEngine(ThermoDataTable.class);
			DBEngine sportDbEngine = new DBEngine(SportDataTable.class);
			DBEngine trackerDbEngine = new DBEngine(TrackerDataTable.class);
			DBEngine settingsGeneralTable = new DBEngine(SettingsGeneralTable.class);
			
			measurmentDBEngineListeners = new DBEngine[]{glucoDbEngine,carboDbEngine,insulinDbEngine,targetDbEngine,cardioDbEngine,thermoDbEngine,sportDbEngine,trackerDbEngine, settingsGeneralTable};
			glucoDbEngine.init(db);
			insulinDbEngine.init(db);
			carboDbEngine.init(db);
			targetDbEngine.init(db);
			cardioDbEngine.init(db);
			thermoDbEngine.init(db);
			sportDbEngine.init(db);
			trackerDbEngine.init(db);
			settingsGeneralTable.init(db);
			{
				eventDataDBE = new DBEngine(EventDataTable.class);
				// mDb was set to db at the top of init, so the event engine is opened on the same
				// database as the others.
				eventDataDBE.init(mDb);
				commendDataDBE = new DBEngine(CommentDataTable.class);
				commendDataDBE.init(db);
			}
			isInited = true;
		}
	}
	
	/**
	 * After close, the measurement array is null, so any further call that walks it fails until
	 * init is run again; init then rebuilds the engines on the new database.
	 */
	public void close()
	{
		mDb = null;
		// Only the measurement engines are closed here; the event and comment engines are replaced
		// on the next init because isInited is reset.
		for(DBEngine mdbe : measurmentDBEngineListeners)
		{
			mdbe.close();
		}
		measurmentDBEngineListeners = null;
		isInited = false;
	}
	
	/**
	 * Linear scan by class identity over the measurement engines; returns null when no engine's
	 * table class matches the given one.
	 */
	private DBEngine getTargetMeasurmentDBEngine(Class<? extends IDbTable> tableClass) throws DataBaseException
	{
		for(DBEngine engine : measurmentDBEngineListeners)
		{
			if(tableClass == engine.getTableClass())
			{
				return engine;
			}
		}
		return null;
	}
	
	/* SQL Queries managing */
	
	public List<String> getCreateSQLQueries() throws DataBaseException
	{
		// The create statements come only from the event table's query helper.
		List<String> l = EventDataTableSQLQueryHelper.getCreateQueries();
		return l;
	}
	
	public List<String> getUpgradeSQLQueries(SQLiteDatabase db, int oldVersion, int newVersion) throws DataBaseException
	{
		LinkedList<String> list = new LinkedList<String>();
		// Makes sure the engines exist for the upgrade database; if they already exist, this only
		// swaps mDb. Statements are collected in array order, and the event table's statements
		// come last.
		init(db);
		for(DBEngine engine : measurmentDBEngineListeners)
		{
			list.addAll(engine.getSQLUpgradeQueries(oldVersion, newVersion));
		}
		list.addAll(eventDataDBE.getSQLUpgradeQueries(oldVersion, newVersion));
		return list;
	}

	/* end of SQL Queries managing */
	
	
	/* Add/Remove events & its relations */
	
	public long add(EventData eventData) throws DataBaseException
	{
		// The event's type picks the table class, which picks the measurement engine that stores
		// the payload.
		DBEngine measurmentDBEngine = getTargetMeasurmentDBEngine(EventDataTable.getTableClassByType(eventData.getType()));
		MeasurmentData md = eventData.getMeasurment();
		// The measurement row is inserted first because its row id must be written into both the
		// model and the event before the event row is built.
		long relId = measurmentDBEngine.add(measurmentDBEngine.createIDbtable(md));
		md.setId(relId);
		eventData.setMeasurmentId(relId);
		CommentData cd = eventData.getComment();
		// The comment is optional; when it is absent, the event keeps whatever comment id it
		// already held.
		if(cd != null)
		{
			long commentId = commendDataDBE.add(new CommentDataTable(cd));
			cd.setId(commentId);
			eventData.setCommentId(commentId);
		}
		// The event table row is built only after the measurement and comment ids are set, so the
		// stored row links to both; the new row id is also written back into eventData.
		EventDataTable edt = new EventDataTable(eventData);
		long id = eventDataDBE.add(edt);
		eventData.setId(id);
		return id;
	}
	
	public void update(EventData eventData) throws  DataBaseException
	{
		// Requires an event that has already been saved; -1 marks an unsaved id.
		Assert.assertTrue(eventData.getId() != -1L);
		DBEngine measurmentDBEngine = getTargetMeasurmentDBEngine(EventDataTable.getTableClassByType(eventData.getType()));
		MeasurmentData md = eventData.getMeasurment();
		measurmentDBEngine.update(measurmentDBEngine.createIDbtable(md), md.getId());
		
		CommentData cd = eventData.getComment();
		// A comment is updated only if it already has a row; a comment whose id is -1 is not
		// inserted by this method.
		if(cd != null && cd.getId() != -1L)
		{
			commendDataDBE.update(new CommentDataTable(cd), cd.getId());
		}
		EventDataTable edt = new EventDataTable(eventData);
		eventDataDBE.update(edt, edt.getId());
	}
	
	public int delete(EventData eventData) throws DataBaseException
	{
		return delete(eventData.getType(), eventData.getId(), eventData.getMeasurmentId(), eventData.getCommentId());
	}
	
	/**
	 * Deletes in the order measurement, comment, event, and returns the event delete count, which
	 * is 0 when eventId is -1. Any step that finds no row to delete throws DataBaseException.
	 */
	public int delete(final int type, final long eventId, final long measurmentId, final long commentId) throws DataBaseException
	{
		deleteMeasurment(type,measurmentId);
		deleteComment(commentId);
		return deleteEvent(eventId);
	}

	private int deleteEvent(long eventId) throws DataBaseException {
		int deletedCount = 0;
		if(eventId != -1L)
		{
			deletedCount = eventDataDBE.delete(eventId);
			if(deletedCount == 0)
			{
				throw new DataBaseException();	
			}
		}
		return deletedCount;
	}

	private void deleteComment(long commentId) throws DataBaseException {
		// Any negative comment id is skipped, while the event and measurement checks compare
		// against -1 exactly.
		if(commentId > -1L)
		{
			if(commendDataDBE.delete(commentId) == 0)
			{
				throw new DataBaseException();
			}
		}
	}

	private void deleteMeasurment(final int type, final long measurmentId) throws DataBaseException {
		if(measurmentId != -1L)
		{
			DBEngine measurmentDBEngine = getTargetMeasurmentDBEngine(EventDataTable.getTableClassByType(type));
			if(measurmentDBEngine.delete(measurmentId) == 0)
			{
				throw new DataBaseException();
			}
		}
	}
	
	/**
	 * Empties every measurement table, including general settings, then the comments, and returns
	 * only the number of event rows removed.
	 */
	public int deleteAllEvents() throws DataBaseException
	{
		for(int i =0; i < measurmentDBEngineListeners.length; i++)
		{
			measurmentDBEngineListeners[i].deleteAll();
		}
		commendDataDBE.deleteAll();
		int deletedEvents = eventDataDBE.deleteAll();
		return deletedEvents;
	}
	
	/* Get methods */
	public long getEventsCount() throws DataBaseException
	{
		return eventDataDBE.getRowsCount();
	}
	
	public EventData get(long id) throws DataBaseException
	{
		// The cursor comes back already moved to the first row, and get reads that row before the
		// cursor is closed.
		Cursor c = getCursor(id);
		EventData eventData = get(c);
		c.close();
		return eventData;
	}
	
	private MeasurmentData getMeasurmentById(long id,final int type) throws DataBaseException {
		DBEngine measurmentDb = getTargetMeasurmentDBEngine(EventDataTable.getTableClassByType(type));
		MeasurmentData md = (MeasurmentData)measurmentDb.get(id);
		return md;
	}
	
	private CommentData getCommentDataById(long id) throws DataBaseException {
		CommentData cd = (CommentData)commendDataDBE.get(id);
		return cd;
	}
	
	/**
	 * The same cursor row is given to the event, measurement and comment engines, so it must hold
	 * columns from all three tables. The comment is attached only when the comment engine returns
	 * one.
	 */
	public EventData get(final Cursor c) throws DataBaseException
	{
		EventDataTable edt =  (EventDataTable)eventDataDBE.get(c);
		
		MeasurmentData md = getMeasurment(c,edt.getType());
		edt.setMeasurment(md);
		
		CommentData cd = getComment(c);
		if(cd != null)
		{
			edt.setComment(cd);
		}
		
		return edt;
	}

	private MeasurmentData getMeasurment(final Cursor c,final int type) throws DataBaseException
	{
		MeasurmentData md = (MeasurmentData)getTargetMeasurmentDBEngine(EventDataTable.getTableClassByType(type)).get(c);
		return md;
	}
	
	private CommentData getComment(final Cursor c) throws DataBaseException
	{
		CommentData cd = (CommentData)commendDataDBE.get(c);
		return cd;
	}
	
	public long getDateEventFromCursor(Cursor c)
	{
		return c.getLong(c.getColumnIndex("EVENT_DATE"));
	}
	
	public long getIdEventFromCursor(Cursor c)
	{
		return c.getLong(c.getColumnIndex("_id"));	
	}
	
	/**
	 * Returns null, not an empty list, when nothing matches; the do-while loop relies on getCursor
	 * having already moved to the first row.
	 */
	public List<EventData> getFromRange(final int types[], long includedStartTime, long includedEndTime, final boolean orderByDate, final boolean desc) throws DataBaseException
	{
		List<EventData> list = null;
		Cursor c = getCursor(types, includedStartTime, includedEndTime, orderByDate, desc);
		if(c.getCount() > 0)
		{
			list = new LinkedList<EventData>();
			do
			{
				EventData eventData = get(c);
				list.add(eventData);
			}while(c.moveToNext());
		}
		c.close();
		return list;
	}
	
	/**
	 * Returns null when the comment table has no rows; null texts are skipped and duplicate texts
	 * are kept.
	 */
	public List<String> getCommentsTexts() throws DataBaseException
	{
		List<String> texts = null;
		Cursor c = commendDataDBE.query(new String[]{"COMMENT_TEXT"},null,null,null,null,null,null);
		if(c.moveToFirst())
		{
			
			texts = new LinkedList<String>();
			final int colIdx = c.getColumnIndex("COMMENT_TEXT");
			do
			{
				String text = c.getString(colIdx);
				if(text != null)
				{
					texts.add(text);
				}
			}while(c.moveToNext());
		}
		c.close();
		return texts;
	}

	
	/**
	 * Newest and eldest both use position 0; newest sorts by date descending and eldest ascending,
	 * so each takes the first row of its own ordering.
	 */
	public EventData getNewest(final int[] types) throws DataBaseException
	{
		final int newestPositionElement = 0;
		return getAtPositionFromOrderedByNewestDate(newestPositionElement, types);
	}
	
	public EventData getEldest(final int[] types) throws DataBaseException
	{
		final int eldestPositionElement = 0;
		return getAtPositionFromOrderedByDate(eldestPositionElement, types, false);
	}
	
	public List<EventData> getToDateOrderedByNewest(int count, final int[] types, long date) throws DataBaseException
	{
		List<EventData> list = null;
		Cursor c = getCursorEventsToDateOrderedByNewestDate(count, types, date);
		if(c.getCount() > 0)
		{
			// The list is sized for count rows because the query is limited to count events up to
			// the given date; it is null when no events match.
			list = new ArrayList<EventData>(count);
			do
			{
				EventData eventData = get(c);
				list.add(eventData);
			}while(c.moveToNext());
		}
		c.close();
		return list;
	}
	
	public EventData getAtPositionFromOrderedByNewestDate(int position,final int[] types) throws DataBaseException {
		final boolean descending = true;
		return getAtPositionFromOrderedByDate(position, types, descending);	
	}

	private EventData getAtPositionFromOrderedByDate(int position, final int[] types ,final boolean desc)
			throws DataBaseException {
		EventData eventData = getAtPositionFromOnlyEventTableOrderedByDate(position, types, desc);
		setEventRelations(eventData);
		return eventData;
	}
	
	private EventData getAtPositionFromOnlyEventTableOrderedByDate(int position, final int[] types, boolean desc)
			throws DataBaseException {
		// One selection argument per type, in array order, fills the type template.
		final String selection = EventDataTableSQLQueryHelper.prepareTemplateWhereByTypes(types);
		final String[] selectionArgs = prepereSelectionArgsByTypes(types);
		final String orderBy = "EVENT_DATE" + (desc == true ? " DESC" : "" /*Default is ASC when parameter is not specified*/);
		// Reads the first position + 1 rows and picks the row at the wanted position
		final String limit = String.valueOf(position + 1);
		final Cursor cursor = mDb.query(false, "EVENT_DATA", null, selection, selectionArgs, null, null, orderBy, limit);
		return getEventFromCursorAtPosition(position, cursor);
	}
	
	/**
	 * Events read from the event table alone carry only ids, so the measurement and comment are
	 * fetched separately. The comment lookup runs even when there is no comment id, and a null
	 * result is not attached.
	 */
	private void setEventRelations(EventData eventData) throws DataBaseException {
		if(eventData != null)
		{
			MeasurmentData md = getMeasurmentById(eventData.getMeasurmentId(), eventData.getType());
			CommentData cd = getCommentDataById(eventData.getCommentId());
		
			eventData.setMeasurment(md);
			if(cd != null) 
			{
				eventData.setComment(cd);
			}
		}
	}

	/**
	 * For example, position 2 with only 2 rows returned gives count 2, which is not greater than
	 * 2, so the result is null. The cursor is closed in every case.
	 */
	private EventData getEventFromCursorAtPosition(int position, final Cursor cursor) throws DataBaseException {
		EventData eventData = null;
		int countCursor = cursor.getCount();
		if(countCursor > 0 && countCursor > position)
		{
				cursor.moveToPosition(position);
				eventData = (EventData)eventDataDBE.get(cursor);
		}
		cursor.close();
		return eventData;
	}
	
	public EventData getToDateAtPositionFromOrderedByNewest(long date, int position, final int[] types) throws DataBaseException
	{
		
		final boolean descendingDate = true;
		return getToDateAtPositionFromOrderedByDate(date, position, types, descendingDate);
	}
	
	private EventData getToDateAtPositionFromOrderedByDate(long date,
			int position, final int[] types ,final boolean desc) throws DataBaseException {
		
		EventData eventData = getToDateAtPositionFromOrderedByDateFromEventTableOnly(date, position, types, desc);
		setEventRelations(eventData);
		return eventData;
	}

	private EventData getToDateAtPositionFromOrderedByDateFromEventTableOnly(long date, int position, final int[] types, boolean desc)
			throws DataBaseException {
		// The inequality is inclusive, so an event stamped exactly at date is included.
		final String selection = "EVENT_DATE <= ? AND " + EventDataTableSQLQueryHelper.prepareTemplateWhereByTypes(types);
		final String selectionArgs[] = prepareSelectionArgsForGetAtPositionFromDate(date, types);
		final String orderBy = "EVENT_DATE" +  (desc == true ? " DESC" : "" /*Default is ASC when parameter is not specified*/);
		final String limit = String.valueOf(position + 1);
		final Cursor cursor = mDb.query(false, "EVENT_DATA", null, selection , selectionArgs, null, null, orderBy, limit);
		
		return getEventFromCursorAtPosition(position, cursor);
	}
	
	private String[] prepareSelectionArgsForGetAtPositionFromDate(long date,
			final int[] types) {
		List<String> l = prepareStringListByTypes(types);
		// The date placeholder comes first in the selection, so the date goes at index 0. For
		// example, date 1000 with types {1,4} gives {"1000","1","4"}.
		l.add(0, String.valueOf(date));
		String[] strArray  = new String[l.size()];
		return l.toArray(strArray);
	}
	
	private String[] prepereSelectionArgsByTypes(final int[] types) 
	{
		// The array is sized to the number of types, so toArray fills it in place.
		String[] args = new String[types.length];				
		List<String> l = prepareStringListByTypes(types);
		return l.toArray(args);
	}

	private List<String> prepareStringListByTypes(final int[] types) {
		List<String> l = new LinkedList<String>();
		for(int i = 0; i < types.length; i++)
		{
			l.add("" + types[i]);
		}
		return l;
	}
	
	/* Cursor methods */
	
	public Cursor getCursor(long id) throws DataBaseException
	{
		String sql = EventDataTableSQLQueryHelper.getSelectQueryEventsByEventId(this, id);
		Cursor c = mDb.rawQuery(sql, null);
		c.moveToFirst();
		return c;
	}
	
	public Cursor getCursor(final int[] types,	final boolean orderByDate,	final boolean desc) throws DataBaseException
	{
		String sql = EventDataTableSQLQueryHelper.getSelectQueryEventsByType(types,orderByDate,desc);
		// No bound arguments are passed because the helper builds the complete SQL text.
		String[] selectionArgs = null;
		
		Cursor c = mDb.rawQuery(sql, selectionArgs);
		c.moveToFirst();
		return c;
	}
	
	public Cursor getCursor(final int[] types,	long includedStartTime, long includedEndTime,final boolean orderByDate,	final boolean desc) throws DataBaseException
	{
		final String query = EventDataTableSQLQueryHelper.getSelectQueryEventsByType(types,includedStartTime, includedEndTime, orderByDate, desc);
		Cursor c = mDb.rawQuery(query, null);
		c.moveToFirst();
		return c;
	}
	
	public Cursor getCursorEventsToDateOrderedByNewestDate(int count,final int[] types, long date) throws DataBaseException
	{
		final String query = EventDataTableSQLQueryHelper.getSelectQueryNewestEventsByTypeToDate(types, date, count);
		Cursor c = mDb.rawQuery(query, null);
		c.moveToFirst();
		return c;
	}
	
	public Cursor getEventsCursorSelectByEqual(EventData eventDataSelector) throws DataBaseException
	{
		EventDataTable edt = new EventDataTable(eventDataSelector);
		// Builds an AND-joined equality filter from the selector's fields and restricts it to the
		// selector's own type.
		String select = DBUtils.getSelectByEqualsConcatByAnd(edt.getEqualsSelectorMap());
		final String query = EventDataTableSQLQueryHelper.getSelectQueryEventsByType(new int[]{eventDataSelector.getType()}, select);
		Cursor c = mDb.rawQuery(query, null);
		c.moveToFirst();
		return c;
	}
	
	/* end of Cursor methods */
	
	private Cursor getCursorWithServerIdEventIdColumnFromRowsWithServerIdNotNullOrderedByDate(final int[] types,final boolean desc) throws DataBaseException
	{
		// Returns only events already linked to a server id, with just the local _id and the
		// server id columns, and no row limit.
		final String selection = "EVENT_DATA_EVENT_SERVER_ID_KEY IS NOT NULL AND " + EventDataTableSQLQueryHelper.prepareTemplateWhereByTypes(types);
		final String selectionArgs[] = prepereSelectionArgsByTypes(types);
		final String orderBy = "EVENT_DATE" +  (desc == true ? " DESC" : "" /*Default is ASC when parameter is not specified*/);
		final String columns[] = new String[]{"_id","EVENT_DATA_EVENT_SERVER_ID_KEY"};
		final Cursor cursor = mDb.query(false, "EVENT_DATA", columns, selection , selectionArgs, null, null, orderBy, null);
		return  cursor;
	}
	
	public Cursor getGlucoNormalValues(long includedMinTime, long includedMaxTime) throws DataBaseException {
		// Normal is inclusive at both target bounds while low and high are strict, so a gluco row
		// falls into exactly one of the three groups. The two true flags ask for date ordering,
		// descending.
		final String where = "(GLUCO_VALUE >= GLUCO_DATA_MIN_TARGET_MGDVALUE) AND (GLUCO_VALUE <= GLUCO_DATA_MAX_TARGET_MGDVALUE)";
		final String query = EventDataTableSQLQueryHelper.getSelectQueryEventsByType(new int[]{CommonConstants.TYPE_GLUCO}, includedMinTime,includedMaxTime, true,true, where);
		Cursor c = mDb.rawQuery(query, null);
		c.moveToFirst();
		return c;
	}
	
	public Cursor getGlucoLowValues(long includedMinTime, long includedMaxTime) throws DataBaseException {
		final String where = "(GLUCO_VALUE < GLUCO_DATA_MIN_TARGET_MGDVALUE)";
		final String query = EventDataTableSQLQueryHelper.getSelectQueryEventsByType(new int[]{CommonConstants.TYPE_GLUCO}, includedMinTime,includedMaxTime, true,true, where);
		Cursor c = mDb.rawQuery(query, null);
		c.moveToFirst();
		return c;
	}
	
	public Cursor getGlucoHighValues(long includedMinTime, long includedMaxTime) throws DataBaseException {
		final String where = "(GLUCO_VALUE > GLUCO_DATA_MAX_TARGET_MGDVALUE)";
		final String query = EventDataTableSQLQueryHelper.getSelectQueryEventsByType(new int[]{CommonConstants.TYPE_GLUCO}, includedMinTime,includedMaxTime, true,true, where);
		Cursor c = mDb.rawQuery(query, null);
		c.moveToFirst();
		return c;
	}
	
	public String getServerIdEvent(Cursor c)
	{
		return c.getString(c.getColumnIndex("EVENT_DATA_EVENT_SERVER_ID_KEY"));
	}
	

	
	public void updateEventServerIdAndLocalAccountServerId(EventData eventData) throws DataBaseException
	{
		final ContentValues cv = new ContentValues();
		final String eventServerId = eventData.getEventServerId();
		final int localAccountServerId = eventData.getLocalAccountServerId();
		// assertFalse with a constant true always fails, so a null or empty server id, or an
		// unknown account id, stops here with a JUnit assertion error before anything is written.
		if(eventServerId == null || eventServerId.length() <= 0 || localAccountServerId == -1)
		{
			Assert.assertFalse("Server ID shouldn't be null or local account server id shouldn't be UNKOWN", true);
		}
		cv.put("EVENT_DATA_EVENT_SERVER_ID_KEY", eventServerId);
		cv.put("EVENT_DATA_LOCAL_ACCOUNT_ID_KEY", localAccountServerId);
		final String selection = "_id = ? ";
		// Writes both server-side keys to the single row whose _id is the event's id.
		eventDataDBE.update("EVENT_DATA", selection, new String[]{"" + eventData.getId() /* as String Array*/}, cv);
	}
	
	public List<EventData> getAllNotSynchronizedEventsWithAccountServer(final int localAccountServerId,final int[] types, boolean orderByDate,boolean desc) throws DataBaseException
	{
		List<EventData> list = null;
		// The account id is an int joined directly into the SQL text. In SQLite, a row whose
		// account column is NULL does not satisfy !=, so such rows are not returned.
		final String selection = "EVENT_DATA_LOCAL_ACCOUNT_ID_KEY != " + localAccountServerId;
		String query = EventDataTableSQLQueryHelper.getSelectQueryEventsByType(types, orderByDate, desc, selection);
		Cursor c = mDb.rawQuery(query, null);
		final int count = c.getCount();
		c.moveToFirst();
		if(count > 0)
		{
			list = new LinkedList<EventData>();
			do
			{
				EventData eventData = get(c);
				list.add(eventData);
			}while(c.moveToNext());
		}
		c.close();
		return list;
	}
	
	/**
	 * Maps each server id to its local event id, or returns null when no row has one. Rows are
	 * visited newest first, so if two rows share a server id, the later put wins and the eldest
	 * row's id is kept.
	 */
	public HashMap<String,Long> getMapServerIdEventId(final int[] types) throws DataBaseException
	{
		HashMap<String, Long> mapServerIdEventId = null;
		final Cursor c = getCursorWithServerIdEventIdColumnFromRowsWithServerIdNotNullOrderedByDate(types,true);
		final int count = c.getCount();
		c.moveToFirst();
		if(count > 0)
		{
			// The map is sized at twice the row count, which keeps it below the default load
			// factor without resizing.
			mapServerIdEventId = new HashMap<String, Long>(count * 2);
			String serverID;
			do
			{
				serverID = getServerIdEvent(c);
				mapServerIdEventId.put(serverID, getIdEventFromCursor(c));
			}while(c.moveToNext());
		}
		c.close();
		return mapServerIdEventId;
	}
	
	public boolean isFullyEmpty() throws DataBaseException
	{
		// Reports empty only when the event table, every measurement table including general
		// settings, and the comment table all have zero rows; it returns false as soon as any
		// measurement table has a row.
		boolean empty = false;
		Cursor c = eventDataDBE.getCursor(null);
		final int eventCount = c.getCount();
		c.close();
		if(eventCount <= 0)
		{
			for(int i = 0; i < measurmentDBEngineListeners.length; i++)
			{
				Cursor mc = measurmentDBEngineListeners[i].getCursor(null);
				final int measurmentCount = mc.getCount();
				mc.close();
				if(measurmentCount > 0)
				{
					return empty;
				}
			}
			Cursor cc = commendDataDBE.getCursor(null);
			if(cc.getCount() <= 0)
				empty = true;
			cc.close();
		}
		return empty;
	}	
}
