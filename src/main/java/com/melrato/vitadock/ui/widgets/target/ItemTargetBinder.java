/*
 * Binds a target (weight) measurement to a two-table list item. bind stores the event and its
 * TargetData and shows both tables with the target and BMI icons, and the overridden panel hooks
 * fill the cells. The first table shows weight in the unit from the target settings, split across
 * the top and bottom panels when that unit is stones. The second table shows BMI, water mass, bone
 * and muscle mass, body fat and calories through dedicated child widgets.
 */
package com.melrato.vitadock.ui.widgets.target;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.view.View;

import com.melrato.vitadock.R;
import com.melrato.vitadock.datautils.TargetUtils;
import com.melrato.vitadock.helpers.TargetHelper;
import com.melrato.vitadock.managers.SettingsManager;
import com.melrato.vitadock.models.EventData;
import com.melrato.vitadock.models.SettingsTarget;
import com.melrato.vitadock.models.TargetData;
import com.melrato.vitadock.ui.widgets.item.ItemBinder;
import com.melrato.vitadock.ui.widgets.item.ItemTableWidget;
import com.melrato.vitadock.utils.Utils;

public class ItemTargetBinder extends ItemBinder {
	/**
	 * Target settings are fetched once, when the binder is created; the unit checks below read
	 * them on every bind.
	 */
	private SettingsTarget mSettingsTarget = SettingsManager.getInstance().getTargetSettings();
	private TargetData mTargetData;
	private EventData mEventData;
	
	public ItemTargetBinder(Context ctx) {
		super(ctx);
	}

	@Override
	public void bind(EventData ed, boolean isFirstItemOfDay, View view,	Context ctx, Cursor c) {
		// These fields are assigned before super.bind because the panel hooks below read them; the
		// cast assumes that the event carries TargetData.
		mEventData = ed;
		mTargetData = (TargetData) ed.getMeasurment();
		super.bind(ed, isFirstItemOfDay, view, ctx, c);
		setTablesVisibility(true, true);
		bindFirstTableLeftPanel(R.drawable.item_icon_target);
		bindSecondTableLeftPanel(R.drawable.item_icon_bmi);
	}
	
	/* (non-Javadoc)
	 * For the stones unit (2) the weight is split into stones (top panel) and pounds (bottom panel). For others, in standard place
	 */
	@Override
	protected void bindFirstTableRightTopPanel1() {
		if(mSettingsTarget.getUnit() == 2) {
			bindFirstTableRightPanelsInStones(0, mFirstTable.getRightTopPanel1());
		} else {
			bindFirstTableRightTopPanelNoStonesUnit();
		}
	}
	
	/* (non-Javadoc)
	 * @see com.melrato.vitadock.ui.widgets.item.ItemBinder#bindFirstTableRightBottomPanel1()
	 */
	@Override
	protected void bindFirstTableRightBottomPanel1() {
		if(mSettingsTarget.getUnit() == 2) {
			bindFirstTableRightPanelsInStones(1, mFirstTable.getRightBottomPanel1());
		} else {
			super.bindFirstTableRightBottomPanel1();
		}
	}
	
	/**
	 * Binds to panels the weight in stones.
	 * 
	 * @param aStoneOrLbUnitIdx - if 0 gets stone otherwise lb
	 */
	private void bindFirstTableRightPanelsInStones(int aStoneOrLbUnitIdx, ItemTableWidget.PanelHelper aRightSidePanel) {
		
		// Index 0 puts the stones part under the stones label (unit 2), and index 1 puts the
		// remaining pounds under the pound label (unit 1). The weight is always read in unit 1 and
		// split by TargetHelper, so both panels are filled from the same array.
		int unitId = (aStoneOrLbUnitIdx == 0) ? 2 : 1;
		String unitValueString = TargetHelper.getFormattedValueInStonesFromLbs(mTargetData.getWeightInUnits(1))[aStoneOrLbUnitIdx];
		String unitTypeText = mCtx.getString(TargetHelper.getWeightUnitTextID(unitId));
		int valueColor = TargetHelper.getTargetWeightColorAccordinglyToSettingsUnit(mTargetData, Color.BLACK);
		
		bindSingleValueUnitInPanel(aRightSidePanel, unitValueString, unitTypeText, valueColor);
	}

	private void bindFirstTableRightTopPanelNoStonesUnit() {
		int unitId = mSettingsTarget.getUnit();
		// The value, its fraction digits and the unit label all follow the settings unit, and the
		// color comes from TargetHelper with black as the fallback.
		String unitValueString = Utils.getFormattedValue(mTargetData.getWeightInUnits(unitId), TargetUtils.getWeightFractionDigits(unitId));
		String unitTypeText = mCtx.getResources().getString(TargetHelper.getWeightUnitTextID(unitId));
		int valueColor = TargetHelper.getTargetWeightColorAccordinglyToSettingsUnit(mTargetData, Color.BLACK);
		
		bindSingleValueUnitInPanel(mFirstTable.getRightTopPanel1(), unitValueString, unitTypeText, valueColor);
	}
	
	@Override
	protected void bindSecondTableRightTopPanel1() {
		// Without a BMI the panel shows "-" in black; otherwise it shows the formatted BMI,
		// colored by its value and the event date from mEd.
		String unitValueString = "-";
		int valueColor = Color.BLACK;
		
		if(mTargetData.isBmiSet()) {
			unitValueString = Utils.getFormattedValue(mTargetData.getBmi(), TargetUtils.getBMIFractionDigits());
			valueColor = TargetHelper.getBMIColorByValue(mTargetData.getBmi(), mEd.getDate());
		}
		String unitTypeText = mCtx.getResources().getString(R.string.bmi_bubble_bmi);
		
		bindSingleValueUnitInPanel(mSecondTable.getRightTopPanel1(), unitValueString, unitTypeText, valueColor);
	}
	
	@Override
	protected void bindSecondTableRightBottomPanel1() {
		// The panel's child is looked up by class and made visible, then filled with the water
		// mass.
		ItemTargetWaterWidget waterWidget = (ItemTargetWaterWidget) 
				getViewFromPanelAndSetVisibility(mSecondTable.getRightBottomPanel1(), ItemTargetWaterWidget.class);
		waterWidget.setWaterMass(mTargetData);
	}
	
	@Override
	protected void bindSecondTableMiddleBottomPanel() {
		// The same lookup, with a layout resource given; this one widget shows both bone mass and
		// muscle mass.
		ItemTargetBonesMuscleWidget targetDetailsPanel = 
									(ItemTargetBonesMuscleWidget) getViewFromPanelAndSetVisibility(
																mSecondTable.getMiddleBottomPanel(), 
																ItemTargetBonesMuscleWidget.class,
																R.layout.item_target_bones_muscle_widget);
		targetDetailsPanel.setBoneMass(mTargetData);
		targetDetailsPanel.setMuscleMass(mTargetData);
	}
	
	@Override
	protected void bindSecondTableMiddleTopPanel() {
		ItemTargetBodyFatAndCaloriesWidget targetDetailsTopPanel = 
						(ItemTargetBodyFatAndCaloriesWidget) getViewFromPanelAndSetVisibility(mSecondTable.getMiddleTopPanel(), ItemTargetBodyFatAndCaloriesWidget.class);
		targetDetailsTopPanel.setBodyFat(mTargetData);
		// Calories need the event as well as the measurement.
		targetDetailsTopPanel.setKcal(mEventData, mTargetData);
	}
}
