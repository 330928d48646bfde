/*
 * An Android screen for producing generated test measurements over a chosen date range. It fills a
 * form from a fresh MockupFactory: a start and end date, three times of day, and a start, minimum,
 * maximum and delta value for each generated series. When the user presses generate, the edited
 * values are copied back into that factory and an AsyncTaskWithProgress is started with this
 * activity as its BackgroundTask. doInBackground runs the factory's generation, and onPostExecute
 * shows any DataBaseException it returned. The factory is the only state shared between the form
 * and the background work. Other buttons reset the form, ask the factory to generate settings, or
 * open the settings screens.
 */
package com.melrato.vitadock.mockup;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;
import android.widget.Toast;

import com.melrato.vitadock.R;
import com.melrato.vitadock.datautils.CommonConstants;
import com.melrato.vitadock.db.exception.DataBaseException;
import com.melrato.vitadock.managers.SettingsManager;
import com.melrato.vitadock.models.SettingsCardio;
import com.melrato.vitadock.models.SettingsGluco;
import com.melrato.vitadock.models.SettingsTarget;
import com.melrato.vitadock.models.SettingsThermo;
import com.melrato.vitadock.sound.SoundManager;
import com.melrato.vitadock.ui.activities.cardio.CardioSettingsActivity;
import com.melrato.vitadock.ui.activities.common.GeneralSettingsActivity;
import com.melrato.vitadock.ui.activities.common.PersonalSettingsActivity;
import com.melrato.vitadock.ui.activities.common.VitadockActivity;
import com.melrato.vitadock.ui.activities.gluco.GlucoSettingsActivity;
import com.melrato.vitadock.ui.activities.target.TargetSettingsActivity;
import com.melrato.vitadock.ui.activities.thermo.ThermoSettingsActivity;
import com.melrato.vitadock.ui.widgets.VDEditText;
import com.melrato.vitadock.utils.Alert;
import com.melrato.vitadock.utils.AsyncTaskWithProgress;
import com.melrato.vitadock.utils.BackgroundTask;
import com.melrato.vitadock.utils.Utils;

import java.util.Calendar;
import java.util.Date;

/**
 * Activity that owns the form views and the generator settings, and serves as the background task
 * body for the generation run.
 */
public class MockupAdvancedActivity extends VitadockActivity implements BackgroundTask {

	/**
	 * Holds both the defaults shown in the form and the values the generation run reads. It is
	 * created in setDefault, so it exists only after onCreate has reached that call, and each
	 * reset replaces it.
	 */
	MockupFactory mMockupFactory;

	/**
	 * Day range for generation. setMockupData stores each day as midnight, with hour, minute,
	 * second and millisecond set to zero.
	 */
	DatePicker startDatePicker;
	DatePicker endDatePicker;
	/**
	 * Three times of day, kept in the factory's mHours as milliseconds since midnight, in the same
	 * order as these pickers.
	 */
	TimePicker timePicker1;
	TimePicker timePicker2;
	TimePicker timePicker3;

	/**
	 * Each series uses four fields in the order start, minimum, maximum and delta. setDefault and
	 * setMockupData map each field to exactly one generator field.
	 */
	VDEditText gStart;
	VDEditText gMin;
	VDEditText gMax;
	VDEditText gDelta;
	VDEditText iStart;
	VDEditText iMin;
	VDEditText iMax;
	VDEditText iDelta;
	VDEditText cbStart;
	VDEditText cbMin;
	VDEditText cbMax;
	VDEditText cbDelta;
	VDEditText spStart;
	VDEditText spMin;
	VDEditText spMax;
	VDEditText spDelta;
	VDEditText thStart;
	VDEditText thMin;
	VDEditText thMax;
	VDEditText thDelta;
	/**
	 * The systolic, diastolic and pulse series all map to one cardio generator, which has separate
	 * fields for each of them.
	 */
	VDEditText cdSysStart;
	VDEditText cdSysMin;
	VDEditText cdSysMax;
	VDEditText cdSysDelta;
	VDEditText cdDiaStart;
	VDEditText cdDiaMin;
	VDEditText cdDiaMax;
	VDEditText cdDiaDelta;
	VDEditText cdPulStart;
	VDEditText cdPulMin;
	VDEditText cdPulMax;
	VDEditText cdPulDelta;

