/*
 * Base for the per-type generators: generateEvent stamps a new EventData with the given time and
 * type, fills its measurement from the subclass's generateMeasurment and adds a generated comment.
 */
package com.melrato.vitadock.mockup;

import com.melrato.vitadock.managers.SettingsManager;
import com.melrato.vitadock.models.EventData;
import com.melrato.vitadock.models.MeasurmentData;
import com.melrato.vitadock.models.SettingsGeneral;

public abstract class MockupGenerator {	
	/**
	 * Both settings references are fetched once, when the generator is constructed.
	 */
	SettingsManager mSettingsManager = SettingsManager.getInstance();
	SettingsGeneral mSettingsGeneral = mSettingsManager.getGeneralSettings();

	protected EventData generateEvent(long time, int type) {		
		EventData ed = new EventData();
		ed.setDate(time);		
		ed.setType(type);		
		ed.setMeasurment(generateMeasurment(type));		
		ed.setComment(MockupCommentGenerator.generateComment(type));				
		return ed;
	}

	protected abstract MeasurmentData generateMeasurment(int type);

}
