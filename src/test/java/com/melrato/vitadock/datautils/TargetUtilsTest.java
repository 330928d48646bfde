package com.melrato.vitadock.datautils;

import com.melrato.vitadock.helpers.TargetHelper;
import com.melrato.vitadock.models.ProfileData;

import org.junit.BeforeClass;
import org.junit.Test;

import java.util.Calendar;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class TargetUtilsTest {

	private static final long NOW = System.currentTimeMillis();

	@BeforeClass
	public static void tables() {
		TargetUtils.initConstants();
	}

	private static long bornYearsAgo(int aYears) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(NOW);
		c.add(Calendar.YEAR, -aYears);
		return c.getTimeInMillis();
	}

	/** BMI needs a known sex, a height of at least 59.5 cm and the age past the children's tables; adult bands. */
	@Test
	public void bmiNeedsAdultKnownSexAndHeight() {
		long adult = bornYearsAgo(40);
		assertEquals(25.0, TargetUtils.calculateBMI(81, 0, adult, NOW, 180), 1e-9);
		assertFalse(TargetUtils.isBMICalculable(0, adult, NOW, 59));
		assertFalse(TargetUtils.isBMICalculable(-1, adult, NOW, 180));
		assertFalse(TargetUtils.isBMICalculable(1, bornYearsAgo(18), NOW, 170));
		assertTrue(TargetUtils.isBMICalculable(1, bornYearsAgo(20), NOW, 170));
		// a cut-off value belongs to the milder band
		assertEquals(TargetUtils.BMI_STATUS_MODERATE_THINNESS, TargetUtils.getBMIStatus(16.0, 0, adult, NOW, 180));
		assertEquals(TargetUtils.BMI_STATUS_NORMAL, TargetUtils.getBMIStatus(18.5, 0, adult, NOW, 180));
		assertEquals(TargetUtils.BMI_STATUS_NORMAL, TargetUtils.getBMIStatus(25.0, 0, adult, NOW, 180));
		assertEquals(TargetUtils.BMI_STATUS_PRE_OBESE, TargetUtils.getBMIStatus(25.1, 0, adult, NOW, 180));
		assertEquals(TargetUtils.BMI_STATUS_OBESE_CLASS_III, TargetUtils.getBMIStatus(40.1, 0, adult, NOW, 180));
	}

	/** Daily kcal per kg by sex and age band. */
	@Test
	public void kcalByAgeAndSex() {
		assertEquals(60 * 23.6, TargetUtils.calculateKCal(60, 1, bornYearsAgo(20), NOW), 1e-9);
		assertEquals(80 * 22.3, TargetUtils.calculateKCal(80, 0, bornYearsAgo(30), NOW), 1e-9);
		assertEquals(80 * 21.5, TargetUtils.calculateKCal(80, 0, bornYearsAgo(50), NOW), 1e-9);
	}

	/** A profile's proper body water range comes from the water table, by sex and age. */
	@Test
	public void bodyWaterRangeOfProfile() {
		ProfileData woman = new ProfileData();
		woman.setSex(1);
		woman.setBirthDate(bornYearsAgo(40));
		assertArrayEquals(new double[] {42, 52}, TargetHelper.getProperBodyWaterValues(woman, NOW), 0);
	}
}