	/**
	 * Five series (weight, muscle, body fat, bones, body water), all mapped to the single target
	 * generator.
	 */
	VDEditText tarWeiStart;
	VDEditText tarWeiMin;
	VDEditText tarWeiMax;
	VDEditText tarWeiDelta;
	VDEditText tarMusStart;
	VDEditText tarMusMin;
	VDEditText tarMusMax;
	VDEditText tarMusDelta;
	VDEditText tarBodFatStart;
	VDEditText tarBodFatMin;
	VDEditText tarBodFatMax;
	VDEditText tarBodFatDelta;
	VDEditText tarBonesStart;
	VDEditText tarBonesMin;
	VDEditText tarBonMax;
	VDEditText tarBonesDelta;
	VDEditText tarBodWatStart;
	VDEditText tarBodWatMin;
	VDEditText tarBodWatMax;
	VDEditText tarBodWatDelta;

	/**
	 * Current settings objects, fetched from SettingsManager when the screen is created.
	 */
	SettingsGluco setGlu;
	SettingsCardio setCar;
	SettingsTarget setTar;
	SettingsThermo setTher;

	// Used as a background task
	AsyncTaskWithProgress mBkgTask;

	/**
	 * Every view lookup must finish before setDefault runs, because setDefault writes into each
	 * picker and field. An id missing from the layout would leave a field null, and setDefault
	 * would then fail on it.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mockup_advanced_layout);

		// Load current settings
		setGlu = SettingsManager.getInstance().getGlucoSettings();
		// Each settings object comes from the same SettingsManager singleton.
		setCar = SettingsManager.getInstance().getCardioSettings();
		setTar = SettingsManager.getInstance().getTargetSettings();
		setTher = SettingsManager.getInstance().getThermoSettings();

		startDatePicker = (DatePicker) findViewById(R.id.startDatePicker);
		endDatePicker = (DatePicker) findViewById(R.id.endDatePicker);
		timePicker1 = (TimePicker) findViewById(R.id.timePicker1);
		timePicker2 = (TimePicker) findViewById(R.id.timePicker2);
		timePicker3 = (TimePicker) findViewById(R.id.timePicker3);

		gStart = (VDEditText) findViewById(R.id.glucoStartValue);
		gMin = (VDEditText) findViewById(R.id.glucoMinValue);
		gMax = (VDEditText) findViewById(R.id.glucoMaxValue);
		gDelta = (VDEditText) findViewById(R.id.glucoDeltaValue);
		iStart = (VDEditText) findViewById(R.id.insulineStartValue);
		iMin = (VDEditText) findViewById(R.id.insulineMinValue);
		iMax = (VDEditText) findViewById(R.id.insulineMaxValue);
		iDelta = (VDEditText) findViewById(R.id.insulineDeltaValue);
		cbStart = (VDEditText) findViewById(R.id.carboStartValue);
		cbMin = (VDEditText) findViewById(R.id.carboMinValue);
		cbMax = (VDEditText) findViewById(R.id.carboMaxValue);
		cbDelta = (VDEditText) findViewById(R.id.carboDeltaValue);
		spStart = (VDEditText) findViewById(R.id.sportStartValue);
		spMin = (VDEditText) findViewById(R.id.sportMinValue);
		spMax = (VDEditText) findViewById(R.id.sportMaxValue);
		spDelta = (VDEditText) findViewById(R.id.sportDeltaValue);
		thStart = (VDEditText) findViewById(R.id.thermoStartValue);
		thMin = (VDEditText) findViewById(R.id.thermoMinValue);
		thMax = (VDEditText) findViewById(R.id.thermoMaxValue);
		thDelta = (VDEditText) findViewById(R.id.thermoDeltaValue);

		cdSysStart = (VDEditText) findViewById(R.id.cardioSysStartValue);
		cdSysMin = (VDEditText) findViewById(R.id.cardioSysMinValue);
		cdSysMax = (VDEditText) findViewById(R.id.cardioSysMaxValue);
		cdSysDelta = (VDEditText) findViewById(R.id.cardioSysDeltaValue);
		cdDiaStart = (VDEditText) findViewById(R.id.cardioDiaStartValue);
		cdDiaMin = (VDEditText) findViewById(R.id.cardioDiaMinValue);
		cdDiaMax = (VDEditText) findViewById(R.id.cardioDiaMaxValue);
		cdDiaDelta = (VDEditText) findViewById(R.id.cardioDiaDeltaValue);
		cdPulStart = (VDEditText) findViewById(R.id.cardioPulseStartValue);
		cdPulMin = (VDEditText) findViewById(R.id.cardioPulseMinValue);
		cdPulMax = (VDEditText) findViewById(R.id.cardioPulseMaxValue);
		cdPulDelta = (VDEditText) findViewById(R.id.cardioPulseDeltaValue);

		tarWeiStart = (VDEditText) findViewById(R.id.targetWeightStartValue);
		tarWeiMin = (VDEditText) findViewById(R.id.targetWeightMinValue);
		tarWeiMax = (VDEditText) findViewById(R.id.targetWeightMaxValue);
		tarWeiDelta = (VDEditText) findViewById(R.id.targetWeightDeltaValue);
		tarMusStart = (VDEditText) findViewById(R.id.targetWeightMuscleStartValue);
		tarMusMin = (VDEditText) findViewById(R.id.targetWeightMuscleMinValue);
		tarMusMax = (VDEditText) findViewById(R.id.targetWeightMuscleMaxValue);
		tarMusDelta = (VDEditText) findViewById(R.id.targetWeightMuscleDeltaValue);
		tarBodFatStart = (VDEditText) findViewById(R.id.targetWeightBodyFatStartValue);
		tarBodFatMin = (VDEditText) findViewById(R.id.targetWeightBodyFatMinValue);
		tarBodFatMax = (VDEditText) findViewById(R.id.targetWeightBodyFatMaxValue);
		tarBodFatDelta = (VDEditText) findViewById(R.id.targetWeightBodyFatDeltaValue);
		tarBonesStart = (VDEditText) findViewById(R.id.targetWeightBonesStartValue);
		tarBonesMin = (VDEditText) findViewById(R.id.targetWeightBonesMinValue);
		tarBonMax = (VDEditText) findViewById(R.id.targetWeightBonesMaxValue);
		tarBonesDelta = (VDEditText) findViewById(R.id.targetWeightBonesDeltaValue);
		tarBodWatStart = (VDEditText) findViewById(R.id.targetWeightWaterStartValue);
		tarBodWatMin = (VDEditText) findViewById(R.id.targetWeightWaterMinValue);
		tarBodWatMax = (VDEditText) findViewById(R.id.targetWeightWaterMaxValue);
		tarBodWatDelta = (VDEditText) findViewById(R.id.targetWeightWaterDeltaValue);

		// Called last because it fills every view bound above. It also creates mMockupFactory,
		// which the button handlers rely on.
		setDefault();

	}

	/**
	 * Replaces the factory with a new instance and shows its values. Any values copied into the
	 * previous factory by an earlier generate are discarded.
	 */
	public void setDefault() {

		mMockupFactory = new MockupFactory();

		// Set the position of the picker to the init period
		Calendar cal = Utils.getCalendar();
		// The calendar is used only to split the factory's millisecond timestamps into year, month
		// and day.
		cal.setTimeInMillis(mMockupFactory.mStartDate);
		// DatePicker.updateDate takes a zero-based month, the same as Calendar.MONTH, so the value
		// passes through unchanged.
		startDatePicker.updateDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
		cal.setTimeInMillis(mMockupFactory.mEndDate);
		endDatePicker.updateDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));

		// 24-hour mode matches the 0–23 hour that is derived below from milliseconds since
		// midnight.
		timePicker1.setIs24HourView(true);
		// Splits milliseconds since midnight into hour and minute using integer division. For
		// example, 30600000 / 3600000 = 8 hours, leaving 30600000 - 28800000 = 1800000, and
		// 1800000 / 60000 = 30 minutes, so the picker shows 08:30. Any leftover seconds are
		// dropped.
		long hourAndMinute = mMockupFactory.mHours[0];
		int time1Hour = (int) (hourAndMinute / 3600000L);
		timePicker1.setCurrentHour(time1Hour);
		int time1Minutes = (int) ((hourAndMinute - (time1Hour * 3600000L)) / 60000L);
		timePicker1.setCurrentMinute(time1Minutes);

		timePicker2.setIs24HourView(true);
		// Same conversion for the second time of day.
		hourAndMinute = mMockupFactory.mHours[1];
		int time2Hour = (int) (hourAndMinute / 3600000L);
		timePicker2.setCurrentHour(time2Hour);
		int time2Minutes = (int) ((hourAndMinute - (time2Hour * 3600000L)) / 60000L);
		timePicker2.setCurrentMinute(time2Minutes);

		timePicker3.setIs24HourView(true);
		// Same conversion for the third time of day.
		hourAndMinute = mMockupFactory.mHours[2];
		int time3Hour = (int) (hourAndMinute / 3600000L);
		timePicker3.setCurrentHour(time3Hour);
		int time3Minutes = (int) ((hourAndMinute - (time3Hour * 3600000L)) / 60000L);
		timePicker3.setCurrentMinute(time3Minutes);

		// Numbers become text by concatenation with an empty string. setMockupData reads them back
		// with Double.parseDouble, so an unedited form round-trips to the same values.
		gStart.setText(mMockupFactory.mMockupGlucoGenerator.mCurrentValue + "");
		gMin.setText(mMockupFactory.mMockupGlucoGenerator.mMinValue + "");
		gMax.setText(mMockupFactory.mMockupGlucoGenerator.mMaxValue + "");
		gDelta.setText(mMockupFactory.mMockupGlucoGenerator.mDeltaValue + "");

		iStart.setText(mMockupFactory.mMockupInsulineGenerator.mCurrentValue + "");
		iMin.setText(mMockupFactory.mMockupInsulineGenerator.mMinValue + "");
		iMax.setText(mMockupFactory.mMockupInsulineGenerator.mMaxValue + "");
		iDelta.setText(mMockupFactory.mMockupInsulineGenerator.mDeltaValue + "");

		cbStart.setText(mMockupFactory.mMockupCarboGenerator.mCurrentValue + "");
		cbMin.setText(mMockupFactory.mMockupCarboGenerator.mMinValue + "");
		cbMax.setText(mMockupFactory.mMockupCarboGenerator.mMaxValue + "");
		cbDelta.setText(mMockupFactory.mMockupCarboGenerator.mDeltaValue + "");

		spStart.setText(mMockupFactory.mMockupSportGenerator.mCurrentValue + "");
		spMin.setText(mMockupFactory.mMockupSportGenerator.mMinValue + "");
		spMax.setText(mMockupFactory.mMockupSportGenerator.mMaxValue + "");
		spDelta.setText(mMockupFactory.mMockupSportGenerator.mDeltaValue + "");

		thStart.setText(mMockupFactory.mMockupThermoGenerator.mCurrentValue + "");
		thMin.setText(mMockupFactory.mMockupThermoGenerator.mMinValue + "");
		thMax.setText(mMockupFactory.mMockupThermoGenerator.mMaxValue + "");
		thDelta.setText(mMockupFactory.mMockupThermoGenerator.mDeltaValue + "");

		// The cardio generator keeps separate current, min, max and delta fields for the systolic,
		// diastolic and pulse series.
		cdSysStart.setText(mMockupFactory.mMockupCardioGenerator.mCurrentSysValue + "");
		cdSysMin.setText(mMockupFactory.mMockupCardioGenerator.mMinSysValue + "");
		cdSysMax.setText(mMockupFactory.mMockupCardioGenerator.mMaxSysValue + "");
		cdSysDelta.setText(mMockupFactory.mMockupCardioGenerator.mDeltaSysValue + "");

		cdDiaStart.setText(mMockupFactory.mMockupCardioGenerator.mCurrentDiaValue + "");
		cdDiaMin.setText(mMockupFactory.mMockupCardioGenerator.mMinDiaValue + "");
		cdDiaMax.setText(mMockupFactory.mMockupCardioGenerator.mMaxDiaValue + "");
		cdDiaDelta.setText(mMockupFactory.mMockupCardioGenerator.mDeltaDiaValue + "");

		cdPulStart.setText(mMockupFactory.mMockupCardioGenerator.mCurrentPulseValue + "");
		cdPulMin.setText(mMockupFactory.mMockupCardioGenerator.mMinPulseValue + "");
		cdPulMax.setText(mMockupFactory.mMockupCardioGenerator.mMaxPulseValue + "");
		cdPulDelta.setText(mMockupFactory.mMockupCardioGenerator.mDeltaPulseValue + "");

		// The target generator's weight series uses the name mWeightDelta for its delta. The other
		// four target series each pair with their own Current/Min/Max/Delta fields.
		tarWeiStart.setText(mMockupFactory.mMockupTargetGenerator.mCurrentWeight + "");
		tarWeiMin.setText(mMockupFactory.mMockupTargetGenerator.mMinWeight + "");
		tarWeiMax.setText(mMockupFactory.mMockupTargetGenerator.mMaxWeight + "");
		tarWeiDelta.setText(mMockupFactory.mMockupTargetGenerator.mWeightDelta + "");

		tarMusStart.setText(mMockupFactory.mMockupTargetGenerator.mCurrentMuscleWeightPercentage + "");
		tarMusMin.setText(mMockupFactory.mMockupTargetGenerator.mMinMuscleWeightPercentage + "");
		tarMusMax.setText(mMockupFactory.mMockupTargetGenerator.mMaxMuscleWeightPercentage + "");
		tarMusDelta.setText(mMockupFactory.mMockupTargetGenerator.mDeltaMuscleWeightPercentage + "");

		tarBodFatStart.setText(mMockupFactory.mMockupTargetGenerator.mCurrentBodyFatPercentage + "");
		tarBodFatMin.setText(mMockupFactory.mMockupTargetGenerator.mMinBodyFatPercentage + "");
		tarBodFatMax.setText(mMockupFactory.mMockupTargetGenerator.mMaxBodyFatPercentage + "");
		tarBodFatDelta.setText(mMockupFactory.mMockupTargetGenerator.mDeltaBodyFatPercentage + "");

		tarBonesStart.setText(mMockupFactory.mMockupTargetGenerator.mCurrentBonesWeight + "");
		tarBonesMin.setText(mMockupFactory.mMockupTargetGenerator.mMinBonesWeight + "");
		tarBonMax.setText(mMockupFactory.mMockupTargetGenerator.mMaxBonesWeight + "");
		tarBonesDelta.setText(mMockupFactory.mMockupTargetGenerator.mDeltaBonesWeight + "");

		tarBodWatStart.setText(mMockupFactory.mMockupTargetGenerator.mCurrentBodyWaterPercentage + "");
		tarBodWatMin.setText(mMockupFactory.mMockupTargetGenerator.mMinBodyWaterPercentage + "");
		tarBodWatMax.setText(mMockupFactory.mMockupTargetGenerator.mMaxBodyWaterPercentage + "");
		tarBodWatDelta.setText(mMockupFactory.mMockupTargetGenerator.mDeltaBodyWaterPercentage + "");

	}

	public void cleanDb(View v) {
	}

	/**
	 * Button handler. The form values are copied into the factory first, because the background
	 * task reads only the factory. If any field does not parse, a short message is shown and no
	 * task is started.
	 */
	public void generateData(View v) {

		try {
			// A field that does not parse stops this call part way. The dates, times and every
			// generator field written before it stay updated in the factory.
			setMockupData();
		} catch (NumberFormatException e) {
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
			return;
		}

		// A new task object is created for each run. The factory receives a reference to it before
		// execute, so that reference is in place for the whole run.
		mBkgTask = new AsyncTaskWithProgress(this, this);
		mMockupFactory.setCallback(mBkgTask);
		mBkgTask.execute(new Object());

	}

	/**
	 * Resets both the form and the factory to a new factory's defaults, dropping any edits.
	 */
	public void setDefaultData(View v) {
		setDefault();

	}

	public void generateSettings(View v) {
		// The same sound id is played before each settings action on this screen.
		SoundManager.getInstance().play(13);

		try {
			// A DataBaseException is only printed to the stack trace, and no message is shown to
			// the user.
			mMockupFactory.generateSettings();
		} catch (DataBaseException e) {
			e.printStackTrace();
		}

	}

	public void showGeneralSettings(View view) {
		SoundManager.getInstance().play(13);
		// The settings screen is started without finishing this activity, so returning from it
		// comes back to this form. The transition call right after startActivity applies its
		// fade-in and hold animations to this switch.
		startActivity(new Intent(this, GeneralSettingsActivity.class));
		overridePendingTransition(R.anim.fade_in, R.anim.hold);
	}

	/**
	 * Same pattern as the general settings handler, for the personal settings screen.
	 */
	public void showPersonalSettings(View view) {
		SoundManager.getInstance().play(13);
		startActivity(new Intent(this, PersonalSettingsActivity.class));
		overridePendingTransition(R.anim.fade_in, R.anim.hold);
	}

	/**
	 * Same pattern, for the gluco settings screen.
	 */
	public void showGlucoSettings(View view) {
		SoundManager.getInstance().play(13);
		startActivity(new Intent(this, GlucoSettingsActivity.class));
		overridePendingTransition(R.anim.fade_in, R.anim.hold);
	}

	/**
	 * Same pattern, for the target settings screen.
	 */
	public void showTargetSettings(View view) {
		SoundManager.getInstance().play(13);
		startActivity(new Intent(this, TargetSettingsActivity.class));
		overridePendingTransition(R.anim.fade_in, R.anim.hold);
	}

	/**
	 * Same pattern, for the cardio settings screen.
	 */
	public void showCardioSettings(View view) {
		SoundManager.getInstance().play(13);
		startActivity(new Intent(this, CardioSettingsActivity.class));
		overridePendingTransition(R.anim.fade_in, R.anim.hold);
	}

	/**
	 * Same pattern, for the thermo settings screen.
	 */
	public void showThermoSettings(View view) {
		SoundManager.getInstance().play(13);
		startActivity(new Intent(this, ThermoSettingsActivity.class));
		overridePendingTransition(R.anim.fade_in, R.anim.hold);
	}

	/**
	 * Copies the whole form into the factory in order: dates, then times, then each generator. Any
	 * field that Double.parseDouble rejects, such as an empty or non-numeric one, throws
	 * NumberFormatException to the caller. No checks between a series' start, minimum, maximum and
	 * delta are made here.
	 */
	public void setMockupData() {

		// Calendar.getInstance starts at the current moment in the default time zone.
		Calendar cal = Calendar.getInstance();
		// This set call changes only the date, hour, minute and second. The milliseconds of the
		// current moment would remain, so they are cleared on the next line.
		cal.set(startDatePicker.getYear(), startDatePicker.getMonth(), startDatePicker.getDayOfMonth(), 0, 0, 0);
		cal.set(Calendar.MILLISECOND, 0);
		mMockupFactory.mStartDate = cal.getTimeInMillis();
		// Logs the stored start date in local form for debugging.
		Log.i(CommonConstants.DEBUG_LOG_TAG, "DATE:" + new Date(mMockupFactory.mStartDate).toLocaleString());

		// The same calendar is reused for the end date. The end is stored as the start of the
		// chosen day, not its end.
		cal.set(endDatePicker.getYear(), endDatePicker.getMonth(), endDatePicker.getDayOfMonth(), 0, 0, 0);
		cal.set(Calendar.MILLISECOND, 0);
		// Millisecond epoch value of the end day's midnight, read by the factory during
		// generation.
		mMockupFactory.mEndDate = cal.getTimeInMillis();

		// Converts each picker back to milliseconds since midnight. For example, 14:45 gives 14 *
		// 3600000 + 45 * 60000 = 50400000 + 2700000 = 53100000. The long constants keep the
		// multiplication in long arithmetic.
		long time1 = (timePicker1.getCurrentHour() * 3600000L) + (timePicker1.getCurrentMinute() * 60000L);
		long time2 = (timePicker2.getCurrentHour() * 3600000L) + (timePicker2.getCurrentMinute() * 60000L);
		long time3 = (timePicker3.getCurrentHour() * 3600000L) + (timePicker3.getCurrentMinute() * 60000L);

		// A new three-element array replaces the factory's mHours, in the same order as the three
		// pickers.
		mMockupFactory.mHours = new long[] { time1, time2, time3 };

		// Double.parseDouble ignores leading and trailing whitespace. Any other non-numeric text
		// throws, which generateData turns into a toast.
		mMockupFactory.mMockupGlucoGenerator.mCurrentValue = Double.parseDouble(gStart.getText().toString());
		mMockupFactory.mMockupGlucoGenerator.mMinValue = Double.parseDouble(gMin.getText().toString());
		mMockupFactory.mMockupGlucoGenerator.mMaxValue = Double.parseDouble(gMax.getText().toString());
		mMockupFactory.mMockupGlucoGenerator.mDeltaValue = Double.parseDouble(gDelta.getText().toString());

		mMockupFactory.mMockupInsulineGenerator.mCurrentValue = Double.parseDouble(iStart.getText().toString());
		mMockupFactory.mMockupInsulineGenerator.mMinValue = Double.parseDouble(iMin.getText().toString());
		mMockupFactory.mMockupInsulineGenerator.mMaxValue = Double.parseDouble(iMax.getText().toString());
		mMockupFactory.mMockupInsulineGenerator.mDeltaValue = Double.parseDouble(iDelta.getText().toString());

		mMockupFactory.mMockupCarboGenerator.mCurrentValue = Double.parseDouble(cbStart.getText().toString());
		mMockupFactory.mMockupCarboGenerator.mMinValue = Double.parseDouble(cbMin.getText().toString());
		mMockupFactory.mMockupCarboGenerator.mMaxValue = Double.parseDouble(cbMax.getText().toString());
		mMockupFactory.mMockupCarboGenerator.mDeltaValue = Double.parseDouble(cbDelta.getText().toString());

		mMockupFactory.mMockupSportGenerator.mCurrentValue = Double.parseDouble(spStart.getText().toString());
		mMockupFactory.mMockupSportGenerator.mMinValue = Double.parseDouble(spMin.getText().toString());
		mMockupFactory.mMockupSportGenerator.mMaxValue = Double.parseDouble(spMax.getText().toString());
		mMockupFactory.mMockupSportGenerator.mDeltaValue = Double.parseDouble(spDelta.getText().toString());

		mMockupFactory.mMockupThermoGenerator.mCurrentValue = Double.parseDouble(thStart.getText().toString());
		mMockupFactory.mMockupThermoGenerator.mMinValue = Double.parseDouble(thMin.getText().toString());
		mMockupFactory.mMockupThermoGenerator.mMaxValue = Double.parseDouble(thMax.getText().toString());
		mMockupFactory.mMockupThermoGenerator.mDeltaValue = Double.parseDouble(thDelta.getText().toString());

		// Systolic, diastolic and pulse values are written in that order into the same cardio
		// generator.
		mMockupFactory.mMockupCardioGenerator.mCurrentSysValue = Double.parseDouble(cdSysStart.getText().toString());
		mMockupFactory.mMockupCardioGenerator.mMinSysValue = Double.parseDouble(cdSysMin.getText().toString());
		mMockupFactory.mMockupCardioGenerator.mMaxSysValue = Double.parseDouble(cdSysMax.getText().toString());
		mMockupFactory.mMockupCardioGenerator.mDeltaSysValue = Double.parseDouble(cdSysDelta.getText().toString());
		mMockupFactory.mMockupCardioGenerator.mCurrentDiaValue = Double.parseDouble(cdDiaStart.getText().toString());
		mMockupFactory.mMockupCardioGenerator.mMinDiaValue = Double.parseDouble(cdDiaMin.getText().toString());
		mMockupFactory.mMockupCardioGenerator.mMaxDiaValue = Double.parseDouble(cdDiaMax.getText().toString());
		mMockupFactory.mMockupCardioGenerator.mDeltaDiaValue = Double.parseDouble(cdDiaDelta.getText().toString());
		mMockupFactory.mMockupCardioGenerator.mCurrentPulseValue = Double.parseDouble(cdPulStart.getText().toString());
		mMockupFactory.mMockupCardioGenerator.mMinPulseValue = Double.parseDouble(cdPulMin.getText().toString());
		mMockupFactory.mMockupCardioGenerator.mMaxPulseValue = Double.parseDouble(cdPulMax.getText().toString());
		mMockupFactory.mMockupCardioGenerator.mDeltaPulseValue = Double.parseDouble(cdPulDelta.getText().toString());

		// The twenty target values are written series by series. A parse failure in a later series
		// leaves the earlier ones already changed.
		mMockupFactory.mMockupTargetGenerator.mCurrentWeight = Double.parseDouble(tarWeiStart.getText().toString());
		mMockupFactory.mMockupTargetGenerator.mMinWeight = Double.parseDouble(tarWeiMin.getText().toString());
		mMockupFactory.mMockupTargetGenerator.mMaxWeight = Double.parseDouble(tarWeiMax.getText().toString());
		mMockupFactory.mMockupTargetGenerator.mWeightDelta = Double.parseDouble(tarWeiDelta.getText().toString());
		mMockupFactory.mMockupTargetGenerator.mCurrentMuscleWeightPercentage = Double
				.parseDouble(tarMusStart.getText().toString());
		mMockupFactory.mMockupTargetGenerator.mMinMuscleWeightPercentage = Double.parseDouble(tarMusMin.getText()
				.toString());
		mMockupFactory.mMockupTargetGenerator.mMaxMuscleWeightPercentage = Double.parseDouble(tarMusMax.getText()
				.toString());
		mMockupFactory.mMockupTargetGenerator.mDeltaMuscleWeightPercentage = Double.parseDouble(tarMusDelta.getText()
				.toString());
		mMockupFactory.mMockupTargetGenerator.mCurrentBodyFatPercentage = Double.parseDouble(tarBodFatStart.getText()
				.toString());
		mMockupFactory.mMockupTargetGenerator.mMinBodyFatPercentage = Double.parseDouble(tarBodFatMin.getText()
				.toString());
		mMockupFactory.mMockupTargetGenerator.mMaxBodyFatPercentage = Double.parseDouble(tarBodFatMax.getText()
				.toString());
		mMockupFactory.mMockupTargetGenerator.mDeltaBodyFatPercentage = Double.parseDouble(tarBodFatDelta.getText()
				.toString());
		mMockupFactory.mMockupTargetGenerator.mCurrentBonesWeight = Double.parseDouble(tarBonesStart.getText()
				.toString());
		mMockupFactory.mMockupTargetGenerator.mMinBonesWeight = Double.parseDouble(tarBonesMin.getText().toString());
		mMockupFactory.mMockupTargetGenerator.mMaxBonesWeight = Double.parseDouble(tarBonMax.getText().toString());
		mMockupFactory.mMockupTargetGenerator.mDeltaBonesWeight = Double.parseDouble(tarBonesDelta.getText().toString());
		mMockupFactory.mMockupTargetGenerator.mCurrentBodyWaterPercentage = Double.parseDouble(tarBodWatStart.getText()
				.toString());
		mMockupFactory.mMockupTargetGenerator.mMinBodyWaterPercentage = Double.parseDouble(tarBodWatMin.getText()
				.toString());
		mMockupFactory.mMockupTargetGenerator.mMaxBodyWaterPercentage = Double.parseDouble(tarBodWatMax.getText()
				.toString());
		mMockupFactory.mMockupTargetGenerator.mDeltaBodyWaterPercentage = Double.parseDouble(tarBodWatDelta.getText()
				.toString());

	}

	/**
	 * Runs the generation away from the UI thread using whatever setMockupData last put into the
	 * factory. A DataBaseException is returned rather than thrown, so onPostExecute can show it. A
	 * null result means success.
	 */
	@Override
	public Object doInBackground() {
		try {
			mMockupFactory.generateEventsFromRangeAndSaveInDb();
		} catch (final DataBaseException e) {
			return e;
		}

		return null;
	}

	/**
	 * Expects generateData to have created mBkgTask, because that field is null before the first
	 * run. The factory is asked to stop before the task is cancelled, and the task is cancelled
	 * with false as its argument.
	 */
	@Override
	public void cancel() {
		mMockupFactory.cancelGenerating();
		mBkgTask.cancel(false);
	}

	/**
	 * Nothing needs preparing before the run, because the form was already copied into the factory
	 * in generateData.
	 */
	@Override
	public void onPreExecute() {

	}

	/**
	 * Only a DataBaseException result leads to an alert. A null result, which means success, or
	 * any other object shows nothing.
	 */
	@Override
	public void onPostExecute(final Object result) {
		if (result != null && result instanceof DataBaseException) {
			Alert.showExceptionAlert(this, (DataBaseException) result);
		}
	}

}
