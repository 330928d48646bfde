/*
 * Time constants in milliseconds and random helpers that share one static Random. The
 * four-argument generateValue is the bounded random-walk step used by the generators.
 */
package com.melrato.vitadock.mockup;

import java.util.Random;

import junit.framework.Assert;

public class MockupUtil{	
	public static final long ONE_MINUTE_IN_MILISECONDS = 1000*60;
	public static final long ONE_HOUR = 60*ONE_MINUTE_IN_MILISECONDS;
	public static final long ONE_DAY = 24*ONE_HOUR;	
	public static final long TIME_DELTA = ONE_MINUTE_IN_MILISECONDS*30;
    private static Random mRandom = new Random();
    
    /**
     * Steps from lastValue, then mirrors any overshoot at the bound once. For example, max 110 and
     * a result of 113 give 107, and min 60 and a result of 57 give 63. A single reflection stays
     * in range only while delta/2 does not exceed max - min.
     */
    public static double generateValue(double min,double max,double lastValue,double delta){
    	double result = generateValue(delta, lastValue);
		if (result>max){
			result = max-(result-max);		
		}
		if (result<min){
			result = min + (min-result);			
		}
    	return result;
    }
    /**
     * Return value in range from -delta/2 to delta/2 fron last value
     */
    public static double generateValue(double delta,double lastValue){
    	return  generateRandomDoubleFromRange(-delta/2, delta/2)+lastValue;
    }
    
	public static double generateRandomDoubleFromRange(double startVal,
			double endVal) {
		// A negative delta makes startVal exceed endVal, so this assertion throws.
		Assert.assertTrue(endVal >= startVal);
		double randomValue = startVal
				+ ((endVal - startVal) * mRandom.nextDouble());
		return randomValue;
	}

	public static int generateRadnomIntFromRange(int min, int max) {		
		// Returns a value from min inclusive to max exclusive. Random.nextInt throws
		// IllegalArgumentException when max is not greater than min.
		return mRandom.nextInt(max - min) + min;
	}

	public static boolean generateRandomBoolean(){
		return mRandom.nextBoolean();
	}
	
}
