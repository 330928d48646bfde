/*
 * Integer codes for the mood, activity and meal-timing tags attached to an entry. Each group uses
 * -1 for no value and numbers its choices from 0.
 */
package com.melrato.vitadock.datautils;

public class CommentUtils {

	public static final int MOOD_NO_DATA = -1;
	public static final int MOOD_HAPPY = 0;
	public static final int MOOD_NORMAL = 1;
	public static final int MOOD_SAD = 2;
	
	
	public static final int ACTIVITY_NO_DATA = -1;
	public static final int ACTIVITY_SICK = 0;
	public static final int ACTIVITY_RELAX = 1;
	public static final int ACTIVITY_WORK = 2;
	public static final int ACTIVITY_SPORT = 3;

	
	public static final int FOOD_TIME_NOT_DEFINED_MEAL = -1;
	public static final int FOOD_TIME_BEFORE_MEAL = 0;
	public static final int FOOD_TIME_AFTER_MEAL = 1;
}
