/*
 * Supplies the glucose-specific choices to StatsScreenActivity: event type, layout, header text,
 * and the last chosen period and diagram.
 */
package com.melrato.vitadock.ui.activities.gluco;

import com.melrato.vitadock.R;
import com.melrato.vitadock.datautils.CommonConstants;
import com.melrato.vitadock.ui.activities.common.StatsScreenActivity;

public class GlucoStatsScreenActivity extends StatsScreenActivity {
    
    /**
     * Static, so the remembered period and diagram outlive each activity instance and are shared
     * by all of them; the period starts at -1 and the diagram at 0.
     */
    private static int sLastChosenPeriod = -1;
    private static int sLastChosenDiagram = 0;
   
	@Override
    protected int getEventTypePresented() {
        return CommonConstants.TYPE_GLUCO; 
    }

	@Override
    protected int getLayoutID() {
        return R.layout.gluco_stats_charts;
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
	protected void setLastChosenPeriod(int period) {
		sLastChosenPeriod = period;
	}

	@Override
	protected void setLastChosenDiagram(int diagram) {
		sLastChosenDiagram = diagram;
	}

    @Override
    protected int getHeaderTextID() {
        return R.string.stats_screen_gluco_vert_header;
    }
}
