/*
 * Maps each record type code to a display name in a SparseArray that the static block fills once.
 * getNameOfType returns null for a code with no entry, such as NO_TYPE.
 */
package com.melrato.vitadock.datautils;

import android.util.SparseArray;

public class EventUtils {

	public static final SparseArray<String> typeNameHashMap = new SparseArray<String>();

	static {
		typeNameHashMap.put(CommonConstants.TYPE_GLUCO, "Gluco");
		typeNameHashMap.put(CommonConstants.TYPE_INSULIN, "Insuline");
		typeNameHashMap.put(CommonConstants.TYPE_CARBO, "Carbo");
		typeNameHashMap.put(CommonConstants.TYPE_TARGET, "Target");
		typeNameHashMap.put(CommonConstants.TYPE_CARDIO, "Cardio");
		typeNameHashMap.put(CommonConstants.TYPE_THERMO, "Thermo");
		typeNameHashMap.put(CommonConstants.TYPE_SPORT, "Sport");
		typeNameHashMap.put(CommonConstants.TYPE_TRACKER, "Tracker");
	}
	
	public static String getNameOfType(int type) {
		return typeNameHashMap.get(type);
	}

}
