/*
 * Drives the comment screen in two ways. In the first, it is reached from a finished gluco entry
 * and a note is typed in the nested note screen; the test then checks the comment stored with the
 * newest event. In the second, it is opened directly with preset extras, and the test checks which
 * extras come back. Results pass between screens by hand: each child's result code and Intent go
 * to the parent that started it, innermost first. That way the comment screen holds the note
 * before it finishes, and the finished screen holds the comment before continuing.
 */
package com.melrato.vitadock.ui.activities.common;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.melrato.vitadock.AppRun;
import com.melrato.vitadock.R;
import com.melrato.vitadock.db.MainDBManager;
import com.melrato.vitadock.managers.SettingsManager;
import com.melrato.vitadock.models.CommentData;
import com.melrato.vitadock.models.SettingsGluco;
import com.melrato.vitadock.ui.activities.gluco.GlucoMeasurementFinishedActivity;
import com.melrato.vitadock.ui.widgets.RoundedDialpad;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** A comment (activity, meal, mood, note) on a measurement. */
@RunWith(RobolectricTestRunner.class)
public class AddCommentActivityTest {

	/** Hands the result of aChild back to aParent, which started it with aIntent. */
	private static void handBack(Activity aParent, Intent aIntent, Activity aChild) {
		// The child's recorded result code and Intent are fed to the parent's receiveResult along
		// with the Intent that launched the child, which returns the result to the matching
		// request; the short idle lets the parent handle it.
		ShadowActivity child = Shadows.shadowOf(aChild);
		Shadows.shadowOf(aParent).receiveResult(aIntent, child.getResultCode(), child.getResultIntent());
		AppRun.idle(10);
	}

	@Test
	public void commentOnGlucoEntryIsStoredWithTheEvent() throws Exception {
		MainMenuActivity menu = (MainMenuActivity) AppRun.start();
		// gluco settings as the user left them in the gluco settings screen
		SettingsGluco settings = SettingsManager.getInstance().getGlucoSettings();
		// The value 120 entered below lies inside this 70 to 180 range.
		settings.setMinTargetValue(70);
		settings.setMaxTargetValue(180);
		settings.setSettings();
		SettingsManager.getInstance().saveGlocoSettings(settings);

		menu.newReport(null);
		AppRun.idle(1000);
		Activity enter = AppRun.next();
		((RoundedDialpad) enter.findViewById(R.id.rounded_dialpad)).setValue(120);
		// Confirming the value opens the finished screen, which is the next started activity.
		AppRun.click(enter, R.id.ok_button);
		GlucoMeasurementFinishedActivity finished = (GlucoMeasurementFinishedActivity) AppRun.next();

		finished.onCommentButton(null);
		// Keeping the started Intent lets handBack later deliver the comment screen's result to
		// the same request.
		Intent commentIntent = AppRun.nextIntent();
		AddCommentActivity comment = AppRun.open(commentIntent);
		// One tap per group; the values checked at the end are 3 for this active load, 1 for after
		// dinner and 2 for sad.
		AppRun.click(comment, R.id.load_active_button);
		AppRun.click(comment, R.id.dinner_after_button);
		AppRun.click(comment, R.id.mood_sad_button);
		comment.onAddNoteButton(null);
		Intent noteIntent = AppRun.nextIntent();
		AddNoteActivity note = AppRun.open(noteIntent);
		EditText text = (EditText) note.findViewById(R.id.note_text_edit);
		text.setText("after lunch");
		// The Done editor action accepts the note, unlike the back press in the second test, which
		// drops the edit.
		text.onEditorAction(EditorInfo.IME_ACTION_DONE);
		// Innermost first: the note goes back to the comment screen, and then, after the header's
		// right button, the comment goes back to the finished screen.
		handBack(comment, noteIntent, note);
		AppRun.click(comment, R.id.header_child_right);
		handBack(finished, commentIntent, comment);
		// Continue stores the event, so the type 0 lookup below finds it as the newest event.
		finished.onContinueButton(null);

		CommentData stored = MainDBManager.getInstance().getNewestEvent(new int[] { 0 }).getComment();
		assertEquals(3, stored.getActivity());
		assertEquals(1, stored.getFoodTime());
		assertEquals(2, stored.getMood());
		assertEquals("after lunch", stored.getText());
	}

	@Test
	public void onlyPassedGroupsComeBackAndACancelledNoteKeepsTheText() {
		AppRun.start();
		// the extras of the thermo finished screen: no meal
		Intent intent = new Intent();
		intent.putExtra("gluco_activity", 2);
		intent.putExtra("gluco_mood", 0);
		intent.putExtra("gluco_comment", "fever");
		AddCommentActivity comment = AppRun.open(AddCommentActivity.class, intent);
		assertEquals(View.GONE, comment.findViewById(R.id.dinner_group).getVisibility());

		// Mood 0 came in already selected, so after this tap the result carries -1.
		AppRun.click(comment, R.id.mood_happy_button); // the chosen mood tapped again clears it
		comment.onAddNoteButton(null);
		Intent noteIntent = AppRun.nextIntent();
		AddNoteActivity note = AppRun.open(noteIntent);
		((EditText) note.findViewById(R.id.note_text_edit)).setText("changed");
		// Back leaves without accepting "changed", so the result keeps the incoming "fever".
		note.onBackPressed();
		handBack(comment, noteIntent, note);
		AppRun.click(comment, R.id.header_child_right);

		Intent result = Shadows.shadowOf(comment).getResultIntent();
		// Each default of 9 differs from every expected value, so a missing extra fails the check
		// instead of matching by chance.
		assertEquals(2, result.getIntExtra("gluco_activity", 9));
		assertEquals(-1, result.getIntExtra("gluco_mood", 9));
		assertFalse(result.hasExtra("gluco_foodTime"));
		assertEquals("fever", result.getStringExtra("gluco_comment"));
	}
}
