/*
 * Shared constants: sentinel values for missing dates, ids and types, the codes that tag each kind
 * of record, the codes for where settings values come from, and database and size values.
 */
package com.melrato.vitadock.datautils;

public interface CommonConstants {

	public final static long NO_DATE = Long.MIN_VALUE;
	public final static String FAKE_DEVICE_ID = "FAKE DEVICE ID CHANGE LATER";

	public static final String DEBUG_LOG_TAG = "AWA";

	public final static long NO_ID = -1;

	public static final int SETTINGS_DEFINED_VALUES_TYPE_WHO = 0;
	public static final int SETTINGS_DEFINED_VALUES_TYPE_CUSTOM = 1;

	public static final int SETTINGS_DEFINED_VALUES_TYPE_NO = -1;

	public static final int UNKOWN_LOCAL_ACCOUNT_SERVER_ID = -1;

	public static final int NO_TYPE = -1;
	public static final int TYPE_GLUCO = 0;
	public static final int TYPE_INSULIN = 1;
	public static final int TYPE_CARBO = 2;
	public static final int TYPE_TARGET = 3;
	public static final int TYPE_CARDIO = 4;
	public static final int TYPE_THERMO = 5;
	public static final int TYPE_SPORT = 6;
	public static final int TYPE_TRACKER = 7;

	/**
	 * GLUCO_GROUP holds the types grouped with glucose readings and leaves out target, cardio,
	 * thermo and tracker. ALL lists all eight type codes in numeric order.
	 */
	public static final int[] GLUCO_GROUP = { TYPE_GLUCO, TYPE_INSULIN, TYPE_CARBO, TYPE_SPORT };

	public static final int[] ALL = { TYPE_GLUCO, TYPE_INSULIN, TYPE_CARBO, TYPE_TARGET, TYPE_CARDIO, TYPE_THERMO, TYPE_SPORT, TYPE_TRACKER };

	public static final int DB_VERSION = 4;

	/**
	 * 1024 * 1024 bytes.
	 */
	public static final int _1_MB = 1048576;

	public static final String KEY = "YOUR_KEY_HERE";
	
	public static final String PROFILES_DATABASE_NAME = "profiles.db";


}
