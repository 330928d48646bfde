/*
 * Activity that, as soon as it is created, runs a full export synchronously on the main thread for
 * a fixed month clipped to the present, then opens the HTML result in the browser. testComments
 * initializes ProfileManager and logs in the last logged profile before anything else, because
 * prepareExportConfig and prepareSettingsPack both read the current logged profile for names and
 * settings. It calls ExportFileController.export directly instead of executing the task, so the
 * callback is never invoked on this path, and a database error only prints a stack trace.
 */
package com.melrato.vitadock.report;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.melrato.vitadock.datautils.CommonConstants;
import com.melrato.vitadock.db.MainDBManager;
import com.melrato.vitadock.db.exception.DataBaseException;
import com.melrato.vitadock.managers.ProfileManager;
import com.melrato.vitadock.managers.SettingsManager;
import com.melrato.vitadock.models.ProfileData;
import com.melrato.vitadock.report.model.SettingsPack;
import com.melrato.vitadock.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.HashSet;

public class FakeExportActivity extends Activity {

	private long mIncludedStartTimeRange;
	private long mExcludedEndTimeRange;

	private Cursor mCursor;
	MainDBManager mDb;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			testComments();
		} catch (DataBaseException e) {
			e.printStackTrace();
		}
	}

	public void testComments() throws DataBaseException {

		// The range starts on the first day of the chosen month and ends, exclusively, on the
		// first day of the next one.
		mIncludedStartTimeRange = Utils
				.getTimestampOfFirstDayOfMonth(7, 2012);
		mExcludedEndTimeRange = Utils.getTimestampNextMonthFirstDay(7, 2012);
		Utils.logAwa((new Date(mExcludedEndTimeRange)).toLocaleString());
		long currentTime = System.currentTimeMillis();
		// The returned array is read as [start, end], replacing both bounds with the range
		// adjusted against the current time.
		long[] timeRange = Utils.correctTimestampRangeToPresentTime(
				currentTime, mIncludedStartTimeRange, mExcludedEndTimeRange);

		mIncludedStartTimeRange = timeRange[0];
		mExcludedEndTimeRange = timeRange[1];

		ProfileManager pm = ProfileManager.getInstance();
		ProfileManager.getInstance().init(FakeExportActivity.this);
		pm.loginForTestOnly(this, ProfileManager.getInstance()
				.findLastLoggedProfile().getmId());

		int[] modules = SettingsManager.getInstance().getGeneralSettings()
				.getActiveModules();
		// This cursor is separate from the one the controller opens in export; it is closed after
		// the browser is started.
		mCursor = MainDBManager.getInstance().getCursorFromRange(modules,
				mIncludedStartTimeRange, mExcludedEndTimeRange - 1, true, true);

		ExportConfig config = prepareExportConfig();

		Handler.Callback callback = new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				Log.i(CommonConstants.DEBUG_LOG_TAG, "END EXPORTING");
				return false;
			}
		};

		ExportFileController ex = new ExportFileController(callback,
				FakeExportActivity.this, config, prepareSettingsPack());
		try {
			// Blocks the main thread until both files are written; the shared database manager is
			// closed right after.
			ex.export();
			MainDBManager.getInstance().close();

			openWebBrowserWithFile(ex.getExportedFilePath(ExportConfig.HTML));
			mCursor.close();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	private SettingsPack prepareSettingsPack() {
		SettingsPack settingsPack = new SettingsPack();
		settingsPack.mProfileData = ProfileManager.getInstance()
				.getCurrentLoggedProfile();
		SettingsManager sm = SettingsManager.getInstance();
		settingsPack.mSettingsGeneral = sm.getGeneralSettings();
		settingsPack.mSettingsCardio = sm.getCardioSettings();
		settingsPack.mSettingsGluco = sm.getGlucoSettings();
		settingsPack.mSettingsTarget = sm.getTargetSettings();
		settingsPack.mSettingsThermo = sm.getThermoSettings();
		return settingsPack;
	}

	private void openWebBrowserWithFile(String path) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// The explicit component targets the platform browser activity; startActivity throws
		// ActivityNotFoundException if that component is absent.
		intent.setComponent(new ComponentName("com.android.browser",
				"com.android.browser.BrowserActivity"));
		intent.setType("text/html");
		intent.setData(Uri.parse("file://" + path));
		startActivity(intent);
	}

	private ExportConfig prepareExportConfig() {
		// Requests both document types. targetExport is also assigned below because ExportConfig
		// builds the names from that field, not from its constructor argument.
		HashSet<Integer> targetDocs = new HashSet<Integer>(2);
		targetDocs.add(ExportConfig.CSV);
		targetDocs.add(ExportConfig.HTML);

		ExportConfig config = new ExportConfig(FakeExportActivity.this,
				targetDocs);
		config.mIncludedStartTimeRange = mIncludedStartTimeRange;
		config.mExcludedEndTimeRange = mExcludedEndTimeRange;
		// Exports go under a "melrato" folder on external storage, in a new timestamped session
		// directory on each run.
		File f = new File(Environment.getExternalStorageDirectory(), "melrato");
		config.directoryPath = f.getAbsolutePath();
		config.sessionDirName = "export_session_"
				+ System.currentTimeMillis();
		ProfileData profileData = ProfileManager.getInstance()
				.getCurrentLoggedProfile();
		// The name and surname end up in both file names through the export file-name format.
		config.name = profileData.getName();
		config.surname = profileData.getSurname();
		config.targetExport = targetDocs;
		return config;
	}
}
