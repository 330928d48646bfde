/*
 * Opens the about screen from the main menu and checks that its disclaimer text is the
 * R.string.disclaimer format with the version name "1.0" filled in.
 */
package com.melrato.vitadock.ui.activities.common;

import android.widget.TextView;

import com.melrato.vitadock.AppRun;
import com.melrato.vitadock.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

	@Test
	public void aboutShowsTheVersionName() {
		MainMenuActivity menu = (MainMenuActivity) AppRun.start();
		menu.showAbout(null);
		AppRun.idle(1000);
		AboutActivity about = (AboutActivity) AppRun.next();
		// The expected text comes from the same string resource, so a change of wording does not
		// break the check; only the inserted "1.0" is fixed here.
		assertEquals(about.getString(R.string.disclaimer, "1.0"),
				((TextView) about.findViewById(R.id.about_disclaimer_text)).getText().toString());
	}
}
