package com.melrato.vitadock.helpers;

import com.melrato.vitadock.datautils.TrackerUtils;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class TrackerHelperTest {

	/** Sleep time is rounded to quarters with the carry into the hour; activity time is not. */
	@Test
	public void durationsRoundToQuartersWithCarry() {
		assertEquals("03:00 h", TrackerHelper.getHourDurationRounded(173, "h"));
		assertEquals("02:00 h", TrackerHelper.getHourDurationRounded(127, "h"));
		assertEquals("02:53 h", TrackerHelper.getHourDurationWithoutRounded(173, "h"));
	}

	/** A distance in miles is judged against the aim in km taken to miles, within 2 km. */
	@Test
	public void distanceInMilesMeetsAimInKm() {
		double mile = TrackerUtils.KM_TOMI_RATIO;
		assertEquals(TrackerUtils.WEIGHT_STATUS_NORMAL, TrackerUtils.getStatus(TrackerUtils.TRACKER_UNIT_MI, 10, 10 / mile));
		assertEquals(TrackerUtils.WEIGHT_STATUS_TOO_LOW, TrackerUtils.getStatus(TrackerUtils.TRACKER_UNIT_MI, 10, 7.9 / mile));
		assertEquals(TrackerUtils.WEIGHT_STATUS_TOO_HIGH, TrackerUtils.getStatus(TrackerUtils.TRACKER_UNIT_MI, 10, 12.1 / mile));
	}

	/** Fewer moves in sleep is better; counts outside every range fall back to light. */
	@Test
	public void sleepQualityFromMoves() {
		assertEquals(TrackerHelper.SLEEP_QUALITY.GREAT, TrackerHelper.SLEEP_QUALITY.getQuality(1));
		assertEquals(TrackerHelper.SLEEP_QUALITY.GOOD, TrackerHelper.SLEEP_QUALITY.getQuality(3));
		assertEquals(TrackerHelper.SLEEP_QUALITY.LIGHT, TrackerHelper.SLEEP_QUALITY.getQuality(10));
		assertEquals(TrackerHelper.SLEEP_QUALITY.BAD, TrackerHelper.SLEEP_QUALITY.getQuality(11));
		assertEquals(TrackerHelper.SLEEP_QUALITY.LIGHT, TrackerHelper.SLEEP_QUALITY.getQuality(700));
	}
}
