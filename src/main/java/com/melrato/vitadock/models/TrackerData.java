package com.melrato.vitadock.models;

import com.melrato.vitadock.datautils.TrackerUtils;
import com.melrato.vitadock.managers.ProfileManager;

public class TrackerData extends MeasurmentData {

	public static final int GOAL_STEPS = 4000;
	public static final double GOAL_KM = 6;
	public static final double GOAL_KCAL = 300;

	private static final long serialVersionUID = 4716151315415349378L;

	protected double caloriesValue;
	protected int stepsValue;
	protected int runningStepsValue;
	protected double distanceValue;
	protected int durationActivityValue;
	protected int durationSleepValue;
	protected int sleepQualityValue;

	/**
	 * Default constructor
	 */
	public TrackerData() {
		// Every numeric field starts at zero except sleep quality, which starts at -1, so a
		// default instance can be told apart from one that carries a real zero sleep quality.
		this(0, 0, 0, 0, 0, 0, -1);
	}

	/**
	 * Copy constructor
	 */
	public TrackerData(TrackerData another) {
		// Field-by-field copy through the main constructor; the base state is built fresh by
		// super() rather than copied from the other instance.
		this(another.caloriesValue, another.stepsValue,
				another.runningStepsValue, another.distanceValue,
				another.durationActivityValue, another.durationSleepValue,
				another.sleepQualityValue);
	}

	public TrackerData(double caloriesValue, int stepsValue,
			int runningStepsValue, double distanceValue,
			int durationActivityValue, int durationSleepValue,
			int sleepQualityValue) {
		super();
		this.caloriesValue = caloriesValue;
		this.stepsValue = stepsValue;
		this.runningStepsValue = runningStepsValue;
		this.distanceValue = distanceValue;
		this.durationActivityValue = durationActivityValue;
		this.durationSleepValue = durationSleepValue;
		this.sleepQualityValue = sleepQualityValue;
	}

	/**
	 * @return the caloriesValue in kcal
	 */
	public double getCaloriesValue() {
		return caloriesValue;
	}

	/**
	 * @return the stepsValue
	 */
	public int getStepsValue() {
		return stepsValue;
	}

	/**
	 * @return the runningStepsValue
	 */
	public int getRunningStepsValue() {
		return runningStepsValue;
	}

	/**
	 * @return the distanceValue in km
	 */
	public double getDistanceValue() {
		return distanceValue;
	}

	/**
	 * Return length of distances in different units
	 * 
	 * @param unit
	 *            target units (miles, km)
	 * @return length of distances in different units
	 */
	public double getLengthInUnits(int unit) {
		// Stored distance is always kilometres; conversion happens on every call, so repeated
		// calls are not cached.
		return TrackerUtils.convertLengthFromKmToUnit(distanceValue, unit);
	}

	/**
	 * Return length of distances in different units
	 * 
	 * @param unit
	 *            target units
	 * @return length of distances in different units
	 */
	public String getLengthStringInUnits(int unit) {
		// Same conversion as getLengthInUnits, then formatted for display.
		return TrackerUtils.distanceToString(TrackerUtils
				.convertLengthFromKmToUnit(distanceValue, unit));

	}

	/**
	 * @return the durationActivityValue
	 */
	public int getDurationActivityValue() {
		return durationActivityValue;
	}

	/**
	 * @return the durationSleepValue
	 */
	public int getDurationSleepValue() {
		return durationSleepValue;
	}

	/**
	 * @return the sleepQualityValue
	 */
	public int getSleepQualityValue() {
		return sleepQualityValue;
	}

	/**
	 * @param stepsValue
	 *            the stepsValue to set
	 */
	public void setStepsValue(int stepsValue) {
		this.stepsValue = stepsValue;
	}

	/**
	 * @param runningStepsValue
	 *            the runningStepsValue to set
	 */
	public void setRunningStepsValue(int runningStepsValue) {
		this.runningStepsValue = runningStepsValue;
	}

	/**
	 * @param distanceValue
	 *            the distanceValue to set
	 */
	public void setDistanceValue(double distanceValue) {
		this.distanceValue = distanceValue;
	}

	/**
	 * @param durationActivityValue
	 *            the durationActivityValue to set
	 */
	public void setDurationActivityValue(int durationActivityValue) {
		this.durationActivityValue = durationActivityValue;
	}

	/**
	 * @param durationSleepValue
	 *            the durationSleepValue to set
	 */
	public void setDurationSleepValue(int durationSleepValue) {
		this.durationSleepValue = durationSleepValue;
	}

	/**
	 * @param sleepQualityValue
	 *            the sleepQualityValue to set
	 */
	public void setSleepQualityValue(int sleepQualityValue) {
		this.sleepQualityValue = sleepQualityValue;
	}

	public boolean isKcalSet() {
		// Whether calories count as present is decided by TrackerUtils from the raw value, not by
		// a separate flag.
		return TrackerUtils.isKcalSet(caloriesValue);
	}

	public int getGoalSteps() {
		// Reads the goal from the currently logged profile, not from GOAL_STEPS; it needs a
		// logged-in profile, and the value can change between calls if the profile changes.
		return ProfileManager.getInstance()
				.getProfile(
						ProfileManager.getInstance().getCurrentLoggedProfile()
								.getmId()).getmGoalSteps();
	}
}
