/*
 * Robolectric tests of the report screen, opened from the main menu through showExport. Its
 * AsyncTasks are routed to a PausedExecutorService, so background work such as deleting or
 * exporting runs only when runBackground calls runAll, and a short idle afterwards lets the tasks'
 * results reach the UI. The tests cover the month list with its navigation and marked deletion,
 * the CSV and HTML export with their encoding and quoting, the queueing of server ids on delete,
 * the alerts for a refused delete and an empty export, a body water cell of the week table, and
 * the division of a period into weeks.
 */
package com.melrato.vitadock.ui.activities.common;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.widget.ListView;

import com.melrato.vitadock.AppRun;
import com.melrato.vitadock.R;
import com.melrato.vitadock.db.MainDBManager;
import com.melrato.vitadock.managers.ProfileManager;
import com.melrato.vitadock.models.CommentData;
import com.melrato.vitadock.models.EventData;
import com.melrato.vitadock.models.GlucoData;
import com.melrato.vitadock.models.ProfileData;
import com.melrato.vitadock.models.RemovedEventDataServerId;
import com.melrato.vitadock.models.TargetData;
import com.melrato.vitadock.models.ThermoData;
import com.melrato.vitadock.report.html.week.TargetBodyWaterHtmlWeekRowCreator;
import com.melrato.vitadock.report.model.EventsDivByWeeks;
import com.melrato.vitadock.structures.HoursRangesPerDayConfig;
import com.melrato.vitadock.structures.WeekRangeContainer;
import com.melrato.vitadock.sync.activities.SyncSettingsTest;
import com.melrato.vitadock.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ReportActivityTest {

	/**
	 * Holds queued tasks until runAll, which lets a test check the state both before and after the
	 * background work.
	 */
	private final PausedExecutorService mBackground = new PausedExecutorService();

	private MainMenuActivity start() {
		// The override is set before the menu starts, so that every task of the menu and the
		// report goes to the paused executor.
		ShadowPausedAsyncTask.overrideExecutor(mBackground);
		return (MainMenuActivity) AppRun.start();
	}

	/** Opens the report from the main menu, with the app's background tasks run on demand. */
	private static ReportActivity openReport(MainMenuActivity aMenu) {
		aMenu.showExport(null);
		AppRun.idle(1000);
		return (ReportActivity) AppRun.next();
	}

	private void runBackground() {
		mBackground.runAll();
		AppRun.idle(100);
	}

	@Test
	public void monthListGoesBackAndForthAndDeletesMarked() throws Exception {
		long now = System.currentTimeMillis();
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(now);
		c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), 1, 0, 0, 0);
		c.set(Calendar.MILLISECOND, 0);
		long monthStart = c.getTimeInMillis();
		// A fifth of the time elapsed this month, so steps one to four fall between the month's
		// start and now. For example, 10 days in, the step is 2 days and the events land 2, 4, 6
		// and 8 days after the start.
		long step = (now - monthStart) / 5;
		MainDBManager db = MainDBManager.getInstance();
		for (int i = 1; i <= 3; i++) {
			db.addEvent(new EventData(monthStart + i * step, 0, new GlucoData(90 + i, 0, 70, 140)));
		}
		db.addEvent(new EventData(monthStart + 4 * step, 5, new ThermoData(36.6, 0, 36, 37.5)));
		// One reading an hour before the month starts (seen only in the previous month) and one an
		// hour ahead. The future one is left out of the current list but stays in the database.
		db.addEvent(new EventData(monthStart - 3600000L, 0, new GlucoData(100, 0, 70, 140)));
		db.addEvent(new EventData(now + 3600000L, 0, new GlucoData(110, 0, 70, 140)));

		ReportActivity report = openReport(start());
		ListView list = report.findViewById(R.id.report_vd_list_view_id);
		// The three gluco readings plus the thermo reading of this month.
		assertEquals(4, list.getCount());
		report.prevMonth(null);
		assertEquals(1, list.getCount());
		report.nextMonth(null);
		assertEquals(4, list.getCount());

		// the list is newest first: mark the thermo event and the newest gluco event
		report.editOrDoneEdit(null);
		list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
		// The first two rows are the thermo reading and the gluco reading of 93, so the 91 and 92
		// readings remain.
		list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
		report.delete(null);
		runBackground();
		assertEquals(2, list.getCount());
		// Both types over all time, oldest first: 100 from the previous month, the two kept
		// readings, and the future 110.
		List<EventData> left = db.getDataFromRange(new int[] { 0, 5 }, 0, Long.MAX_VALUE, true, false);
		assertEquals(4, left.size());
		double[] values = { 100, 91, 92, 110 };
		for (int i = 0; i < values.length; i++) {
			assertEquals(values[i], ((GlucoData) left.get(i).getMeasurment()).getValueInUnits(0), 0.01);
		}
	}

	@Test
	public void exportWritesCsvAndHtmlAndOffersThem() throws Exception {
		ProfileManager pm = ProfileManager.getInstance();
		ProfileData profile = pm.getCurrentLoggedProfile();
		// An umlaut and ß check that the name survives in the file names, the CSV and the HTML.
		profile.setName("Jürgen");
		profile.setSurname("Weiß");
		profile.setSex(1);
		profile.setHeightInCm(180);
		profile.setHeightUnit(0);
		pm.addOrUpdate(profile);
		long now = System.currentTimeMillis();
		MainDBManager db = MainDBManager.getInstance();
		db.addEvent(new EventData(now - 1000, 0, new GlucoData(123, 0, 70, 140),
				new CommentData(-1, "tired; \"low\"", -1, -1)));
		db.addEvent(new EventData(now - 2000, 5, new ThermoData(37.2, 0, 36, 37.5)));

		ReportActivity report = openReport(start());
		report.submit(null);
		runBackground();

		Intent send = AppRun.nextIntent();
		assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
		assertTrue(send.getStringExtra(Intent.EXTRA_SUBJECT).contains("Jürgen Weiß"));
		ArrayList<Uri> uris = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		assertEquals(2, uris.size());
		File csv = new File(uris.get(0).getPath());
		File html = new File(uris.get(1).getPath());
		// The shared files are written under the "export" folder of the external cache.
		assertTrue(csv.getCanonicalPath().startsWith(new File(report.getExternalCacheDir(), "export").getCanonicalPath()));
		assertTrue(csv.getName().endsWith("_Jürgen_Weiß.csv"));
		assertTrue(html.getName().endsWith("_Jürgen_Weiß.html"));

		List<String> rows = Files.readAllLines(csv.toPath(), StandardCharsets.UTF_8);
		// The period row follows the "From;To" header and begins with the first day of the current
		// month.
		int period = rows.indexOf("From;To") + 1;
		Calendar c = Calendar.getInstance();
		c.set(Calendar.DAY_OF_MONTH, 1);
		assertTrue(rows.get(period).startsWith(Utils.formatDate(c.getTimeInMillis(), report) + ";"));
		assertTrue(rows.contains("Jürgen;Weiß;;Female;180 cm;cm"));
		// The reading sits two rows below the section's title row, with the comment as the last
		// field.
		assertTrue(rows.get(rows.indexOf(report.getString(R.string.report_html_gluco_Results)) + 2)
				.endsWith(";123;;;;;;;\"tired; \"\"low\"\"\""));
		assertTrue(rows.get(rows.indexOf(report.getString(R.string.report_html_thermo_Results_Temperature)) + 2)
				.contains(";37.2;"));

		// the page is read in the charset it declares
		byte[] bytes = Files.readAllBytes(html.toPath());
		// ISO-8859-1 maps each byte to one char, which is enough to find the ASCII charset
		// declaration; the bytes are then decoded again in the charset that was found.
		Matcher m = Pattern.compile("charset=([\\w-]+)").matcher(new String(bytes, StandardCharsets.ISO_8859_1));
		assertTrue(m.find());
		String page = new String(bytes, m.group(1));
		assertTrue(page.contains("Jürgen Weiß"));
		assertTrue(page.contains(report.getString(R.string.report_html_table_title)));
		assertTrue(page.contains("123 <span class=\"unit\">mg/dL"));
		assertTrue(page.contains("37.2 <span class=\"unit\">&#176;C"));
		// In HTML the quotes are escaped as &quot; rather than doubled.
		assertTrue(page.contains("tired; &quot;low&quot;"));
	}

	@Test
	public void deleteWhileSignedInQueuesTheServerId() throws Exception {
		MainMenuActivity menu = start();
		// Signed in, a deleted event that has a server id is recorded so that its removal can be
		// sent to the server later.
		SyncSettingsTest.signIn();
		MainDBManager db = MainDBManager.getInstance();
		db.addEvent(new EventData(System.currentTimeMillis() - 1000, 5, new ThermoData(36.6, 0, 36, 37.5),
				new CommentData(), "srv-1", EventData.FIRST_VERSION));
		ReportActivity report = openReport(menu);
		report.editOrDoneEdit(null);
		report.markOrUnmarkAll(null);
		report.delete(null);
		runBackground();
		assertEquals(0, db.getEventsCount());
		// The removed server ids are read for type 5, the type of the thermo event.
		List<RemovedEventDataServerId> queued = db.getAllFromRemovedEventServerIdTable(5);
		assertEquals(1, queued.size());
		assertEquals("srv-1", queued.get(0).getRemovedEventDataServerId());
	}

	/** A delete that the database refuses is reported on screen, from the background task's end. */
	@Test
	public void refusedDeleteIsReported() throws Exception {
		MainMenuActivity menu = start();
		MainDBManager.getInstance().addEvent(new EventData(System.currentTimeMillis() - 1000, 5, new ThermoData(36.6, 0, 36, 37.5)));
		// the measurement row goes behind the app's back, so deleting the event's measurement fails
		String name = ProfileManager.getInstance().getCurrentLoggedProfile().getDataBaseName();
		SQLiteDatabase db = SQLiteDatabase.openDatabase(menu.getDatabasePath(name).getPath(), null, SQLiteDatabase.OPEN_READWRITE);
		// Raw SQLite removes the measurement rows through a separate connection to the profile's
		// database file.
		db.execSQL("DELETE FROM THERMO_DATA");
		db.close();
		ReportActivity report = openReport(menu);
		report.editOrDoneEdit(null);
		report.markOrUnmarkAll(null);
		report.delete(null);
		runBackground();
		// The alert is checked only after runBackground, because it is raised when the background
		// task ends.
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	/** A weighing without body water leaves the week's body water cell empty. */
	@Test
	public void weekBodyWaterCellOfWeighingWithoutWaterIsEmpty() {
		TargetBodyWaterHtmlWeekRowCreator water = new TargetBodyWaterHtmlWeekRowCreator();
		water.init(RuntimeEnvironment.getApplication());
		// Weight 72 with -1 in every other measured field, body water included.
		EventData weighing = new EventData(0, 3, new TargetData(72, -1, -1, -1, -1, -1, 0, -1, -1, false));
		// With no water value, only the unit span is left in the cell.
		assertEquals("<div class=\"results\"> <span class=\"unit\">%</span></div>", water.weekTableCellEntry(weighing, false, null));
	}

	@Test
	public void exportOfEmptyMonthIsRefused() {
		ReportActivity report = openReport(start());
		report.submit(null);
		runBackground();
		// An empty month starts no send intent; the report shows the no-data alert instead.
		assertNull(AppRun.nextIntent());
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(report.getString(R.string.export_csv_error_no_data_export),
				Shadows.shadowOf(alert).getMessage().toString());
	}

	/** The HTML weeks of a period that ends now, on a week's first day, take a reading of today. */
	@Test
	public void weeksOfPeriodEndingNowOnWeeksFirstDayTakeToday() {
		Calendar sunday = Calendar.getInstance();
		sunday.clear();
		sunday.set(2026, Calendar.DECEMBER, 13, 10, 30);
		// now is set to the value getFirstDayOfWeek returns for a fixed day, and the reading is
		// placed one minute before it.
		long now = Utils.getFirstDayOfWeek(sunday.getTimeInMillis());
		EventData today = new EventData();
		today.setDate(now - 60000);
		// The day is split into hour ranges 0–12, 12–16 and 16–24. The period covers the 20 days,
		// that is 1,728,000,000 ms, that end at now.
		EventsDivByWeeks weeks = new EventsDivByWeeks(new HoursRangesPerDayConfig(new int[] {0, 12, 16, 24}),
				now - 20 * 24 * 3600000L, now);
		WeekRangeContainer<?> last = weeks.mWeeksEvents.get(weeks.mWeeksEvents.size() - 1);
		assertTrue(last.isEventFromWeek(today));
	}
}
