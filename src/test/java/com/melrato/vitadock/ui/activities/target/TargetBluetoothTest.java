package com.melrato.vitadock.ui.activities.target;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.view.View;

import com.melrato.vitadock.AppRun;
import com.melrato.vitadock.R;
import com.melrato.vitadock.accessories.mcp.lingo.targetscale.TSRequestSetDisplayText;
import com.melrato.vitadock.bluetooth.TargetConnectionInitializator;
import com.melrato.vitadock.db.MainDBManager;
import com.melrato.vitadock.managers.ProfileManager;
import com.melrato.vitadock.managers.SettingsManager;
import com.melrato.vitadock.models.ProfileData;
import com.melrato.vitadock.models.SettingsTarget;
import com.melrato.vitadock.models.TargetData;
import com.melrato.vitadock.stubs.BluetoothStandIn;
import com.melrato.vitadock.stubs.TargetScale;
import com.melrato.vitadock.stubs.TargetScale.Reading;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowInstrumentation;

import java.nio.ByteBuffer;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** Live measurement from the Bluetooth scale, its stand-in bonded in Robolectric's adapter. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BluetoothStandIn.Socket.class)
public class TargetBluetoothTest {

	private static final String SCALE = "00:1A:7D:DA:71:13";

	@Test
	public void liveMeasurementIsShownAndStored() throws Exception {
		// The first reading has a weight only, the second a full body analysis. The screen and the
		// database must hold the second one.
		TargetScale scale = new TargetScale(SCALE, new Reading(71.8), new Reading(72.5, 21.4, 55.2, 38.9, 3.1, 23.7));
		TargetLiveMeasurementActivity live = openLiveScreen();
		View save = live.findViewById(R.id.target_btn_submit_measurement);
		AppRun.await(() -> save.getVisibility() == View.VISIBLE);
		// The aim of 70.0 reaches the scale as 70000, and the birth date a month past 40 years
		// gives an age of 40.
		assertEquals("Jane Doe|40|1|175|70000|0", scale.getUserInfo());
		assertEquals("72.5", AppRun.text(live.findViewById(R.id.new_measurement_bubble), R.id.result_bubble_result));
		assertEquals("23.7", AppRun.text(live.findViewById(R.id.bmi_bubble), R.id.result_bubble_result));
		View details = live.findViewById(R.id.target_details);
		assertEquals("21.4 55.2 38.9 3.1 1573", AppRun.text(details, R.id.target_details_body_fat) + " "
				+ AppRun.text(details, R.id.target_details_water_percent) + " " + AppRun.text(details, R.id.target_details_muscle_weight)
				+ " " + AppRun.text(details, R.id.target_details_bone_mass) + " " + AppRun.text(details, R.id.target_details_kcal));
		AppRun.click(live, R.id.target_btn_submit_measurement);
		TargetData td = (TargetData) MainDBManager.getInstance().getToCurrentTimeFromOrderedByNewest(new int[] {3}).getMeasurment();
		// The stored values match the second reading field for field: weight, fat, water, muscle,
		// bone and BMI.
		assertEquals("72.5 21.4 55.2 38.9 3.1 23.7", td.getWeightInUnits(0) + " " + td.getBodyFatPercentage() + " "
				+ td.getBodyWaterPercentage() + " " + td.getMuscleWeightPercentage() + " " + td.getBonesWeightInUnits(0) + " " + td.getBmi());
		assertEquals("checksums of the app's frames", 0, scale.getBadFrames());
	}

	@Test
	public void aimInPoundsReachesTheScaleInGrams() throws Exception {
		TargetScale scale = new TargetScale(SCALE, new Reading(72.5));
		// Target settings with unit 1: the aim of 70.0 still reaches the scale as 70000.
		openLiveScreen(new SettingsTarget(true, 1, 70.0, 1, false));
		AppRun.await(() -> scale.getUserInfo() != null);
		assertEquals("Jane Doe|40|1|175|70000|0", scale.getUserInfo());
	}

	@Test
	public void refusedUserInfoEndsMeasurement() throws Exception {
		TargetScale scale = new TargetScale(SCALE, new Reading(72.5));
		scale.refuseUserInfoField(4); // height
		TargetLiveMeasurementActivity live = openLiveScreen();
		// A refused field of the user info ends the live screen, and nothing is stored.
		AppRun.await(live::isFinishing);
		assertEquals("Jane Doe|40|1|175|70000|0", scale.getUserInfo());
		assertNull(MainDBManager.getInstance().getToCurrentTimeFromOrderedByNewest(new int[] {3}));
	}

