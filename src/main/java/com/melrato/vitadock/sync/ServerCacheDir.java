/*
 * Writes JSON payloads to numbered files in a per-session cache directory and reads them back in
 * the same order, kept separately for each event type. init must run before any other call: it
 * creates the session directory under the app cache's "server" folder and sets a save counter and
 * a read counter to 0 for each of seven types. saveNextJSON writes the file at the current save
 * index and then advances that index. getNextJSON reads the file at the current read index and
 * then advances it, so reads replay saves first-in first-out.
 */
package com.melrato.vitadock.sync;

import android.content.Context;

import com.melrato.vitadock.datautils.CommonConstants;
import com.melrato.vitadock.datautils.EventUtils;
import com.melrato.vitadock.utils.FileCache;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ServerCacheDir {

	private final String SERVER_CACHE_DIR_NAME = "server";
	
	private final String TEMPORARY_JSON_FILE_NAME_PREFIX = "Module_";

	private final String TEMPORARY_JSON_FILE_NAME_EXTENSION = ".json";

	
	private FileCache mFileCache;

	/**
	 * Each counter is the index of the next file for its type; for the save counter, it is also
	 * the number of files saved so far.
	 */
	private HashMap<Integer, Integer> mSaveFileIdxByType;
	private HashMap<Integer, Integer> mReadFileIdxByType;
	
	public ServerCacheDir() throws IOException {
	}

	public void init(Context ctx) throws IOException {
		
		String cacheDirPath = ctx.getCacheDir().getAbsolutePath() + "/" + SERVER_CACHE_DIR_NAME;
		// Names the session directory after the current time in milliseconds.
		String sessionDirName = "" + System.currentTimeMillis();
		
		mFileCache = new FileCache();
		mFileCache.createSessionDirectory(cacheDirPath, sessionDirName);
		
		// file counters per event type
		mSaveFileIdxByType = new HashMap<Integer, Integer>();
		// Only these seven types have counters.
		mSaveFileIdxByType.put(CommonConstants.TYPE_GLUCO, 0);
		mSaveFileIdxByType.put(CommonConstants.TYPE_INSULIN, 0);
		mSaveFileIdxByType.put(CommonConstants.TYPE_CARBO, 0);
		mSaveFileIdxByType.put(CommonConstants.TYPE_CARDIO, 0);
		mSaveFileIdxByType.put(CommonConstants.TYPE_TARGET, 0);
		mSaveFileIdxByType.put(CommonConstants.TYPE_THERMO, 0); 
		mSaveFileIdxByType.put(CommonConstants.TYPE_TRACKER, 0);
		
		mReadFileIdxByType = new HashMap<Integer, Integer>();
		mReadFileIdxByType.put(CommonConstants.TYPE_GLUCO, 0);
		mReadFileIdxByType.put(CommonConstants.TYPE_INSULIN, 0);
		mReadFileIdxByType.put(CommonConstants.TYPE_CARBO, 0);
		mReadFileIdxByType.put(CommonConstants.TYPE_CARDIO, 0);
		mReadFileIdxByType.put(CommonConstants.TYPE_TARGET, 0);
		mReadFileIdxByType.put(CommonConstants.TYPE_THERMO, 0);
		mReadFileIdxByType.put(CommonConstants.TYPE_TRACKER, 0);
		
	}

	
	public void saveNextJSON(int type, String json) throws IOException {

		// For example, the third save of a type produces Module_<type name>_2.json.
		String fileName = TEMPORARY_JSON_FILE_NAME_PREFIX + 
				EventUtils.getNameOfType(type) + "_" + String.valueOf(mSaveFileIdxByType.get(type)) + 
					TEMPORARY_JSON_FILE_NAME_EXTENSION;

		FileOutputStream fos = null;
		try {
		
			File file = mFileCache.createFileInSessionDir(fileName);		
			fos = new FileOutputStream (file);			
			// getBytes encodes with the platform default charset, and baos.toString in getNextJSON
			// decodes with that same default.
			byte[] bytes = json.getBytes();
			fos.write(bytes, 0, bytes.length);			
			fos.flush();
			
			// The counter advances only after the write and flush succeed, so a failed write
			// leaves its index to be used again. For a type with no counter, unboxing a null here
			// throws NullPointerException.
			int typeSaveFileIdx = mSaveFileIdxByType.get(type);
			
			mSaveFileIdxByType.put(type, typeSaveFileIdx + 1);
		}
		finally {
			if( fos != null )
				fos.close();
		}
	}

	
	public String getNextJSON(int type) throws IOException {
		
		String fileName = TEMPORARY_JSON_FILE_NAME_PREFIX + 
				EventUtils.getNameOfType(type) + "_" + String.valueOf(mReadFileIdxByType.get(type)) + 
					TEMPORARY_JSON_FILE_NAME_EXTENSION;
		
		
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		
        FileInputStream fis = null; 
		
		try {
			
			File file = mFileCache.getFileFromSessionDir(fileName);			
            fis = new FileInputStream(file);
            
            // Copies the file in 4 KB chunks until read returns -1 at the end of the stream.
            byte[] buffer = new byte[4096];
            int len;
            while( (len = fis.read(buffer)) != -1 ) {
                baos.write(buffer, 0, len);
            }
			
            // The read counter advances only after the whole file has been read, so if opening or
            // reading fails, the same index is tried again on the next call.
            int typeReadFileIdx = mReadFileIdxByType.get(type);

			mReadFileIdxByType.put(type, typeReadFileIdx + 1);            	
		}
		finally {
			
            if( fis != null )
                fis.close();
		}
        
        return baos.toString();
	}

	
	public void deleteSessionDirectory() throws IOException {
		mFileCache.deleteSessionDirectory();
	}


	/**
	 * Counts saves, not reads.
	 */
	public int getCount(int type) {
		return mSaveFileIdxByType.get(type);
	}

	public List<Integer> getSavedModules() {
		// Starts as the immutable shared empty list and is replaced by an ArrayList on the first
		// match, so a result with no saved types cannot be changed.
		List<Integer> typesList = Collections.emptyList();
		
		Iterator<HashMap.Entry<Integer, Integer>> i = mSaveFileIdxByType.entrySet().iterator();
		while( i.hasNext() ) {
			Map.Entry<Integer, Integer> t = i.next();
			if( t.getValue() > 0 ) {
				// The order of the result follows HashMap iteration order, not the order of the
				// types.
				if( typesList.isEmpty() )
					typesList = new ArrayList<Integer>( mSaveFileIdxByType.size() );
						
				typesList.add( t.getKey());
			}
		}
		
		return typesList;
	}


}
