/*
 * Shared dialpad setup for weight-type entries, switching the layout by the unit in the target
 * settings. Unit 2 uses a two-part stones and pounds entry. Higher value digits, pound base and
 * stone unit text are set only for that unit, and onOkButton turns the typed number into pounds
 * before the usual range check. Units 0 and 1 get four dialpad digits, and any other unit gets
 * three.
 */
package com.melrato.vitadock.ui.activities.target;

import android.view.View;

import com.melrato.vitadock.R;
import com.melrato.vitadock.datautils.TargetUtils;
import com.melrato.vitadock.helpers.TargetHelper;
import com.melrato.vitadock.managers.SettingsManager;
import com.melrato.vitadock.models.SettingsTarget;
import com.melrato.vitadock.ui.activities.common.RoundedDialpadActivity;

public abstract class EnterWeightStub extends RoundedDialpadActivity {
	
	@Override
	protected int getHigherValueDigits() {
		
		SettingsTarget target = SettingsManager.getInstance().getTargetSettings();
		// Two digits for stones when the unit is 2, none otherwise.
		return target.getUnit() != 2 ? 0 : 2;
	}
	
	@Override
	protected int getMinorValueBase() {
		
		SettingsTarget target = SettingsManager.getInstance().getTargetSettings();
		// The minor part counts up to one stone's worth of pounds only in unit 2; 0 disables it
		// for other units.
		return target.getUnit() == 2 ? TargetUtils.LB_IN_STONE : 0;
	}

	@Override
	protected int getHigherUnitTextID() {
		
		SettingsTarget target = SettingsManager.getInstance().getTargetSettings();
		// -1 stands for no higher unit text outside unit 2.
		return target.getUnit() == 2 ? R.string.target_stones_unit : -1;
	}
	
	
	@Override
	protected int getDialpadDigits() {

		SettingsTarget target = SettingsManager.getInstance().getTargetSettings();
		int dialpadDigits = 3;
		
		switch(target.getUnit()) {
		case 0:
		case 1:
			dialpadDigits = 4;
			break;
		default:
			break;
		}
		
		return dialpadDigits;
	}
	
	@Override
	protected int getFractionDigits() {

		SettingsTarget target = SettingsManager.getInstance().getTargetSettings();
		return TargetUtils.getWeightFractionDigits(target.getUnit());
	}
	
	@Override
	protected int getHeaderTextID() {
		return R.string.enter_target_title;
	}
	
	@Override
	protected int getUnitTextID() {

		SettingsTarget target = SettingsManager.getInstance().getTargetSettings();
		// In unit 2 the main unit text is pounds, because the minor part of the entry is in
		// pounds.
		return target.getUnit() == 2 ? R.string.target_lb_unit : TargetHelper.getWeightUnitTextID(target.getUnit());
    }
	
	@Override
	public void onOkButton(View v) {
		
		double measuredValue = mDialpad.getValue();
		
		SettingsTarget target = SettingsManager.getInstance().getTargetSettings();
		// Only the stones and pounds entry needs converting; other units are checked as typed.
		if (target.getUnit() == 2) {
			measuredValue = convertStLbsDialpadToLbs(measuredValue);
		}
		
		goToNextScreenIfValueIsCorrect(measuredValue);
	}
	
	// The dialpad holds stones in the hundreds and pounds in the last two digits
	private double convertStLbsDialpadToLbs(double measuredValue) {
		
		// For example, 1205.5 splits into 12 stones and 5.5 pounds, which are then converted to
		// pounds.
		final int base = 100;
		int stones = (int) (measuredValue / base);
		double pounds = measuredValue - stones * base;
		return TargetUtils.convertStLbsToLbs(stones, pounds);
	}
}
