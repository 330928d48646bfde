/*
 * Runs a data export as an Android AsyncTask. The background step queries the database for the
 * configured range, builds month and week models, and writes a CSV and/or HTML file into a per-run
 * session directory. Results go back to the caller's Handler.Callback as a Message whose arg1 is
 * FINISHED_MSG, EXCEPTION_MSG (with the exception in obj) or CANCELED. A synchronized mCanRunning
 * flag, cleared on cancellation, is checked before each document so a cancelled run skips the
 * remaining files, and stop() is forwarded to the helpers. The cursor is closed on the UI thread.
 */
package com.melrato.vitadock.report;

import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.melrato.vitadock.datautils.CommonConstants;
import com.melrato.vitadock.db.MainDBManager;
import com.melrato.vitadock.db.exception.DataBaseException;
import com.melrato.vitadock.models.SettingsGeneral;
import com.melrato.vitadock.report.csv.CSVDocument;
import com.melrato.vitadock.report.html.HTMLDocument;
import com.melrato.vitadock.report.model.EventsDivByWeeks;
import com.melrato.vitadock.report.model.EventsInMonth;
import com.melrato.vitadock.report.model.ExportModelCreator;
import com.melrato.vitadock.report.model.SettingsPack;
import com.melrato.vitadock.structures.HoursRangesPerDayConfig;
import com.melrato.vitadock.utils.FileCache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

/**
 * Tool for exporting data to file.
 */
