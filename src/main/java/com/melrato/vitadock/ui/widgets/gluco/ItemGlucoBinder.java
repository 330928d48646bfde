/*
 * Fills one list row for a glucose reading, with the first table shown and the glucose icon. The
 * right top panel shows the reading in the unit from the glucose settings, colored by its target
 * range. Unit 0 gets a plain value with unit text, and every other unit gets a value with a
 * stacked mmol over /l label.
 */
package com.melrato.vitadock.ui.widgets.gluco;

import android.content.Context;
import android.database.Cursor;
import android.view.View;

import com.melrato.vitadock.R;
import com.melrato.vitadock.datautils.GlucoUtils;
import com.melrato.vitadock.helpers.GlucoDataHelper;
import com.melrato.vitadock.managers.SettingsManager;
import com.melrato.vitadock.models.EventData;
import com.melrato.vitadock.models.GlucoData;
import com.melrato.vitadock.models.SettingsGluco;
import com.melrato.vitadock.ui.widgets.item.ItemBinder;
import com.melrato.vitadock.ui.widgets.item.ItemValueComplexUnitWidget;
import com.melrato.vitadock.utils.Utils;
import com.melrato.vitadock.utils.UtilsUI;

//------------------------------------------------------------------------------
public class ItemGlucoBinder extends ItemBinder {
	/**
	 * The settings object is fetched once when the binder is created, but getUnit is read on each
	 * bind, so a unit changed through that object shows on the next row bound.
	 */
	private SettingsGluco mSettingsGluco = SettingsManager.getInstance().getGlucoSettings();
	private GlucoData mGlucoData;
	
	//--------------------------------------------------------------------------	
	public ItemGlucoBinder(Context ctx) {
		super(ctx);
	}
	
	//--------------------------------------------------------------------------
	@Override
	public void bind(EventData ed, boolean isFirstItemOfDay, final View view, Context ctx, Cursor c) {
		// Stored before super.bind, so the panel methods below can read this row's reading if the
		// base binding calls them.
		mGlucoData = (GlucoData) ed.getMeasurment();
		super.bind(ed, isFirstItemOfDay, view, ctx, c);
		setTablesVisibility(true, false);
		bindFirstTableLeftPanel(R.drawable.item_icon_glucose);
	}
	
	//--------------------------------------------------------------------------
	@Override
	protected void bindFirstTableRightTopPanel1() {
		int unit = mSettingsGluco.getUnit();
		double value = mGlucoData.getValueInUnits(unit);
		
		// The value and both target bounds are in the same unit, so the color compares like with
		// like.
		int valueColor = UtilsUI.getFontColorByValue(value,	mGlucoData.getMinTargetValue(unit), mGlucoData.getMaxTargetValue(unit));
		String unitStr = UtilsUI.getString(mCtx, GlucoDataHelper.getGlucoUnitTextID(unit));
		String valueStr = Utils.getFormattedValue(value, GlucoUtils.getFractionDigits(unit));
		
		// Any unit other than 0 is drawn with the two-part mmol and /l labels instead of the
		// single unit string.
		if (unit == 0) {
			bindSingleValueInitInFirstTableRightTopPanel1(valueStr, unitStr, valueColor);
		}
		else {
			bindValueInMmolUnit(valueColor, valueStr);
		}
	}
	
	//--------------------------------------------------------------------------
	private void bindValueInMmolUnit(int valueColor, String valueStr) {
		ItemValueComplexUnitWidget itemValueUnitWidget = (ItemValueComplexUnitWidget) getViewFromPanelAndSetVisibility(mFirstTable.getRightTopPanel1(), ItemValueComplexUnitWidget.class);
		itemValueUnitWidget.setValue(valueStr, valueColor);
		itemValueUnitWidget.setTopUnitLabel(mCtx.getString(R.string.gluco_mmol_label));
		itemValueUnitWidget.setBottomUnitLabel(mCtx.getString(R.string.gluco_div_l_label));	
	}

	//--------------------------------------------------------------------------
	
}
//------------------------------------------------------------------------------
