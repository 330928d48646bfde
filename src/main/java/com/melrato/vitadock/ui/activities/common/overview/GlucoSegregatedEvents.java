/*
 * Sorts overview events into per-type lists. Glucose readings are split into before-meal and
 * after-meal by the comment's food time, and insulin, carbohydrate and sport events each get their
 * own list. Running sums of carbohydrate and sport values are kept along the way. Events come
 * either all at once from a sorted map passed to the constructor, or one by one through addEvent
 * on an empty instance, and both paths apply the same rules. getMaxSizeOfMeasurmentTable then
 * reports how many rows the glucose and insulin columns need.
 */
package com.melrato.vitadock.ui.activities.common.overview;

import com.melrato.vitadock.datautils.CommentUtils;
import com.melrato.vitadock.datautils.CommonConstants;
import com.melrato.vitadock.managers.SettingsManager;
import com.melrato.vitadock.models.CarboData;
import com.melrato.vitadock.models.CommentData;
import com.melrato.vitadock.models.EventData;
import com.melrato.vitadock.models.SportData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;

public class GlucoSegregatedEvents
{
	public List<EventData> mBeforeMealEvents = new ArrayList<EventData>();
	public List<EventData> mAfterMealEvents = new ArrayList<EventData>();
	public List<EventData> mInsulineEvents = new ArrayList<EventData>();
	public List<EventData> mFoodEvents = new ArrayList<EventData>();
	public List<EventData> mSportMealEvents = new ArrayList<EventData>();
	/**
	 * Each carbo value is converted to the food unit read from settings at the moment that event
	 * is added.
	 */
	public double mFoodSumInSettingsUnit;
	/**
	 * Plain sum of SportData.getValue with no unit conversion.
	 */
	public double mSportSum;

	/**
	 * Empty instance for filling incrementally with addEvent.
	 */
	public GlucoSegregatedEvents()
	{

	}

	/**
	 * A SortedMap yields entries in key order, so each list holds events ordered by map key and
	 * then by position within that key's list. Events whose type matches none of the four cases
	 * are silently skipped.
	 */
	public GlucoSegregatedEvents( SortedMap<Long, List<EventData>> hourRangesMap )
	{
		Set<Map.Entry<Long, List<EventData>>> hourRangesMapEntrySet = hourRangesMap.entrySet();
		for (Map.Entry<Long, List<EventData>> hourRangesMapEntry : hourRangesMapEntrySet )
		{
			List<EventData> events = hourRangesMapEntry.getValue();

			for (EventData eventData : events)
			{
				int type = eventData.getType();
				switch (type)
				{
					case CommonConstants.TYPE_GLUCO: // gluco
						CommentData cd = eventData.getComment();
						// A missing comment, or any food time other than after meal, files the
						// reading as before meal.
						if (cd != null && cd.getFoodTime() == CommentUtils.FOOD_TIME_AFTER_MEAL) // after meal
						{
							mAfterMealEvents.add(eventData);
						} else
						{
							mBeforeMealEvents.add(eventData);
						}
						break;
					case CommonConstants.TYPE_INSULIN: // insuline
						mInsulineEvents.add( eventData );
						break;
					case CommonConstants.TYPE_CARBO: // food
						// The cast throws ClassCastException if a carbo event carries another
						// measurement class; the same applies to the sport cast below.
						CarboData fdata = (CarboData) eventData.getMeasurment();
						mFoodEvents.add( eventData );
						mFoodSumInSettingsUnit += fdata.getValueInUnit(
							SettingsManager.getInstance().getGlucoSettings().getFoodUnit() );
						break;
					case CommonConstants.TYPE_SPORT: // sport
						SportData sdata = (SportData) eventData.getMeasurment();
						mSportMealEvents.add( eventData );
						mSportSum += sdata.getValue();
						break;
				}
			}
		}
	}

	/**
	 * Classifies one event with the constructor's rules and updates the same sums; unknown types
	 * are dropped.
	 */
	public void addEvent(EventData eventData )
	{
			int type = eventData.getType();
			switch (type)
			{
				case CommonConstants.TYPE_GLUCO: // gluco
					CommentData cd = eventData.getComment();
					if (cd != null && cd.getFoodTime() == CommentUtils.FOOD_TIME_AFTER_MEAL) // after meal
					{
						mAfterMealEvents.add(eventData);
					} else
					{
						mBeforeMealEvents.add(eventData);
					}
					break;
				case CommonConstants.TYPE_INSULIN: // insuline
					mInsulineEvents.add( eventData );
					break;
				case CommonConstants.TYPE_CARBO: // food
					CarboData fdata = (CarboData) eventData.getMeasurment();
					mFoodEvents.add( eventData );
					mFoodSumInSettingsUnit += fdata.getValueInUnit(
						SettingsManager.getInstance().getGlucoSettings().getFoodUnit() );
					break;
				case CommonConstants.TYPE_SPORT: // sport
					SportData sdata = (SportData) eventData.getMeasurment();
					mSportMealEvents.add( eventData );
					mSportSum += sdata.getValue();
					break;
			}
	}

	/**
	 * Largest of the before-meal, after-meal and insulin counts. For example, sizes 2, 5 and 1
	 * sort to 1, 2, 5, so 5 is returned. The food and sport lists are not counted, and the result
	 * is 0 when all three lists are empty.
	 */
	public int getMaxSizeOfMeasurmentTable()
	{
		int[] tmpAr = new int[3];
		tmpAr[0] = mBeforeMealEvents.size();
		tmpAr[1] = mAfterMealEvents.size();
		tmpAr[2] = mInsulineEvents.size();

		Arrays.sort(tmpAr);
		return tmpAr[tmpAr.length - 1];
	}
}