public class ExportFileController extends
		AsyncTask<Object, Object, Object> {
	public static final int UPDATE_PROGRESS_MSG = 0;
	public static final int FINISHED_MSG = 1;
	public static final int CANCELED = 2;
	public static final int EXCEPTION_MSG = 3;
	/**
	 * Hour boundaries shared by all instances, wrapped once in hourRanges and handed to the model
	 * creator.
	 */
	private static int[] HOURS_RANGES_INT = { 0, 12, 16, 24 };
	private static HoursRangesPerDayConfig hourRanges = new HoursRangesPerDayConfig(
			HOURS_RANGES_INT);

	private Cursor mCursor;
	private CSVDocument mCsv;
	private HTMLDocument mHtml;
	private EventsInMonth monthEvents;
	private EventsDivByWeeks weeksEvents;

	private Handler.Callback mCallback;
	private Context mCtx;
	private ExportConfig mExportCfg;
	private boolean mCanRunning;
	private FileCache mFileCache;
	private SettingsGeneral mSettingsGeneral;
	private ExportModelCreator mExportModelCreator;
	private String mCSVFilePath;
	private String mHtmlFilePath;
	private SettingsPack mSettingsPack;

	/**
	 * Document writers are created only for types present in targetExport; a null writer later
	 * means that file is skipped.
	 */
	public ExportFileController(Handler.Callback callback, Context ctx,
			ExportConfig exportConfig, SettingsPack settingsPack)
			throws DataBaseException {
		super();
		mCallback = callback;
		mCtx = ctx;
		mExportCfg = exportConfig;
		mSettingsPack = settingsPack;
		mSettingsGeneral = settingsPack.mSettingsGeneral;
		mCanRunning = true;
		mFileCache = new FileCache();
		if (mExportCfg.targetExport.contains(ExportConfig.CSV)) {
			mCsv = new CSVDocument(settingsPack);
		}
		if (mExportCfg.targetExport.contains(ExportConfig.HTML)) {
			mHtml = new HTMLDocument(settingsPack);
		}
		mExportModelCreator = new ExportModelCreator();

	}

	@Override
	protected Object doInBackground(Object... params) {

		Message msg = new Message();
		try {
			export();
			setFinishedMsg(msg);

		} catch (DataBaseException e) {
			setExceptionMsg(msg, e);
		} catch (PackageManager.NameNotFoundException e) {
			setExceptionMsg(msg, e);
		} catch (IOException e) {
			setExceptionMsg(msg, e);
		}

		return msg;
	}

	private void setExceptionMsg(Message msg, Exception e) {
		msg.arg1 = EXCEPTION_MSG;
		msg.obj = e;
	}

	private void setFinishedMsg(Message msg) {
		msg.arg1 = FINISHED_MSG;
	}

	public void export() throws DataBaseException, IOException,
			PackageManager.NameNotFoundException {
		// The end bound is mExcludedEndTimeRange - 1, the last millisecond before the excluded
		// end, while prepareModel gets the unmodified exclusive end.
		mCursor = MainDBManager.getInstance().getCursorFromRange(
				mSettingsGeneral.getActiveModules(),
				mExportCfg.mIncludedStartTimeRange,
				mExportCfg.mExcludedEndTimeRange - 1, true, false);
		// With no rows, no directory or file is created and the paths stay null, yet
		// doInBackground still reports FINISHED_MSG.
		if (mCursor.getCount() > 0) {

			mFileCache.createSessionDirectory(
					mExportCfg.directoryPath, mExportCfg.sessionDirName);
			File file;
			// Must run before either writer, since it fills monthEvents and weeksEvents, which the
			// writers read.
			prepareModel(mCursor, mExportCfg.mIncludedStartTimeRange,
					mExportCfg.mExcludedEndTimeRange);
			if (getCanRunning() && mCsv != null) {
				file = mFileCache.createFileInSessionDir(mExportCfg
						.getTargetFileName(ExportConfig.CSV));
				FileOutputStream fos = new FileOutputStream(file);
				mCsv.start(fos, mCtx, monthEvents);
				// The path is recorded only after the writer returns, so getExportedFilePath stays
				// null for a document whose writer threw.
				mCSVFilePath = file.getAbsolutePath();
				fos.close();
			}

			if (getCanRunning() && mHtml != null) {
				file = mFileCache.createFileInSessionDir(mExportCfg
						.getTargetFileName(ExportConfig.HTML));
				FileOutputStream fos = new FileOutputStream(file);
				mHtml.start(fos, mCtx, weeksEvents, monthEvents);
				mHtmlFilePath = file.getAbsolutePath();
				fos.close();
			}

		}

	}

	private void prepareModel(Cursor c, long mIncludeStartTime,
			long mExcludedEndTime) throws DataBaseException {

		// The boolean tells the creator whether HTML is requested. The CSV writer reads only
		// monthEvents, while the HTML writer reads both models.
		mExportModelCreator.createModelFromCursor(c, mIncludeStartTime,
				mExcludedEndTime, hourRanges,
				mExportCfg.targetExport.contains(ExportConfig.HTML),
				mSettingsPack);
		monthEvents = mExportModelCreator.monthEvents;
		weeksEvents = mExportModelCreator.weeksEvents;

	}

	@Override
	protected void onPostExecute(Object result) {
		closeCursor();

		if (result instanceof Message) {
			Message msg = (Message) result;
			mCallback.handleMessage(msg);
		}
	}

	private void closeCursor() {
		if (mCursor != null) {
			mCursor.close();
			Log.i(CommonConstants.DEBUG_LOG_TAG, "Export cursor close");
		}
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		setCanRunning(false);
		stopExporting();
		closeCursor();
		Message msg = new Message();
		msg.arg1 = CANCELED;
		mCallback.handleMessage(msg);
	}

	private void stopExporting() {
		setCanRunning(false);
		if (mFileCache != null) {
			mFileCache.stop();
		}
		if (mExportModelCreator != null) {
			mExportModelCreator.stop();
		}
		if (mCsv != null) {
			mCsv.stop();
		}
		if (mHtml != null) {
			mHtml.stop();
		}
	}

	/**
	 * Synchronized because the flag is written on the UI thread in onCancelled and read from the
	 * background thread in export.
	 */
	public synchronized boolean getCanRunning() {
		return mCanRunning;
	}

	private synchronized void setCanRunning(boolean is) {
		mCanRunning = is;
	}

	/**
	 * Lists the CSV path first, then the HTML path; the list is empty when nothing was written.
	 */
	public List<String> getExportedFilePaths() {
		List<String> list = new LinkedList<String>();
		if (mCSVFilePath != null) {
			list.add(mCSVFilePath);
		}
		if (mHtmlFilePath != null) {
			list.add(mHtmlFilePath);
		}
		return list;
	}

	public String getExportedFilePath(int target) {
		if (target == ExportConfig.CSV) {
			return mCSVFilePath;
		} else if (target == ExportConfig.HTML) {
			return mHtmlFilePath;
		} else {
			return null;
		}

	}

	public ExportConfig getExportConfig() {
		return mExportCfg;
	}

	/**
	 * Runs the export on the calling thread. The Message is discarded and onPostExecute is not
	 * reached, so neither the callback nor closeCursor is called.
	 */
	public void testStart() {
		Object[] obj = null;
		doInBackground(obj);

	}

}
