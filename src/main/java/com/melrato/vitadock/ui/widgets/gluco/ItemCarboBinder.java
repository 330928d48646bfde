/*
 * Fills one list row for a carbohydrate entry, with the first table shown and the second not. The
 * carbohydrate icon goes on the left and a fixed label in the middle bottom panel. The right top
 * panel shows the amount with its unit, as GlucoDataHelper converts it to the unit in settings.
 */
package com.melrato.vitadock.ui.widgets.gluco;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.view.View;

import com.melrato.vitadock.R;
import com.melrato.vitadock.helpers.GlucoDataHelper;
import com.melrato.vitadock.models.CarboData;
import com.melrato.vitadock.models.EventData;
import com.melrato.vitadock.ui.widgets.VDTextView;
import com.melrato.vitadock.ui.widgets.item.ItemBinder;
import com.melrato.vitadock.utils.UtilsUI;

//------------------------------------------------------------------------------
public class ItemCarboBinder extends ItemBinder {
	/**
	 * Measurement of the row being bound, replaced on each bind call.
	 */
	CarboData mCarboData;

	//--------------------------------------------------------------------------	
	public ItemCarboBinder(Context ctx) {
		super(ctx);
	}
	
	//--------------------------------------------------------------------------
	@Override
	public void bind(EventData ed, boolean isFirstItemOfDay, final View view, Context ctx, Cursor c) {
		// Set before super.bind, so it already holds this row's data if the base binding calls the
		// panel methods below.
		mCarboData = (CarboData) ed.getMeasurment();
		super.bind(ed, isFirstItemOfDay, view, ctx, c);
		setTablesVisibility(true, false);
		bindFirstTableLeftPanel(R.drawable.item_icon_carbohydrates);
	}
	
	//--------------------------------------------------------------------------
	@Override
	protected void bindFirstTableMiddleBottomPanel() {
		VDTextView tv = (VDTextView) getViewFromPanelAndSetVisibility(mFirstTable.getMiddleBottomPanel(), VDTextView.class);
		UtilsUI.formatTextView(tv, mCtx.getString(R.string.gluco_carbohydrates), Color.WHITE, Color.BLACK);
	}

	//--------------------------------------------------------------------------
	@Override
	protected void bindFirstTableRightTopPanel1() {
		// The helper returns the value at index 0 and its unit text at index 1.
		String[] valAndUnit = GlucoDataHelper.getFoodValueInSettingsUnit(mCtx, mCarboData);
		bindSingleValueInitInFirstTableRightTopPanel1(valAndUnit[0], valAndUnit[1], Color.BLACK);
	}
	
	//--------------------------------------------------------------------------
}
//------------------------------------------------------------------------------
