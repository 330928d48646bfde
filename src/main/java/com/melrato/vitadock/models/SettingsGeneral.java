/*
 * Holds the app-wide switches: sound, navigation dock, ViFit, a selected gradient id, and an
 * on/off flag for each module type keyed by CommonConstants type ids. The no-argument constructor
 * fixes which module keys exist, and setModuleActive and isModuleActive only work on those keys.
 * The copy constructor backs clone and copies the module map into a new TreeMap, so a clone's
 * module flags can change without touching the source. wasSettingsSet stays false until
 * setSettings is called.
 */
package com.melrato.vitadock.models;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import junit.framework.Assert;
import com.melrato.vitadock.datautils.CommonConstants;

public class SettingsGeneral {

	protected boolean 				mSettingsSet;
	protected boolean 				mIsEnabledSound;
	protected long 					mId;
	/**
	 * Keyed by module type id. As a TreeMap, its entries iterate in ascending key order.
	 */
	protected Map<Integer, Boolean> mModulesActive;
	protected boolean				mIsDockActive;
	protected boolean 				mIsViFitActive;
	protected long					mGradientId;

	public SettingsGeneral(SettingsGeneral sg) {
		mSettingsSet 	= sg.mSettingsSet;
		mIsEnabledSound = sg.mIsEnabledSound;
		mId 			= sg.mId;
		mIsDockActive	= sg.mIsDockActive;
		mModulesActive 	= new TreeMap<Integer, Boolean>(sg.mModulesActive);
		mGradientId     = sg.mGradientId;
		mIsViFitActive	= sg.mIsViFitActive;
	}
	
	public SettingsGeneral() {
		mSettingsSet 	= false;
		mIsEnabledSound = true;
		mModulesActive 	= new TreeMap<Integer, Boolean>();
		mModulesActive.put(CommonConstants.TYPE_GLUCO, true);
		mModulesActive.put(CommonConstants.TYPE_CARBO, true);
		mModulesActive.put(CommonConstants.TYPE_INSULIN, true);
		mModulesActive.put(CommonConstants.TYPE_SPORT, false);
		mModulesActive.put(CommonConstants.TYPE_TARGET, true);
		mModulesActive.put(CommonConstants.TYPE_CARDIO, true);
		mModulesActive.put(CommonConstants.TYPE_THERMO, true);
		mModulesActive.put(CommonConstants.TYPE_TRACKER, true);
		mIsDockActive	= true;
		mIsViFitActive  = true;
		// The gradient id starts at -1. This constructor leaves mId at 0.
		mGradientId		= -1;
	}
	
	@Override
	public Object clone() {
		SettingsGeneral cloneSettings = new SettingsGeneral(this);
		return cloneSettings;
	}

	@Override
	public boolean equals(Object o) {
		boolean result = false;
		
		if (o instanceof SettingsGeneral) {
			SettingsGeneral other = (SettingsGeneral) o;
			
			//since we want to compare the modules map, we need to compare its entries
 			boolean modulesEqual = true;
			for (Map.Entry<Integer, Boolean> entry: mModulesActive.entrySet()) {
				if (other.isModuleActive(entry.getKey()) !=  entry.getValue()) {
					modulesEqual = false;
					break;
				}
			}
			
			if (	mIsEnabledSound 	== other.mIsEnabledSound &&
					modulesEqual		&& 
					mGradientId         == other.mGradientId &&
                    mIsDockActive		== other.mIsDockActive &&
                    mIsViFitActive		== other.mIsViFitActive) {
				result = true;
			}
		}
			
		return result;
	}

	
	public boolean isEnabledSound() {
		return mIsEnabledSound;
	}

	public boolean isNavigationDockEnabled() {
		return mIsDockActive;
	}

	public boolean isViFitActive()
	{
		return mIsViFitActive;
	}

	public void setViFitActive(boolean mIsViFitActive)
	{
		this.mIsViFitActive = mIsViFitActive;
	}

	public void setNavigationDockEnabled(boolean isNavigationDockEnabled) {
		this.mIsDockActive = isNavigationDockEnabled;
	}

	public void setEnabledSound(boolean isEnabledSound) {
		this.mIsEnabledSound = isEnabledSound;
	}

	public boolean wasSettingsSet() {
		return mSettingsSet;
	}

	public void setSettings() {
		this.mSettingsSet = true;
	}

	public long getId() {
		return mId;
	}

	public void setId(long id) {
		this.mId = id;
	}

	public boolean isModuleActive(int id) {
		// Assert.assertTrue throws a JUnit AssertionFailedError for an id the default constructor
		// did not seed, so no value is returned for it.
		Assert.assertTrue(mModulesActive.containsKey(id));
		return mModulesActive.get(id);
	}
	public void setModuleActive(int id, boolean active) {
		// Uses the same assertion as isModuleActive, so only existing keys can be toggled and no
		// module is ever added.
		Assert.assertTrue(mModulesActive.containsKey(id));
		mModulesActive.put(id, active);
	}
	
	/**
	 * Copies the active set into an array of matching size. With the defaults, seven of the eight
	 * modules are on (sport is off), so the array has length 7. Its order follows HashSet
	 * iteration, not ascending id.
	 */
	public int[] getActiveModules() {
		Set<Integer> activeModules = getActiveModulesSet();
		int[] toRet = new int[activeModules.size()];
		int i = 0;
		for (Integer module: activeModules) {
			toRet[i++] = module;
		}
		return toRet;
	}
	
	public Set<Integer> getActiveModulesSet() {
		// A new set is built on each call, so callers can change it without affecting these
		// settings.
		Set<Integer> activeModules = new HashSet<Integer>();
		for (Map.Entry<Integer, Boolean>e: mModulesActive.entrySet()) {
			if (e.getValue() == true) {
				activeModules.add(e.getKey());
			}
		}
		
		return activeModules;	
	}
	
    public long getSelectedGradientId() {
        return mGradientId;
    }

    public void setSelectedGradientId(long id) {
        mGradientId = id;
    }


}
