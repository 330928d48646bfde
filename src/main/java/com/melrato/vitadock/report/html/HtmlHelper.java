/*
 * Maps a temperature unit code to a localized label, where 0 gives the Celsius string and any
 * other value gives the Fahrenheit string.
 */
package com.melrato.vitadock.report.html;

import android.content.Context;

import com.melrato.vitadock.R;
import com.melrato.vitadock.utils.UtilsUI;

public class HtmlHelper {


    public static String getUnit(Context ctx, int unit) {
        return unit == 0 ? UtilsUI.getString(ctx, R.string.report_html_thermo_thermo_Celsius) : UtilsUI.getString(ctx, R.string.report_html_thermo_thermo_Fahrenheit);
    }
}
