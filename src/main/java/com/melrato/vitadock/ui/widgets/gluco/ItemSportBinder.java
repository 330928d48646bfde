/*
 * Fills one list row for a sport entry, with the first table shown and the sport icon. A fixed
 * description goes in the middle bottom panel. The value and its unit, both from the sport
 * helpers, go in the right top panel in black.
 */
package com.melrato.vitadock.ui.widgets.gluco;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.view.View;

import com.melrato.vitadock.R;
import com.melrato.vitadock.datautils.SportUtils;
import com.melrato.vitadock.helpers.SportHelper;
import com.melrato.vitadock.models.EventData;
import com.melrato.vitadock.models.SportData;
import com.melrato.vitadock.ui.widgets.VDTextView;
import com.melrato.vitadock.ui.widgets.item.ItemBinder;
import com.melrato.vitadock.utils.Utils;
import com.melrato.vitadock.utils.UtilsUI;

//------------------------------------------------------------------------------
public class ItemSportBinder extends ItemBinder {
	/**
	 * Measurement of the row being bound, replaced on each bind call.
	 */
	SportData mSportData;

	//--------------------------------------------------------------------------	
	public ItemSportBinder(Context ctx) {
		super(ctx);
	}
	
	//--------------------------------------------------------------------------
	@Override
	public void bind(EventData ed, boolean isFirstItemOfDay, final View view, Context ctx, Cursor c) {
		// Stored before super.bind, so it holds this row's entry if the base binding calls the
		// panel methods below.
		mSportData = (SportData) ed.getMeasurment();
		super.bind(ed, isFirstItemOfDay, view, ctx, c);
		setTablesVisibility(true, false);
		bindFirstTableLeftPanel(R.drawable.item_icon_sport);
	}
	
	//--------------------------------------------------------------------------
	@Override
	protected void bindFirstTableMiddleBottomPanel() {
		VDTextView tv = (VDTextView) getViewFromPanelAndSetVisibility(mFirstTable.getMiddleBottomPanel(), VDTextView.class);
		UtilsUI.formatTextView(tv, mCtx.getString(R.string.sport_item_description), Color.WHITE, Color.BLACK);
	}

	//--------------------------------------------------------------------------
	@Override
	protected void bindFirstTableRightTopPanel1() {
		String unitStr = UtilsUI.getString(mCtx, SportHelper.getUnitTextID());
		// The digit count is the same SportUtils value the sport chart uses, so the list and the
		// chart show equal precision.
		String valueStr = Utils.getFormattedValue(mSportData.getValue(), SportUtils.getFractionDigits());
		bindSingleValueInitInFirstTableRightTopPanel1(valueStr, unitStr, Color.BLACK);
	}
	
	//--------------------------------------------------------------------------
}
//------------------------------------------------------------------------------
