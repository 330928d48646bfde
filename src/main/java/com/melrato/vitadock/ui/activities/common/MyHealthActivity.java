/*
 * Landscape dashboard that shows one chart and one info panel per measurement kind; in portrait it
 * hands over to ReportActivity and finishes at once. It registers itself with the
 * DataProviderManager singleton at the start of onCreate and clears that link in finish. In
 * between it sets the shared time range, shows only the charts whose module is active and attaches
 * the detached x-axis to one of them. Charts are registered with the data provider in onResume and
 * all unregistered in onPause. A single tap slides the header in, schedules it to hide again and
 * tells every chart that the time period changed.
 */
package com.melrato.vitadock.ui.activities.common;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melrato.vitadock.R;
import com.melrato.vitadock.datautils.CommonConstants;
import com.melrato.vitadock.db.exception.DataBaseException;
import com.melrato.vitadock.managers.SettingsManager;
import com.melrato.vitadock.models.SettingsGeneral;
import com.melrato.vitadock.sound.SoundManager;
import com.melrato.vitadock.ui.interfaces.IChartsActivity;
import com.melrato.vitadock.ui.layouts.TapListener;
import com.melrato.vitadock.ui.layouts.TranslatableFrame;
import com.melrato.vitadock.ui.layouts.ViewSelector;
import com.melrato.vitadock.ui.widgets.charts.Chart;
import com.melrato.vitadock.ui.widgets.charts.DataProviderManager;
import com.melrato.vitadock.ui.widgets.charts.DetachedXAxis;
import com.melrato.vitadock.utils.Alert;
import com.melrato.vitadock.utils.Utils;
import com.melrato.vitadock.utils.ViewSlider;

import java.util.Date;

public class MyHealthActivity extends VitadockActivity implements IChartsActivity
{	
	private static final int HEADER_SLIDE_DELAY = 3000;
	
	/**
	 * Stays null on the portrait path, because it is built only after the layout is set.
	 */
	ChartGroup[] mChartGroups;
	
	DetachedXAxis mDetachedXAxis;
	ViewSlider mHeaderSlider;
	TranslatableFrame mHeader;
	
	/**
	 * Uses the activity's findViewById, so groups can be created only after setContentView.
	 */
	private class ChartGroup
	{
		Chart chart;
		View panel;
		int eventType;
		
