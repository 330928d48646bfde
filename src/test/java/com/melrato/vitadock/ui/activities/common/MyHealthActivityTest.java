/*
 * Checks that the landscape health screen shows a chart and an info panel only for the modules
 * that are switched on, filled from the stored events, and that in portrait it finishes and passes
 * on to the report screen. The events and the general settings are written before the activity is
 * opened, so the screen finds them when it is built.
 */
package com.melrato.vitadock.ui.activities.common;

import android.content.Intent;
import android.view.View;

import com.melrato.vitadock.AppRun;
import com.melrato.vitadock.R;
import com.melrato.vitadock.db.MainDBManager;
import com.melrato.vitadock.managers.SettingsManager;
import com.melrato.vitadock.models.EventData;
import com.melrato.vitadock.models.GlucoData;
import com.melrato.vitadock.models.SettingsGeneral;
import com.melrato.vitadock.models.ThermoData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land-mdpi")
public class MyHealthActivityTest {

	@Test
	public void chartAndPanelPerActiveModule() throws Exception {
		// The app is started first so that the database and settings singletons used below exist.
		AppRun.start();
		long now = System.currentTimeMillis();
		MainDBManager db = MainDBManager.getInstance();
		// Offsets are in milliseconds: 3600000 is one hour ago and 2 * 86400000 two days ago, so
		// 120 is the newest glucose reading and 95 the older one.
		db.addEvent(new EventData(now - 3600000L, 0, new GlucoData(120, 0, 70, 140)));
		db.addEvent(new EventData(now - 2 * 86400000L, 0, new GlucoData(95, 0, 70, 140)));
		db.addEvent(new EventData(now - 86400000L, 5, new ThermoData(37.1, 0, 36, 37.5)));
		SettingsGeneral sg = SettingsManager.getInstance().getGeneralSettings();
		// Module index 4 is switched off and saved before the screen opens; the pressure chart and
		// pulse panel are then expected to be gone while the glucose and thermo views stay.
		sg.setModuleActive(4, false);
		SettingsManager.getInstance().saveGeneralSettings(sg);

		MyHealthActivity health = AppRun.open(MyHealthActivity.class, new Intent());
		assertEquals(View.VISIBLE, health.findViewById(R.id.chart_gluco).getVisibility());
		assertEquals(View.VISIBLE, health.findViewById(R.id.thermo_info_panel).getVisibility());
		assertEquals(View.GONE, health.findViewById(R.id.chart_pressure).getVisibility());
		assertEquals(View.GONE, health.findViewById(R.id.pulse_info_panel).getVisibility());
		// The panel must show the newest reading, 120, not the two-day-old 95.
		assertTrue(AppRun.texts(health.findViewById(R.id.gluco_info_panel)).contains("120"));
		assertTrue(AppRun.texts(health.findViewById(R.id.thermo_info_panel)).contains("37.1"));
	}

	/** The screen is landscape only; shown in portrait it hands over to the report. */
	@Test
	@Config(qualifiers = "w360dp-h640dp-port-mdpi")
	public void portraitHandsOverToReport() {
		AppRun.start();
		// Only create() is run, so the checks see the state right after onCreate, where the
		// portrait screen has already finished itself.
		MyHealthActivity health = Robolectric.buildActivity(MyHealthActivity.class, new Intent()).create().get();
		assertTrue(health.isFinishing());
		// The next started Intent must name the report screen.
		assertEquals(ReportActivity.class.getName(), AppRun.nextIntent().getComponent().getClassName());
	}
}
