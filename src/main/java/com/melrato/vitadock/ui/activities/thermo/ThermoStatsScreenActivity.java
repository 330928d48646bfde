/*
 * Thermometer variant of the shared stats screen: it supplies the event type, layout and header
 * string to the base activity. It also keeps the last chosen period and diagram in static fields,
 * so every instance in the process shares them and the choices carry over when the screen is
 * reopened. In portrait it reworks the chart backgrounds after the base class has set up the
 * layout.
 */
package com.melrato.vitadock.ui.activities.thermo;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.melrato.vitadock.R;
import com.melrato.vitadock.datautils.CommonConstants;
import com.melrato.vitadock.ui.activities.common.StatsScreenActivity;

public class ThermoStatsScreenActivity extends StatsScreenActivity {

    /**
     * Static, so the choice outlives this activity instance; the starting values -1 and 0 stay
     * until the base class calls the setters.
     */
    private static int sLastChosenPeriod = -1;
    private static int sLastChosenDiagram = 0;

    @Override
    protected int getEventTypePresented() {
        return CommonConstants.TYPE_THERMO;
    }

    @Override
    protected int getLayoutID() {
        return R.layout.thermo_stats_charts;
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
    protected void setLastChosenDiagram( int lastChosenDiagram ) {
        sLastChosenDiagram = lastChosenDiagram;
    }

    @Override
    protected void setLastChosenPeriod( int lastChosenPeriod ) {
        sLastChosenPeriod = lastChosenPeriod;
    }

    @Override
    protected int getHeaderTextID() {
        return R.string.stats_screen_thermo_vert_header;
    }

    @Override
    public void onCreate( Bundle savedInstanceState ) {
        // The base onCreate must run first, since it sets the content view whose backgrounds are
        // changed below.
        super.onCreate( savedInstanceState );

        // In portrait orientation, hide the top background and
        // put the light glass background on the bottom chart area.
        if ( getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ) {
            LinearLayout topBackgroundLinearLayout = ( LinearLayout )findViewById( R.id.chart_background_top );
            topBackgroundLinearLayout.setVisibility( View.GONE );
            LinearLayout bottomBackgroundLinearLayout = ( LinearLayout )findViewById( R.id.chart_background );
            bottomBackgroundLinearLayout.setBackgroundDrawable( getResources().getDrawable( R.drawable.glass_light_background ) );
        }
    }
}
