/*
 * Reuses the carbo dialpad inside a results screen, where a GlucoResultsTab holds the glucose,
 * insulin and carbo events for one result, loaded from the launching intent. Each dialpad change
 * rebuilds or clears the tab's carbo event, so the tab follows what is typed. The OK button saves
 * all three events together before returning to the main menu with a sync attempt. Back is handed
 * to the tab's glucose button instead of closing the screen.
 */
package com.melrato.vitadock.ui.activities.gluco;

import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;

import com.melrato.vitadock.R;
import com.melrato.vitadock.datautils.CommonConstants;
import com.melrato.vitadock.db.exception.DataBaseException;
import com.melrato.vitadock.managers.SettingsManager;
import com.melrato.vitadock.models.CarboData;
import com.melrato.vitadock.models.EventData;
import com.melrato.vitadock.sound.SoundManager;
import com.melrato.vitadock.sync.SyncManager;
import com.melrato.vitadock.ui.widgets.GlucoResultsTab;
import com.melrato.vitadock.utils.Alert;

public class EnterCarboTabActivity extends EnterCarboActivity {
    private GlucoResultsTab mGlucoResultsTab;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The stub, mOkButton and mDialpad used below come from the base class setup, so
        // super.onCreate runs first.
        super.onCreate(savedInstanceState);

        ViewStub vs = (ViewStub) findViewById(R.id.manual_measurement_stub);
        vs.setLayoutResource(R.layout.gluco_result_simple_databox);
        vs.inflate();

        mGlucoResultsTab = (GlucoResultsTab) findViewById(R.id.gluco_results_tab);
        mGlucoResultsTab.setCurrentActivty(this);
        mGlucoResultsTab.selectTab(GlucoResultsTab.CARBO_TAB);
        // Results are loaded from the intent before getCarboData is read, so an existing carbo
        // event prefills the dialpad, converted to the current food unit.
        mGlucoResultsTab.setResultsFromIntent(getIntent());

        mOkButton.setText(R.string.common_submit);

        EventData carboData = mGlucoResultsTab.getCarboData();
        if (carboData != null) {
            int unit = SettingsManager.getInstance().getGlucoSettings().getFoodUnit();
            CarboData data = (CarboData) carboData.getMeasurment();
            mDialpad.setValue(data.getValueInUnit(unit));
        }
    }

    @Override
    public void onOkButton(View view) {
        try {
            SoundManager.getInstance().play(6);
            // All three events held by the tab are saved together; on a DataBaseException an alert
            // is shown and the screen stays open.
            GlucoResultsTab.saveEnteredData(this, mGlucoResultsTab.getGlucoData(), mGlucoResultsTab.getInsulinData(), mGlucoResultsTab.getCarboData());
            SyncManager.getInstance().goToMainMenuAndAutoSyncAfterMeasurmentChangesIfCan(this);
            finish();
            overridePendingTransition(R.anim.fade_and_zoom_in, R.anim.fade_and_zoom_out);
        } catch (DataBaseException e) {
            Alert.showExceptionAlert(this, e);
        }
    }

    @Override
    public void onBackPressed() {
        mGlucoResultsTab.onGlucoButtonClicked();
    }

    @Override
    public void onValueChanged(double value) {
        super.onValueChanged(value);

        // A value of -1, or one outside the carbo limits, clears the tab's carbo event, so the tab
        // never holds an out-of-range amount; valid values are stamped with the tab's result date
        // rather than the dialpad's own date.
        if (value == -1 || value < getMinAllowedValue() || value > getMaxAllowedValue()) {
            mGlucoResultsTab.setCarboData(null);
        } else {
            int unit = SettingsManager.getInstance().getGlucoSettings().getFoodUnit();
            CarboData carboData = new CarboData(value, unit);
            EventData eventData = new EventData(mGlucoResultsTab.getResultsDate(), CommonConstants.TYPE_CARBO, carboData);
            mGlucoResultsTab.setCarboData(eventData);
        }
    }

    @Override
    protected void changeBtnFromClearToCancel() {
        super.changeBtnFromClearToCancel();
        // After the base class switches the button, the cancel button is hidden on this screen.
        mCancelButton.setVisibility(View.INVISIBLE);
    }
}
