/*
 * Fills one list row for an insulin dose, with the first table shown and the insulin icon. The
 * middle bottom panel shows the chosen form of therapy or a placeholder. The right top panel shows
 * the dose in black, with the insulin unit from settings.
 */
package com.melrato.vitadock.ui.widgets.gluco;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.view.View;

import com.melrato.vitadock.R;
import com.melrato.vitadock.helpers.GlucoDataHelper;
import com.melrato.vitadock.models.EventData;
import com.melrato.vitadock.models.InsulinData;
import com.melrato.vitadock.ui.widgets.VDTextView;
import com.melrato.vitadock.ui.widgets.item.ItemBinder;
import com.melrato.vitadock.utils.UtilsUI;

//------------------------------------------------------------------------------
public class ItemInsulinBinder extends ItemBinder {
	/**
	 * Measurement of the row being bound, replaced on each bind call.
	 */
	private InsulinData mInsulinData;

	//--------------------------------------------------------------------------	
	public ItemInsulinBinder(Context ctx) {
		super(ctx);
	}
	
	//--------------------------------------------------------------------------
	@Override
	public void bind(EventData ed, boolean isFirstItemOfDay, final View view, Context ctx, Cursor c) {
		// Stored before super.bind, so it holds this row's dose if the base binding calls the
		// panel methods below.
		mInsulinData = (InsulinData) ed.getMeasurment();
		super.bind(ed, isFirstItemOfDay, view, ctx, c);
		setTablesVisibility(true, false);
		bindFirstTableLeftPanel(R.drawable.item_icon_insulin);
	}
	
	//--------------------------------------------------------------------------
	@Override
	protected void bindFirstTableMiddleBottomPanel() {
		String text = mInsulinData.getChosenFormOfTherapy();
		// A null or empty form of therapy is replaced by the insuline_no_therapy text, so the
		// panel never stays blank.
		if ((text == null) || ((text != null) && (text.length() == 0))) {
			text = mCtx.getString(R.string.insuline_no_therapy);
		}
		
		VDTextView tv = (VDTextView) getViewFromPanelAndSetVisibility(mFirstTable.getMiddleBottomPanel(), VDTextView.class); 
		UtilsUI.formatTextView(tv, text, Color.WHITE, Color.BLACK);
		// Auto scrolling is turned on here, unlike for the fixed labels of the other binders,
		// since the therapy name's length varies.
		setAutoScrollText(tv);
	}

	//--------------------------------------------------------------------------
	@Override
	protected void bindFirstTableRightTopPanel1() {
		double value = mInsulinData.getValue();
		String unitStr = GlucoDataHelper.getInsulineUnitFromSettings(mCtx);
		// The dose is formatted by GlucoDataHelper, not with a digit count from InsulinUtils as in
		// the insulin chart.
		String valueStr = GlucoDataHelper.getInsulinValue(value);
		
		bindSingleValueInitInFirstTableRightTopPanel1(valueStr, unitStr, Color.BLACK);
	}

	//--------------------------------------------------------------------------
	
}
//------------------------------------------------------------------------------
