/*
 * Holds one insulin entry: a chosen type index, a dose value and a list of therapy-form names that
 * the index selects from. The array is cloned whenever it is passed in, and -1 marks an unset id,
 * type and value.
 */
package com.melrato.vitadock.models;

import com.melrato.vitadock.datautils.InsulinUtils;
import com.melrato.vitadock.utils.Utils;

public class InsulinData extends MeasurmentData {

	private static final long serialVersionUID = -2664620847607179303L;
	
	protected int mTypeOfInsuline;

	protected String[] mFormsOfTherapy;

	protected double mValue;

	public InsulinData() {
		mId = -1L;
		mTypeOfInsuline = -1;
		mFormsOfTherapy = new String[3];
		mValue = -1.d;
	}

	public InsulinData(int typeOfInsuline, double value, String[] formsOfTherapy) {
		this(-1L, typeOfInsuline, value, formsOfTherapy);
	}

	public InsulinData(long id, int typeOfInsuline, double value, String[] formsOfTherapy) {
		mTypeOfInsuline = typeOfInsuline;
		mValue = value;
		mId = id;
		// clone() copies the array, so later changes to the caller's array do not reach this
		// object. A null array throws here.
		mFormsOfTherapy = formsOfTherapy.clone();
	}

	public InsulinData(InsulinData insulinData) {
		this(insulinData.mId, insulinData.mTypeOfInsuline, insulinData.mValue, insulinData.mFormsOfTherapy);
	}

	public double getValue() {
		return mValue;
	}
	
	public double getRoundedValue() {
		return Utils.roundEx(mValue, InsulinUtils.getFractionDigits());
	}

	public void setValue(double value) {
		mValue = value;
	}

	public boolean isValueSet() {
		return InsulinUtils.isInsulineValueSet(mValue);
	}

	public int getTypeOfInsuline() {
		return mTypeOfInsuline;
	}

	public void setTypeOfInsuline(int typeOfInsuline) {
		mTypeOfInsuline = typeOfInsuline;
	}

	public String getChosenFormOfTherapy() {
		// mTypeOfInsuline must be -1 or a valid index into mFormsOfTherapy. For example, with type
		// 1 and {"A","B","C"} this returns "B".
		return (mTypeOfInsuline != -1) ? mFormsOfTherapy[mTypeOfInsuline] : null;
	}

	/**
	 * Returns the held array itself, not a copy.
	 */
	public String[] getFormsOfTherapy() {
		return mFormsOfTherapy;
	}

	public void setFormsOfTherapy(String[] formsOfTherapy) {
		mFormsOfTherapy = formsOfTherapy.clone();
	}

	@Override
	public String toString() {
		return "InsulinData [typeOfInsuline=" + mTypeOfInsuline + ", value=" + mValue + "]";
	}
}
