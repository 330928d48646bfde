/*
 * Robolectric tests of the thermometer diary. openDiary stores two temperatures and a newer blood
 * pressure reading, opens the diary from the menu and returns its Gallery. The Fahrenheit test
 * saves its settings before calling openDiary, so the diary opens with that unit already set.
 */
package com.melrato.vitadock.ui.activities.thermo;

import android.widget.Gallery;

import com.melrato.vitadock.AppRun;
import com.melrato.vitadock.R;
import com.melrato.vitadock.db.MainDBManager;
import com.melrato.vitadock.managers.SettingsManager;
import com.melrato.vitadock.models.CardioData;
import com.melrato.vitadock.models.EventData;
import com.melrato.vitadock.models.SettingsThermo;
import com.melrato.vitadock.models.ThermoData;
import com.melrato.vitadock.ui.activities.common.MainMenuActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/** The thermo diary lists the temperatures, newest first, in the unit of the settings. */
@RunWith(RobolectricTestRunner.class)
public class ThermoDiaryTest {

	static Gallery openDiary(MainMenuActivity aMenu) throws Exception {
		long now = System.currentTimeMillis();
		MainDBManager db = MainDBManager.getInstance();
		// Two type 5 temperatures, an hour and a minute old, and a type 4 reading one second old
		// are stored; the page indicator "2/2" shows that the type 4 event is not listed.
		db.addEvent(new EventData(now - 3600000, 5, new ThermoData(36.6, 0, 35.9, 37.8)));
		db.addEvent(new EventData(now - 60000, 5, new ThermoData(38.2, 0, 35.9, 37.8)));
		db.addEvent(new EventData(now - 1000, 4, new CardioData(120, 80, 70, 0, 0, 90, 139, 60, 89, 60, 90)));
		aMenu.showThermoDiary(null);
		AppRun.idle(1000);
		ThermoDiaryActivity diary = (ThermoDiaryActivity) AppRun.next();
		assertEquals("2/2", AppRun.text(diary.findViewById(android.R.id.content), R.id.diary_page_indicator));
		return (Gallery) diary.findViewById(R.id.result_list);
	}

	@Test
	public void diaryShowsTemperaturesNewestFirst() throws Exception {
		Gallery gallery = openDiary((MainMenuActivity) AppRun.start());
		// The selected view is the newest temperature; adapter position 1 holds the older one.
		assertEquals("38.2", AppRun.text(gallery.getSelectedView(), R.id.result_bubble_result));
		assertEquals("36.6", AppRun.text(gallery.getAdapter().getView(1, null, gallery), R.id.result_bubble_result));
	}

	@Test
	public void diaryShowsFahrenheitWhenSet() throws Exception {
		MainMenuActivity menu = (MainMenuActivity) AppRun.start();
		SettingsManager.getInstance().saveThermoSettings(new SettingsThermo(true, 1, 35.9, 37.8, 0));
		Gallery gallery = openDiary(menu);
		// 38.2 °C × 9/5 + 32 = 100.76, shown rounded as "101".
		assertEquals("101", AppRun.text(gallery.getSelectedView(), R.id.result_bubble_result));
		assertEquals("°F", AppRun.text(gallery.getSelectedView(), R.id.result_bubble_unit));
	}
}
