/*
 * Trend line for bone mass. Each event's weight in unit 0 is turned into a bone-mass value for the
 * logged-in profile, and setPoints draws those values as a step line in list order. Every event
 * counts as having data, and results cannot be marked.
 */
package com.melrato.vitadock.ui.widgets.target;

import com.melrato.vitadock.helpers.TargetHelper;
import com.melrato.vitadock.managers.ProfileManager;
import com.melrato.vitadock.models.EventData;
import com.melrato.vitadock.models.TargetData;
import com.melrato.vitadock.ui.widgets.charts.Chart;
import com.melrato.vitadock.ui.widgets.charts.TrendLine;

import java.util.List;

public class BoneMassDataProvider extends TrendLine {

	public BoneMassDataProvider(Chart aChart, boolean aIsThereGlobalMax,
			int aDrawableId, int aColor) {
		
		super(aChart, aIsThereGlobalMax, aDrawableId, aColor);
	}
	
	public BoneMassDataProvider(Chart aChart, boolean aIsThereGlobalMax, int aDrawableId) {
		super(aChart, aIsThereGlobalMax, aDrawableId);
	}

	@Override
	protected void setPoints(List<EventData> aListOfEvents) {
		if (aListOfEvents.size() > 0) {
			// Example: values 5, 5, 6 at t1, t2, t3 give (MIN,5), (t3,5), (t3,6), (MAX,6), which
			// is a flat 5 until t3 and then a flat 6 to the end. An empty list adds no points.
			long time = Long.MIN_VALUE;
			double compareNumber = getDataValue(aListOfEvents.get(0));
			
			// builds a step line: a new step starts whenever the value changes
			for(EventData entry : aListOfEvents) {
				long entryDate = entry.getDate();
				double bmValue = getDataValue(entry);
				
				// The double comparison is exact, so any difference at all starts a new step.
				if(bmValue != compareNumber) {
					mPoints.add(new TrendLinePoint(time, compareNumber));
					mPoints.add(new TrendLinePoint(entryDate, compareNumber));
					
					compareNumber = bmValue;
					time = entryDate;
				}
			}
			
			mPoints.add(new TrendLinePoint(time, compareNumber));
			mPoints.add(new TrendLinePoint(Long.MAX_VALUE, compareNumber));
		}
	}

	@Override
	protected boolean isDataAvailable(EventData aCheckedData) {
		// every event is treated as having data
		return true;
	}

	@Override
	protected double getDataValue(EventData aCheckedData) {
		TargetData data = ((TargetData)aCheckedData.getMeasurment());
		return TargetHelper.getProperBoneMassValue(
				ProfileManager.getInstance().getCurrentLoggedProfile(), 
				data.getWeightInUnits(0)
		);
	}

	@Override
	public boolean canResultsBeMarked() {
		return false;
	}

}
