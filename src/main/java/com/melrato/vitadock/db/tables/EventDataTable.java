/*
 * Maps an event record to and from one SQLite table, and builds that table's SQL. The table has
 * one foreign-key column per measurement type, and the event's type column decides which of them
 * holds the linked row id. Two static maps keyed by the same measurement type constants drive the
 * work: one gives the foreign-key column, the other the measurement table class. That class is
 * instantiated reflectively to get its name, id column, create queries and selector values. Rows
 * are read through the cursor constructor and written through getContentValues; the nested helper
 * builds create statements, join maps and type or date filters, and hands them to
 * SqlQueryHelper.selectJoinTablesQuery to form select statements.
 */
package com.melrato.vitadock.db.tables;

import android.content.ContentValues;
import android.database.sqlite.SQLiteCursor;

import com.melrato.vitadock.datautils.CommonConstants;
import com.melrato.vitadock.db.DBUtils;
import com.melrato.vitadock.db.EventDBEngine;
import com.melrato.vitadock.db.exception.DataBaseException;
import com.melrato.vitadock.models.EventData;
import com.melrato.vitadock.models.MeasurmentData;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import junit.framework.Assert;

/**
 * Fields such as mDate, mType and mId come from EventData. Unset values are marked by sentinels
 * that getContentValues checks: Long.MIN_VALUE for the date, -1 for type, version, row and
 * measurement ids, and null for the server id.
 */
public class EventDataTable extends EventData implements IDbTable {

	public static final String EVENT_TABLE_NAME = "EVENT_DATA";

	public static final String EVENT_DATA_ID_KEY = "_id";
	public static final String EVENT_DATA_DATE_KEY = "EVENT_DATE";
	public static final String EVENT_DATA_TYPE_KEY = "EVENT_TYPE";
	public static final String EVENT_DATA_COMMENT_ID_KEY = "EVENT_COMMENT_ID";
	public static final String EVENT_DATA_GLUCO_ID_KEY = "EVENT_GLUCO_ID";
	public static final String EVENT_DATA_INSULIN_ID_KEY = "EVENT_INSULIN_ID";
	public static final String EVENT_DATA_CARBO_ID_KEY = "EVENT_CARBO_ID";
	public static final String EVENT_DATA_TARGET_ID_KEY = "EVENT_TARGET_ID";
	public static final String EVENT_DATA_CARDIO_ID_KEY = "EVENT_CARDIO_ID";
	public static final String EVENT_DATA_THERMO_ID_KEY = "EVENT_THERMO_ID";
	public static final String EVENT_DATA_SPORT_ID_KEY  = "EVENT_SPORT_ID";
	public static final String EVENT_DATA_TRACKER_ID_KEY  = "EVENT_TRACKER_ID";
	/**
	 * The column this names is EVENT_DATE_VERSION. Upgrade step 4 adds it with default 0, so rows
	 * that existed before that step read back version 0.
	 */
	public static final String EVENT_DATA_VERSION =  "EVENT_DATE_VERSION";


	/**
	 * server id of the event
	 */
	public static final String EVENT_DATA_EVENT_SERVER_ID_KEY =  "EVENT_DATA_EVENT_SERVER_ID_KEY";

	/**
	 * Integer column; getContentValues writes it with no sentinel check.
	 */
	public static final String EVENT_DATA_LOCAL_ACCOUNT_ID_KEY =  "EVENT_DATA_LOCAL_ACCOUNT_ID_KEY";
	
	
	private static final long serialVersionUID = 905831796079773873L;
	
