/*
 * Lets the user edit glucose settings on a working copy of the stored SettingsGluco. onCreate
 * clones the loaded settings and fills the unit toggles, target buttons, therapy fields and carb
 * box from the copy. It then wires listeners so every edit writes straight into the copy and
 * usually re-runs checkValidity. Target and carb values are entered through ValuePicker dialogs
 * built in onCreateDialog and reseeded from the current button text in onPrepareDialog. submit and
 * onBackPressed compare the copy with the loaded snapshot to choose between saving through
 * SettingsManager, asking first, or leaving, and confirmActivity then advances an ActivitiesQueue
 * from the intent if one is present.
 */
package com.melrato.vitadock.ui.activities.gluco;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.melrato.vitadock.R;
import com.melrato.vitadock.datautils.CarboUtils;
import com.melrato.vitadock.datautils.GlucoUtils;
import com.melrato.vitadock.db.exception.DataBaseException;
import com.melrato.vitadock.helpers.GlucoDataHelper;
import com.melrato.vitadock.managers.SettingsManager;
import com.melrato.vitadock.models.SettingsGluco;
import com.melrato.vitadock.sound.SoundManager;
import com.melrato.vitadock.ui.activities.common.ValuePicker;
import com.melrato.vitadock.ui.activities.common.VitadockActivity;
import com.melrato.vitadock.ui.widgets.PopupCancelPlayer;
import com.melrato.vitadock.ui.widgets.PopupConfirmPlayer;
import com.melrato.vitadock.ui.widgets.ToggleGroup;
import com.melrato.vitadock.ui.widgets.VDButton;
import com.melrato.vitadock.ui.widgets.VDTextView;
import com.melrato.vitadock.utils.ActivitiesQueue;
import com.melrato.vitadock.utils.Alert;
import com.melrato.vitadock.utils.DigitsKeyL18nListener;
import com.melrato.vitadock.utils.Utils;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;

public class GlucoSettingsActivity extends VitadockActivity {

	/**
	 * Ids of the message dialogs passed to showVitadockDialog and switched on in onCreateDialog
	 * and onPrepareDialog.
	 */
	private static final int DISCARD_DIALOG = 0;
	private static final int CONFIRM_DIALOG = 1;
	private static final int INCORRECT_VALUE_DIALOG = 2;
	private static final int LEAVE_INITIAL_DIALOG = 3;
	private static final int INCORRECT_CARB_VALUE_DIALOG = 4;

	/**
	 * Picker dialog ids share the same switch as the message ids above, so all values must stay
	 * distinct.
	 */
	static final int PICK_GLUCO_LOW_DIALOG = 10;
	static final int PICK_GLUCO_HI_DIALOG = 20;
	static final int CARBS_EDIT_DIALOG = 30;


	private VDTextView mTargetLabel;
	private VDButton mMinValueEdit;
	private VDButton mMaxValueEdit;

	private ToggleGroup mUnitsGroup;
	private ToggleGroup mFoodUnitsGroup;
	private VDButton mCarbsEditText;
	private TextView mCarbsCalculator;

