/*
 * Writes a fixed demo configuration. The gluco, thermo, cardio and target settings objects fetched
 * at construction are edited, finalised with setSettings and saved. The general settings are then
 * replaced by a new SettingsGeneral that keeps the currently selected gradient, and the logged-in
 * profile gets a fixed name, height, sex and birth date. The steps run in sequence, and a
 * DataBaseException from any of them stops the rest without undoing the earlier saves.
 */
package com.melrato.vitadock.mockup;

import com.melrato.vitadock.db.exception.DataBaseException;
import com.melrato.vitadock.managers.ProfileManager;
import com.melrato.vitadock.managers.SettingsManager;
import com.melrato.vitadock.models.GradientData;
import com.melrato.vitadock.models.ProfileData;
import com.melrato.vitadock.models.SettingsCardio;
import com.melrato.vitadock.models.SettingsGeneral;
import com.melrato.vitadock.models.SettingsGluco;
import com.melrato.vitadock.models.SettingsTarget;
import com.melrato.vitadock.models.SettingsThermo;
import com.melrato.vitadock.utils.Utils;

import java.util.Calendar;

public class MockupSettingsGenerator {
	SettingsManager mSettingsManager = SettingsManager.getInstance();
	/**
	 * Fetched once at construction, so generateSettings edits and saves these same instances.
	 */
	SettingsGluco mSettingsGluco =mSettingsManager.getGlucoSettings();
	SettingsThermo mSettingsThermo =mSettingsManager.getThermoSettings();
	SettingsCardio mSettingsCardio = mSettingsManager.getCardioSettings();
	SettingsTarget mSettingsTarget = mSettingsManager.getTargetSettings();
	SettingsGeneral mSettingsGeneral;

	static final boolean IS_ENABLED_SOUND = true;
	
	public static final double AIMED_TARGET_VALUE = 80;
	public static final double HEIGHT = 180;
	/**
	 * Unlike the other constants this is not final, so changing it affects every instance's later
	 * generateGeneralSettings call.
	 */
	public static int SEX = 0;
	
	public static final String NAME = "JOHN";
	public static final String SURNAME = "RAMBO";
	
	public static final double MAX_GLUCO_VAL = 120;
	public static final double MIN_GLUCO_VAL = 90;
	
	public static final int BIRTH_YEAR = 1980;
	public static final int BIRTH_DAY = 10;
	public static final int BIRTH_MONTH = Calendar.JUNE;
	
	public long mBirthMilis;
	
	public MockupSettingsGenerator(){
		Calendar cal = Utils.getCalendar();
		// set(year, month, day) leaves the time-of-day fields as they were, so mBirthMilis carries
		// whatever time of day Utils.getCalendar returned.
		cal.set(BIRTH_YEAR, BIRTH_MONTH, BIRTH_DAY);
		mBirthMilis = cal.getTimeInMillis();
	}
	
	public void generateSettings() throws DataBaseException {
		generateGlucoSettings();
		generateThermoSettings();
		generateCardioSettings();
		generateTargetSettings();
		generateGeneralSettings();
	}

	private void generateGlucoSettings() throws DataBaseException {
		mSettingsGluco.setGlucoUnit(0);
		mSettingsGluco.setMaxTargetValue(MAX_GLUCO_VAL);
		mSettingsGluco.setMinTargetValue(MIN_GLUCO_VAL);

		mSettingsGluco.setSettings();
		mSettingsManager.saveGlocoSettings(mSettingsGluco);
	}

	private void generateThermoSettings() throws DataBaseException {
		mSettingsThermo.setUnit(0);
		mSettingsThermo.setDefinedValuesType(0);
		mSettingsThermo.setMinTargetTemperature(35.9);
		mSettingsThermo.setMaxTargetTemperature(37.8);
		mSettingsThermo.setSettings();
		mSettingsManager.saveThermoSettings(mSettingsThermo);
	}

	private void generateCardioSettings() throws DataBaseException {

		mSettingsCardio
				.setDefinedValuesType(0);

		mSettingsCardio.setMinSysValue(90);
		mSettingsCardio.setMaxSysValue(139);
		mSettingsCardio.setMinDiaValue(60);
		mSettingsCardio.setMaxDiaValue(89);
		mSettingsCardio.setMinPulseValue(60);
		mSettingsCardio.setMaxPulseValue(90);
		mSettingsCardio.setSettings();
		mSettingsManager.saveCardioSettings(mSettingsCardio);
	}

	private void generateTargetSettings() throws DataBaseException {
		mSettingsTarget.setAimedValue(AIMED_TARGET_VALUE,0);
		mSettingsTarget.setUnit(0);
		mSettingsTarget.setInputMode(0);
		mSettingsTarget.setSettings();
		mSettingsManager.saveTargetSettings(mSettingsTarget);

	}

	private void generateGeneralSettings() throws DataBaseException {
		SettingsManager sm = SettingsManager.getInstance();
		
		// The gradient selection is read before the new general settings are saved, so the current
		// choice carries over into them.
		GradientData selectedGradientData = sm.getSelectedGradientData();
		mSettingsGeneral = new SettingsGeneral(
				);
		mSettingsGeneral.setSettings();
		mSettingsGeneral.setEnabledSound(IS_ENABLED_SOUND);
		
		mSettingsGeneral.setSelectedGradientId(selectedGradientData.getId());
		mSettingsManager.saveGeneralSettings(mSettingsGeneral);

		// Expects a logged-in profile: its fields are overwritten and written back through
		// addOrUpdate.
		ProfileData pd = ProfileManager.getInstance().getCurrentLoggedProfile();
		pd.setHeightInCm(HEIGHT);
		pd.setHeightUnit(0);
		pd.setName(NAME);
		pd.setSurname(SURNAME);
		pd.setSex(SEX);
		pd.setBirthDate(mBirthMilis);
		ProfileManager.getInstance().addOrUpdate(pd);
	}
}
