/*
 * Maps the general settings model to and from one SQLite table. The cursor constructor reads each
 * column into the inherited fields, getContentValues writes the same fields back as column values,
 * and the create and upgrade queries define the schema. Booleans are stored as INTEGER 1 or 0, and
 * the per-module flags go through the inherited module map keyed by CommonConstants types. The
 * VIFIT column appears both in the create statement and in the version 4 upgrade, so fresh and
 * upgraded databases end up with the same columns.
 */
package com.melrato.vitadock.db.tables;

import android.content.ContentValues;
import android.database.sqlite.SQLiteCursor;

import com.melrato.vitadock.datautils.CommonConstants;
import com.melrato.vitadock.db.exception.DataBaseException;
import com.melrato.vitadock.models.SettingsGeneral;

import java.util.LinkedList;
import java.util.List;

public class SettingsGeneralTable extends SettingsGeneral implements IDbTable{
	
	/**
	 * The create statement, the cursor reader and getContentValues all share these column names.
	 * Renaming one changes the stored schema, so reading an existing database would then fail in
	 * getColumnIndexOrThrow unless an upgrade query renames the column too.
	 */
	static final String 
		SETTINGS_GENERAL_DATA_TABLE_NAME = "SETTINGS_GENERAL_DATA"
	  
		, SETTINGS_GENERAL_DATA_ID="_id"
	
		, SETTINGS_GENERAL_DATA_WAS_DATA_SET="SETTINGS_GENERAL_WAS_DATA_SET"
		, SETTINGS_GENERAL_DATA_IS_ENABLED_SOUND_KEY = "SETTINGS_GENERAL_IS_ENABLED_SOUND"
		, SETTINGS_GENERAL_GLUCO_MODULE = "SETTINGS_GENERAL_GLUCO_MODULE"
		, SETTINGS_GENERAL_CARBO_MODULE = "SETTINGS_GENERAL_CARBO_MODULE"
		, SETTINGS_GENERAL_INSULIN_MODULE = "SETTINGS_GENERAL_INSULIN_MODULE"
		, SETTINGS_GENERAL_TARGET_MODULE = "SETTINGS_GENERAL_TARGET_MODULE"
		, SETTINGS_GENERAL_CARDIO_MODULE = "SETTINGS_GENERAL_CARDIO_MODULE"
		, SETTINGS_GENERAL_THERMO_MODULE = "SETTINGS_GENERAL_THERMO_MODULE"
		, SETTINGS_GENERAL_NAVIGATION_DOCK_MODULE = "SETTINGS_GENERAL_NAVIGATION_DOCK_MODULE"
			  
        , SETTINGS_GENERAL_GRADIENT_DATA_ID = "SETTINGS_GENERAL_GRADIENT_DATA_ID";
	
	/**
	 * This is the column that the version 4 step in getUpgradeQueries adds.
	 */
	final static String SETTINGS_GENERAL_VIFIT_ON_OFF = "SETTINGS_GENERAL_VIFIT_ON_OFF";
	
	public SettingsGeneralTable() {
		super();
	}

	public SettingsGeneralTable(SettingsGeneral sg) {
		super(sg);
	}
	
	public SettingsGeneralTable(SettingsGeneralTable sgTable) {
		super(sgTable);
	}
	
