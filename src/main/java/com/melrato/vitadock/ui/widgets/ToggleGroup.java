/*
 * Coordinates a set of ToggleButtons, keyed by caller-chosen ids, so that clicks leave at most one
 * checked. A reserved deselect id stands for no selection and is the starting state. A click goes
 * through toggleButton to selectButton. selectButton unchecks every button, checks the chosen one,
 * and notifies the ToggleListener only when the selection actually changed.
 */
package com.melrato.vitadock.ui.widgets;

import android.util.SparseArray;
import android.view.View;

import com.melrato.vitadock.sound.SoundManager;

import junit.framework.Assert;

public class ToggleGroup {
	private static final int NO_BUTTON_CHOSEN = -1;

	private SparseArray<android.widget.ToggleButton> mButtons;

	private int mDeselectId;
	private int mSelection;
	private boolean mButtonsDeselectable;

	private ToggleListener mSelectionChangeListener;

	public interface ToggleListener {
		void onSelectionChanged(int newSelection);
	}

	public ToggleGroup() {
		this(false, NO_BUTTON_CHOSEN);
	}

	public ToggleGroup(int aDeselectId) {
		this(false, aDeselectId);
	}

	public ToggleGroup(boolean aButtonsDeselectable, int aDeselectId) {
		mButtons = new SparseArray<android.widget.ToggleButton>();
		mSelection = mDeselectId = aDeselectId;
		mSelectionChangeListener = null;
		mButtonsDeselectable = aButtonsDeselectable;
	}

	public int getSelection() {
		return mSelection;
	}

	public void setOnSelectionChanged(ToggleListener aToggleListener) {
		mSelectionChangeListener = aToggleListener;
	}

	public void addToggleButton(final int aButtonId, android.widget.ToggleButton aButton) {
		Assert.assertTrue(
						"Can't add button with id equal to deselectId",
						aButtonId != mDeselectId);
		Assert.assertTrue(
						"This button id is currently used",
						mButtons.indexOfKey(aButtonId) < 0);

		mButtons.put(aButtonId, aButton);

		// Replaces any click listener already on the button; sound 13 plays before the selection
		// logic runs.
		aButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				SoundManager.getInstance().play(13);
				toggleButton(aButtonId);
			}
		});
	}

	/**
	 * By the time onClick runs, the button has already flipped its own checked state. Clicking the
	 * selected button again therefore unchecks it. When deselection is off, this branch checks it
	 * again without notifying the listener.
	 */
	private void toggleButton(final int aButtonId) {
		if (aButtonId != mSelection) {
			selectButton(aButtonId);
		}
		else {
			// button is currently selected
			if (mButtonsDeselectable) {
				// but can be unselected -> deselect
				clearSelection();
			}
			else {
				// but can't be unselected -> stays selected
				mButtons.get(aButtonId).setChecked(true);
			}
		}
	}

	public void clearSelection() {
		selectButton(mDeselectId);
	}

	public void selectButton(int aButtonId) {
		Assert.assertTrue(
						"buttonId unknown",
						aButtonId == mDeselectId || mButtons.indexOfKey(aButtonId) > -1);

		// Selecting the current id does nothing and sends no event. With deselect id -1, selecting
		// 2 and then calling clearSelection unchecks all buttons and reports -1.
		if (mSelection != aButtonId) {
			mSelection = aButtonId;
			uncheckAll();
			if (aButtonId != mDeselectId) {
				mButtons.get(aButtonId).setChecked(true);
			}
			onSelectionChanged(mSelection);
		}
	}

	private void uncheckAll() {
		final int tCount = mButtons.size();
		for (int i = 0; i < tCount; i++) {
			mButtons.valueAt(i).setChecked(false);
		}
	}

	private void onSelectionChanged(int newSelection) {
		if (mSelectionChangeListener != null) {
			mSelectionChangeListener.onSelectionChanged(newSelection);
		}
	}
}
