/*
 * Maps a food unit code to its label resource: 0 gives gluco_g_unit, 1 gluco_carbs_unit, any other
 * code -1.
 */
package com.melrato.vitadock.helpers;

import com.melrato.vitadock.R;

public class CarboHelper {

	public static int getUnitTextID(final int unit) {
		int result = -1;
		switch (unit) {
		case 0:
			result = R.string.gluco_g_unit;
			break;
		case 1:
			result = R.string.gluco_carbs_unit;
			break;
		}
		return result;
	}
	
}