	/**
	 * Runs the superclass no-argument constructor implicitly, then overwrites fields from the
	 * cursor's current row, so the cursor must already sit on a row. A missing column makes
	 * getColumnIndexOrThrow throw IllegalArgumentException. That exception is rethrown as
	 * DataBaseException, so no half-filled object is returned.
	 */
	public SettingsGeneralTable(SQLiteCursor c) throws DataBaseException  {
		int col = -1;
		try{
			
			col = c.getColumnIndexOrThrow(SETTINGS_GENERAL_DATA_WAS_DATA_SET);
			// The was-set and sound flags take any positive value as true, while the module and
			// dock flags below need exactly 1. For example, a stored 2 gives mSettingsSet true but
			// a module flag false.
			mSettingsSet = false;
			if(c.getInt(col)>0)
				mSettingsSet = true;
			
			col = c.getColumnIndexOrThrow(SETTINGS_GENERAL_DATA_IS_ENABLED_SOUND_KEY);
			mIsEnabledSound = false;
			if(c.getInt(col)>0)
				mIsEnabledSound = true;
			
			col = c.getColumnIndexOrThrow(SETTINGS_GENERAL_GLUCO_MODULE);
			mModulesActive.put(CommonConstants.TYPE_GLUCO,(c.getInt(col)==1));
			
			col = c.getColumnIndexOrThrow(SETTINGS_GENERAL_CARBO_MODULE);
			mModulesActive.put(CommonConstants.TYPE_CARBO,c.getInt(col)==1);
			
			col = c.getColumnIndexOrThrow(SETTINGS_GENERAL_INSULIN_MODULE);
			mModulesActive.put(CommonConstants.TYPE_INSULIN,c.getInt(col)==1);
			
			col = c.getColumnIndexOrThrow(SETTINGS_GENERAL_TARGET_MODULE);
			mModulesActive.put(CommonConstants.TYPE_TARGET,c.getInt(col)==1);
			
			col = c.getColumnIndexOrThrow(SETTINGS_GENERAL_CARDIO_MODULE);
			mModulesActive.put(CommonConstants.TYPE_CARDIO,c.getInt(col)==1);
			
			col = c.getColumnIndexOrThrow(SETTINGS_GENERAL_THERMO_MODULE);
			mModulesActive.put(CommonConstants.TYPE_THERMO,c.getInt(col)==1);
			
			col = c.getColumnIndexOrThrow(SETTINGS_GENERAL_NAVIGATION_DOCK_MODULE);
			mIsDockActive = c.getInt(col)==1;
			
			col = c.getColumnIndexOrThrow(SETTINGS_GENERAL_GRADIENT_DATA_ID);
            // Read as a long because it holds a row id in the gradient table that the create
            // statement references.
            mGradientId = c.getLong(col);
			

			col = c.getColumnIndexOrThrow(SETTINGS_GENERAL_VIFIT_ON_OFF);
            mIsViFitActive = c.getInt(col)==1;
			
		}
		catch(IllegalArgumentException iae){
			throw new DataBaseException(iae);
		}
	}
	
	
    @Override
    public ContentValues getContentValues(){
		// Leaves _id out, so the values carry only settings data.
		ContentValues cv = new ContentValues();
		
		cv.put(SETTINGS_GENERAL_DATA_WAS_DATA_SET
				,mSettingsSet?1:0);
		cv.put(SETTINGS_GENERAL_DATA_IS_ENABLED_SOUND_KEY
                , mIsEnabledSound ? 1 : 0);
		// Each module flag from isModuleActive is written as 1 or 0, so it round-trips through the
		// ==1 check in the cursor constructor.
		cv.put(SETTINGS_GENERAL_GLUCO_MODULE,isModuleActive(CommonConstants.TYPE_GLUCO)?1:0);
		cv.put(SETTINGS_GENERAL_CARBO_MODULE,isModuleActive(CommonConstants.TYPE_CARBO)?1:0);
		cv.put(SETTINGS_GENERAL_INSULIN_MODULE,isModuleActive(CommonConstants.TYPE_INSULIN)?1:0);
		cv.put(SETTINGS_GENERAL_TARGET_MODULE,isModuleActive(CommonConstants.TYPE_TARGET)?1:0);
		cv.put(SETTINGS_GENERAL_CARDIO_MODULE,isModuleActive(CommonConstants.TYPE_CARDIO)?1:0);
		cv.put(SETTINGS_GENERAL_THERMO_MODULE,isModuleActive(CommonConstants.TYPE_THERMO)?1:0);
		cv.put(SETTINGS_GENERAL_NAVIGATION_DOCK_MODULE,mIsDockActive?1:0);
        cv.put(SETTINGS_GENERAL_GRADIENT_DATA_ID, mGradientId);

		cv.put(SETTINGS_GENERAL_VIFIT_ON_OFF,mIsViFitActive?1:0);


        return cv;
    }
    
