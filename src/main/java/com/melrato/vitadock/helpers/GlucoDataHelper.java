/*
 * Formats glucose, carbohydrate and insulin values as display text, using the units chosen in the
 * gluco settings from SettingsManager. The methods that return arrays give two strings: the
 * formatted value at VAL_IDX and the unit label at UNIT_IDX. Decimal places come from CarboUtils,
 * GlucoUtils and InsulinUtils. The value color comes from comparing a reading with its target
 * range, all in one unit.
 */
package com.melrato.vitadock.helpers;

import android.content.Context;

import com.melrato.vitadock.R;
import com.melrato.vitadock.datautils.CarboUtils;
import com.melrato.vitadock.datautils.GlucoUtils;
import com.melrato.vitadock.datautils.InsulinUtils;
import com.melrato.vitadock.managers.SettingsManager;
import com.melrato.vitadock.models.CarboData;
import com.melrato.vitadock.models.GlucoData;
import com.melrato.vitadock.models.SettingsGluco;
import com.melrato.vitadock.utils.Utils;
import com.melrato.vitadock.utils.UtilsUI;

public class GlucoDataHelper {

	/**
	 * Positions in the two-element arrays returned below.
	 */
	public final static int VAL_IDX = 0;
	public final static int UNIT_IDX = 1;

	public static String[] getFoodValueInSettingsUnit(final Context aCtx,
			final CarboData aCarbodData) {

		// The stored carbs are converted into the settings' food unit before formatting.
		final int unit = SettingsManager.getInstance().getGlucoSettings()
				.getFoodUnit();
		return getFoodValueInSettingsUnit(aCtx, aCarbodData.getValueInUnit(unit));
	}

	/**
	 * The value must already be in the settings' food unit, because the label is read from
	 * settings and no conversion happens here.
	 */
	public static String[] getFoodValueInSettingsUnit(final Context aCtx,
			double aCarboValInSettingsUnit) {
		String[] result = new String[2];

		final int fractionDigits = CarboUtils.getFractionDigits();
		final double value = aCarboValInSettingsUnit;
		result[VAL_IDX] = Utils.getFormattedValue(value, fractionDigits);
		result[UNIT_IDX] = GlucoDataHelper.getFoodUnitFromSettings(aCtx);
		return result;
	}

	public static String getFoodUnitFromSettings(final Context aCtx) {
		final int unit = SettingsManager.getInstance().getGlucoSettings()
				.getFoodUnit();
		return UtilsUI.getString(aCtx, CarboHelper.getUnitTextID(unit));
	}

	public static String[] getGlucoValueInSettingsUnit(final Context aCtx,
			GlucoData aGlucoData) {

		final int unit = SettingsManager.getInstance().getGlucoSettings()
				.getUnit();
		return getGlucoValueInUnit(aCtx, unit, aGlucoData.getValueInUnits(unit));
	}

	public static String[] getGlucoValueInUnit(final Context aCtx,
			final int aUnit, final double aValueInGivenUnit) {

		String[] result = new String[2];

		final int fractionDigits = GlucoUtils.getFractionDigits(aUnit);
		result[VAL_IDX] = Utils.getFormattedValue(aValueInGivenUnit,
				fractionDigits);
		result[UNIT_IDX] = UtilsUI.getString(aCtx,
				getGlucoUnitTextID(aUnit));
		return result;
	}

	/**
	 * Returns only the formatted number, without a unit label, in the unit given by the caller.
	 */
	public static String getGlucoValueInUnit(final Context aCtx,
			final int aUnit, GlucoData aGlucoData) {

		final int fractionDigits = GlucoUtils.getFractionDigits(aUnit);
		return Utils.getFormattedValue(aGlucoData.getValueInUnits(aUnit),
				fractionDigits);
	}

	public static String getGlucoUnitFromSettings(final Context aCtx) {
		final int unit = SettingsManager.getInstance().getGlucoSettings()
				.getUnit();
		return UtilsUI.getString(aCtx,
				getGlucoUnitTextID(unit));
	}
	
	public static String getInsulinValue(double aVal) {
		return Utils.getFormattedValue(aVal, InsulinUtils.getFractionDigits());
	}
	
	public static String getInsulineUnitFromSettings(final Context aCtx) {
		return UtilsUI.getString(aCtx,
				InsulinHelper.getUnitTextID());
	}

	/**
	 * The reading and both target bounds are taken in the same settings unit, so
	 * UtilsUI.getFontColorByValue compares like with like.
	 */
	public static int getGlucoValueColor(final Context aCtx,
			final GlucoData aGlucoData) {

		SettingsGluco mSettingsGluco = SettingsManager.getInstance().getGlucoSettings();
		final int unit = mSettingsGluco.getUnit();
		final double value = aGlucoData.getValueInUnits(unit);
		int valueColor = UtilsUI.getFontColorByValue(value,
				aGlucoData.getMinTargetValue(unit),
				aGlucoData.getMaxTargetValue(unit));
		return valueColor;

	}

	/**
	 * 0 maps to the mg/dL label, 1 to the mmol label, and any other code gives -1.
	 */
	public static int getGlucoUnitTextID(final int unit) {
		int result = -1;
		switch (unit) {
		case 1:
			result = R.string.gluco_mmol_unit;
			break;
		case 0:
			result = R.string.gluco_mgdl_unit;
			break;
		}
		return result;
	}

}
