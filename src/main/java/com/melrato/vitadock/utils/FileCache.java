/*
 * Prepares a per-session working directory inside a cache directory and hands out files in it.
 * createSessionDirectory must run first, since it sets the paths the other methods build on. It
 * empties the cache directory once its contents reach the size limit, then recreates the session
 * directory empty. stop() clears a flag that makes this class's recursive cleanup quit early.
 */
package com.melrato.vitadock.utils;

import java.io.File;
import java.io.IOException;

public class FileCache {
	private String mSessionCacheDirPath;
	private String mCacheDirPath;
	/**
	 * 1024 * 5120 = 5,242,880 bytes (5 MiB), compared against block-rounded disk usage.
	 */
	private static final long MAX_EXPORT_CACHE_SIZE = 1024 * 5120;

	private boolean mCanWorking;

	public void createSessionDirectory(String aCacheDirPath, String aSessionDir) throws IOException {
		mCanWorking = true;
		mCacheDirPath = aCacheDirPath;
		createCacheDirectory(mCacheDirPath);
		releaseFreeSpaceToLimit(mCacheDirPath, MAX_EXPORT_CACHE_SIZE);
		mSessionCacheDirPath = mCacheDirPath + "/" + aSessionDir;
		// Uses FileUtil's deletion, so this reset is not cut short by stop().
		FileUtil.deleteDirectory(new File(mSessionCacheDirPath));
		FileUtil.createDirectory(mSessionCacheDirPath);
	}

	public void deleteSessionDirectory() throws IOException {
		deleteDirectory(new File(mSessionCacheDirPath));
	}

	public void stop() {
		mCanWorking = false;
	}

	public File createFileInSessionDir(String aFileName) throws IOException {
		return FileUtil.recreateFile(mSessionCacheDirPath + "/" + aFileName);
	}

	public File getFileFromSessionDir(String aFileName) {
		return new File(mSessionCacheDirPath + "/" + aFileName);
	}

	private void createCacheDirectory(String aCacheDirPath) throws IOException {
		File cacheDir = new File(aCacheDirPath);

		if(!cacheDir.exists()) {
			FileUtil.createDirectory(aCacheDirPath);
		}
	}

	private void releaseFreeSpaceToLimit(String aCacheDirPath, long aSizeToFitOnDisk) throws IOException {
		if(FileUtil.isDirectoryLimitSizeReached(aCacheDirPath, aSizeToFitOnDisk)) {
			cleanDirectory(new File(aCacheDirPath));
		}
	}

	private boolean deleteDirectory(File path) throws IOException {
		cleanDirectory(path);

		return path.delete();
	}

	private boolean cleanDirectory(File path) throws IOException {
		if(path.exists()) {
			File[] files = path.listFiles();

			for(int i = 0; i < files.length; i++) {
				// The flag is checked before each entry, so after stop() the remaining entries are
				// left in place.
				if(!mCanWorking) {
					break;
				}
				if(files[i].isDirectory()) {
					deleteDirectory(files[i]);
				} else {
					if (!files[i].delete()) {
						throw new IOException();
					}
				}
			}
		}

		return true;
	}
}
