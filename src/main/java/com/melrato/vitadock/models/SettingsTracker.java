/*
 * Holds a single display unit for the tracker, plus the set flag and id that the other settings
 * classes also carry. The copy constructor backs clone, and the default constructor starts as set
 * with unit 0.
 */
package com.melrato.vitadock.models;

public class SettingsTracker implements Cloneable { 

	protected long 		mId;
	protected boolean 	mSettingsSet;
	protected int 		mUnit;
	
	public SettingsTracker(boolean isSet, int unit) {
		mSettingsSet 	= isSet;
		mUnit 			= unit; 
	}
	
	public SettingsTracker(SettingsTracker ts) {
		this(ts.mSettingsSet, ts.mUnit);
	}
	
	public SettingsTracker() {
		this(true, 0);
	}
	
	@Override
	public Object clone() {
		SettingsTracker cloneSettings = new SettingsTracker(this);
		return cloneSettings;
	}

	@Override
	public boolean equals(Object o) {
		boolean result = false;
		
		if (o instanceof SettingsTracker) {
			SettingsTracker other = (SettingsTracker) o;
			
			if (mUnit 		== other.mUnit) {
				result = true;
			}
			else {
				result = false;
			}
		}
			
		return result;
	}

	public int getUnit() {
		return mUnit;
	}
	public void setUnit(int unit) {
		this.mUnit = unit;
	}
	
	public boolean wasSettingsSet() {
		return mSettingsSet;
	}
	public void setSettings() {
		mSettingsSet = true;
	}
	
	@Override
	public String toString() {
		return "SettingsTracker [mId=" + mId + ", m_unit=" + mUnit + "]";
	}

	public void setId(long id) {
		this.mId = id;
	}
}
