package com.melrato.vitadock.ui.widgets;

import android.view.ViewGroup;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/** A digit of ValuePicker turns into the decimal separator label and back into digits. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the platform picker shows its labels only with real graphics here
public class NumberPickerTest {

	/**
	 * Gives the text of the first EditText child, which is what the picker displays (a label or a
	 * digit), or null when it has none.
	 */
	private static String shown(NumberPicker aPicker) {
		for (int i = 0; i < aPicker.getChildCount(); i++) {
			if (aPicker.getChildAt(i) instanceof EditText) {
				return ((EditText) aPicker.getChildAt(i)).getText().toString();
			}
		}
		return null;
	}

	@Test
	public void switchesBetweenALabelAndDigits() {
		NumberPicker picker = new NumberPicker(RuntimeEnvironment.getApplication());
		picker.setRange(0, 9);
		picker.setCurrent(7);

		// Current 7 lies outside the one-value range 0..0, so it falls to 0 and the label "," is
		// shown instead of a digit.
		picker.setRange(0, 0, new String[] { "," });
		assertNotNull(picker.getDisplayedValues());
		assertEquals(0, picker.getCurrent());
		assertEquals(",", shown(picker));

		// Current 0 lies below 4, so it moves to 4, and the labels must be dropped for a digit to
		// show again.
		picker.setRange(4, 9); // a range above the label's, as ValuePicker's third digit gets
		assertNull(picker.getDisplayedValues());
		assertEquals(4, picker.getCurrent());
		assertEquals("4", shown(picker));
	}
}
