/*
 * Holds one user profile: names, password, birth date, sex, height and its unit, log-in and
 * deletion times, a per-profile database name and a step goal. The no-arg constructor fills unset
 * fields with sentinels (-1, Long.MIN_VALUE, empty strings) that the wasXSet methods test, and
 * getBirthDate asserts that its value was set. Copies come from the copy constructor, which clone
 * also uses.
 */
package com.melrato.vitadock.models;

import com.melrato.vitadock.datautils.ProfileUtils;

import junit.framework.Assert;

public class ProfileData {

	/**
	 * Only setProfile sets this, and the copy constructor copies it. The no-arg constructor starts
	 * it false.
	 */
	protected boolean mProfileSet;
	protected long mId;
	protected String mSurname;
	protected String mName;
	protected String mPassword;
	protected long mBirthDate;
	protected int mSex;
	protected double mHeightInCm;
	protected int mHeightUnit;
	protected long mDeletedDate;
	protected long mLastLoggedDate;
	protected String mDataBaseName;
	
	protected int mGoalSteps;
	
	public ProfileData(ProfileData sg) {
		mId = sg.mId;
		mProfileSet = sg.mProfileSet;
		mSurname = sg.mSurname;
		mName = sg.mName;
		mPassword = sg.mPassword;
		mBirthDate = sg.mBirthDate;
		mSex = sg.mSex;
		mHeightInCm = sg.mHeightInCm;
		mHeightUnit = sg.mHeightUnit;
		mId = sg.mId;
		mLastLoggedDate = sg.mLastLoggedDate;
		mDeletedDate = sg.mDeletedDate;
		mDataBaseName = sg.mDataBaseName;
		mGoalSteps = sg.mGoalSteps;
	}

	/**
	 * A new profile gets the current time as its last log-in, a freshly generated database name
	 * and the step goal from TrackerData.
	 */
	public ProfileData() {
		mProfileSet = false;
		mId = -1L;
		mSurname = "";
		mName = "";
		mPassword = "";
		mBirthDate = Long.MIN_VALUE;
		mSex = -1;
		mHeightInCm = 0;
		mHeightUnit = -1;
		mDeletedDate = Long.MIN_VALUE;
		mLastLoggedDate = System.currentTimeMillis();
		mDataBaseName = ProfileUtils.generateProfileDataBaseName();
		mGoalSteps = TrackerData.GOAL_STEPS;
	}

	/**
	 * Only the names are set. The other fields keep Java defaults (0, false, null) rather than the
	 * sentinels above, so wasSexSet and wasBirthDateSet return true, because 0 differs from -1 and
	 * from Long.MIN_VALUE.
	 */
	public ProfileData(String surname, String name) {
		mSurname = surname;
		mName = name;
	}

	public Object clone() {
		ProfileData cloneSettings = new ProfileData(this);

		return cloneSettings;
	}

	/**
	 * Compares every field except the id and the profile-set flag. The strings are compared by
	 * calling equals on this object's values, so those values must be non-null here.
	 */
	public boolean equals(Object o) {
		boolean result = false;

		if (o instanceof ProfileData) {
			ProfileData other = (ProfileData) o;
			if (mName.equals(other.mName) && mSurname.equals(other.mSurname) && mBirthDate == other.mBirthDate && mHeightInCm == other.mHeightInCm
					&& mHeightUnit == other.mHeightUnit && mSex == other.mSex && mLastLoggedDate == other.mLastLoggedDate && mDeletedDate == other.mDeletedDate
					&& mDataBaseName.equals(other.mDataBaseName) && mPassword.equals(other.mPassword) && mGoalSteps == other.mGoalSteps)
				result = true;
			else
				result = false;
		}

		return result;
	}

	public String getSurname() {
		return mSurname;
	}

	public void setSurname(String surname) {
		mSurname = surname;
	}

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		mName = name;
	}

	public boolean wasProfileSet() {
		return mProfileSet;
	}

	public void setProfile() {
		mProfileSet = true;
	}

	public long getmId() {
		return mId;
	}

	public void setId(long mId) {
		this.mId = mId;
	}

	public long getBirthDate() {
		// junit's Assert throws an AssertionFailedError while the date is still Long.MIN_VALUE, so
		// callers check wasBirthDateSet first.
		Assert.assertTrue("BirthData should be first check by wasBirthDaySet() method", mBirthDate != Long.MIN_VALUE);

		return mBirthDate;
	}

	public void setBirthDate(long birthDate) {
		mBirthDate = birthDate;
	}

	public int getSex() {
		return mSex;
	}

	public void setSex(int sex) {
		mSex = sex;
	}

	public double getHeightInCm() {
		return mHeightInCm;
	}

	public void setHeightInCm(double heightInCm) {
		mHeightInCm = heightInCm;
	}

	public int getHeightUnit() {
		return mHeightUnit;
	}

	public void setHeightUnit(int heightUnit) {
		mHeightUnit = heightUnit;
	}

	public long getLastLoggedDate() {
		return mLastLoggedDate;
	}

	public void setLastLoggedDate(long mLastLoggedDate) {
		this.mLastLoggedDate = mLastLoggedDate;
	}

	public String getDataBaseName() {
		return mDataBaseName;
	}

	public String getPassword() {
		return mPassword;
	}

	public void setPassword(String password) {
		mPassword = password;
	}

	public boolean wasPasswordSet() {
		// Null and empty passwords both count as unset.
		return mPassword != null && mPassword.length() > 0;
	}

	public long getDeletedDate() {
		return mDeletedDate;
	}

	public void setDeletedDate(long mDeletedDate) {
		this.mDeletedDate = mDeletedDate;
	}

	public boolean wasBirthDateSet() {
		return mBirthDate != Long.MIN_VALUE;
	}

	public boolean wasSexSet() {
		return mSex != -1;
	}

	public boolean wasHeightSet() {
		return ProfileUtils.isHeightSet(mHeightInCm, 0);
	}

	public boolean wasHeightUnitSet() {
		return mHeightUnit != -1;
	}

	

	public int getmGoalSteps() {
		return mGoalSteps;
	}

	public void setmGoalSteps(int mGoalSteps) {
		this.mGoalSteps = mGoalSteps;
	}

	
}
