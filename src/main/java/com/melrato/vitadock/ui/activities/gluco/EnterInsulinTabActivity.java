package com.melrato.vitadock.ui.activities.gluco;

import android.os.Bundle;
import android.view.View;

import com.melrato.vitadock.R;
import com.melrato.vitadock.datautils.CommonConstants;
import com.melrato.vitadock.db.exception.DataBaseException;
import com.melrato.vitadock.managers.SettingsManager;
import com.melrato.vitadock.models.EventData;
import com.melrato.vitadock.models.InsulinData;
import com.melrato.vitadock.models.SettingsGluco;
import com.melrato.vitadock.sound.SoundManager;
import com.melrato.vitadock.sync.SyncManager;
import com.melrato.vitadock.ui.widgets.GlucoResultsTab;
import com.melrato.vitadock.utils.Alert;

/**
 * Insulin tab of the gluco results screen: the shared GlucoResultsTab holds the gluco, insulin and
 * carbo entries, and this activity edits only the insulin one.
 */
public class EnterInsulinTabActivity extends EnterInsulinActivity {
	private GlucoResultsTab mGlucoResultsTab;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// call super activity to buil base layout
		super.onCreate(savedInstanceState);

		mGlucoResultsTab = (GlucoResultsTab) findViewById(R.id.gluco_results_tab);
		// save curent activity for inner widget usage
		mGlucoResultsTab.setCurrentActivty(this);

		// select Insulin tab by default
		mGlucoResultsTab.selectTab(GlucoResultsTab.INSULIN_TAB);
		// init tab widget content using intent
		mGlucoResultsTab.setResultsFromIntent(getIntent());

		mOkButton.setText(R.string.common_submit);

		// get form of therapy from parent's tab
		// if its not set (-1) - use default behaviour (check first visible from
		// the left
		mCurrentFormOfTherapy = mGlucoResultsTab.getInsulinFormOfTherapy();
		// -1 means no form of therapy was stored in the tab yet, and it must not be used as an
		// index into mButtons.
		if (mCurrentFormOfTherapy != -1) {
			// set selected property of according form of therapy button to
			// true.(this changes its style)
			mButtons[mCurrentFormOfTherapy].setChecked(true);
		} else {
			checkFirstVisibleInsulineTypeBtn();
		}

		// get insulin measurement from parent's tab
		EventData ed = mGlucoResultsTab.getInsulinData();
		if (ed != null) {
			// Only the value goes to the dialpad; the insulin type comes from
			// mCurrentFormOfTherapy set just above.
			InsulinData id = (InsulinData) ed.getMeasurment();
			// set insulin value to the dialpad
			mDialpad.setValue(id.getValue());
		}
	}

	@Override
	protected int getSublayoutId() {
		return R.layout.enter_insulin_tab_buttons;
	}

	@Override
	public void onOkButton(View view) {
		try {
			SoundManager.getInstance().play(6);
			// All three entries of the tab are saved together, so pressing submit here also stores
			// the gluco and carbo values.
			GlucoResultsTab.saveEnteredData(this,
					mGlucoResultsTab.getGlucoData(),
					mGlucoResultsTab.getInsulinData(),
					mGlucoResultsTab.getCarboData());
			SyncManager.getInstance()
					.goToMainMenuAndAutoSyncAfterMeasurmentChangesIfCan(this);
			finish();
			overridePendingTransition(R.anim.fade_and_zoom_in,
					R.anim.fade_and_zoom_out);
		} catch (DataBaseException e) {
			Alert.showExceptionAlert(this, e);
		}
	}

	/**
	 * Back does not finish this activity; it switches the shared tab to the gluco page instead.
	 */
	@Override
	public void onBackPressed() {
		// Re-showing parent's tab when back button is pushed
		mGlucoResultsTab.onGlucoButtonClicked();
	}

	@Override
	public void onValueChanged(double newValue) {
		super.onValueChanged(newValue);

		// Values outside the allowed range, or -1, clear the insulin entry so an invalid value is
		// never saved with the others.
		if (!(newValue != -1 && newValue >= getMinAllowedValue()
				&& newValue <= getMaxAllowedValue())) {
			mGlucoResultsTab.setInsulinData(null);
			return;
		}
		SettingsGluco glucoSettings = SettingsManager.getInstance()
				.getGlucoSettings();
		// create insulin data with the selected insulin type
		InsulinData id = new InsulinData(mCurrentFormOfTherapy, newValue,
				glucoSettings.getFormsOfTherapy());
		// The insulin event takes the date of the whole result set, not the current time, and uses
		// event type 1.
		EventData ed = new EventData(mGlucoResultsTab.getResultsDate(),
				CommonConstants.TYPE_INSULIN, id);
		mGlucoResultsTab.setInsulinData(ed);
	}

	@Override
	protected void changeBtnFromClearToCancel() {
		super.changeBtnFromClearToCancel();
		// The cancel button stays hidden on this tab even after the base class switches it from
		// clear to cancel.
		mCancelButton.setVisibility(View.INVISIBLE);
	}

	@Override
	protected void onTermButtonClicked() {
		// The chosen form of therapy is kept in the tab so it survives switching tabs.
		super.onTermButtonClicked();
		// save form of therapy in the parent's tab
		mGlucoResultsTab.setInsulinFormOfTherapy(mCurrentFormOfTherapy);
		// update insulin measurement in parent's tab
		EventData ed = mGlucoResultsTab.getInsulinData();
		if (ed != null) {
			InsulinData id = (InsulinData) ed.getMeasurment();
			// An insulin value already entered is retyped in place instead of cleared, so the
			// value carries over to the new therapy button.
			id.setTypeOfInsuline(mCurrentFormOfTherapy);
			mGlucoResultsTab.setInsulinData(ed);
		}
	}
}
