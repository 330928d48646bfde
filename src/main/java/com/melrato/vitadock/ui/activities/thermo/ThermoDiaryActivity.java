/*
 * Lists thermometer events in a diary. The base DiaryActivity uses the bubble layout id and the
 * event type given here, and calls the fill and empty hooks to set or clear each row's
 * ThermoBubble.
 */
package com.melrato.vitadock.ui.activities.thermo;

import android.view.View;

import com.melrato.vitadock.R;
import com.melrato.vitadock.datautils.CommonConstants;
import com.melrato.vitadock.managers.SettingsManager;
import com.melrato.vitadock.models.EventData;
import com.melrato.vitadock.models.ThermoData;
import com.melrato.vitadock.ui.activities.common.DiaryActivity;
import com.melrato.vitadock.ui.widgets.thermo.ThermoBubble;

public class ThermoDiaryActivity extends DiaryActivity 
{

	@Override
	protected int getBubbleViewId() 
	{
		return R.layout.thermo_list_bubble;
	}

	@Override
	protected void fillBubbleView(View view, EventData ed) 
	{
		ThermoBubble bubble = (ThermoBubble) view.findViewById(R.id.result_bubble);
		// The cast relies on every event in this diary carrying ThermoData, since the diary is
		// limited to TYPE_THERMO.
		ThermoData td = (ThermoData) ed.getMeasurment(); 
		// The value is asked for in the unit currently set, not in the form it was stored, so
		// every row shows the same unit.
		bubble.setReportedValue(td, td.getValueInUnits(SettingsManager.getInstance().getThermoSettings().getUnit()));
	}

	@Override
	protected void emptyBubbleView(View view) 
	{
		ThermoBubble bubble = (ThermoBubble) view.findViewById(R.id.result_bubble);
		// A row with no event shows the invalid state rather than an old value.
		bubble.setReportedValueInvalid();
	}

	@Override
	protected int getHeaderTextId() 
	{
		return R.string.thermo_diary_header;
	}

	@Override
	protected int getEventType() 
	{
		return CommonConstants.TYPE_THERMO;
	}
}
