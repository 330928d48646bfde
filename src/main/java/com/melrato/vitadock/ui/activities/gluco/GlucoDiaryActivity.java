/*
 * Supplies the glucose diary's settings to DiaryActivity: the bubble layout, the header text and
 * the gluco event type. It also fills each bubble, or marks it invalid, from a glucose event.
 */
package com.melrato.vitadock.ui.activities.gluco;

import android.os.Bundle;
import android.view.View;

import com.melrato.vitadock.R;
import com.melrato.vitadock.datautils.CommonConstants;
import com.melrato.vitadock.managers.SettingsManager;
import com.melrato.vitadock.models.EventData;
import com.melrato.vitadock.models.GlucoData;
import com.melrato.vitadock.ui.activities.common.DiaryActivity;
import com.melrato.vitadock.ui.widgets.gluco.GlucoBubble;

public class GlucoDiaryActivity extends DiaryActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected int getBubbleViewId() {
		return R.layout.gluco_list_bubble;
	}

	@Override
	protected void fillBubbleView(View bubbleView, EventData ed) {
		GlucoBubble rb = (GlucoBubble) bubbleView
				.findViewById(R.id.result_bubble);
		// The cast relies on the events here matching the TYPE_GLUCO type that getEventType
		// returns.
		GlucoData gd = (GlucoData) ed.getMeasurment();
		// Stored readings are shown converted to the unit currently set in the gluco settings, so
		// the diary follows later unit changes.
		rb.setReportedValue(
				gd,
				gd.getValueInUnits(SettingsManager.getInstance()
						.getGlucoSettings().getUnit()));
	}

	@Override
	protected void emptyBubbleView(View bubbleView) {
		GlucoBubble rb = (GlucoBubble) bubbleView
				.findViewById(R.id.result_bubble);
		// Used when there is no event for a bubble: it marks the bubble's value invalid instead of
		// showing a number.
		rb.setReportedValueInvalid();
	}

	@Override
	protected int getHeaderTextId() {
		return R.string.gluco_diary_header;
	}

	@Override
	protected int getEventType() {
		return CommonConstants.TYPE_GLUCO;
	}

}
