/*
 * Fits the shared statistics screen to target events by supplying the header, the layout and the
 * event type, and keeps the last chosen diagram and period in static fields so they carry over
 * between openings of the screen in the same process. In portrait it hides the top chart button
 * row and swaps in a glass background.
 */
package com.melrato.vitadock.ui.activities.target;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.melrato.vitadock.R;
import com.melrato.vitadock.datautils.CommonConstants;
import com.melrato.vitadock.ui.activities.common.StatsScreenActivity;

public class TargetStatsScreenActivity extends StatsScreenActivity {

	/**
	 * Static, so every instance shares them; the defaults are diagram 0 and period -1.
	 */
	static private int sLastChosenDiagram = 0;
	static private int sLastChosenPeriod = -1;
	
	@Override
	protected int getHeaderTextID() {
		return R.string.stats_screen_target_vert_header;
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
	protected int getLayoutID() {
		return R.layout.target_stats_charts;
	}
	
	@Override
	protected int getEventTypePresented() {
		return CommonConstants.TYPE_TARGET;
	}
	
	@Override
	public void onCreate( Bundle savedInstanceState )
	{
		super.onCreate(savedInstanceState);
		
		// The lookups below rely on the layout from getLayoutID already being in place once
		// super.onCreate returns; nothing changes in landscape.
		if( getResources().getConfiguration().orientation ==
				Configuration.ORIENTATION_PORTRAIT )
		{
	        LinearLayout vertButtonsLayout =
	        		(LinearLayout)findViewById(R.id.chart_background_top);
			
			vertButtonsLayout.setVisibility(View.GONE);
			
			LinearLayout bgLayout =
					(LinearLayout)findViewById(R.id.chart_background);
			
			bgLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.glass_background));
		}
	}
}
