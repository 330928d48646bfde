/*
 * Adapts the shared diary screen to blood-pressure events. It supplies the layout, data box,
 * header and event type, and fills each row's pressure and pulse bubbles from the row's
 * CardioData.
 */
package com.melrato.vitadock.ui.activities.cardio;

import android.view.View;

import com.melrato.vitadock.R;
import com.melrato.vitadock.datautils.CommonConstants;
import com.melrato.vitadock.models.CardioData;
import com.melrato.vitadock.models.EventData;
import com.melrato.vitadock.ui.activities.common.DiaryActivity;
import com.melrato.vitadock.ui.widgets.cardio.CardioBubble;
import com.melrato.vitadock.ui.widgets.cardio.PulseBubble;

public class CardioDiaryActivity extends DiaryActivity{

	@Override
	protected int getBubbleViewId() {
		return R.layout.cardio_list_bubble;
	}

	@Override
	protected int getDataBoxId() {
		return R.layout.cardio_diary_databox;
	}

	@Override
	protected void fillBubbleView(View v, EventData ed) {
		CardioBubble cardioBubble = (CardioBubble) v.findViewById(R.id.cardio_bubble);
		PulseBubble pulseBubble = (PulseBubble) v.findViewById(R.id.pulse_bubble);

		// Assumes the event's measurement is CardioData; any other type would throw
		// ClassCastException here.
		CardioData cd = (CardioData)ed.getMeasurment();

		cardioBubble.setReportedValue(cd, cd.getSysValue(), cd.getDiaValue());
		// With no pulse recorded, the pulse bubble is marked invalid and the arrhythmia flag is
		// not applied. Otherwise both the pulse value and the flag are set.
		if (!cd.isPulseValueSet())
		{
			pulseBubble.setReportedValueInvalid();
		}
		else
		{
			pulseBubble.setReportedValue (cd, cd.getPulseValue());
			pulseBubble.setErrValue(cd.isArrhythmic());
		}
	}

	@Override
	protected void emptyBubbleView(View v) {
		CardioBubble cardioBubble = (CardioBubble) v.findViewById(R.id.cardio_bubble);
		PulseBubble pulseBubble = (PulseBubble) v.findViewById(R.id.pulse_bubble);

		// Both bubbles are marked invalid, so the row shows no values.
		cardioBubble.setReportedValueInvalid();
		pulseBubble.setReportedValueInvalid();
	}

	@Override
	protected int getHeaderTextId() {
		return R.string.cardio_diary_header;
	}

	@Override
	protected int getEventType() {
		// cardio event type
		return CommonConstants.TYPE_CARDIO;
	}
	
	
	
}