	/**
	 * Maps each measurement type constant to the event column holding that measurement's row id.
	 * Its key set also stands for the list of all types when a caller passes null types.
	 */
	static final HashMap<Integer, String> measurmentForeignKeys = new HashMap<Integer, String>();
	/**
	 * Same keys as measurmentForeignKeys, mapped to the measurement table class. getIDbTable needs
	 * an accessible no-argument constructor on each class, and getEqualsSelectorMap needs one
	 * taking MeasurmentData.
	 */
	static final HashMap<Integer, Class<? extends IDbTable >> measurmentRelTables ;
	static{
		  measurmentForeignKeys.put(CommonConstants.TYPE_GLUCO , EVENT_DATA_GLUCO_ID_KEY);
		  measurmentForeignKeys.put(CommonConstants.TYPE_INSULIN , EVENT_DATA_INSULIN_ID_KEY);
		  measurmentForeignKeys.put(CommonConstants.TYPE_CARBO , EVENT_DATA_CARBO_ID_KEY); 
		  measurmentForeignKeys.put(CommonConstants.TYPE_TARGET , EVENT_DATA_TARGET_ID_KEY); 
		  measurmentForeignKeys.put(CommonConstants.TYPE_CARDIO , EVENT_DATA_CARDIO_ID_KEY);
		  measurmentForeignKeys.put(CommonConstants.TYPE_THERMO , EVENT_DATA_THERMO_ID_KEY);
		  measurmentForeignKeys.put(CommonConstants.TYPE_SPORT , EVENT_DATA_SPORT_ID_KEY);
		  measurmentForeignKeys.put(CommonConstants.TYPE_TRACKER , EVENT_DATA_TRACKER_ID_KEY);

		  
		  measurmentRelTables = new HashMap<Integer, Class<? extends IDbTable>>();
		  measurmentRelTables.put(CommonConstants.TYPE_GLUCO , GlucoDataTable.class);
		  measurmentRelTables.put(CommonConstants.TYPE_INSULIN , InsulinDataTable.class);
		  measurmentRelTables.put(CommonConstants.TYPE_CARBO , CarboDataTable.class); 
		  measurmentRelTables.put(CommonConstants.TYPE_TARGET , TargetDataTable.class); 
		  measurmentRelTables.put(CommonConstants.TYPE_CARDIO , CardioDataTable.class);
		  measurmentRelTables.put(CommonConstants.TYPE_THERMO , ThermoDataTable.class);
		  measurmentRelTables.put(CommonConstants.TYPE_SPORT , SportDataTable.class);
		  measurmentRelTables.put(CommonConstants.TYPE_TRACKER , TrackerDataTable.class);
		  


	}
	
	

	public EventDataTable() {
		super();
	}
	
	public EventDataTable(EventDataTable edt ) {
		super(edt);
	}
	
	public EventDataTable(EventData ed ) {
		super(ed);
	}

	/**
	 * Reads one joined row, so the cursor must already be positioned on a row. Date, type,
	 * version, id and the type's measurement column are asserted non-null, so a null there escapes
	 * as an assertion error. A missing column makes getColumnIndexOrThrow throw
	 * IllegalArgumentException, which is wrapped below.
	 */
	public EventDataTable(SQLiteCursor cursor) throws DataBaseException {
		try{
			int columnIndex = cursor.getColumnIndexOrThrow(EVENT_DATA_DATE_KEY);
			Assert.assertTrue( ! cursor.isNull( columnIndex ) );
			mDate = cursor.getLong( columnIndex );
			
			columnIndex = cursor.getColumnIndexOrThrow(EVENT_DATA_TYPE_KEY);
			mType = cursor.getInt( columnIndex );
			Assert.assertTrue( ! cursor.isNull( columnIndex ) );
			
			columnIndex = cursor.getColumnIndexOrThrow(EVENT_DATA_VERSION);
			mVersion = cursor.getInt( columnIndex );
			Assert.assertTrue( ! cursor.isNull( columnIndex ) );
			
			columnIndex = cursor.getColumnIndexOrThrow(EVENT_DATA_ID_KEY);
			mId = cursor.getLong( columnIndex );
			Assert.assertTrue( ! cursor.isNull( columnIndex ) );
			
			// The measurement column depends on the type just read, so mType must be set before
			// this line; e.g. type TYPE_GLUCO reads EVENT_GLUCO_ID.
			columnIndex = cursor.getColumnIndexOrThrow( getForeignKeyColumnName(mType));
			Assert.assertTrue(!cursor.isNull(columnIndex));
			mMeasurmentId = cursor.getLong(columnIndex);
			
			// The comment is optional; on null, mCommentId keeps the value left by the implicit
			// EventData constructor.
			columnIndex = cursor.getColumnIndexOrThrow(EVENT_DATA_COMMENT_ID_KEY);
			if(!cursor.isNull(columnIndex))
				mCommentId = cursor.getLong( columnIndex );
			
			columnIndex = cursor.getColumnIndexOrThrow(EVENT_DATA_EVENT_SERVER_ID_KEY);
			mEventServerId = cursor.getString( columnIndex );

			columnIndex = cursor.getColumnIndexOrThrow(EVENT_DATA_LOCAL_ACCOUNT_ID_KEY);
			mLocalAccountServerId = cursor.getInt( columnIndex );

	
		} catch(IllegalArgumentException iae){
			throw new DataBaseException(iae); }
	}
	
