/*
 * Checks the HTML and CSV export of the logged-in profile. Two glucose events are stored a month
 * apart, and the export screen is opened with an empty intent. The test then follows the browser
 * intent that the screen fires to the report file it wrote. The report and the CSV beside it must
 * hold the profile's new name and the first reading only, so the exported range has to end before
 * the second event.
 */
package com.melrato.vitadock.report;

import android.content.Intent;

import com.melrato.vitadock.AppRun;
import com.melrato.vitadock.db.MainDBManager;
import com.melrato.vitadock.managers.ProfileManager;
import com.melrato.vitadock.models.EventData;
import com.melrato.vitadock.models.GlucoData;
import com.melrato.vitadock.models.ProfileData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FakeExportActivityTest {

	@Test
	public void exportsAugust2012OfTheLastProfile() throws Exception {
		AppRun.start();
		ProfileData profile = ProfileManager.getInstance().getCurrentLoggedProfile();
		profile.setName("Ada");
		ProfileManager.getInstance().addOrUpdate(profile);
		Calendar c = Calendar.getInstance();
		// Calendar.set leaves the milliseconds from getInstance() unchanged, so the timestamps
		// carry the current millisecond; only the day decides whether an event falls in the range.
		c.set(2012, Calendar.AUGUST, 15, 9, 0, 0);
		MainDBManager db = MainDBManager.getInstance();
		db.addEvent(new EventData(c.getTimeInMillis(), 0, new GlucoData(131, 0, 70, 140)));
		c.set(2012, Calendar.SEPTEMBER, 2, 9, 0, 0);
		db.addEvent(new EventData(c.getTimeInMillis(), 0, new GlucoData(177, 0, 70, 140)));

		AppRun.open(FakeExportActivity.class, new Intent());
		Intent browser = AppRun.nextIntent();
		assertEquals("com.android.browser", browser.getComponent().getPackageName());
		File html = new File(browser.getData().getPath());
		assertTrue(html.getParentFile().getName().startsWith("export_session_"));
		// The name carries the first day of the reported month and the first day of the next, day
		// first, so the second event, on the second day of the next month, lies outside it.
		assertTrue(html.getName().startsWith("report_01_08_2012_01_09_2012"));
		String page = new String(Files.readAllBytes(html.toPath()), StandardCharsets.UTF_8);
		assertTrue(page.contains("Ada"));
		assertTrue(page.contains("131 <span class=\"unit\">mg/dL"));
		assertFalse(page.contains("177"));
		// The CSV is found by swapping the extension, so both files share one base name in the
		// session folder; the reading appears between semicolons.
		File csv = new File(html.getPath().replace(".html", ".csv"));
		assertTrue(new String(Files.readAllBytes(csv.toPath()), StandardCharsets.UTF_8).contains(";131;"));
	}
}
