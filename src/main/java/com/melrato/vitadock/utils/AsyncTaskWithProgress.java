package com.melrato.vitadock.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

/**
 * The Class AsyncTaskWithProgress.
 *
 */
public class AsyncTaskWithProgress extends AsyncTask<Object, Object, Object> implements Handler.Callback {

	/** The context. */
	Context mCtx;

	/** The dialog. */
	ProgressDialog dialog;

	/** The m background task. */
	BackgroundTask mBackgroundTask;

	/** The Constant UPDATE_PROGRESS_MSG. */
	public static final int UPDATE_PROGRESS_MSG = 0;

	/** The m initial msg. */
	String mInitialMsg;

	/**
	 * Instantiates a new async task with progress.
	 *
	 * @param appCtx the app ctx
	 * @param backgroundTask the background task
	 */
	public AsyncTaskWithProgress(Context appCtx, BackgroundTask backgroundTask) {
		mCtx = appCtx;
		mBackgroundTask = backgroundTask;
	}

	/**
	 * Instantiates a new async task with progress.
	 *
	 * @param appCtx the app ctx
	 * @param backgroundTask the background task
	 * @param initialMsg the initial msg
	 */
	public AsyncTaskWithProgress(Context appCtx, BackgroundTask backgroundTask, String initialMsg) {
		this(appCtx, backgroundTask);

		mInitialMsg = initialMsg;
	}

	/**
	 * Updates the progress message.
	 *
	 * @param param the progress values, the first one is the message
	 */
	@Override
	protected void onProgressUpdate(Object... param) {
		super.onProgressUpdate(param);

		// The first progress value must be a CharSequence, or the cast throws.
		dialog.setMessage((CharSequence) param[0]);
	}

	/**
	 * Show progress.
	 */
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		prepareProgressDialog();
		dialog.show();
		mBackgroundTask.onPreExecute();
	}

	/**
	 * Prepare progress dialog.
	 */
	private void prepareProgressDialog() {
		// Pressing back closes the dialog and cancels the background task; the AsyncTask is not
		// cancelled here.
		dialog = new ProgressDialog(mCtx) {

			@Override
			public void onBackPressed() {
				super.onBackPressed();

				mBackgroundTask.cancel();
			}

		};
		dialog.setIndeterminate(true);
		dialog.setCancelable(true);

		if(mInitialMsg != null) {
			dialog.setMessage(mInitialMsg);
		}
	}

	@Override
	protected Object doInBackground(Object... params) {
		return mBackgroundTask.doInBackground();
	}

	/**
	 * Hide progress.
	 */
	@Override
	protected void onCancelled() {
		// The dialog is created in onPreExecute, so this runs only after the task has started.
		if(dialog.isShowing()) {
			dialog.dismiss();
		}
		super.onCancelled();
	}

	@Override
	protected void onPostExecute(Object result) {
		if(dialog.isShowing()) {
			dialog.dismiss();
		}

		mBackgroundTask.onPostExecute(result);
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch(msg.what) {
		case UPDATE_PROGRESS_MSG:
			dialog.setMessage((String) msg.obj);
			break;

		default:
			break;
		}

		// Returning false lets the message go on to the Handler's own handleMessage.
		return false;
	}
}
