/*
 * Records in a private SharedPreferences file whether an error occurred and the name of its
 * exception, so the record outlasts the process. init must run first because every read and write
 * goes through the stored context, and close drops that context. init writes a reset state only
 * when the flag key is missing, so an error recorded in an earlier run is kept until cleanError is
 * called.
 */
package com.melrato.vitadock.managers;

import android.content.Context;
import android.content.SharedPreferences;

public final class RescueManager {

	public static final String PREFS_NAME = "RecorveryPrefsFile";
	public static final String ERROR_OCCURED = "ERROR_OCCURED";
	public static final String EXCEPTION_NAME_KEY = "EXCEPTION_NAME_KEY";
	
	Context mCtx;
	private static final RescueManager _INSTANCE = new RescueManager();
	
	private RescueManager() {}
	public final static RescueManager getInstance() {
		return _INSTANCE;
	}
	public void init(Context ctx) {
		mCtx = ctx;
		if (!getPreferences().contains(ERROR_OCCURED)) {
			cleanError();
		}
	}
	public void close() {
		mCtx = null;
	}
	
	/**
	 * A null name leaves any previously stored name unchanged, and commit writes both values
	 * synchronously.
	 */
	public void setErrorOccured(String exceptionName) {
		final SharedPreferences.Editor editor = getPreferencesEditor();
		editor.putBoolean(ERROR_OCCURED, true);
		if (exceptionName != null)
			editor.putString(EXCEPTION_NAME_KEY, exceptionName);
		editor.commit();
	}
	public String getErrorName() {
		// The stored name is returned only while the flag is true; otherwise the result is null
		// even though a name value stays stored.
		return wasErrorOccured() ? getPreferences().getString(EXCEPTION_NAME_KEY, null) : null;
	}
	public void cleanError() {
		final SharedPreferences.Editor editor = getPreferencesEditor();
		editor.putBoolean(ERROR_OCCURED, false);
		// Stores a placeholder of 1024 NUL characters as the exception name
		editor.putString(EXCEPTION_NAME_KEY, new String(new byte[1024])); 
		editor.commit();
	}
	public boolean wasErrorOccured() {
		return getPreferences().getBoolean(ERROR_OCCURED, false);
	}
	private SharedPreferences getPreferences() {
		return mCtx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}
	private SharedPreferences.Editor getPreferencesEditor() {
		final SharedPreferences.Editor editor = mCtx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
		return editor;
	}
	
}
