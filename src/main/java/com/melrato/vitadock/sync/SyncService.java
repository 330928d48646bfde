/*
 * IntentService that runs one command per intent on its worker thread (sync, restore or clean
 * server) and reports through the ResultReceiver carried in the intent. Each command sends
 * STATUS_RUNNING, then STATUS_ERROR with exception details on a caught failure unless canceled,
 * then STATUS_FINISHED. Sync and restore build a fresh progress updater with four operation shares
 * and give one HTTP engine to both the upload and download helpers; done then releases all three.
 * Cancel arrives as its own intent and is handled in onStartCommand before queuing, setting a
 * volatile flag and cancelling the helpers.
 */
package com.melrato.vitadock.sync;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Log;

import com.melrato.vitadock.datautils.CommonConstants;
import com.melrato.vitadock.db.exception.DataBaseException;
import com.melrato.vitadock.sync.exceptions.TokenException;
import com.melrato.vitadock.sync.oauthmethods.SyncHttpEngine;
import com.melrato.vitadock.sync.syncmethods.SyncFromServer;
import com.melrato.vitadock.sync.syncmethods.SyncToServer;

import java.io.IOException;
import java.security.SignatureException;

import junit.framework.Assert;

import org.apache.http.HttpException;
import org.apache.http.auth.AuthenticationException;
import org.json.JSONException;

public class SyncService extends IntentService {
	public static final String EXCEPTION_CLASS_KEY = "EXCEPTION_CLASS_KEY";
	public static final String UPDATE_PROGRESS_MSG_KEY = "MSG";
	public static final String COMMAND_KEY = "COMMAND";
	public static final String CLEAN_SERVER_DB_COMMAND_KEY = "CLEAN_SERVER_DB_COMMAND_KEY";
	public static final String SYNC_COMMAND_KEY = "SYNC_COMMAND";
	public static final String RESTORE_COMMAND_KEY = "RESTORE_COMMAND";
	public static final String RECEIVER_KEY = "RECEIVER";
	public static final String CANCEL_COMMAND_KEY = "CANCEL_COMMAND_KEY";
	/**
	 * Number of operation shares given to the progress updater, so each is worth 25 percent.
	 */
	private static final int SYNC_OPERATION_COUNT = 4;
	public static final int STATUS_RUNNING = 0;
	public static final int STATUS_FINISHED = 1;
	public static final int STATUS_ERROR = 2;
	public static final int STATUS_UPDATE_PROGRESS = 4;

	private ResultReceiver mResultReceiver;
	private SyncProgressUpdater mSyncProgressUpdater;
	volatile private boolean mIsCanceled = false;

	private SyncToServer mSyncToServer = new SyncToServer();
	private SyncFromServer mSyncFromServer = new SyncFromServer();
	private SyncHttpEngine mSyncHttpEngine = new SyncHttpEngine();

	public SyncService() {
		super("SyncService");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// onStartCommand runs on the main thread, so a cancel takes effect while the worker is
		// busy; the cancel intent is still queued afterwards.
		if (intent != null && intent.hasExtra(CANCEL_COMMAND_KEY)) {
			this.cancel();
		}
		int result = super.onStartCommand(intent, flags, startId);
		return result;
	}

	private void cancel() {
        mIsCanceled = true;
        mSyncToServer.cancel();
        mSyncFromServer.cancel();
        mSyncHttpEngine.cancel();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// Gets data from the incoming Intent
		if (mIsCanceled == false) {
			if (!isRunning()) {

				if (intent != null) {

					// Intents without a receiver or a command are ignored, and unknown commands do
					// nothing.
					if (intent.hasExtra(RECEIVER_KEY)
							&& intent.hasExtra(COMMAND_KEY)) {

						mResultReceiver = intent.getParcelableExtra(RECEIVER_KEY);

						// Prepare empty bundle to catch exception
						String command = intent.getStringExtra(COMMAND_KEY);
                        // catchCommonException fills this bundle for the error report.
                        Bundle b = new Bundle();
						if (command.equals(SYNC_COMMAND_KEY)) {
                            sync(b);
                        } else if (command.equals(RESTORE_COMMAND_KEY)) {
                            restore(b);
                        } else if (command.equals(CLEAN_SERVER_DB_COMMAND_KEY)) {
							
                            mResultReceiver.send(STATUS_RUNNING, Bundle.EMPTY);
                            // deleting whole server database
							try
						    {
                              mSyncToServer.cleanServer();
							}
							catch (SignatureException e) {
                                catchCommonException(b, e);
							} catch (org.apache.http.ParseException e) {
                                catchCommonException(b, e);
							} catch (IOException e) {
                                catchCommonException(b, e);
							} catch (AuthenticationException e) {
                                catchCommonException(b, e);
							} catch (HttpException e) {
                                catchCommonException(b, e);
							} catch (TokenException e) {
                                catchCommonException(b, e);
                            }
                            this.stopSelf();
                            // This path sends FINISHED without calling done.
                            mResultReceiver.send(STATUS_FINISHED, Bundle.EMPTY);
                        }
                    }

                }
            } else {
                // asserting if service is running not at assumed time
                Assert.fail("Service is already running. This is research point if situation is possible in app");
            }
        }

    }

