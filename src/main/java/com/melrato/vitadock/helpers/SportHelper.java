/*
 * Returns the string resource ID used as the sport unit label.
 */
package com.melrato.vitadock.helpers;

import com.melrato.vitadock.R;

public class SportHelper {

	public static int getUnitTextID() {
		return R.string.sport_unit;
	}
}
