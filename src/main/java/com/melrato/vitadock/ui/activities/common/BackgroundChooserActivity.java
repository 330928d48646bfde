/*
 * Lets the user pick the app's background gradient from three predefined and six custom previews,
 * then saves the choice to settings. onCreate loads the gradients from SettingsManager into fixed
 * slots, predefined first, and draws a rounded preview for each filled slot; mIdsToIndex ties each
 * preview's view id to its slot. Checking a preview passes its gradient to setBackground. In edit
 * mode the predefined previews are dimmed and disabled, and a click on a preview opens
 * GradientEditorActivity, whose result replaces that slot. Save and close compare the checked slot
 * with the gradient selected at start and ask before saving or discarding.
 */
package com.melrato.vitadock.ui.activities.common;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.SparseIntArray;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.ImageView;

import com.melrato.vitadock.R;
import com.melrato.vitadock.db.exception.DataBaseException;
import com.melrato.vitadock.managers.SettingsManager;
import com.melrato.vitadock.models.GradientData;
import com.melrato.vitadock.sound.SoundManager;
import com.melrato.vitadock.ui.layouts.CheckableGroup;
import com.melrato.vitadock.ui.widgets.ICheckable;
import com.melrato.vitadock.ui.widgets.PopupCancelPlayer;
import com.melrato.vitadock.utils.Alert;
import com.melrato.vitadock.utils.GradientUtils;

import java.util.List;

public class BackgroundChooserActivity extends VitadockActivity
{
	private static final int DISCARD_DIALOG = 0;

	private static final int CONFIRM_DIALOG = 1;

	/**
	 * Request code that onActivityResult matches, so only results from the gradient editor are
	 * applied.
	 */
	private static final int REQUEST_GRADIENT_EDITOR = 1584316638;

	// Views
	private ICheckable[] wAllBackgroundPreviews;

	/**
	 * Slots 0-2 of wAllBackgroundPreviews hold the same view objects, so state set through either
	 * array is shared.
	 */
	private ICheckable[] wPredefinedBackgroundPreviews;

	/**
	 * Same view objects as slots 3-8 of wAllBackgroundPreviews.
	 */
	private ICheckable[] wCustomBackgroundPreviews;

	/**
	 * Maps a preview's view id to its slot: predefined ids to 0-2, custom ids to 3-8. Every lookup
	 * passes -1 as the default, so any id not in the map yields -1 and is ignored.
	 */
	private SparseIntArray mIdsToIndex;

	private CheckableGroup wCheckableGroup;

	private View wPredefinedsContainer;

	// Data
	private GradientData[] mAllBackgroundGradients;

	/**
	 * Filled in settings-list order. A slot stays null when fewer gradients of that kind exist,
	 * and gradients beyond the array length are dropped.
	 */
	private GradientData[] mPredefinedBackgroundGradients;

	private GradientData[] mCustomBackgroundGradients;

	/**
	 * True while the edit-mode toggle is checked. It decides what a preview click does and which
	 * previews are enabled.
	 */
	private boolean mEditMode;

	/**
	 * Id of the gradient selected in settings when the screen opened. Save and close compare the
	 * checked gradient with it to decide whether a dialog is needed.
	 */
	private long mStartSelectedGradientDataId;

	private CheckableGroup.IOnCheckedChangeListener mOnCheckChangeListener = new CheckableGroup.IOnCheckedChangeListener()
	{
		public void onCheckedChanged(CheckableGroup aGroup, int aCheckedId)
		{
			int currentCheckedIndex = mIdsToIndex.get(aCheckedId, -1);
			if(currentCheckedIndex != -1)
			{
				// In edit mode a newly checked custom preview is made focusable and clickable
				// again, so it keeps taking clicks while editing.
				if (mEditMode && currentCheckedIndex >= mPredefinedBackgroundGradients.length)//currentCheckedIndex isn't predefined
				{
					View v = (View) wAllBackgroundPreviews[currentCheckedIndex];
					v.setFocusable(true);// reset focus
					v.setClickable(true);
				}
				GradientData gd = mAllBackgroundGradients[currentCheckedIndex];
				setBackground(gd, true);
			}

		}
	};

	@Override
	protected boolean isBackgroundImageSwitcherOnResumeRestoreEnabled()
	{
		return false;
	}

