/*
 * Plain holder that carries the profile and each module's settings together into the report model;
 * EventsInMonth reads its general, gluco, target and thermo settings.
 */
package com.melrato.vitadock.report.model;

import com.melrato.vitadock.models.ProfileData;
import com.melrato.vitadock.models.SettingsCardio;
import com.melrato.vitadock.models.SettingsGeneral;
import com.melrato.vitadock.models.SettingsGluco;
import com.melrato.vitadock.models.SettingsTarget;
import com.melrato.vitadock.models.SettingsThermo;

public class SettingsPack {
    public ProfileData mProfileData;

    public SettingsCardio mSettingsCardio;

    public SettingsGeneral mSettingsGeneral;

    public SettingsGluco mSettingsGluco;

    public SettingsTarget mSettingsTarget;

    public SettingsThermo mSettingsThermo;
}
