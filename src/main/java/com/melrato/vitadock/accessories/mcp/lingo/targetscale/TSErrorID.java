/*
 * Maps the scale's one-byte error codes to named errors. Unrecognised bytes fall back to
 * UNKNOWN_ERROR, so parsing never returns null.
 */
package com.melrato.vitadock.accessories.mcp.lingo.targetscale;

import com.melrato.vitadock.accessories.TargetHexUtils;

public enum TSErrorID {
	OVERLOAD     ((byte) 0x00),
	BCM_FAILED   ((byte) 0x01),
	NO_FREE_USER_ID ((byte) 0x02),
	UNKNOWN_ERROR((byte) 0xff),
	;
	
	private byte mID;
	
	private TSErrorID(byte aID) {
		mID = aID;
	}
	
	public byte asByte() {
		return mID;
	}
	
	public static final TSErrorID fromByte(byte aID) {
		
		final TSErrorID result;
		switch (aID) {
			case 0x00:result = OVERLOAD; break;
			case 0x01:result = BCM_FAILED; break;
			case 0x02 : result = NO_FREE_USER_ID; break;
			
			// UNKNOWN_ERROR's own code, 0xff, is -1 as a signed byte and has no case, so it also
			// arrives here and still yields UNKNOWN_ERROR.
			default:result = UNKNOWN_ERROR; break;
		}
		
		return result;
	}
	
	@Override
	public String toString() {
		return super.toString() + " (0x" + TargetHexUtils.toHex(asByte()) + ")";
	}
}