	/**
	 * Working copy changed by every listener and the only object saveAndQuit persists.
	 */
	private SettingsGluco mSettingsGluco;
	/**
	 * Array index equals the form-of-therapy slot passed to getFormOfTherapy and setFormOfTherapy.
	 */
	private EditText[] mTherapyEditTexts;
	/**
	 * Settings as loaded; compared with mSettingsGluco via equals to detect changes, and the
	 * fallback source for gramsInCarb.
	 */
	private SettingsGluco mStartSettingsGluco;
	/**
	 * Cached areTargetValuesValid result from the last checkValidity; submit reads only this flag.
	 */
	private boolean mTargetValuesValid;
	/**
	 * Taken from the "initial_setup" intent extra; changes what back and submit do.
	 */
	private boolean mInitialSetup;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.gluco_settings);

		mCarbsEditText = (VDButton) findViewById(R.id.carbs_text_edit);
		mCarbsCalculator = (TextView) findViewById(R.id.carbs_calculator);

		mStartSettingsGluco = SettingsManager.getInstance().getGlucoSettings();
		// Edits go to this clone while mStartSettingsGluco keeps the loaded state for the equals
		// checks in submit and onBackPressed.
		mSettingsGluco = (SettingsGluco) mStartSettingsGluco.clone();
		mSettingsGluco.setSettings();
		mTargetValuesValid = true;

		// init Unit Toggle Group
		mUnitsGroup = new ToggleGroup();
		mFoodUnitsGroup = new ToggleGroup();

		// Toggle index 0 is mg/dL and 1 is mmol/L, used directly as the SettingsGluco unit value;
		// the pickers treat unit 0 as integer entry.
		mUnitsGroup.addToggleButton(0, (ToggleButton) findViewById(R.id.gluco_mgdl_toggle));
		mUnitsGroup.addToggleButton(1, (ToggleButton) findViewById(R.id.gluco_mmol_toggle));

		// Index 0 is grams and 1 is carbs; the carb box is enabled only for 1.
		mFoodUnitsGroup.addToggleButton(0, (ToggleButton) findViewById(R.id.unit_grams_button));
		mFoodUnitsGroup.addToggleButton(1, (ToggleButton) findViewById(R.id.unit_carbs_button));

		// create FOT edittexts with textwatchers
		mTherapyEditTexts = new EditText[] { (EditText) findViewById(R.id.fot_text_edit1),
				(EditText) findViewById(R.id.fot_text_edit2), (EditText) findViewById(R.id.fot_text_edit3) };

		// Counts i down from 2 to 0; the text is set before the watcher is attached, so the
		// initial fill does not write back, and each watcher keeps its own slot index.
		for (int i = 3; --i >= 0;) {
			mTherapyEditTexts[i].setText(mSettingsGluco.getFormOfTherapy(i));
			mTherapyEditTexts[i].addTextChangedListener(new FOTTextWatcher(i));
		}

		// set current unit to toggle
		int unit = mSettingsGluco.getUnit();
		mUnitsGroup.selectButton(unit);

		int foodUnit = mSettingsGluco.getFoodUnit();
		mFoodUnitsGroup.selectButton(foodUnit);

		setCarbsBoxEnabled(foodUnit == 1);

		mMinValueEdit = (VDButton) findViewById(R.id.min_value_button);
		mMaxValueEdit = (VDButton) findViewById(R.id.max_value_button);
		mTargetLabel = (VDTextView) findViewById(R.id.gluco_target_label);

		// set edit text properties
		DigitsKeyL18nListener myDigitKeyListener = new DigitsKeyL18nListener();
		mMinValueEdit.setKeyListener(myDigitKeyListener);
		mMaxValueEdit.setKeyListener(myDigitKeyListener);

		// Watchers are attached here; setTargetValueTexts detaches and reattaches them around its
		// own setText calls.
		mMinValueEdit.addTextChangedListener(mMinValueTextWatcher);
		mMaxValueEdit.addTextChangedListener(mMaxValueTextWatcher);

		// Fills the carb button, then the calculator line, then the target texts, then colours the
		// fields from the resulting state.
		setCalculatorTextBox();
		setCalculatorString();
		setTargetValueTexts();

		checkValidity();

		mInitialSetup = getIntent().getBooleanExtra("initial_setup", false);
		
		// set unit toggle listener
				mUnitsGroup.setOnSelectionChanged(new ToggleGroup.ToggleListener() {
					@Override
					public void onSelectionChanged(int selection) {
						mSettingsGluco.setGlucoUnit(selection);
						setTargetValueTexts();
					}
				});

				// set carbs toggle listener
				mFoodUnitsGroup.setOnSelectionChanged(new ToggleGroup.ToggleListener() {
					@Override
					public void onSelectionChanged(int selection) {
						mSettingsGluco.setFoodUnit(selection);
						setCarbsBoxEnabled(selection == 1);

						// if grams active in carbs gui -> check if value is
						// correct and reset to start value if invalid
						if (selection == 0) {
							// Going back to grams resets an invalid gramsInCarb to the loaded
							// value and refreshes the carb text, calculator line and field
							// colours.
							if (!mSettingsGluco.isGramsInCarbValueValid()) {
								mSettingsGluco.setGramsInCarb(mStartSettingsGluco.getGramsInCarb());
								setCalculatorTextBox();
								setCalculatorString();
								checkValidity();
							}
						}
					}
				});

	}

	private TextWatcher mMinValueTextWatcher = new TextWatcher() {

		@Override
		public void afterTextChanged(Editable s) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Unparsable text, such as an empty field, stores -1.0, the same negative value that
			// setTargetValueTexts shows as an empty field.
			double newValue = -1.0;
			try {
				newValue = Utils.parseFormattedValue(s.toString());
			} catch (ParseException e) {
			}
			// Runs on every keystroke, including text set by the picker, so the setting and field
			// colours always follow the visible text.
			mSettingsGluco.setMinTargetValue(newValue);
			checkValidity();

		}
	};

	/**
	 * Same as the min watcher, but for the upper target value.
	 */
	private TextWatcher mMaxValueTextWatcher = new TextWatcher() {

		@Override
		public void afterTextChanged(Editable s) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			double newValue = -1.0;
			try {
				newValue = Utils.parseFormattedValue(s.toString());
			} catch (ParseException e) {
			}
			mSettingsGluco.setMaxTargetValue(newValue);
			checkValidity();

		}
	};

	/**
	 * Writes the whole text of one therapy field into its slot on every change; the slot is fixed
	 * at construction.
	 */
	private class FOTTextWatcher implements TextWatcher {

		private int mFOTIndex;

		public FOTTextWatcher(int index) {
			mFOTIndex = index;
		}

		@Override
		public void afterTextChanged(Editable s) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			mSettingsGluco.setFormOfTherapy(mFOTIndex, s.toString());

		}
	}

	/**
	 * Builds the dialog for an id and returns null for unknown ids; every branch assigns to an
	 * AlertDialog variable, so ValuePicker must be an AlertDialog as well.
	 */
	protected Dialog onCreateDialog(int id) {
		AlertDialog dialog = null;

		switch (id) {
		case DISCARD_DIALOG: {
			String message = getResources().getString(R.string.gluco_settings_discard_changes);
			dialog = new AlertDialog.Builder(this).setMessage(message).setIcon(null)
					.setPositiveButton(getResources().getString(R.string.common_yes), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							SoundManager.getInstance().play(6);
							// Discarding only closes; the edited copy is dropped unsaved.
							closeActivity();
						}
					}).setNegativeButton(getResources().getString(R.string.common_no), new PopupCancelPlayer()).create();
			dialog.setCanceledOnTouchOutside(false);
			break; }
			
			case CONFIRM_DIALOG: {
		    	String message = getResources().getString(R.string.gluco_settings_confirm_changes);
		        dialog = new AlertDialog.Builder(this)
		                .setMessage(message)
		                .setIcon(null)
		                .setPositiveButton(getResources().getString(R.string.common_yes), new DialogInterface.OnClickListener() {
		                public void onClick(DialogInterface dialog, int which) {
		                    SoundManager.getInstance().play(6);
		                	// Saves and continues; on a database error saveAndQuit shows an alert
		                	// and the screen stays open.
		                	saveAndQuit();
		                }})
		                .setNegativeButton(getResources().getString(R.string.common_no), new PopupCancelPlayer())
		                .create();
		        dialog.setCanceledOnTouchOutside(false);
		        break; 
		        }
			
			case INCORRECT_VALUE_DIALOG: {
				// Built with the unit current at creation; onPrepareDialog rebuilds the message
				// because the unit can change before a later showing.
				String message = getIncorrectMessageString();
				dialog = new AlertDialog.Builder(this).setMessage(message).setIcon(null)
						.setNeutralButton(getResources().getString(R.string.common_ok), new PopupConfirmPlayer()).create();
				dialog.setCanceledOnTouchOutside(false);
				break; }

			case LEAVE_INITIAL_DIALOG: {
				String message = getResources().getString(R.string.personal_settings_leave_inital);
				dialog = new AlertDialog.Builder(this).setMessage(message).setIcon(null)
						.setPositiveButton(getResources().getString(R.string.common_yes), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								SoundManager.getInstance().play(6);
								// Leaving initial setup uses plain finish, without closeActivity's
								// transition and without advancing the queue.
								finish();
							}
						}).setNegativeButton(getResources().getString(R.string.common_no), new PopupCancelPlayer()).create();
				dialog.setCanceledOnTouchOutside(false);
				break; }

			case INCORRECT_CARB_VALUE_DIALOG: {
				String message = getResources().getString(R.string.gluco_settings_incorrect_carb_value);
				dialog = new AlertDialog.Builder(this).setMessage(message).setIcon(null)
						.setNeutralButton(getResources().getString(R.string.common_ok), new PopupConfirmPlayer()).create();
				dialog.setCanceledOnTouchOutside(false);
				break; }
				
			case PICK_GLUCO_LOW_DIALOG: {
				// mg/dL (unit 0) is picked as an integer, mmol/L as a decimal.
				boolean integer = (mSettingsGluco.getUnit() == 0);
				ValuePicker.OnValueSetListener listener = new ValuePicker.OnValueSetListener() {

					@Override
					public void onValueSet(ValuePicker view, double value) {
						// Integer picks are written as plain digits, decimal ones with unit 1
						// fraction digits; setText fires mMinValueTextWatcher, which stores the
						// value and rechecks validity.
						if (view.isIntegerValue())
							mMinValueEdit.setText("" + (int) value);
						else
							mMinValueEdit.setText(Utils.getFormattedValue(value, GlucoUtils.getFractionDigits(1)));
					}
				};

				String unitName = getString(GlucoDataHelper.getGlucoUnitTextID(mSettingsGluco.getUnit()));
				// Picker range is 0 to 999 in either unit; tighter limits are shown only by
				// checkValidity colouring and the submit messages.
				dialog = new ValuePicker(this, listener, 0, 999, unitName, integer, R.layout.gluco_glucose_picker);
				break; }
				
			// Same picker setup as the low dialog, writing into the max field instead.
			case PICK_GLUCO_HI_DIALOG: {
				boolean integer = mSettingsGluco.getUnit() == 0;
				ValuePicker.OnValueSetListener listener = new ValuePicker.OnValueSetListener() {

					@Override
					public void onValueSet(ValuePicker view, double value) {
						if (view.isIntegerValue())
							mMaxValueEdit.setText("" + (int) value);
						else
							mMaxValueEdit.setText(Utils.getFormattedValue(value, GlucoUtils.getFractionDigits(1)));
					}
				};

				String unitName = getString(GlucoDataHelper.getGlucoUnitTextID(mSettingsGluco.getUnit()));
				dialog = new ValuePicker(this, listener, 0, 999, unitName, integer, R.layout.gluco_glucose_picker);
				break; }
			
			// Always a decimal picker; because mCarbsEditText has no text watcher, the setting,
			// calculator line and colours are updated here by hand.
			case CARBS_EDIT_DIALOG:
				dialog = new ValuePicker(this, new ValuePicker.OnValueSetListener() {
					@Override
					public void onValueSet(ValuePicker view, double value) {
						// Formatted here with 1 fraction digit, while setCalculatorTextBox uses
						// CarboUtils.getFractionDigits.
						mCarbsEditText.setText(Utils.getFormattedValue(value, 1));
						mSettingsGluco.setGramsInCarb(value);
						setCalculatorString();
						checkValidity();
					}
				}, 0, 999, getString(R.string.gluco_carbs_unit),
				false, R.layout.gluco_glucose_picker);
    			break;
		}

		return dialog;
	}
	
			/**
			 * Refreshes a dialog before it is shown, so pickers start from the current field text
			 * and unit rather than the values at creation.
			 */
			protected void onPrepareDialog(int id, Dialog dialog) {
				int unit = mSettingsGluco.getUnit();
				int fractionDigits = GlucoUtils.getFractionDigits(unit);
				((AlertDialog) dialog).setCanceledOnTouchOutside(false);

			    if (id == INCORRECT_VALUE_DIALOG) {
			        // refresh the message, the unit may have changed since the dialog was created
			    	String message = getIncorrectMessageString();
			        ((AlertDialog) dialog).setMessage(message);
			    }
			    else if( id == CARBS_EDIT_DIALOG) {
			        // Seeds the carb picker from the button text parsed in the default locale;
			        // unparsable text leaves the picker's entry untouched and only prints the
			        // stack trace.
			        ValuePicker valuePicker = (ValuePicker)dialog;
			        valuePicker.setValueTypeDouble();
			        NumberFormat nf = NumberFormat.getInstance(Locale.getDefault());
					try {
						valuePicker.setInitialEntry(nf.parse("" + mCarbsEditText.getText()).doubleValue(), 0);
					} catch (ParseException e) {
						e.printStackTrace();
					}
			    }
			    else if (id == PICK_GLUCO_LOW_DIALOG) {
			    	boolean integer = (mSettingsGluco.getUnit() == 0 ? true : false);
			    	ValuePicker valuePicker = (ValuePicker)dialog;
				    String minValue = "" + mMinValueEdit.getText();

				    // An empty field means no target is stored, so the picker starts at 80 in
				    // mg/dL, or at 80.0 passed through getValueInUnit for unit 1 and formatted for
				    // mmol/L.
				    if (minValue.equals("")) {
				    	if (integer)
				    		minValue = String.valueOf(80);
				    	else
				    	{
				    		double value = GlucoUtils.getValueInUnit(80.0, 1);
				    		minValue = Utils.getFormattedValue(value, GlucoUtils.getFractionDigits(1));
				    	}
				    }
				    
				    // The unit label is refreshed here because the unit toggle may have changed
				    // since the dialog was created.
				    valuePicker.setUnitsString(getString(GlucoDataHelper.getGlucoUnitTextID(mSettingsGluco.getUnit())));
				    
				    if (integer) {
				    	valuePicker.setValueTypeInt();
				    	// In mg/dL the text is parsed as a plain integer, e.g. "80" gives 80.
				    	valuePicker.setInitialEntry(Integer.parseInt(minValue), 0);
				    } else {
				    	valuePicker.setValueTypeDouble();
				    	// Decimal text is parsed with the default-locale NumberFormat, so "4,4" in
				    	// a comma-decimal locale gives 4.4.
				    	NumberFormat nf = NumberFormat.getInstance(Locale.getDefault());
						try {
							valuePicker.setInitialEntry(nf.parse(minValue).doubleValue(), 0);
						} catch (ParseException e) {
							e.printStackTrace();
						}
				    }
			    }
			    else if (id == PICK_GLUCO_HI_DIALOG) {
		    		boolean integer = (mSettingsGluco.getUnit() == 0);
				    ValuePicker valuePicker = (ValuePicker)dialog;
				    
				    valuePicker.setUnitsString(getString(GlucoDataHelper.getGlucoUnitTextID(mSettingsGluco.getUnit())));

				    String maxValue = "" + mMaxValueEdit.getText();
				    // Same empty-field rule as the low picker, with 140 as the starting value.
				    if (maxValue.equals("")) {
				    	if (integer) {
				    		maxValue = String.valueOf(140);
				    	}
				    	else {
				    		double value = GlucoUtils.getValueInUnit(140.0, 1);
				    		maxValue = Utils.getFormattedValue(value, GlucoUtils.getFractionDigits(1));
				    	}
				    }
				   
				    if (integer) {
				    	valuePicker.setValueTypeInt();
				    	valuePicker.setInitialEntry(Integer.parseInt(maxValue), 0);
				    } else {
				    	valuePicker.setValueTypeDouble();
				    	valuePicker.setValueTypeDouble();
				    	NumberFormat nf = NumberFormat.getInstance(Locale.getDefault());
						try {
							valuePicker.setInitialEntry(nf.parse(maxValue).doubleValue(), 0);
						} catch (ParseException e) {
							e.printStackTrace();
						}
				    }
			    }
			}

	/**
	 * Fills the message's three placeholders in order: the lowest allowed value passed through
	 * Utils.ceilEx, the highest through Utils.floorEx, both at the unit's fraction digits, then
	 * the unit name.
	 */
	private String getIncorrectMessageString() {
		int unit = mSettingsGluco.getUnit();
		int fd = GlucoUtils.getFractionDigits(unit);
		String message = getResources().getString(R.string.gluco_settings_incorrect_values);
		
		String min = Utils.getFormattedValue(Utils.ceilEx(GlucoUtils.getMinAllowedValue(unit), fd), fd); 
		
		String max = Utils.getFormattedValue(Utils.floorEx(GlucoUtils.getMaxAllowedValue(unit), fd), fd); 
		
		return String.format(message, min, max, getResources().getString(GlucoDataHelper.getGlucoUnitTextID(unit)));
	}

	/**
	 * During initial setup, back always asks before leaving; otherwise it closes at once when
	 * nothing changed and asks to discard when something did.
	 */
	@Override
	public void onBackPressed() {
		if (mInitialSetup) {
			showVitadockDialog(LEAVE_INITIAL_DIALOG);
		} else {
			if (mSettingsGluco.equals(mStartSettingsGluco)) {
				closeActivity();
			} else {
				showVitadockDialog(DISCARD_DIALOG);
			}
		}
	}
	
	/**
	 * If the intent carries an ActivitiesQueue, starts its next activity with initial_setup=true;
	 * this screen is closed in every case.
	 */
	private void confirmActivity() {
		final Bundle extras = getIntent().getExtras();
		if (extras != null) {
			final ActivitiesQueue qe = (ActivitiesQueue) extras.getParcelable(ActivitiesQueue.INTENT_PARAM_NAME);
			if (qe != null) {
				Intent intent = new Intent();
				intent.putExtra("initial_setup", true);

				qe.goToNextActivity(this, intent);
			}
		}

		closeActivity();
	}

	private void closeActivity() {
		finish();
		overridePendingTransition(R.anim.hold_behind, R.anim.fade_out);
	}

	/**
	 * onBackPressed may close the screen or open a dialog; the exit sound plays either way.
	 */
	public void close(View view) {
		onBackPressed();
		SoundManager.getInstance().play(SoundManager.EXIT_SCREEN);
	}

	private void setCarbsBoxEnabled(boolean enable) {
		mCarbsCalculator.setEnabled(enable);
		mCarbsEditText.setEnabled(enable);
	}

	private void setCalculatorTextBox() {
		String value = Utils.getFormattedValue(mSettingsGluco.getGramsInCarb(), CarboUtils.getFractionDigits());
		mCarbsEditText.setText(value);
	}

	/**
	 * The calculator line is shown only for a positive gramsInCarb; zero or negative makes it
	 * INVISIBLE, which keeps its layout space.
	 */
	private void setCalculatorString() {
		if (mSettingsGluco.getGramsInCarb() > 0) {
			String value = Utils.getFormattedValue(mSettingsGluco.getGramsInCarb(), CarboUtils.getFractionDigits());
			String txt = getResources().getString(R.string.gluco_settings_carb_calculator);
			mCarbsCalculator.setText(String.format(txt, value));
			mCarbsCalculator.setVisibility(View.VISIBLE);
		} else {
			mCarbsCalculator.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Watchers are detached around setText so writing the fields does not parse them back into
	 * mSettingsGluco; they must be reattached, or later manual edits would go unrecorded.
	 */
	private void setTargetValueTexts() {
		double minValue = mSettingsGluco.getMinTargetValue();
		double maxValue = mSettingsGluco.getMaxTargetValue();
		int unit = mSettingsGluco.getUnit();
		int fractionDigits = GlucoUtils.getFractionDigits(unit);

		// Target Label, original text from Screen contains a %s which marks where to insert
		String label = getResources().getString(R.string.gluco_settings_target_values);
		label = String.format(label, getResources().getString(GlucoDataHelper.getGlucoUnitTextID(unit)));
		mTargetLabel.setText(label);

		mMinValueEdit.removeTextChangedListener(mMinValueTextWatcher);
		mMaxValueEdit.removeTextChangedListener(mMaxValueTextWatcher);

		// Set the values
		mMinValueEdit.setText(minValue < 0 ? "" : Utils.getFormattedValue(minValue, fractionDigits));
		mMaxValueEdit.setText(maxValue < 0 ? "" : Utils.getFormattedValue(maxValue, fractionDigits));

		mMinValueEdit.addTextChangedListener(mMinValueTextWatcher);
		mMaxValueEdit.addTextChangedListener(mMaxValueTextWatcher);
	}

	/**
	 * Caches the combined result for submit and colours each field red on its own, so one bad
	 * value marks only its field.
	 */
	private void checkValidity() {
		mTargetValuesValid = mSettingsGluco.areTargetValuesValid();

		if (mSettingsGluco.isMinTargetValueValid()) {
			mMinValueEdit.setBackgroundResource(R.drawable.min_edit_background);
		} else {
			mMinValueEdit.setBackgroundResource(R.drawable.min_edit_background_red);
		}
		if (mSettingsGluco.isMaxTargetValueValid()) {
			mMaxValueEdit.setBackgroundResource(R.drawable.max_edit_background);
		} else {
			mMaxValueEdit.setBackgroundResource(R.drawable.max_edit_background_red);
		}
	}

	/**
	 * An invalid state is reported first, with the carb message taking priority over the target
	 * range message; only valid settings go on to the change check.
	 */
	public void submit(View view) {
		if (!mTargetValuesValid) {
			if (!mSettingsGluco.isGramsInCarbValueValid()) {
				showVitadockDialog(INCORRECT_CARB_VALUE_DIALOG);
			} else {
				showVitadockDialog(INCORRECT_VALUE_DIALOG);
			}
		} else {
			if (mSettingsGluco.equals(mStartSettingsGluco)) {
				// settings unchanged: save them if they were never set before,
				// otherwise just continue
				if (!mStartSettingsGluco.wasSettingsSet()) {
					saveAndQuit();
				} else {
					confirmActivity();
				}
			} else {
				// settings changed: save directly during initial setup, otherwise ask first
				if (mInitialSetup) {
					SoundManager.getInstance().play(13);
					saveAndQuit();
				} else
					showVitadockDialog(CONFIRM_DIALOG);
			}
		}
	}

	/**
	 * Persists the working copy and continues via confirmActivity only when saving succeeds; on
	 * DataBaseException it shows the alert and stays.
	 */
	private void saveAndQuit() {
		try {
			SettingsManager.getInstance().saveGlocoSettings(mSettingsGluco);
			confirmActivity();
		} catch (DataBaseException e) {
			Alert.showExceptionAlert(this, e);
		}
	}
	
	/**
	 * Opens the low picker; the chosen value comes back as mMinValueEdit text.
	 */
	public void minValueButton(View view) {   
		showVitadockDialog(PICK_GLUCO_LOW_DIALOG);
    }

	public void maxValueButton(View view) {
		showVitadockDialog(PICK_GLUCO_HI_DIALOG);
	}	
	/**
	 * Opens the carb picker, which writes its result straight into mSettingsGluco.
	 */
	public void carbsEdit(View view) {
		showVitadockDialog(CARBS_EDIT_DIALOG);
	}
}
