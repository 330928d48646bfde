/*
 * Supplies the three default therapy-form strings from resources, as a new array on each call, and
 * the resource ID for the insulin unit label.
 */
package com.melrato.vitadock.helpers;

import android.content.Context;

import com.melrato.vitadock.R;

public class InsulinHelper {

	public static String[] getStandardFormsOfTherapy(final Context aCtx) {
		return new String[] {
				aCtx.getString(R.string.insuline_default_form_of_therapy1),
				aCtx.getString(R.string.insuline_default_form_of_therapy2),
				aCtx.getString(R.string.insuline_default_form_of_therapy3) };
	}
	
	public static int getUnitTextID() {
		return R.string.gluco_units_unit;
	}
}