	/**
	 * Strict form, used for writes: every required value must be set.
	 */
	@Override
	public ContentValues getContentValues() throws DataBaseException {
		return getContentValues(true);
	}
	
	/**
	 * Date, type, version and measurement id are required. For each one still at its sentinel, the
	 * flag is passed to DBUtils.throwInvalidValueException and the key is left out. Numbers are
	 * stored as decimal strings, e.g. mType 3 becomes "3".
	 */
	private ContentValues getContentValues(boolean isThrowException) throws DataBaseException {
		ContentValues cv = new ContentValues();

		if (mDate != Long.MIN_VALUE)
			cv.put(EVENT_DATA_DATE_KEY, Long.toString( mDate) );
		else
			DBUtils.throwInvalidValueException(isThrowException);
		if ( mType != -1 )
			cv.put(EVENT_DATA_TYPE_KEY, Integer.toString( mType) );
		else
			DBUtils.throwInvalidValueException(isThrowException);
		
		if (mVersion != -1)
			cv.put(EVENT_DATA_VERSION, Integer.toString( mVersion) );
		else
			DBUtils.throwInvalidValueException(isThrowException);
		
		// The column is chosen by mType, so the measurement id lands in exactly one foreign-key
		// column; e.g. TYPE_CARBO writes EVENT_CARBO_ID.
		if(mMeasurmentId != -1)
			cv.put( measurmentForeignKeys.get(mType), Long.toString(mMeasurmentId));
		else
			DBUtils.throwInvalidValueException(isThrowException);

		// -1 means no comment; the column is then left out, so an insert leaves it NULL.
		if (mCommentId != -1)
			cv.put(EVENT_DATA_COMMENT_ID_KEY, Long.toString( mCommentId) );
		
		
		if (mEventServerId != null)
			cv.put(EVENT_DATA_EVENT_SERVER_ID_KEY, mEventServerId );

		cv.put(EVENT_DATA_LOCAL_ACCOUNT_ID_KEY, mLocalAccountServerId);



		return cv;
	}


	@Override
	public List<String> getCreateQueries() throws DataBaseException {
		// The helper also creates the comment and measurement tables, not just this one.
		return EventDataTableSQLQueryHelper.getCreateQueries();
	}



	/**
	 * Collects the ALTER statements for every schema step after oldVersion up to and including
	 * newVersion, in ascending order.
	 */
	@Override
	public List<String> getUpgradeQueries(int oldVersion, int newVersion) throws DataBaseException {
		List<String> updateQueries = new LinkedList<String>();
		// E.g. oldVersion 1 and newVersion 4 visit steps 2, 3 and 4, returning the tracker column
		// first and then the version column. Equal versions return an empty list, and steps other
		// than 2 and 4 add nothing.
		for (int i = oldVersion + 1 ;i <= newVersion; i++){
			String alterQuery = null;

			switch (i) {
			case 2:
				 alterQuery = "ALTER TABLE " + EVENT_TABLE_NAME + " ADD COLUMN " + EVENT_DATA_TRACKER_ID_KEY+
						 " INTEGER REFERENCES TRACKER_DATA(TRACKER_ID) ";
				 updateQueries.add(alterQuery);
				break;
			case 4:
				alterQuery = "ALTER TABLE " + EVENT_TABLE_NAME + " ADD COLUMN " + EVENT_DATA_VERSION+
				" INTEGER DEFAULT 0 ";
				updateQueries.add(alterQuery);
				break;
			default:
			}
			
			
		}
		return updateQueries;
	}


	public String getIdColumnName(){
		return EVENT_DATA_ID_KEY;
	}

	public String getTableName(){
		return EVENT_TABLE_NAME;
	}
	
	/**
	 * Returns null for a type absent from the map.
	 */
	public static Class<? extends IDbTable>  getTableClassByType(int type){
			return measurmentRelTables.get(type);
	}
	
	static String getForeignKeyColumnName( int type) {
		return measurmentForeignKeys.get(type);
	}
	