		public ChartGroup(int chartId, int panelId, int eventType)
		{
			chart = (Chart)findViewById(chartId);
			panel = findViewById(panelId);
			this.eventType = eventType;
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{		        		
		// Registered before super.onCreate and before any chart exists; finish clears it, also on
		// the portrait redirect.
		DataProviderManager.getInstance().setChartsActivity(this);
		
		super.onCreate(savedInstanceState);
		
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
		{
			// Portrait has its own screen, so this starts it, finishes this activity and
			// suppresses the transition animation.
			startActivity(new Intent(this, ReportActivity.class));
			finish();
			overridePendingTransition(0, 0);					        		
		}
		else
		{
	        setContentView(R.layout.myhealth_screen);
	       
	        // Pressure and pulse share TYPE_CARDIO, and weight, BMI and fat share TYPE_TARGET, so
	        // each set is shown or hidden together.
	        mChartGroups = new ChartGroup[] {
	        		new ChartGroup(R.id.chart_gluco, R.id.gluco_info_panel, CommonConstants.TYPE_GLUCO),
	        		new ChartGroup(R.id.chart_insulin, R.id.insulin_info_panel, CommonConstants.TYPE_INSULIN),
	        		new ChartGroup(R.id.chart_carbo, R.id.carbo_info_panel, CommonConstants.TYPE_CARBO),
	        		new ChartGroup(R.id.chart_pressure, R.id.pressure_info_panel, CommonConstants.TYPE_CARDIO),
	        		new ChartGroup(R.id.chart_pulse, R.id.pulse_info_panel, CommonConstants.TYPE_CARDIO),
	        		new ChartGroup(R.id.chart_thermo, R.id.thermo_info_panel, CommonConstants.TYPE_THERMO),
	        		new ChartGroup(R.id.chart_weight, R.id.weight_info_panel, CommonConstants.TYPE_TARGET),
	        		new ChartGroup(R.id.chart_bmi, R.id.bmi_info_panel, CommonConstants.TYPE_TARGET),
	        		new ChartGroup(R.id.chart_fat, R.id.fat_info_panel, CommonConstants.TYPE_TARGET)
	        };	
	        
	        mDetachedXAxis = (DetachedXAxis) findViewById(R.id.detached_xaxis);
	        
	        SettingsGeneral settings = SettingsManager.getInstance().getGeneralSettings();
	        
	        // Scans from the end, so the axis attaches to the last active chart in array order.
	        // For example, with only glucose and weight active it attaches to the weight chart;
	        // with none active, no chart is attached.
	        for (int i = mChartGroups.length; --i >= 0;) {
	        	
	        	if (settings.isModuleActive(mChartGroups[i].eventType)) {
	        		
	        		mDetachedXAxis.setAttachedChart(mChartGroups[i].chart);
	        		break;
	        	}
	        }
	        
			long[] timeLimits = Utils.getTimeRange(new Date().getTime(), 30);        
			
			try
			{
				// The max scroll time is set before the range; a database failure shows an alert
				// and setup continues.
				DataProviderManager.getInstance().setMaxScrollTime(timeLimits[1]);
				DataProviderManager.getInstance().setTimeRange(timeLimits[0], timeLimits[1]);
			}
			catch (DataBaseException e)
			{
				Alert.showExceptionAlert(this, e);
			}
	
			for (ChartGroup chartGroup : mChartGroups)
			{
				Chart chart = chartGroup.chart;
				View panel = chartGroup.panel;
				
				if (settings.isModuleActive(chartGroup.eventType))
				{			
					chart.setVisibility(View.VISIBLE);
					panel.setVisibility(View.VISIBLE);
					
					chart.setXLabelType(Chart.XLABELS_SUNDAYS);
					chart.disableMarker();
					// Each visible chart shows its last data without a marker, and its panel gets
					// the chart's description, an optional icon and the last-result layout the
					// chart picks.
					chart.selectLastData();
			        
			        TextView vdTextView = (TextView) panel.findViewById(R.id.myhealth_panel_header);
			        vdTextView.setText(chart.getDescStringId());
					
			        if (chart.isRightPanelIconAvailable())
			        {
				        ImageView vdImageView = (ImageView) panel.findViewById(R.id.myhealth_panel_icon);
				        vdImageView.setImageResource(chart.getRightPanelResId());			        	
			        }
			        
			        ViewSelector vs = (ViewSelector) panel.findViewById(R.id.myhealth_panel_result);
			        
			        // showView returns the view for the chart's result layout, and the chart then
			        // fills it.
			        View view = vs.showView(chart.getResultLayoutId());
			        chart.requestLastResultLayout(view);
				}
				else
				{
					chart.setVisibility(View.GONE);
					panel.setVisibility(View.GONE);
				}
			}
			
			mHeader = (TranslatableFrame) findViewById(R.id.myhealth_header);
			
			TapListener tapListener = (TapListener) findViewById(R.id.myhealth_tap_listener);
			
			// Both the detector's tap callback and onTouch return false, so touches still reach
			// the views below.
			tapListener.setCallback(new View.OnTouchListener() {
				
				private GestureDetector mTapDetector = new GestureDetector(new GestureDetector.SimpleOnGestureListener() {

					@Override
					public boolean onSingleTapConfirmed(MotionEvent e) {
						
						mHeaderSlider.showView(new ViewSlider.ICallback() {
							
							@Override
							public void execute() {
								// Once the header has slid in, it is hidden again after
								// HEADER_SLIDE_DELAY.
								mHeaderSlider.hide(HEADER_SLIDE_DELAY);
							}
						});
						
						invalidateAllChartsTime();
						return false;
					}
				});
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					
					mTapDetector.onTouchEvent(event);
					return false;
				}
			});
		}
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();	
		
		for (ChartGroup groupChart : mChartGroups)
		{
			Chart chart = groupChart.chart;
			
			try
			{
				chart.registerChart();
			}
			catch (DataBaseException e)
			{
				Alert.showExceptionAlert(this, e);
			}
		}
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		
		DataProviderManager.getInstance().unregiserAllCharts();
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		
		if (hasFocus) {
			
			// A new slider is made each time the window gains focus, and the header starts hidden
			// after the delay; the tap handler uses this field.
			mHeaderSlider = new ViewSlider(mHeader, 0);
			mHeaderSlider.hide(HEADER_SLIDE_DELAY);
		}
		super.onWindowFocusChanged(hasFocus);
	}
	
	@Override
	public void onBackPressed() {
		
		finish();
		overridePendingTransition(R.anim.hold_behind, R.anim.fade_out);
	}
	
    public void close(View view)
    {
 	   SoundManager.getInstance().play(SoundManager.EXIT_SCREEN);
 	   onBackPressed();
    }

	@Override
	public void updateLabel() {
		// do nothing		
	}
	
	@Override
	public void onConfigurationChanged (Configuration newConfig)
    {
		super.onConfigurationChanged(newConfig);
			
		// Only portrait is handled, with the same redirect as in onCreate.
		switch (newConfig.orientation)
		{
			case Configuration.ORIENTATION_PORTRAIT:
			{
				startActivity(new Intent(this, ReportActivity.class));
				finish();
				overridePendingTransition(0, 0);
				break;
			}
		}
    }

	@Override
	public void finish()
	{
		super.finish();
		
		// Cleared after super.finish, so every finish path (back, close or redirect) drops the
		// manager's link to this activity.
		DataProviderManager.getInstance().clearChartsActivity(this);
	}
	
	@Override
	public void invalidateAllChartsTime() {
		
		// Guards the portrait path, where no chart groups exist.
		if (mChartGroups != null) {
			
			for (ChartGroup group : mChartGroups)
			{
				group.chart.onTimePeriodChanged();
			}			
		}
		
		mDetachedXAxis.invalidate();
	}
}
