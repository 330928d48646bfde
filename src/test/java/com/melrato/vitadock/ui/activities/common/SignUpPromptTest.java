/*
 * Checks that starting the app shows the sign-in prompt once five events are stored, and that
 * ticking the box and pressing the negative button switches the prompt off in the stored sync
 * data, so later starts show no new prompt.
 */
package com.melrato.vitadock.ui.activities.common;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.CheckBox;

import com.melrato.vitadock.AppRun;
import com.melrato.vitadock.R;
import com.melrato.vitadock.db.MainDBManager;
import com.melrato.vitadock.models.EventData;
import com.melrato.vitadock.models.ThermoData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class SignUpPromptTest {

	private static void addEvents(int aCount) throws Exception {
		for (int i = 0; i < aCount; i++) {
			// Event i is i + 1 seconds in the past, so the events have different times.
			MainDBManager.getInstance().addEvent(new EventData(System.currentTimeMillis() - 1000 * (i + 1), 5,
					new ThermoData(36.6, 0, 36, 37.5)));
		}
	}

	@Test
	public void promptFromFiveEventsUntilDontShowAgain() throws Exception {
		// Four events are not enough for the prompt.
		addEvents(4);
		AppRun.start();
		assertEquals(0, ShadowDialog.getShownDialogs().size());

		addEvents(1);
		AppRun.start();
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
		((CheckBox) prompt.findViewById(R.id.checkBox1)).setChecked(true);
		prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		AppRun.idle(10);
		assertFalse(MainDBManager.getInstance().getSyncData().isSingInPopupActive());

		AppRun.start();
		// The count of shown dialogs stays at 1, so the third start adds no new prompt.
		assertEquals(1, ShadowDialog.getShownDialogs().size());
	}
}