	/**
	 * Creates an empty instance of the type's measurement table only to read its metadata or
	 * create queries. Reflective access and instantiation failures become DataBaseException.
	 */
	static  IDbTable  getIDbTable(int type) throws DataBaseException{
		try{
			return measurmentRelTables.get(type).newInstance();

		} catch(IllegalAccessException iae){
			throw new DataBaseException(iae);
		} catch (InstantiationException e) {
			throw new DataBaseException(e);
		}
		
	}
	

	/**
	 * Builds values for an equality lookup from whatever is set. getContentValues(false) is used
	 * so unset required fields are skipped rather than rejected. The row id, the comment's
	 * selector and the measurement's selector are then merged in, and putAll lets a later key
	 * overwrite an earlier one of the same name.
	 */
	@Override
	public ContentValues getEqualsSelectorMap() throws DataBaseException {
		ContentValues cv =  getContentValues( false );
		if(mId != -1) 
			cv.put( getIdColumnName(), mId );
		
		if( mComment != null ){
			CommentDataTable cdt = new CommentDataTable( mComment );
			cv.putAll( cdt.getEqualsSelectorMap() );
		}
		
		if( mMeasurment != null ){
			IDbTable table = null;
			/**
			 * Getting table based on measurment type stored in table*/
			try{
				// The table class is picked by mType and wrapped around mMeasurment through its
				// MeasurmentData constructor. A type with no class, a missing constructor or a
				// failing constructor all surface as DataBaseException through the catch below.
				table = getTableClassByType( mType )
						.getConstructor(MeasurmentData.class).newInstance(mMeasurment);
				cv.putAll( table.getEqualsSelectorMap() );
			}  catch (Exception ex){
				throw new DataBaseException(ex);
			} 
		}
		return cv;
	}
	
	
	/**
	 * Static builders for the event table's SQL. The select builders pass the same types to
	 * where(types) and linkTables(types), so the join set and the type filter cover the same
	 * types.
	 */
	public static final class EventDataTableSQLQueryHelper extends SqlQueryHelper {
		
		public static final String COMMA = ",";
		public static final String LIMIT = " LIMIT ";
		/**
		 * The first %s takes MAX or MIN and the second a type filter. Only events whose date
		 * equals the extreme date of the filtered events are kept.
		 */
		public static final String EVENT_DATA_SELECT_NEW_ELD_EST_ELEMENT_IN_TEMPLATE = 
				"AND ( "+EventDataTable.EVENT_TABLE_NAME+"."+EventDataTable.EVENT_DATA_DATE_KEY+
				" IN ( SELECT %s( "+EventDataTable.EVENT_TABLE_NAME+"."+EventDataTable.EVENT_DATA_DATE_KEY+") " +
								"FROM " + EventDataTable.EVENT_TABLE_NAME + " WHERE (%s)))";
		
		/**
		 * One type equality, with the type number substituted for %s.
		 */
		public static final String EVENT_DATA_SELECT_NEW_ELD_EST_ELEMENT_IN_TEMPLATE2 = 
				EventDataTable.EVENT_TABLE_NAME+"."+EVENT_DATA_TYPE_KEY + " = %s";
		public static final String QUESTION_MARK = "?";
		
		/**
		 * Every measurement column references its own table, so those tables and COMMENT_DATA must
		 * exist before this runs; getCreateQueries orders the statements that way.
		 */
		private static final String CREATE_TABLE_SQL_QUERY_TEMPLATE =
				"CREATE TABLE ["+EventDataTable.EVENT_TABLE_NAME+"] ( " +
					EventDataTable.EVENT_DATA_ID_KEY + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE , "
						+ EVENT_DATA_EVENT_SERVER_ID_KEY + " TEXT ,"
						+ EVENT_DATA_LOCAL_ACCOUNT_ID_KEY + " INTEGER ,"
						+EventDataTable.EVENT_DATA_DATE_KEY + " TIMESTAMP , " +
						EventDataTable.EVENT_DATA_TYPE_KEY +" INTEGER, "+
						EVENT_DATA_VERSION+" INTEGER, "+
						EVENT_DATA_COMMENT_ID_KEY + " INTEGER REFERENCES COMMENT_DATA(COMMENT_ID), " +
						EVENT_DATA_GLUCO_ID_KEY + " INTEGER REFERENCES GLUCO_DATA(GLUCO_ID), " +
						EVENT_DATA_INSULIN_ID_KEY + " INTEGER REFERENCES INSULIN_DATA(INSULINE_ID), " +
						EVENT_DATA_CARDIO_ID_KEY  + " INTEGER REFERENCES CARDIO_DATA(CARDIO_ID), " +
						EVENT_DATA_CARBO_ID_KEY + " INTEGER REFERENCES CARBO_DATA(CARBO_ID), " +
						EVENT_DATA_SPORT_ID_KEY + " INTEGER REFERENCES SPORT_DATA(SPORT_ID), " +
						EVENT_DATA_THERMO_ID_KEY+" INTEGER REFERENCES THERMO_DATA(THERMO_VALUE), " +
						EVENT_DATA_TARGET_ID_KEY + " INTEGER REFERENCES TARGET_DATA(TARGET_ID), " +
						EVENT_DATA_TRACKER_ID_KEY + " INTEGER REFERENCES TRACKER_DATA(TRACKER_ID) )";
		