    /**
     * The fourteen placeholders are filled in order by the fourteen arguments below, so a new
     * column needs both a template line and an argument at the same position. The gradient
     * column's referenced table and column names are passed as literal strings, not constants.
     */
    final static String SQL_CREATE_QUERY = String.format("CREATE TABLE [%s] ( "
                   +"[%s] INTEGER PRIMARY KEY NOT NULL UNIQUE , "
                   +"[%s] INTEGER, "
                   +"[%s] INTEGER, "
                   +"%s INTEGER, "
                   +"%s INTEGER, "
                   +"%s INTEGER, "
                   +"%s INTEGER, "
                   +"%s INTEGER, "
                   +"%s INTEGER, "
                   +"%s INTEGER, "
                   +"%s INTEGER REFERENCES %s(%s),"
                   +"%s INTEGER "
                   +")",
    		   SETTINGS_GENERAL_DATA_TABLE_NAME,
    		   SETTINGS_GENERAL_DATA_ID,
    		   SETTINGS_GENERAL_DATA_WAS_DATA_SET,
    		   SETTINGS_GENERAL_DATA_IS_ENABLED_SOUND_KEY,
    		   SETTINGS_GENERAL_GLUCO_MODULE,
    		   SETTINGS_GENERAL_CARBO_MODULE,
    		   SETTINGS_GENERAL_INSULIN_MODULE,
    		   SETTINGS_GENERAL_TARGET_MODULE,
    		   SETTINGS_GENERAL_CARDIO_MODULE,
    		   SETTINGS_GENERAL_THERMO_MODULE,
    		   SETTINGS_GENERAL_NAVIGATION_DOCK_MODULE,
    		   SETTINGS_GENERAL_GRADIENT_DATA_ID,
    		   "GRADIENT_DATA_TABLE_NAME",
    		   "GRADIENT_DATA_ID",
    		   SETTINGS_GENERAL_VIFIT_ON_OFF
	);


    @Override
    public void setId(long id) {
    	mId = id;
    }

    @Override
    public long getId(){
    	return mId;
    }

    @Override
    public ContentValues getEqualsSelectorMap() throws DataBaseException {
        // Returns null, so this table offers no column-equality selector.
        return null;
    }

    @Override
    public List<String> getCreateQueries() throws DataBaseException {
        List<String> l = new LinkedList<String>();
        // A single CREATE statement that already includes the VIFIT column, so a fresh database
        // needs no upgrade query.
        l.add(SQL_CREATE_QUERY);
        return l;
    }

    @Override
    public String getIdColumnName() {
        return SETTINGS_GENERAL_DATA_ID;
    }

    @Override
    public String getTableName() {
        return SETTINGS_GENERAL_DATA_TABLE_NAME;
    }

	@Override
	public List<String> getUpgradeQueries(int oldVersion, int newVersion)
			throws DataBaseException
	{
		List<String> toDo = new LinkedList<String>();
		// Only versions after oldVersion up to newVersion are applied, so the ALTER statement is
		// emitted only by an upgrade that reaches version 4 from an earlier version.
		for (int i = oldVersion + 1; i <= newVersion; i++) {
			switch (i) {
				// DEFAULT 1 sets the VIFIT flag on rows that existed before version 4, and the
				// cursor constructor reads those rows as active.
				case 4:
					toDo.add("ALTER TABLE " + SETTINGS_GENERAL_DATA_TABLE_NAME
							    + " ADD COLUMN '" + SETTINGS_GENERAL_VIFIT_ON_OFF
							    + "' INTEGER DEFAULT 1");
					break;
			}
		}
		return toDo;
	}
}