    private void restore(Bundle b) {
        mResultReceiver.send(STATUS_RUNNING, Bundle.EMPTY);
        try {
            mSyncProgressUpdater = new SyncProgressUpdater(mResultReceiver,
                    SYNC_OPERATION_COUNT);
            mSyncToServer.init(mSyncProgressUpdater, mSyncHttpEngine);
            mSyncFromServer.init(mSyncProgressUpdater, mSyncHttpEngine);
            mSyncFromServer.restore(getApplicationContext());
        } catch (org.apache.http.ParseException e) {
            catchCommonException(b, e);

        } catch (SignatureException e) {
            catchCommonException(b, e);
        } catch (IOException e) {
            catchCommonException(b, e);
        } catch (JSONException e) {
            catchCommonException(b, e);
        } catch (DataBaseException e) {
            catchCommonException(b, e);
        } catch (AuthenticationException e) {
            catchCommonException(b, e);
        } catch (HttpException e) {
            catchCommonException(b, e);
        } catch (TokenException e) {
            catchCommonException(b, e);
        }
        // Runs after success or any caught failure; an unchecked exception skips it.
        done();
    }

	private void sync(Bundle b) {
        mResultReceiver.send(STATUS_RUNNING, Bundle.EMPTY);
        try {
            // send event still not synced to server
            mSyncProgressUpdater = new SyncProgressUpdater(mResultReceiver,
                    SYNC_OPERATION_COUNT);
            mSyncToServer.init(mSyncProgressUpdater, mSyncHttpEngine);
            mSyncFromServer.init(mSyncProgressUpdater, mSyncHttpEngine);
            // Each step is guarded by the helper's isRunning, so later steps are skipped once it
            // reports false. The order is unsent events, then deletions, then download.
            if (mSyncToServer.isRunning()) {
                mSyncToServer.sendAllNotSynchronizedEvents();
            }
            // send deleted events with corresponding server id
            if (mSyncToServer.isRunning()) {
                mSyncToServer.sendDeletedEvents();
            }

            if (mSyncFromServer.isRunning()) {
                mSyncFromServer.syncFromServer(getApplicationContext());
            }
        } catch (SignatureException e) {
            catchCommonException(b, e);
        } catch (org.apache.http.ParseException e) {
            catchCommonException(b, e);
        } catch (IOException e) {
            catchCommonException(b, e);
        } catch (JSONException e) {
            catchCommonException(b, e);
        } catch (DataBaseException e) {
            catchCommonException(b, e);
        } catch (AuthenticationException e) {
            catchCommonException(b, e);
        } catch (HttpException e) {
            catchCommonException(b, e);
        } catch (TokenException e) {
            catchCommonException(b, e);
        }
        done();
    }
	
	private void done() {
		mSyncToServer.done();
		mSyncFromServer.done();
		mSyncProgressUpdater.close();

		// The shared engine shuts down only after both helpers have finished.
		mSyncHttpEngine.shutdown();

		this.stopSelf();
		// FINISHED follows any ERROR, so receivers see the error first.
		mResultReceiver.send(STATUS_FINISHED, Bundle.EMPTY);
	}

	private void catchCommonException(Bundle b, Exception e) {

		// After a cancel, exceptions are only swallowed and nothing but FINISHED is reported.
		if (!mIsCanceled) {
			b.putString(EXCEPTION_CLASS_KEY, e.getClass().getName());
			b.putString(Intent.EXTRA_TEXT, e.toString());
			e.printStackTrace();

			mResultReceiver.send(STATUS_ERROR, b);
		}
	}

    public boolean isRunning() {
        // True only when both helpers report running.
        return mSyncToServer.isRunning() && mSyncFromServer.isRunning();
    }

	@Override
	public void onDestroy() {
		super.onDestroy();
        Log.i(CommonConstants.DEBUG_LOG_TAG, "SyncService onDestroy()");
	}

}