		/**
		 * Descending index on the date column, which the ORDER BY date queries below sort on.
		 */
		public static final String CREATE_INDEX_QUERY_EVENT_DATE = 
				"CREATE INDEX EVENT_DATE_INDEX ON " + EventDataTable.EVENT_TABLE_NAME +
				" (" + EventDataTable.EVENT_DATA_DATE_KEY + " DESC) ";
		
		/**
		 * Order of statements: the comment table, then each measurement table's own create queries
		 * in the map's iteration order, then the event table, then its index. This way every
		 * referenced table comes before the event table.
		 */
		public static List<String> getCreateQueries() throws DataBaseException {
			List<String>  queries = new LinkedList<String>();
			StringBuilder sb = new StringBuilder();
			sb.append( CREATE_TABLE_SQL_QUERY_TEMPLATE );
			
			/**
			 * Appending comment table creation query*/
			queries.add("CREATE TABLE [COMMENT_DATA] (    [COMMENT_ID] INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE ,    [COMMENT_ACTIVITY] INTEGER ,    [COMMENT_FOOD_TIME] INTEGER ,    [COMMENT_MOOD] INTEGER ,    [COMMENT_TEXT] TEXT );");
			
			/**
			 * appending creation queries of every measurment table */
			IDbTable table = null;
			Iterator<Integer> it = EventDataTable.measurmentRelTables.keySet().iterator();
			int measurmentType = 0;
			while( it.hasNext() ){
				measurmentType = it.next();

				table = getIDbTable( measurmentType );
				queries.addAll( table.getCreateQueries() );
			}
			
			queries.add(sb.toString());
			queries.add(CREATE_INDEX_QUERY_EVENT_DATE);
			
			return queries;
		}
		
		
		/**
		 * Function returs query selecting event data from DB
		 * Joins tables based on event foreign keys with event table
		 * @param types are the event types for the where condition of new query, null for all types
		 * @return select query
		 * @throws DataBaseException */
		static final String getSelectQueryEventsByType(int[] types) throws DataBaseException{
			// The where part is only the type filter; the same types also decide which measurement
			// tables are joined.
			return SqlQueryHelper.selectJoinTablesQuery( null, EventDataTable.EVENT_TABLE_NAME, 
																	linkTables(types), where(types) );
		}
		
		

		/**
		 * Function returs query selecting event data from DB
		 * Joins tables based on event foreign keys with event table
		 * @param selection represents selection string made by caller method
		 * @return select query
		 * @throws DataBaseException */
		public static final String getSelectQueryEventsByType(int[] types, String selection ) throws DataBaseException{
			// The caller's selection goes at the very end of the generated statement as " AND (
			// selection )".
			return 	SqlQueryHelper.selectJoinTablesQuery( null, EventDataTable.EVENT_TABLE_NAME, 
																linkTables(types), where(types) ) +
								" AND ( " + selection + " )";
		}
		
