/*
 * Hosts an editor for a two-color gradient: it reads a GradientData from the launching Intent,
 * splits each color into alpha plus an HSV triple, and lets the user change the selected color
 * through hue, saturation, value and transparency SeekBars. Each user move on a bar writes into
 * mGradientColor or mGradientColorAlpha for the color at mCurrentColorIndex, then redraws the
 * color previews, the full-screen gradient background and the dependent bar backgrounds. Selecting
 * a color tab switches mCurrentColorIndex and reloads all bars from the stored values. Closing
 * compares the edited values with the original data and asks for confirmation before discarding or
 * saving. Saving writes to the database and returns the updated GradientData as the activity
 * result.
 */
package com.melrato.vitadock.ui.activities.common;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;
import android.widget.SeekBar;

import com.melrato.vitadock.R;
import com.melrato.vitadock.db.exception.DataBaseException;
import com.melrato.vitadock.managers.SettingsManager;
import com.melrato.vitadock.models.GradientData;
import com.melrato.vitadock.sound.SoundManager;
import com.melrato.vitadock.ui.widgets.BackgroundImageSwitcher;
import com.melrato.vitadock.ui.widgets.ICheckable;
import com.melrato.vitadock.ui.widgets.PopupCancelPlayer;
import com.melrato.vitadock.ui.widgets.tabs.ImageTabButton;
import com.melrato.vitadock.utils.Alert;
import com.melrato.vitadock.utils.GradientUtils;

import java.util.Random;

/**
 * This activity controls workflow and it's UI of gradient creator
 * 
 */
public class GradientEditorActivity extends VitadockActivity {
	
	/** Used in onCreateDialog() as ID of the discard changes dialog */
	private static final int DISCARD_DIALOG = 0;

	/** Used in onCreateDialog() as ID of the approve changes dialog */
	private static final int CONFIRM_DIALOG = 1;
	
	/**
	 * Hue is kept in degrees, so a hue progress of 18000 maps to 180.0 degrees, and 180.0 degrees
	 * maps back to progress 18000.
	 */
	private static final float SEEK_BARS_VALUE_MULTIPLIER = 100.0f; //0-360 -> 0-36000

	private static final String TAG = "GradientEditorActivity";
	
	private static final int[] HUE_GRADIENT_COLORS = {
		0xFFFF0000,
		0xFFFFFF00,
		0xFF00FF00,
		0xFF00FFFF,
		0xFF0000FF,
		0xFFFF00FF,
		0xFFFF0000,
		};
	
	
	/**
	 * The same key is used for the incoming extra, the saved instance state and the result Intent
	 * extra.
	 */
	public static final String INTENT_PARAMETER_GRADIENT_DATA = "GradientEditorActivity gradient data";
	
	/**
	 * The gradient as received. It is the baseline that hasGradientChanged compares against, and
	 * it is the object that saveAndQuit updates and returns.
	 */
	private GradientData mIntentGradientData;
	
	/**
	 * Clickable swatches that show each color as an opaque solid drawable. Each is paired with the
	 * label of the same index, and the two are kept checked together.
	 */
	private ImageTabButton wColor1Preview;
	private ImageTabButton wColor2Preview;
	
	private ICheckable wColor1Label;
	private ICheckable wColor2Label;
	
	/**
	 * Each bar except transparency has a View behind it whose gradient drawable shows the range
	 * that bar covers.
	 */
	private SeekBar wHueBar;
	private View wHueBarBackground;
	private SeekBar wSaturationBar;
	private View wSaturationBarBackground;
	private SeekBar wValueBar;
	private View wValueBarBackground;
	private SeekBar wTransparencyBar;
	
	/**
	 * Geometry values are copied from the incoming data and passed unchanged into the background
	 * drawable; no control in this class edits them.
	 */
	private float mGradientCenterX;
	private float mGradientCenterY;
	private byte mGradientType;
	private float mGradientDegrees;
	// mGradientColor[0] - color from; mGradientColor[1] - color to
	/** values [Hue; Sat; Value] */
	private float[][] mGradientColor = new float[2][3];
	/** Alpha (0-255) of each of the two gradient colors */
	private int[] mGradientColorAlpha = new int[2];
	
