/*
 * Adapts the shared statistics screen to cardio events with its own layout and header. It keeps
 * the last chosen period and diagram in static fields that the superclass reads and writes through
 * the getters and setters.
 */
package com.melrato.vitadock.ui.activities.cardio;

import com.melrato.vitadock.R;
import com.melrato.vitadock.datautils.CommonConstants;
import com.melrato.vitadock.ui.activities.common.StatsScreenActivity;

public class CardioStatsScreenActivity extends StatsScreenActivity {

	/**
	 * Being static, these values outlive each activity instance within the process; they start at
	 * period -1 and diagram 0.
	 */
	private static int sLastChosenPeriod = -1;
	private static int sLastChosenDiagram = 0;
	
	@Override
	protected int getEventTypePresented() {
		// cardio event type
		return CommonConstants.TYPE_CARDIO;
	}

	@Override
	protected int getLayoutID() {
		return R.layout.cardio_stats_charts;
	}

	@Override
	protected int getLastChosenDiagram() {
		return sLastChosenDiagram;
	}

	@Override
	protected int getLastChosenPeriod() {
		return sLastChosenPeriod;
	}

	@Override
	protected void setLastChosenDiagram(int lastChosenDiagram) {
		sLastChosenDiagram = lastChosenDiagram;
	}

	@Override
	protected void setLastChosenPeriod(int lastChosenPeriod) {
		sLastChosenPeriod = lastChosenPeriod;
	}

	@Override
	protected int getHeaderTextID() {
		return R.string.stats_screen_cardio_vert_header;
	}
}