		/**
		 * Building join part of query selecting events 
		 * @param types is a table base of events
		 * @return map of joined table names to their join conditions
		 * @throws DataBaseException */
		static final HashMap<String, String> linkTables(int[] types) throws DataBaseException{
			// Keys are table names, so a type listed twice yields one join; COMMENT_DATA is always
			// joined. E.g. types {TYPE_GLUCO} gives two entries: COMMENT_DATA on
			// EVENT_DATA.EVENT_COMMENT_ID = COMMENT_DATA.COMMENT_ID, and the gluco table on
			// EVENT_DATA.EVENT_GLUCO_ID equal to its id column. Null types join every mapped
			// table.
			IDbTable table = null;
			HashMap<String, String> relationStatements = new HashMap<String, String>();
			relationStatements.put("COMMENT_DATA", 
					String.format(" %s.%s = %s.%s ", 
									EventDataTable.EVENT_TABLE_NAME, EventDataTable.EVENT_DATA_COMMENT_ID_KEY,
									"COMMENT_DATA", "COMMENT_ID"
									)
					);
			if((types == null) ){
				Iterator<Integer> it = EventDataTable.measurmentForeignKeys.keySet().iterator();
				int type = 0;
				while (it.hasNext()){
					type = it.next();
					table = EventDataTable.getIDbTable(type);
					relationStatements.put( table.getTableName(), 
					String.format(" %s.%s = %s.%s ", 
							EventDataTable.EVENT_TABLE_NAME, EventDataTable.measurmentForeignKeys.get(type),
									table.getTableName(), table.getIdColumnName())
											);
				}
			} else {
				for( int i = 0; i < types.length ;i++){
					table = EventDataTable.getIDbTable(types[i]);
					relationStatements.put( table.getTableName(), 
					String.format(" %s.%s = %s.%s ", EventDataTable.EVENT_TABLE_NAME, 
									EventDataTable.measurmentForeignKeys.get(types[i]), 
									table.getTableName(), table.getIdColumnName()
							     )
										);
				}
			
			}
			
			return relationStatements;
		}
		
		/**
		 * Building where statement of select query
		 * @param types table base of events
		 * @return where statement of select query
		 * @throws DataBaseException 
		 * */
		static final String where(int[] types) throws DataBaseException{
			// Joins one equality per type with OR inside a single pair of parentheses, and null
			// uses every mapped type. E.g. types {1, 3} give, spacing aside,
			// "(EVENT_DATA.EVENT_TYPE = 1 OR EVENT_DATA.EVENT_TYPE = 3)". Type numbers are written
			// in as literals, not bound.
			StringBuilder whereSb = new StringBuilder();
			whereSb.append("(");
			if( types == null ){
				Iterator<Integer> it = EventDataTable.measurmentForeignKeys.keySet().iterator();
				int type = 0;
				while(it.hasNext()){
					type = it.next();
					whereSb.append( " " +
							EventDataTable.EVENT_TABLE_NAME+"."+EventDataTable.EVENT_DATA_TYPE_KEY +
							" = " + type+" ");
					// Checking hasNext after advancing puts OR between terms but not after the
					// last one.
					if( it.hasNext() )
						whereSb.append(" OR ");
				}
			}else{
				for( int i = 0 ; i < types.length; i++ ){
					whereSb.append( " "+EventDataTable.EVENT_TABLE_NAME+"."+EventDataTable.EVENT_DATA_TYPE_KEY +
							" = " + types[i]+" ");
					
					if( i != types.length - 1 )
						whereSb.append(" OR ");

				}
			}
			whereSb.append(")");
			return whereSb.toString();
		}
		
		
		/**
		 * BETWEEN includes both ends, so events dated exactly fromDate or toDate are kept. The
		 * longs are written as decimal literals.
		 */
		static final String getSelectQueryEventsByType(int[] types, long fromDate, long toDate ) throws DataBaseException{
			
			final String whereClause = where( types );
			final String dateClause = String.format(
					" AND ( "+EventDataTable.EVENT_TABLE_NAME+"."+EventDataTable.EVENT_DATA_DATE_KEY + " BETWEEN %s AND %s )", 
					fromDate, toDate);
			return SqlQueryHelper.selectJoinTablesQuery(
					null, EventDataTable.EVENT_TABLE_NAME, linkTables(types), whereClause + dateClause );
		}
			
		

		
		
