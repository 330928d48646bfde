/*
 * Edits and picks background gradients, then checks what SettingsManager reports as selected. The
 * first test enters edit mode, opens the editor for a custom gradient and moves the second color's
 * hue. It then returns the editor's result to the chooser and saves, expecting the same gradient
 * id and start color with a changed end color. The second test picks a different gradient, then
 * backs out and confirms, and expects the saved id unchanged. Widgets are driven by real touch
 * events, so only views that accept taps react.
 */
package com.melrato.vitadock.ui.activities.common;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.melrato.vitadock.AppRun;
import com.melrato.vitadock.R;
import com.melrato.vitadock.managers.SettingsManager;
import com.melrato.vitadock.models.GradientData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

/** Background gradients chosen and edited (the screen's button is hidden, so it is opened by its Intent). */
@RunWith(RobolectricTestRunner.class)
public class BackgroundChooserActivityTest {

	/** A finger tap in the middle of the view: views that don't take taps ignore it. */
	private static void tap(View aView) {
		// The up event comes 50 ms after the down, at the view's centre; the idle lets any click
		// handling and screen starts finish.
		long time = SystemClock.uptimeMillis();
		float x = aView.getWidth() / 2f;
		float y = aView.getHeight() / 2f;
		aView.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
		aView.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
		AppRun.idle(200);
	}

	private static void confirm() {
		// Every save or leave in these tests ends in a dialog; pressing its positive button
		// accepts it.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppRun.idle(100);
	}

	@Test
	public void anEditedGradientIsSavedAndSelected() throws Exception {
		AppRun.start();
		BackgroundChooserActivity chooser = AppRun.open(BackgroundChooserActivity.class, new Intent());
		tap(chooser.findViewById(R.id.background_chooser_edit_button));
		tap(chooser.findViewById(R.id.gradient_preview_custom2));
		Intent editorIntent = AppRun.nextIntent();
		// The copy is taken before the editor opens, so the later comparison uses the values the
		// editor started with.
		GradientData original = new GradientData(
				(GradientData) editorIntent.getParcelableExtra(GradientEditorActivity.INTENT_PARAMETER_GRADIENT_DATA));
		GradientEditorActivity editor = AppRun.open(editorIntent);
		tap(editor.findViewById(R.id.image_tab_button_color_2));
		// A tap at the middle of the hue bar gives a hue near 180, the middle of the 0 to 360
		// range.
		tap(editor.findViewById(R.id.seekbar_gradient_editor_hue)); // hue 180
		editor.onSaveClick(null);
		confirm();
		ShadowActivity edited = Shadows.shadowOf(editor);
		// The editor's result reaches the chooser before the chooser saves; without it the save
		// would not include the edit.
		Shadows.shadowOf(chooser).receiveResult(editorIntent, edited.getResultCode(), edited.getResultIntent());
		chooser.onSaveClick(null);
		confirm();

		GradientData selected = SettingsManager.getInstance().getSelectedGradientData();
		assertEquals(original.getId(), selected.getId());
		assertEquals(original.getColorFrom(), selected.getColorFrom());
		assertNotEquals(original.getColorTo(), selected.getColorTo());
		float[] hsv = new float[3];
		Color.colorToHSV(selected.getColorTo(), hsv);
		// The one-degree tolerance allows for rounding in the color conversion.
		assertEquals(180f, hsv[0], 1f);
	}

	@Test
	public void aDiscardedChoiceKeepsTheSavedGradient() throws Exception {
		AppRun.start();
		// The id selected before the chooser opens; the check below compares against it.
		long saved = SettingsManager.getInstance().getSelectedGradientData().getId();
		BackgroundChooserActivity chooser = AppRun.open(BackgroundChooserActivity.class, new Intent());
		tap(chooser.findViewById(R.id.gradient_preview_predefined2));

		// Backing out asks for confirmation, and confirming leaves without saving the tapped
		// gradient.
		chooser.onBackPressed();
		confirm();

		assertEquals(saved, SettingsManager.getInstance().getSelectedGradientData().getId());
	}
}
