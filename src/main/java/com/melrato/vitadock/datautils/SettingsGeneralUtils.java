/*
 * Integer codes for an unknown settings id and for sound off and on.
 */
package com.melrato.vitadock.datautils;

public class SettingsGeneralUtils {
	public static final int UNKOWN_ID = -1;
	public static final int SOUND_OFF = 0;
	public static final int SOUND_ON = 1;
}
