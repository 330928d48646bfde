/*
 * Binds one temperature event into a list item: it stores the event's thermometer measurement and
 * lets the base item binder do the shared binding. It then sets table visibility and the
 * thermometer icon, and fills the top-right value panel. That panel shows the reading in the unit
 * chosen in settings, coloured against the measurement's own target limits in that unit.
 */
package com.melrato.vitadock.ui.widgets.thermo;

import android.content.Context;
import android.database.Cursor;
import android.view.View;

import com.melrato.vitadock.R;
import com.melrato.vitadock.helpers.ThermoHelper;
import com.melrato.vitadock.managers.SettingsManager;
import com.melrato.vitadock.models.EventData;
import com.melrato.vitadock.models.ThermoData;
import com.melrato.vitadock.ui.widgets.item.ItemBinder;
import com.melrato.vitadock.utils.UtilsUI;

public class ItemThermoBinder extends ItemBinder {

    private ThermoData mThermoData;

    public ItemThermoBinder(Context context) {
        super(context);
    }

    @Override
    public void bind(EventData eventData, boolean isFirstItemInSectionOfDay, View view, Context context, Cursor cursor) {
        // Set before super.bind, so any overridden hook the base binder calls during binding reads
        // this item's measurement rather than the previous item's.
        mThermoData = (ThermoData) eventData.getMeasurment();

        super.bind(eventData, isFirstItemInSectionOfDay, view, context, cursor);

        setTablesVisibility(true, false);

        bindFirstTableLeftPanel(R.drawable.item_icon_thermo);

    }

    @Override
    protected void bindFirstTableRightTopPanel1() {
        int unit = SettingsManager.getInstance().getThermoSettings().getUnit();

        double value = mThermoData.getValueInUnits(unit);

        int valueColor = UtilsUI.getFontColorByValue(value, mThermoData.getMinTargetTemperature(unit), mThermoData.getMaxTargetTemperature(unit));

        String[] valUnit = ThermoHelper.getThermoValueInSettingsUnit(mCtx, mThermoData);
        bindSingleValueInitInFirstTableRightTopPanel1(valUnit[0], valUnit[1], valueColor);
    }

}
