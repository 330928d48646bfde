/*
 * Configures the shared rounded dialpad screen for entering a carbohydrate amount: three digits,
 * with fraction digits and limits from CarboUtils and a unit label taken from the food unit
 * setting. No out-of-range message is reported, no cancel warning is shown and a time picker is
 * offered. An accepted value is stored as a carbo event, after which the app returns to the main
 * menu with a sync attempt and this screen closes.
 */
package com.melrato.vitadock.ui.activities.gluco;

import com.melrato.vitadock.R;
import com.melrato.vitadock.datautils.CarboUtils;
import com.melrato.vitadock.datautils.CommonConstants;
import com.melrato.vitadock.db.MainDBManager;
import com.melrato.vitadock.db.exception.DataBaseException;
import com.melrato.vitadock.helpers.CarboHelper;
import com.melrato.vitadock.managers.SettingsManager;
import com.melrato.vitadock.models.CarboData;
import com.melrato.vitadock.models.EventData;
import com.melrato.vitadock.sync.SyncManager;
import com.melrato.vitadock.ui.activities.common.RoundedDialpadActivity;
import com.melrato.vitadock.utils.Alert;

public class EnterCarboActivity extends RoundedDialpadActivity {

    @Override
    protected int getDialpadDigits() {
        return 3;
    }

    @Override
    protected int getFractionDigits() {
        return CarboUtils.getFractionDigits();
    }

    @Override
    protected int getHeaderTextID() {
        return R.string.enter_carbo_title;
    }

    @Override
    protected int getLabelTextID() {
        return R.string.enter_value;
    }

    @Override
    protected String getIncorrectValueText() {
        return null;
    }

    @Override
    protected double getMaxAllowedValue() {
        return CarboUtils.getMaxAllowedValue();
    }

    @Override
    protected double getMinAllowedValue() {
        return CarboUtils.getMinAllowedValue();
    }

    @Override
    protected int getUnitTextID() {
        // The food unit is read from settings on each call, so the label follows the current
        // setting.
        int unit = SettingsManager.getInstance().getGlucoSettings().getFoodUnit();
        return CarboHelper.getUnitTextID(unit);
    }

    @Override
    protected boolean isIncorrectValueReported() {
        return false;
    }

    @Override
    protected void onCorrectValueEntered(double value) {
        try {
            // The value is stored with the food unit in force at save time, under the date field
            // inherited from the dialpad base class.
            int unit = SettingsManager.getInstance().getGlucoSettings().getFoodUnit();
            CarboData carboData = new CarboData(value, unit);
            EventData eventData = new EventData(date, CommonConstants.TYPE_CARBO, carboData);

            // The event is written before the sync call and onBackPressed; if addEvent throws,
            // neither of them runs, an alert is shown and the screen stays open.
            MainDBManager.getInstance().addEvent(eventData);

            SyncManager.getInstance().goToMainMenuAndAutoSyncAfterMeasurmentChangesIfCan(this);
            onBackPressed();
        } catch (DataBaseException e) {
            Alert.showExceptionAlert(this, e);
        }
    }

    @Override
    protected String getCancelWarningText() {
        return getResources().getString(R.string.gluco_measurement_finished_cancel);
    }

    @Override
    protected boolean isSkippable() {
        return false;
    }

    @Override
    protected boolean isCancelWarning() {
        return false;
    }

    @Override
    protected boolean isTimePickerVisible() {
        return true;
    }
}
