package com.melrato.vitadock.managers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ProfileManagerTest {

	/** The password check compares the SHA-256 digest of the typed text, as 64 lower-case hex digits, with the stored one. */
	@Test
	public void passwordCheckComparesSha256HexDigest() throws Exception {
		ProfileManager pm = ProfileManager.getInstance();
		// The digest the check must accept for "abc", so a changed letter or the empty text must
		// fail.
		String stored = "ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad";

		assertTrue(pm.compareInputedPassword("abc", stored));
		assertFalse(pm.compareInputedPassword("abd", stored));
		assertFalse(pm.compareInputedPassword("", stored));
	}
}
