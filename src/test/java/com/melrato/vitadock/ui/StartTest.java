package com.melrato.vitadock.ui;

import android.app.Activity;

import com.melrato.vitadock.AppRun;
import com.melrato.vitadock.ui.activities.common.MainMenuActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void freshInstallOpensMainMenu() {
		Activity a = AppRun.start();
		assertTrue(a instanceof MainMenuActivity);
	}

	@Test
	public void secondRunOpensMainMenu() {
		Activity a = AppRun.start();
		assertTrue(a instanceof MainMenuActivity);
	}
}
