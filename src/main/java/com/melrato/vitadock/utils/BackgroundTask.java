package com.melrato.vitadock.utils;

/**
 * The Interface BackgroundTask.
 */
public interface BackgroundTask {
	
	/**
	 * Do in background.
	 *
	 * @return the object
	 */
	Object doInBackground();

	/**
	 * Show progress.
	 */
	void onPreExecute();

	/**
	 * Hide progress.
	 */
	void onPostExecute(final Object aResponce);

	/**
	 * Canceled progress.
	 */
	void cancel();
}