		/**
		 * Function returs query selecting event data from DB
		 * Joins tables based on event foreign keys with event table
		 * @param types are the event types for the where condition of new query, null for all types
		 * @return select query
		 * @throws DataBaseException */
		public static final String getSelectQueryEventsByType(int[] types, long fromDate, long toDate, boolean orderByDate, boolean desc ) throws DataBaseException{
			// Delegates with no extra where clause.
			return getSelectQueryEventsByType( types,  fromDate,  toDate,  orderByDate,  desc, null);
		}
		
		
		/**
		 * Function returs query selecting event data from DB
		 * Joins tables based on event foreign keys with event table
		 * @param types is integer table base of events
		 * @return select query
		 * @throws DataBaseException */
		public static final String getSelectQueryEventsByType(int[] types, long fromDate, long toDate, boolean orderByDate, boolean desc, String whereExtraClause ) throws DataBaseException{
			// The extra clause goes after the date range and before ORDER BY, because SQL needs
			// filters ahead of ordering.
			final StringBuilder selectSb = new StringBuilder();
			final String select = getSelectQueryEventsByType(types, fromDate, toDate );
			selectSb.append( select );
			
			if( whereExtraClause != null)
				selectSb.append(" AND ( "+whereExtraClause+" ) ");
			
			if( orderByDate )
				selectSb.append( " ORDER BY " + EventDataTable.EVENT_TABLE_NAME+
								"."+ EventDataTable.EVENT_DATA_DATE_KEY );
			if( desc )
				selectSb.append( " DESC " );
			
			return selectSb.toString();
		}
		
	
		/**
		 * Function returns query of newest events which were created before requested date
		 * @param types integer types of events for building where 
		 * @param toDate latest time of the events taken
		 * @param limit maximum number of results, no limit if not positive
		 * @return select query
		 * @throws DataBaseException */
		public static final String getSelectQueryNewestEventsByTypeToDate(int[] types, long toDate, int limit) throws DataBaseException{
			// The type filter, the inclusive upper date bound, the descending date order and the
			// optional LIMIT are built as one string and passed as the where part. Newest events
			// therefore come first, and limit caps how many are returned. E.g. limit 5 appends "
			// LIMIT 5", while limit 0 or less appends nothing.
			final StringBuilder selectSb = new StringBuilder();
			selectSb.append(where(types));
			selectSb.append(" AND ( "+
					String.format(EVENT_TO_DATE_WHERE_TEMPLATE, toDate ) + " ) ");
			selectSb.append( " ORDER BY " + EventDataTable.EVENT_TABLE_NAME+
					"."+ EventDataTable.EVENT_DATA_DATE_KEY );
			selectSb.append( " DESC " );
			if( limit > 0 )
				selectSb.append( LIMIT + limit );
			return SqlQueryHelper.selectJoinTablesQuery( 
					null, EventDataTable.EVENT_TABLE_NAME, linkTables(types), selectSb.toString() );
		}
		
		
		
		/**
		 * Function returs query selecting event data from DB
		 * Joins tables based on event foreign keys with event table
		 * @param types are the event types for the where condition of new query, null for all types
		 * @return select query
		 * @throws DataBaseException */
		public static final String getSelectQueryEventsByType(int[] types, boolean orderByDate, boolean desc ) throws DataBaseException{
			// Same as the date-range variant, but without date bounds.
			final StringBuilder selectSb = new StringBuilder();
			final String select = getSelectQueryEventsByType(types);
			selectSb.append( select );
			if( orderByDate )
				selectSb.append( " ORDER BY " + EventDataTable.EVENT_TABLE_NAME+
								"."+ EventDataTable.EVENT_DATA_DATE_KEY );
			if( desc )
				selectSb.append( " DESC " );
			
			return selectSb.toString();
		}
		
		
		
		/**
		 * Function returs query selecting event data from DB
		 * Joins tables based on event foreign keys with event table
		 * @param types are the event types for the where condition of new query, null for all types
		 * @return select query
		 * @throws DataBaseException */
		public static final String getSelectQueryEventsByType(int[] types, boolean orderByDate, boolean desc, String whereExtraClause ) throws DataBaseException{
			final StringBuilder selectSb = new StringBuilder();
			final String select = getSelectQueryEventsByType(types);
			selectSb.append( select );
			
			if( whereExtraClause != null)
				selectSb.append(" AND ( "+whereExtraClause+" ) ");
			
			if( orderByDate )
				selectSb.append( " ORDER BY " + EventDataTable.EVENT_TABLE_NAME+
								"."+ EventDataTable.EVENT_DATA_DATE_KEY );
			if( desc )
				selectSb.append( " DESC " );
			
			return selectSb.toString();
		}
		