	/** 0 means first color. 1 means second color. */
	private int mCurrentColorIndex;
	
	/**
	 * Screen density, needed for drawing gradient.
	 */
	private static float sDensity;
	
	/**
	 * Source of the random colors used by onRandomizeBackgroundClick.
	 */
	private Random mRandomizer;
	
	/**
	 * Used to listen changes of selected checkable widget  
	 */
	private ICheckable.IOnCheckedChangeListener mCheckChangeListener1 = new ICheckable.IOnCheckedChangeListener() 
	{
		
		@Override
		public void onCheckedChanged(ICheckable aCheckable, boolean aIsChecked) {

			// Only a widget becoming checked is handled. Unchecking events are ignored.
			if (aIsChecked && aIsChecked) {
				// Only the preview updates the selection and the bars. When the label is checked,
				// it checks the preview, which calls this listener again through the preview
				// branch.
				if (aCheckable == wColor1Preview) {
					if (!wColor1Label.isChecked()) {
						wColor1Label.setChecked(true);
					}
					// GradientColor selected (saturation, value)
					mCurrentColorIndex = 0;
					updateAllSeekBars();
				} else {
					if (!wColor1Preview.isChecked()) {
						wColor1Preview.setChecked(true);
					}
				}
			}
		}
	};
	
	/**
	 * Used to listen changes of selected checkable widget  
	 */
	private ICheckable.IOnCheckedChangeListener mCheckChangeListener2 = new ICheckable.IOnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(ICheckable aCheckable, boolean aIsChecked) {

			// Mirror of the first listener for color index 1: checking the label checks the
			// preview, and the preview branch switches the selection to the second color.
			if (aIsChecked) {
				if (aCheckable == wColor2Preview) {
					if (!wColor2Label.isChecked()) {
						wColor2Label.setChecked(true);
					}
					// GradientColor selected (saturation, value)
					mCurrentColorIndex = 1;
					updateAllSeekBars();
				} else {
					if (!wColor2Preview.isChecked()) {
						wColor2Preview.setChecked(true);
					}
				}
			}
		}
	};

	/**
	 * One listener serves all four bars. It converts raw progress into the units stored in the HSV
	 * arrays and hands the result to the matching on...Changed method.
	 */
	private SeekBar.OnSeekBarChangeListener wBarsListener = new SeekBar.OnSeekBarChangeListener() {
		
		@Override
		public void onStopTrackingTouch(SeekBar aSeekBar) {
	    
		}
		
		@Override
		public void onStartTrackingTouch(SeekBar aSeekBar) {
	    
		}
		
		@Override
		public void onProgressChanged(SeekBar aSeekBar, int aProgress, boolean aFromUser) {
			if (aSeekBar == wHueBar) {
				float progress = aProgress;
				// Preventing hue from getting value 1 f. It produces the same color as 0 does 
				if (progress == wHueBar.getMax()) {
					progress = 0;
				}
				
				// A progress of 9000 becomes a hue of 90.0 degrees.
				float hue = (float) progress / SEEK_BARS_VALUE_MULTIPLIER;
				onHueChanged(aFromUser, hue);
			} else if (aSeekBar == wSaturationBar) {
				// Scales progress to the 0..1 range that Color.HSVToColor expects. With a max of
				// 100, a progress of 25 gives 0.25.
				float saturation = (float) aProgress / (float) wSaturationBar.getMax();
				onSaturationChanged(aFromUser, saturation);
			} else if (aSeekBar == wValueBar) {
				float value = (float) aProgress / (float) wSaturationBar.getMax();
				onValueChanged(aFromUser, value);
			} else if (aSeekBar == wTransparencyBar) {
				// The bar measures transparency, so it is inverted into alpha. A progress of 55
				// gives alpha 200, and 0 gives a fully opaque 255. Masking with 0xFF keeps only
				// the low 8 bits of the progress.
				short alpha = (short) (255 - (aProgress & 0xFF));
				onAlphaChanged(aFromUser, alpha);
			}
		}
	};
	
	
	@Override
	protected boolean isBackgroundImageSwitcherOnResumeRestoreEnabled() {
		return false;
	}
	
	@Override
	public void onCreate(Bundle aSavedInstance) {
		super.onCreate(aSavedInstance);
		setContentView(R.layout.gradient_editor);
		
		// Stored statically and read by every drawable built here, so it must be set before
		// setSeekBarBackground or changeBackground runs.
		sDensity = getResources().getDisplayMetrics().density;
		
		mRandomizer = new Random();
		
		wColor1Preview = (ImageTabButton) findViewById(R.id.image_tab_button_color_1);
		wColor2Preview = (ImageTabButton) findViewById(R.id.image_tab_button_color_2);
		wColor1Label = (ICheckable) findViewById(R.id.tab_button_color_1_text);
		wColor2Label = (ICheckable) findViewById(R.id.tab_button_color_2_text);
		
		wHueBar = (SeekBar) findViewById(R.id.seekbar_gradient_editor_hue);
		wHueBarBackground = findViewById(R.id.seekbar_gradient_editor_hue_background);
		wSaturationBar = (SeekBar) findViewById(R.id.seekbar_gradient_editor_saturation);
		wSaturationBarBackground = findViewById(R.id.seekbar_gradient_editor_saturation_background);
		wValueBar = (SeekBar) findViewById(R.id.seekbar_gradient_editor_value);
		wValueBarBackground = findViewById(R.id.seekbar_gradient_editor_value_background);
		wTransparencyBar = (SeekBar) findViewById(R.id.seekbar_gradient_editor_transparency);
		
		// The first color is checked before any listeners are attached, so these calls fire no
		// callbacks and index 0 is set by hand below.
		wColor1Label.setChecked(true);
		wColor1Preview.setChecked(true);
		// GradientColor selected (saturation, value)
		mCurrentColorIndex = 0;

		wColor1Label.setOnCheckedChangeListener(mCheckChangeListener1);
		wColor1Preview.setOnCheckedChangeListener(mCheckChangeListener1);
		wColor2Label.setOnCheckedChangeListener(mCheckChangeListener2);
		wColor2Preview.setOnCheckedChangeListener(mCheckChangeListener2);

		wHueBar.setOnSeekBarChangeListener(wBarsListener);
		wSaturationBar.setOnSeekBarChangeListener(wBarsListener);
		wValueBar.setOnSeekBarChangeListener(wBarsListener);
		wTransparencyBar.setOnSeekBarChangeListener(wBarsListener);
		
		// Harvest options
		extractParametersFromIntent(getIntent());
		
		// Setting up background
		setSeekBarBackground(wHueBarBackground, GradientEditorActivity.HUE_GRADIENT_COLORS);
		
		// Index -1 falls to the default branch and refreshes both previews, not animated.
		changeBackground(-1, false);
		// Programmatic setProgress reports fromUser as false, so the on...Changed handlers ignore
		// these updates. Only the bar backgrounds are redrawn here.
		updateAllSeekBars();
		
	}
	
	
	/**
	 * Builds the two yes/no dialogs for the IDs passed to showVitadockDialog. Unknown IDs return
	 * null.
	 */
	@Override
	protected Dialog onCreateDialog(int aDialogID) {

		Dialog dialog = null;
		String message;
		
		switch (aDialogID) {
			case DISCARD_DIALOG: {
				message = getResources().getString(R.string.background_chooser_discard_changed);
				dialog = new AlertDialog.Builder(this)
					.setMessage(message)
					.setIcon(null)
					.setPositiveButton(
							getResources().getString(R.string.common_yes), 
							new DialogInterface.OnClickListener()  {
								// Yes discards the edits and closes without setting a result.
								public void onClick(DialogInterface dialog, int which) {
									SoundManager.getInstance().play(6);
									closeActivity();
								}
							})
					.setNegativeButton( getResources().getString(R.string.common_no), new PopupCancelPlayer())
					.create();
				// Touching outside does not dismiss the dialog, so the user has to answer it.
				dialog.setCanceledOnTouchOutside(false);
			} break;
			case CONFIRM_DIALOG: {
				message = getResources().getString(R.string.background_chooser_approve_changed);
				dialog = new AlertDialog.Builder(this)
					.setMessage(message)
					.setIcon(null)
					.setPositiveButton(getResources().getString(R.string.common_yes), 
							new DialogInterface.OnClickListener()  {
								// Yes persists the edits. On a database error saveAndQuit keeps
								// the activity open.
								public void onClick(DialogInterface dialog, int which) {
									SoundManager.getInstance().play(6);
									saveAndQuit();
								}
							})
					.setNegativeButton( getResources().getString(R.string.common_no), new PopupCancelPlayer())
					.create();
				dialog.setCanceledOnTouchOutside(false);
			} break;
		}
		
		return dialog;
	}

	
	/**
	 * Convenience overload for a two-stop gradient, used by the saturation and value bars.
	 */
	private void setSeekBarBackground(View aSeekBarBackground, int aStartColor, int aEndColor) {
		setSeekBarBackground(aSeekBarBackground, new int[] { aStartColor, aEndColor });
	}
	
	/**
	 * Wraps the colors in a gradient drawable with fixed shape arguments scaled by screen density,
	 * and sets it as the view background.
	 */
	private void setSeekBarBackground(View aSeekBarBackground, int[] aColors) {
		Drawable gradientBackgroundDrawable = GradientUtils
			.createGradientDrawable(
				(byte) 1,
				180.0f, 
				-1.0f, 
				-1.0f, 
				aColors, 
				5.0f * sDensity,
				sDensity,
				0xFF9E9D9E);
		
		aSeekBarBackground.setBackgroundDrawable(gradientBackgroundDrawable);
		
	}

	
	/**
	 * Fills the editing state from the Intent. A missing, empty or wrongly typed extra falls back
	 * to a new GradientData. A null Intent leaves every field at its default and
	 * mIntentGradientData null.
	 */
	private void extractParametersFromIntent(Intent aIntent) {
		if (aIntent != null) { 
			Bundle extras = aIntent.getExtras(); 
			if (extras != null) {
				Parcelable parcelable = extras.getParcelable(GradientEditorActivity.INTENT_PARAMETER_GRADIENT_DATA);
				if ((parcelable != null) && (parcelable instanceof GradientData)) {
					mIntentGradientData = (GradientData) parcelable;
				} else {
					mIntentGradientData = new GradientData();
				}
			} else {
				mIntentGradientData = new GradientData();
			}
			
			// The unsigned shift isolates the alpha byte without sign extension. For example,
			// 0x80FF0000 gives 0x80, which is 128. colorToHSV fills the HSV row but ignores alpha,
			// which is why alpha is stored separately.
			mGradientColorAlpha[0] = (mIntentGradientData.getColorFrom() & 0xFF000000) >>> 24;
			Color.colorToHSV(mIntentGradientData.getColorFrom(), mGradientColor[0]);
			mGradientColorAlpha[1] = (mIntentGradientData.getColorTo() & 0xFF000000) >>> 24;
			Color.colorToHSV(mIntentGradientData.getColorTo(), mGradientColor[1]);

			mGradientType = mIntentGradientData.getType();
			mGradientDegrees = mIntentGradientData.getDegrees();
			mGradientCenterX = mIntentGradientData.getCenterX();
			mGradientCenterY = mIntentGradientData.getCenterY();
			
			Log.i(TAG, mIntentGradientData.toString());
		}
	}
	
	
	
	/**
	 * Only user drags change state. Hue shifts both the saturation and value ranges, so both bar
	 * backgrounds are redrawn.
	 */
	protected void onHueChanged(boolean aByUser, float aHue) {

		if (aByUser) {

			mGradientColor[mCurrentColorIndex][0] = aHue;
			
			changeBackground(mCurrentColorIndex, false);
			updateSaturationSeekBarBackground(mGradientColor[mCurrentColorIndex]);
			updateValueSeekBarBackground(mGradientColor[mCurrentColorIndex]);
		}
		
	}



	/**
	 * Saturation changes only the value bar's range. The saturation bar's own background does not
	 * depend on saturation.
	 */
	protected void onSaturationChanged(boolean aByUser, float aSaturation) {

		if (aByUser) {

			mGradientColor[mCurrentColorIndex][1] = aSaturation;
			
			changeBackground(mCurrentColorIndex, false);
			updateValueSeekBarBackground(mGradientColor[mCurrentColorIndex]);
		}
		
	}


	/**
	 * Value changes the saturation bar's range but not the value bar's own background.
	 */
	protected void onValueChanged(boolean aByUser, float aValue) {

		if (aByUser) {

			mGradientColor[mCurrentColorIndex][2] = aValue;
			
			changeBackground(mCurrentColorIndex, false);
			updateSaturationSeekBarBackground(mGradientColor[mCurrentColorIndex]);
		}
		
	}

	/**
	 * Alpha does not affect the HSV bar backgrounds, so only the previews and the main background
	 * are redrawn.
	 */
	protected void onAlphaChanged(boolean aByUser, short aToValue) {

		if (aByUser) {

			int alpha = aToValue & 0xFF;
			mGradientColorAlpha[mCurrentColorIndex] = alpha;
			
			changeBackground(mCurrentColorIndex, false);
		}
		
	}

	
	/**
	 * Index 0 or 1 refreshes only that color's preview. Any other index refreshes both. The main
	 * background is rebuilt every time from both colors, including their alpha.
	 */
	protected void changeBackground(int aIndex, boolean aAnimated) {
		int[] colors = new int[] {
			Color.HSVToColor(mGradientColorAlpha[0], mGradientColor[0]),
			Color.HSVToColor(mGradientColorAlpha[1], mGradientColor[1])
		};
		
		Drawable tmp;
		switch (aIndex) {
			case 0:
				tmp = GradientUtils
					.createSolidDrawable(
						colors[0] | 0xFF000000, 
						sDensity * 5f,
						sDensity * 2f, 
						0);
				wColor1Preview.setImageDrawable(tmp);
				break;
			case 1:
				tmp = GradientUtils
					.createSolidDrawable(
						colors[1] | 0xFF000000, 
						sDensity * 5f,
						sDensity * 2f, 
						0);
				wColor2Preview.setImageDrawable(tmp);
				break;
			default:
				tmp = GradientUtils
					.createSolidDrawable(
						colors[0] | 0xFF000000, 
						sDensity * 5f,
						sDensity * 2f, 
						0);
				wColor1Preview.setImageDrawable(tmp);
				tmp = GradientUtils
					.createSolidDrawable(
						colors[1] | 0xFF000000, 
						sDensity * 5f,
						sDensity * 2f, 
						0);
				wColor2Preview.setImageDrawable(tmp);
				break;
		}
		
		tmp = GradientUtils
			.createGradientDrawable(
				mGradientType,
				mGradientDegrees, 
				mGradientCenterX, 
				mGradientCenterY, 
				colors, 
				-1.0f, 
				-1.0f, 
				-1);
		
		// aAnimated is passed through to setBackground. The randomize action passes true, and
		// slider edits pass false.
		setBackground(tmp, aAnimated);
			
	}
	
	/**
	 * Updates background of saturation SeekBar with respect to aColors  
	 * @param aColors HSV values of the current color, left unchanged on return
	 */
	protected void updateSaturationSeekBarBackground(float[] aColors) {

		// aColors is the live row of mGradientColor, so the saturation is restored after both end
		// colors are computed. Without that step, the stored color would be left at full
		// saturation.
		float saveSaturation = aColors[1];
		aColors[1] = 0;
		int startColor = Color.HSVToColor(aColors);
		aColors[1] = 1;
		int endColor = Color.HSVToColor(aColors);
		aColors[1] = saveSaturation;
		
		setSeekBarBackground(wSaturationBarBackground, startColor, endColor);
	}

	/**
	 * Updates background of value SeekBar with respect to aColors  
	 * @param aColors HSV values of the current color, left unchanged on return
	 */
	protected void updateValueSeekBarBackground(float[] aColors) {

		// Same temporary-overwrite pattern as the saturation bar, applied to the value component
		// at index 2.
		float saveValue = aColors[2];
		aColors[2] = 0;
		int startColor = Color.HSVToColor(aColors);
		aColors[2] = 1;
		int endColor = Color.HSVToColor(aColors);
		aColors[2] = saveValue;
		
		setSeekBarBackground(wValueBarBackground, startColor, endColor);
	}
	
	
	/**
	 * Replaces both colors with random opaque ones, then refreshes the bars first and the animated
	 * background last.
	 */
	public void onRandomizeBackgroundClick(View aView) {
		BackgroundImageSwitcher bis = getBackgroundImageSwitcher();
		int displayedChild = bis.getDisplayedChild();
		// While the displayed background child is still animating, the click is ignored, so
		// animations do not stack.
		if ((displayedChild >= 0) && (bis.getChildAt(displayedChild).getAnimation() != null)) {
			return; // current animation is still running
		}
		
		int color2 = mRandomizer.nextInt(0xFFFFFF) | 0xFF000000; 
		int color1 = mRandomizer.nextInt(0xFFFFFF) | color2; 
		
		// Random colors are fully opaque, so the stored alpha is reset to 255 to match.
		mGradientColorAlpha[0] = 0xFF;
		Color.colorToHSV(color1, mGradientColor[0]);
		mGradientColorAlpha[1] = 0xFF;
		Color.colorToHSV(color2, mGradientColor[1]);
		
		updateAllSeekBars();
		
		changeBackground(-1, true);
		
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only the original GradientData is saved here. The in-progress HSV and alpha arrays are
		// not written to the bundle.
		outState.putParcelable(INTENT_PARAMETER_GRADIENT_DATA, mIntentGradientData);
	}


	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		mIntentGradientData = (GradientData) savedInstanceState.getParcelable(INTENT_PARAMETER_GRADIENT_DATA);
	}


	/**
	 * The back key follows the same path as close: confirm discarding only when something differs
	 * from the original.
	 */
	@Override
	public void onBackPressed() {
		if (hasGradientChanged()) {
			showVitadockDialog(DISCARD_DIALOG);
		} else {
			closeActivity();
		}
	}

	public void close(View aView) {
		if (hasGradientChanged()) {
			showVitadockDialog(DISCARD_DIALOG);
		} else {
			closeActivity();
		}
	}

	/**
	 * Rebuilds ARGB colors from alpha plus HSV and compares them, together with the geometry
	 * fields, against the original data. Returns false when there is no original data.
	 */
	private boolean hasGradientChanged() {
		int gradientColorFrom = Color.HSVToColor(mGradientColorAlpha[0], mGradientColor[0]);
		int gradientColorTo = Color.HSVToColor(mGradientColorAlpha[1], mGradientColor[1]);
		
		return ((mIntentGradientData != null) 
				&& ((gradientColorFrom != mIntentGradientData.getColorFrom())
						|| (gradientColorTo != mIntentGradientData.getColorTo())
						|| (mGradientDegrees != mIntentGradientData.getDegrees())
						|| (mGradientType != mIntentGradientData.getType())
						|| (mGradientCenterX != mIntentGradientData.getCenterX())
						|| (mGradientCenterY != mIntentGradientData.getCenterY())
						) );
	}
	
	/**
	 * When nothing changed, the activity closes without saving or setting a result.
	 */
	public void onSaveClick(View aView) {
		if (hasGradientChanged()) {
			showVitadockDialog(CONFIRM_DIALOG);
		} else {
			closeActivity();
		}
	}

	/**
	 * Updates all values of SeekBars according to current selected color 
	 */
	protected void updateAllSeekBars() {

		// This is the inverse of the listener's mapping: alpha 200 gives a transparency progress
		// of 55.
		int transparency = 0xFF - mGradientColorAlpha[mCurrentColorIndex];
		// A stored hue of 120.0 degrees sets a progress of 12000. Rounding keeps float error from
		// truncating the value down one step.
		wHueBar.setProgress(Math.round(mGradientColor[mCurrentColorIndex][0] * SEEK_BARS_VALUE_MULTIPLIER));
		wSaturationBar.setProgress(Math.round(mGradientColor[mCurrentColorIndex][1] * wSaturationBar.getMax()));
		wValueBar.setProgress(Math.round(mGradientColor[mCurrentColorIndex][2] * wValueBar.getMax()));
		wTransparencyBar.setProgress(transparency);

		// Both HSV bar backgrounds are redrawn here, because switching colors changes the ranges
		// of both bars.
		updateSaturationSeekBarBackground(mGradientColor[mCurrentColorIndex]);
		updateValueSeekBarBackground(mGradientColor[mCurrentColorIndex]);
		
	}
	

	/**
	 * Writes the edits into mIntentGradientData and persists them. If the database save fails, the
	 * object is put back to its prior values, so hasGradientChanged still compares against what is
	 * actually stored, and an alert is shown while the activity stays open.
	 */
	private void saveAndQuit() {
		
		// Backup previous values
		float originalCenterX = mIntentGradientData.getCenterX();
		float originalCenterY = mIntentGradientData.getCenterY();
		byte originalType = mIntentGradientData.getType();
		float originalDegrees = mIntentGradientData.getDegrees();
		int originalColorFrom = mIntentGradientData.getColorFrom();
		int originalColorTo = mIntentGradientData.getColorTo();
		
		// Set new values
		mIntentGradientData.setCenter(mGradientCenterX, mGradientCenterY);
		// This overload takes the two alpha values and HSV arrays, while the restore below uses
		// the plain ARGB overload.
		mIntentGradientData.setColors(
				mGradientColorAlpha[0], 
				mGradientColor[0], 
				mGradientColorAlpha[1], 
				mGradientColor[1]);
		mIntentGradientData.setDegrees(mGradientDegrees);
		mIntentGradientData.setType(mGradientType);
		
		// Saving it to database
		try {
			SettingsManager sm = SettingsManager.getInstance();
			sm.saveGradient(mIntentGradientData);
		} catch (DataBaseException dbe) {
			// Restore previous values
			mIntentGradientData.setCenter(originalCenterX, originalCenterY);
			mIntentGradientData.setColors(originalColorFrom, originalColorTo);
			mIntentGradientData.setType(originalType);
			mIntentGradientData.setDegrees(originalDegrees);
			Alert.showExceptionAlert(this, dbe);
			return;
		}

		// closing this activity 
		Intent i = new Intent();
		// The updated GradientData goes back to the caller under the same key it was received
		// with.
		i.putExtra(INTENT_PARAMETER_GRADIENT_DATA, mIntentGradientData);
		setResult(RESULT_OK, i);

		// Finishes with a fade-out transition in place of the default one.
		finish();
		overridePendingTransition(
				R.anim.hold_behind, 
				R.anim.fade_out);
	
	}

	/**
	 * Closes without setting a result, which leaves the result at the Activity default of
	 * RESULT_CANCELED.
	 */
	private void closeActivity() {
		// closing this activity and returning to parent activity
		finish();
		overridePendingTransition(
				R.anim.hold_behind, 
				R.anim.fade_out);
	}
	
}
