/*
 * Stores four events: two type 3 TargetData events of this moment, one 40 days back, and a gluco
 * event. It then opens the import screen from the main menu, whose list shows only the two recent
 * type 3 events. The first importData call switches the list to multiple choice, markOrUnmarkAll
 * checks both rows, and the button shows the count. A second importData call returns the list to
 * no choice, and the database still holds four events.
 */
package com.melrato.vitadock.ui.activities.common;

import android.widget.Button;
import android.widget.ListView;

import com.melrato.vitadock.AppRun;
import com.melrato.vitadock.R;
import com.melrato.vitadock.db.MainDBManager;
import com.melrato.vitadock.models.EventData;
import com.melrato.vitadock.models.GlucoData;
import com.melrato.vitadock.models.TargetData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ImportActivityTest {

	@Test
	public void listsThisMonthsWeightEventsAndMarksThem() throws Exception {
		MainMenuActivity menu = (MainMenuActivity) AppRun.start();
		long now = System.currentTimeMillis();
		MainDBManager db = MainDBManager.getInstance();
		db.addEvent(new EventData(now - 1000, 3, new TargetData(80, -1, -1, -1, -1, -1, 0, 75, -1, false)));
		db.addEvent(new EventData(now - 2000, 3, new TargetData(81, -1, -1, -1, -1, -1, 0, 75, -1, false)));
		db.addEvent(new EventData(now - 3000, 0, new GlucoData(100, 0, 70, 140)));
		// Forty days back always lies before the current month, so this event is left out of the
		// list.
		db.addEvent(new EventData(now - 40L * 24 * 3600 * 1000, 3, new TargetData(82, -1, -1, -1, -1, -1, 0, 75, -1, false)));

		menu.showImport(null);
		AppRun.idle(1000);
		ImportActivity imp = (ImportActivity) AppRun.next();
		ListView list = imp.findViewById(R.id.import_vd_list_view_id);
		assertEquals(2, list.getCount());

		imp.importData(null);
		assertEquals(ListView.CHOICE_MODE_MULTIPLE, list.getChoiceMode());
		imp.markOrUnmarkAll(null);
		assertEquals(2, list.getCheckedItemCount());
		String label = ((Button) imp.findViewById(R.id.import_importDataBtn_id)).getText().toString();
		// The label is the import text with the checked count in parentheses and a trailing space.
		assertEquals(imp.getString(R.string.import_view_btn_import) + " (2) ", label);
		imp.importData(null);
		assertEquals(ListView.CHOICE_MODE_NONE, list.getChoiceMode());
		// Still four events: marking and importing leave the stored count unchanged.
		assertEquals(4, db.getEventsCount());
	}
}