		/**
		 * Appends a subquery so only events at the newest (MAX) or oldest (MIN) date among the
		 * given types remain; several events sharing that date all match. The inner filter is
		 * built separately with the single-type template, e.g. types {1, 2} give
		 * "EVENT_DATA.EVENT_TYPE = 1 OR EVENT_DATA.EVENT_TYPE = 2".
		 */
		public static final String getSelectQueryNewestEldest(int[] types, boolean newest) throws DataBaseException{
			StringBuilder selectSb = new StringBuilder();
			final String select = getSelectQueryEventsByType(types);
			selectSb.append( select );
			
			StringBuilder whereSb = new StringBuilder();
			if( types == null ){
				Iterator<Integer> it = EventDataTable.measurmentRelTables.keySet().iterator();
				int type = 0,i=0;
				while (it.hasNext()){
					type = it.next();
					if(i > 0)
						whereSb.append(" OR ");
					whereSb.append(
							String.format( EVENT_DATA_SELECT_NEW_ELD_EST_ELEMENT_IN_TEMPLATE2, type) );
					i++;
				}
			}
			else{
				for( int i =0 ; i < types.length; i++){
					if(i> 0 )
						whereSb.append(" OR ");
					whereSb.append(
							String.format( EVENT_DATA_SELECT_NEW_ELD_EST_ELEMENT_IN_TEMPLATE2, types[i]) );
				}
			}
				

			// newest selects MAX and otherwise MIN. The extreme is taken across all listed types
			// together, not per type.
			selectSb.append(
				String.format( 
					EVENT_DATA_SELECT_NEW_ELD_EST_ELEMENT_IN_TEMPLATE,
					(newest)? "MAX" : "MIN", whereSb.toString() )
					);
			
			return selectSb.toString();
		}
		
		
		/**
		 * Joins every measurement table, since the event's type is not known beforehand, then
		 * appends an id equality with eventId written as a literal.
		 */
		public static final String getSelectQueryEventsByEventId(EventDBEngine edb, long eventId ) throws DataBaseException{
			String selection = getSelectQueryEventsByType( null );
			selection = selection + String.format(WHERE_SELECT_EVENT_BY_ID_TEMPLATE, eventId );

			return selection;
		}
		
		
		
		private static final String DESC = " DESC ";
		private static final String ORDER_EVENT_BY_DATE = " ORDER BY "+EventDataTable.EVENT_TABLE_NAME+"."+EventDataTable.EVENT_DATA_DATE_KEY ;
		private static final String WHERE_SELECT_EVENT_BY_ID_TEMPLATE = " AND ( " + EventDataTable.EVENT_TABLE_NAME+"."+EventDataTable.EVENT_DATA_ID_KEY + " = %s ) ";
		private static final String EVENT_DATE_BETWEEN_TEMPLATE = " AND ( "+EventDataTable.EVENT_TABLE_NAME+"."+EventDataTable.EVENT_DATA_DATE_KEY 
																			+ " BETWEEN %s AND %s )";
		
		/**
		 * Inclusive upper date bound; the column name here is not qualified by the table name.
		 */
		public static final String EVENT_TO_DATE_WHERE_TEMPLATE = 
				EventDataTable.EVENT_DATA_DATE_KEY + " <= %s ";
		public static final String SELECT_BY_TYPES = EventDataTable.EVENT_TABLE_NAME+"."+EVENT_DATA_TYPE_KEY+" IN ( %s )";
		public static final String SELECT_BY_TYPE = " "+EventDataTable.EVENT_TABLE_NAME+"."+EVENT_DATA_TYPE_KEY+" = ";
		/**
		 * Builds a type filter with one ? placeholder per type so the values can be bound
		 * separately. One type gives "EVENT_DATA.EVENT_TYPE = ?", and three give
		 * "EVENT_DATA.EVENT_TYPE IN ( ?,?,? )". types must not be null.
		 */
		public static String prepareTemplateWhereByTypes( int[] types ) {
			String query = "";
			if( types.length == 1)
				query = SELECT_BY_TYPE+QUESTION_MARK;
			else{
				/**
				 * If there is more than one types selecting query is build like one  "IN" part for selection in*/
				StringBuilder sb = new StringBuilder();
				for( int i = 0; i < types.length ;i++ ){
					sb.append( QUESTION_MARK );
					if( i!= types.length -1 )
						sb.append(",");
					
				}
				query = String.format( SELECT_BY_TYPES, sb.toString() );
			}
			return query;
		}
	}




	
}