	@Override
	public void onCreate(Bundle aSavedInstance)
	{
		super.onCreate(aSavedInstance);
		setContentView(R.layout.background_chooser);
		// Sizes must match the layout: 3 predefined plus 6 custom previews give 9 combined slots,
		// the same range mIdsToIndex uses.
		wAllBackgroundPreviews = new ICheckable[9];
		mAllBackgroundGradients = new GradientData[9];
		wPredefinedBackgroundPreviews = new ICheckable[3];
		mPredefinedBackgroundGradients = new GradientData[3];
		wCustomBackgroundPreviews = new ICheckable[6];
		mCustomBackgroundGradients = new GradientData[6];

		mIdsToIndex = new SparseIntArray(9);

		mIdsToIndex.put(R.id.gradient_preview_predefined0, 0);
		mIdsToIndex.put(R.id.gradient_preview_predefined1, 1);
		mIdsToIndex.put(R.id.gradient_preview_predefined2, 2);

		mIdsToIndex.put(R.id.gradient_preview_custom0, 3);
		mIdsToIndex.put(R.id.gradient_preview_custom1, 4);
		mIdsToIndex.put(R.id.gradient_preview_custom2, 5);
		mIdsToIndex.put(R.id.gradient_preview_custom3, 6);
		mIdsToIndex.put(R.id.gradient_preview_custom4, 7);
		mIdsToIndex.put(R.id.gradient_preview_custom5, 8);

		wPredefinedsContainer = findViewById(R.id.background_predefined_fradients_container);
		// Each assignment puts one view in both the combined array and its kind-specific array.
		// This keeps slot i of wAllBackgroundPreviews in step with slot i of
		// mAllBackgroundGradients.
		wAllBackgroundPreviews[0] = wPredefinedBackgroundPreviews[0] = (ICheckable) findViewById(R.id.gradient_preview_predefined0);
		wAllBackgroundPreviews[1] = wPredefinedBackgroundPreviews[1] = (ICheckable) findViewById(R.id.gradient_preview_predefined1);
		wAllBackgroundPreviews[2] = wPredefinedBackgroundPreviews[2] = (ICheckable) findViewById(R.id.gradient_preview_predefined2);
		wAllBackgroundPreviews[3] = wCustomBackgroundPreviews[0] = (ICheckable) findViewById(R.id.gradient_preview_custom0);
		wAllBackgroundPreviews[4] = wCustomBackgroundPreviews[1] = (ICheckable) findViewById(R.id.gradient_preview_custom1);
		wAllBackgroundPreviews[5] = wCustomBackgroundPreviews[2] = (ICheckable) findViewById(R.id.gradient_preview_custom2);
		wAllBackgroundPreviews[6] = wCustomBackgroundPreviews[3] = (ICheckable) findViewById(R.id.gradient_preview_custom3);
		wAllBackgroundPreviews[7] = wCustomBackgroundPreviews[4] = (ICheckable) findViewById(R.id.gradient_preview_custom4);
		wAllBackgroundPreviews[8] = wCustomBackgroundPreviews[5] = (ICheckable) findViewById(R.id.gradient_preview_custom5);

		wCheckableGroup = (CheckableGroup) findViewById(R.id.recursive_background_chooser_checkable_group);
		wCheckableGroup.setOnCheckedChangeListener(mOnCheckChangeListener);

		// Must run after the previews are found, because it checks the preview of the current
		// gradient. It must also run before the preview loop, which reads the filled gradient slots.
		initializeBackgroundGradientsData();

		// Empty slots are skipped, so a preview without a gradient gets no drawable here.
		for (int i = 0; i < mAllBackgroundGradients.length; i++)
		{
			if (mAllBackgroundGradients[i] != null)
			{
				createBackgroundGradientPreview(i);
			}
		}
	}

	private void initializeBackgroundGradientsData()
	{
		try
		{
			SettingsManager sm = SettingsManager.getInstance();

			// The start id is recorded before any check change can alter the selection.
			mStartSelectedGradientDataId = sm.getSelectedGradientData().getId();

			List<GradientData> gradients = sm.getAllGradients();
			int indexPredefined = 0;
			int indexCustom = 0;
			// Splits the gradients by kind, keeping the order of the settings list.
			for (GradientData gd : gradients)
			{
				if (gd.isPredefined())
				{
					if (indexPredefined < mPredefinedBackgroundGradients.length)
					{
						mPredefinedBackgroundGradients[indexPredefined] = gd;
						indexPredefined++;
					}
				}
				else
				{
					if (indexCustom < mCustomBackgroundGradients.length)
					{
						mCustomBackgroundGradients[indexCustom] = gd;
						indexCustom++;
					}
				}
			}

			// Concatenation puts predefined gradients at 0-2 and custom ones at 3-8, the same
			// indices mIdsToIndex gives their preview ids.
			int index = 0;
			for (int i = 0; i < mPredefinedBackgroundGradients.length; i++)
			{
				mAllBackgroundGradients[index] = mPredefinedBackgroundGradients[i];
				index++;
			}

			for (int i = 0; i < mCustomBackgroundGradients.length; i++)
			{
				mAllBackgroundGradients[index] = mCustomBackgroundGradients[i];
				index++;
			}

			GradientData sgd = sm.getSelectedGradientData();
			// Checks the preview whose gradient has the selected id, stopping at the first match.
			for (int i = 0; i < mAllBackgroundGradients.length; i++)
			{
				if (mAllBackgroundGradients[i].getId() == sgd.getId())
				{
					wAllBackgroundPreviews[i].setChecked(true);
					break;
				}
			}

		}
		catch (DataBaseException dbe)
		{
			// On a database error an alert is shown and the arrays stay only partly filled.
			// onCreate's preview loop then draws only the non-null slots.
			Alert.showExceptionAlert(this, dbe);
		}
	}