	@Test
	public void lostLinkEndsMeasurement() throws Exception {
		TargetScale scale = new TargetScale(SCALE, new Reading(72.5));
		scale.loseLinkAfter(0);
		TargetLiveMeasurementActivity live = openLiveScreen();
		AppRun.await(live::isFinishing);
		// After the link is lost, no weighing of type 3 is stored.
		assertNull(MainDBManager.getInstance().getToCurrentTimeFromOrderedByNewest(new int[] {3}));
	}

	@Test
	public void frameWithBadChecksumIsDropped() throws Exception {
		TargetScale scale = new TargetScale(SCALE);
		// The scale sends a frame with a bad checksum before a good copy of it.
		scale.noisyStart();
		AppRun.start();
		AppRun.open(NewTargetMeasurementActivity.class, new Intent()).onWindowFocusChanged(true);
		AppRun.await(() -> !scale.getAcks().isEmpty());
		// The first acknowledgement the scale receives must be the one for the good copy; the bad
		// frame gets none.
		assertEquals("the app answers the good copy only", "38 AD tx2", scale.getAcks().get(0));
	}

	/** A scale looked up by its MAC address, written in capitals as Android gives it, is found. */
	@Test
	public void scaleIsFoundByItsMacAddress() throws Exception {
		new TargetScale(SCALE);
		AppRun.start();
		BluetoothDevice[] found = new BluetoothDevice[1];
		new TargetConnectionInitializator(SCALE, null, (device, socket) -> found[0] = device).asyncConnect(0, null);
		AppRun.await(() -> found[0] != null);
		assertEquals(SCALE, found[0].getAddress());
	}

	/** A display text request written by the scale's side is read back whole. */
	@Test
	public void displayTextRequestReadsBackItsText() throws Throwable {
		ByteBuffer frame = ByteBuffer.allocate(80);
		new TSRequestSetDisplayText("Step on").toByteBuffer(frame);
		// After the flip the buffer is read from its start; position 2 skips the lingo and command
		// bytes, which createFromByteBuffer does not read.
		frame.flip().position(2); // lingo and command
		assertEquals("Step on", TSRequestSetDisplayText.createFromByteBuffer(frame).getText());
	}

	/**
	 * With a profile and target settings: the main menu, the scale's search screen (nothing in the app opens
	 * it), the connection, the live screen the app asks the main menu to open.
	 */
	private static TargetLiveMeasurementActivity openLiveScreen() throws Exception {
		// Unit 0 with an aim of 70.0.
		return openLiveScreen(new SettingsTarget(true, 0, 70.0, 1, false));
	}

	private static TargetLiveMeasurementActivity openLiveScreen(SettingsTarget aSettings) throws Exception {
		Activity menu = AppRun.start();
		ProfileData profile = ProfileManager.getInstance().getCurrentLoggedProfile();
		profile.setName("Jane");
		profile.setSurname("Doe");
		Calendar birth = Calendar.getInstance();
		birth.add(Calendar.YEAR, -40);
		birth.add(Calendar.MONTH, -1);
		profile.setBirthDate(birth.getTimeInMillis());
		profile.setHeightInCm(175);
		profile.setSex(1);
		ProfileManager.getInstance().addOrUpdate(profile);
		SettingsManager.getInstance().saveTargetSettings(aSettings);
		// Robolectric gives the window no focus, which starts the search
		AppRun.open(NewTargetMeasurementActivity.class, new Intent()).onWindowFocusChanged(true);
		Intent[] toMenu = new Intent[1];
		// The intent is kept in an array because the lambda may only capture variables that are
		// effectively final. The loop polls until the search screen has started the main menu.
		AppRun.await(() -> (toMenu[0] = AppRun.nextIntent()) != null);
		// The intent is delivered by hand to the already running menu, which then opens the live
		// screen.
		ShadowInstrumentation.getInstrumentation().callActivityOnNewIntent(menu, toMenu[0]);
		return (TargetLiveMeasurementActivity) AppRun.next();
	}
}
