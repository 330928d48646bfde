/*
 * One constant that puts the start point of synchronisation at zero.
 */
package com.melrato.vitadock.datautils;

public class SyncDataUtils 
{
	public static final long START_DATE_OF_SYNC = 0;
}