	private void createBackgroundGradientPreview(int aIndex)
	{
		// Converts a corner radius of 12 density-independent pixels to pixels; on a screen of
		// density 2.0 this gives 24.
		float corner = 12f *  getResources().getDisplayMetrics().density;
		// The drawable blends from the gradient's from-color to its to-color. The other arguments
		// are the same for every preview.
		Drawable gd = GradientUtils.createGradientDrawable((byte) 1, 90f, .5f, .5f,	new int[] { mAllBackgroundGradients[aIndex].getColorFrom(),	mAllBackgroundGradients[aIndex].getColorTo() }, corner, -1, -1);

		ImageView iv = (ImageView) wAllBackgroundPreviews[aIndex];
		iv.setImageDrawable(gd);
	}

	@Override
	protected Dialog onCreateDialog(int id)
	{
		AlertDialog dialog = null;
		switch (id)
		{
		case CONFIRM_DIALOG:
		{
			// Neither dialog is dismissed by a touch outside it. Here, yes runs saveAndQuit.
			String message = getResources().getString(R.string.background_chooser_approve_changed);
			dialog = new AlertDialog.Builder(this)//
					.setMessage(message)//
					.setIcon(null)//
					.setPositiveButton(getResources().getString(R.string.common_yes), new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							SoundManager.getInstance().play(6);
							saveAndQuit();
						}
					}).setNegativeButton(getResources().getString(R.string.common_no), new PopupCancelPlayer())//
					.create();
			dialog.setCanceledOnTouchOutside(false);
			break;
		}
		case DISCARD_DIALOG:
		{
			// Here, yes finishes without saving anything.
			String message = getResources().getString(R.string.background_chooser_discard_changed);
			dialog = new AlertDialog.Builder(this)//
					.setMessage(message)//
					.setIcon(null)//
					.setPositiveButton(getResources().getString(R.string.common_yes), new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							SoundManager.getInstance().play(6);
							closeActivity();
						}
					}).setNegativeButton(getResources().getString(R.string.common_no), new PopupCancelPlayer())//
					.create();
			dialog.setCanceledOnTouchOutside(false);
			break;
		}
		}
		return dialog;
	}

	public void onSaveClick(View aView)
	{
		// Asks for confirmation only when the checked slot holds a gradient whose id differs from
		// the start id. For example, with start id 5 and the checked slot holding id 5, the
		// activity closes at once. With no mapped checked view the index is -1 and the activity
		// also closes.
		int checkedId = wCheckableGroup.getCheckedId();
		int index = mIdsToIndex.get(checkedId,-1);
		if(index != -1 && mStartSelectedGradientDataId != mAllBackgroundGradients[index].getId())
		{
			showVitadockDialog(CONFIRM_DIALOG);
		}
		else
		{
			closeActivity();
		}
	}

	public void close(View aView)
	{
		// Same test as onSaveClick, but a changed selection leads to the discard dialog.
		int checkedId = wCheckableGroup.getCheckedId();
		int index = mIdsToIndex.get(checkedId,-1);
		if(index != -1 && mStartSelectedGradientDataId != mAllBackgroundGradients[index].getId())
		{
			showDialog(DISCARD_DIALOG);
		}
		else
		{
			closeActivity();
		}
	}

	private void closeActivity()
	{
		// No setResult call is made here, so the caller gets the activity's default result rather
		// than RESULT_OK.
		finish();
		overridePendingTransition(R.anim.hold_behind, R.anim.fade_out);
	}

	@Override
	public void onBackPressed()
	{
		// Back goes through close, so a changed selection prompts the discard dialog instead of
		// leaving silently.
		close(null);
	}

	private void saveAndQuit()
	{
		// The checked slot is read again when the user confirms, not when the dialog was built.
		int checkedId = wCheckableGroup.getCheckedId();
		int index = mIdsToIndex.get(checkedId,-1);
		if(index != -1)
		{
			SettingsManager sm = SettingsManager.getInstance();
			try
			{
				sm.saveInSettingsSelectedGradient(mAllBackgroundGradients[index].getId());
			}
			catch (DataBaseException dbe)
			{
				// If the save fails, the alert is shown and the activity stays open with no result
				// set.
				Alert.showExceptionAlert(this, dbe);
				return;
			}
			setResult(RESULT_OK);
		}
		else
		{
			// If no mapped preview is checked, nothing is saved and the caller gets
			// RESULT_CANCELED.
			setResult(RESULT_CANCELED);
		}
		finish();
		overridePendingTransition(R.anim.hold_behind, R.anim.fade_out);
	}

	public void onToggleEditModeClick(View aView)
	{
		if (aView instanceof ICheckable)
		{
			boolean checked = ((ICheckable) aView).isChecked();

			mEditMode = checked;
			// The start alpha is the resting value for the direction: 1 when fading to 0.3 on
			// entering edit mode, and 0.3 when fading back to 1.
			float from = checked ? 1f : .3f;
			Animation current = wPredefinedsContainer.getAnimation();

			// If the toggle flips mid-animation, the new animation starts from the current alpha
			// so the fade does not jump. For example, leaving edit mode when the fade-out has
			// reached 0.65 animates from 0.65 to 1.
			if (current != null && current.hasStarted() && !current.hasEnded())
			{// if previous animation is active, use previous value
				Transformation transformation = new Transformation();
				current.getTransformation(AnimationUtils.currentAnimationTimeMillis(), transformation);
				from = transformation.getAlpha();
			}

			AlphaAnimation alphaAnimation;
			if(checked)
			{
				// Fill-after keeps the container at 0.3 once the fade ends. The way back needs no
				// fill because it ends at full opacity.
				alphaAnimation = new AlphaAnimation(from, .3f);
				alphaAnimation.setFillEnabled(true);
				alphaAnimation.setFillAfter(true);
			}
			else
			{
				alphaAnimation = new AlphaAnimation(from, 1f);
			}
			alphaAnimation.setDuration(500);
			wPredefinedsContainer.startAnimation(alphaAnimation);

			// Predefined previews are disabled in edit mode, so they cannot be clicked into the
			// editor.
			int predefinedsLength = wPredefinedBackgroundPreviews.length;
			for (int i = 0; i < predefinedsLength; i++)
			{
				((View) wPredefinedBackgroundPreviews[i]).setEnabled(!checked);
			}

			// The preview that is already checked is updated too, because toggling fires no check
			// change for it. With no mapped check the index is -1, which is below 3, so the block
			// is skipped.
			int checkedId = wCheckableGroup.getCheckedId();
			int index = mIdsToIndex.get(checkedId, -1);
			if (index >= mPredefinedBackgroundGradients.length)// currentCheckedIndex isn't predefined
			{
				View v = (View) wAllBackgroundPreviews[index];
				v.setFocusable(checked);
				v.setClickable(checked);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful editor result is used. The extra key matches the one
		// onGradientPreviewClick writes.
		if(requestCode == REQUEST_GRADIENT_EDITOR && resultCode == RESULT_OK)
		{
			Parcelable extra = data.getParcelableExtra("GradientEditorActivity gradient data");
			if(extra != null && extra instanceof GradientData)
			{
				GradientData edited = (GradientData)extra;
				int length = mAllBackgroundGradients.length;
				// Replaces the slot with the same id and redraws its preview. It then passes the
				// gradient to setBackground with false, unlike the true the check listener passes.
				for (int i = 0; i < length; i++)
				{
					if(mAllBackgroundGradients[i].getId() == edited.getId())
					{
						mAllBackgroundGradients[i] = edited;
						createBackgroundGradientPreview(i);
						setBackground(edited, false);
						break;
					}
				}
			}
		}
	}

	public void onGradientPreviewClick(View aView)
	{
		// Outside edit mode this does nothing, and clicks only check previews through the group.
		// In edit mode the clicked slot's gradient goes to GradientEditorActivity, and the result
		// comes back in onActivityResult.
		if (mEditMode && aView != null)
		{
			int pressedIndex = mIdsToIndex.get(aView.getId(), -1);
			if(pressedIndex != -1)
			{
				GradientData gd = mAllBackgroundGradients[pressedIndex];
				Intent i = new Intent(this, GradientEditorActivity.class);
				i.putExtra("GradientEditorActivity gradient data", gd);
				startActivityForResult(i, REQUEST_GRADIENT_EDITOR);
				overridePendingTransition(R.anim.fade_and_zoom_in, R.anim.fade_and_zoom_out);
			}
		}
	}
}
