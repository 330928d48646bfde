/*
 * Maps each target-scale command to its one-byte wire code and back. The codes are grouped by
 * feature: each request code is usually followed by its response or acknowledge code one higher,
 * as in 0x10 and 0x11. Senders call asByte to write the command byte after the lingo byte.
 * Receivers call fromByte on an incoming byte to choose the message type, and a null result means
 * the byte is not a known command.
 */
package com.melrato.vitadock.accessories.mcp.lingo.targetscale;

import com.melrato.vitadock.accessories.TargetHexUtils;

/**
 * Command IDs for {@link MelratoCommunicationProtocolLingo#TARGET_SCALE}
 * 
 *
 */
public enum TSCommandID {
	/**
	 * Each constant has its own distinct code, and fromByte has a case for every code, so a new
	 * constant needs a matching case there.
	 */
	REQUEST_LINGO_PROTOCOL_VERSION  ((byte) 0x00),
	RESPONSE_LINGO_PROTOCOL_VERSION ((byte) 0x01),
	
	REQUEST_GET_USER_INFO           ((byte) 0x10),
	RESPONSE_USER_INFO              ((byte) 0x11),
	
	REQUEST_SET_USER_INFO           ((byte) 0x12),
	ACKNOWLEDGE_USER_INFO           ((byte) 0x13),
	
	REQUEST_FREE_USER_ID            ((byte) 0x14),
	RESPONSE_FREE_USER_ID           ((byte) 0x15),
	
	REQUEST_ADD_USER_INFO           ((byte) 0x16),
	REQUEST_DELETE_USER_INFO        ((byte) 0x17),
	
	REQUEST_GET_MEASUREMENTS        ((byte) 0x20),
	RESPONSE_MEASUREMENTS           ((byte) 0x21),
	
	REQUEST_LIVE_MEASUREMENT        ((byte) 0x22),
	RESPONSE_LIVE_MEASUREMENT       ((byte) 0x23),
	
	REQUEST_GET_RING_DATA           ((byte) 0x30),
	RESPONSE_RING_DATA              ((byte) 0x31),
	REQUEST_SET_RING_DATA           ((byte) 0x32),
	
	SCALE_ERROR                     ((byte) 0x40),
	
	REQUEST_GET_DISPLAY_TEXT        ((byte) 0x50),
	RESPONSE_DISPLAY_TEXT           ((byte) 0x51),
	REQUEST_SET_DISPLAY_TEXT        ((byte) 0x52),
	
	REQUEST_AVATAR_ID               ((byte) 0x60),
	RESPONSE_AVATAR_ID              ((byte) 0x61),
	REQUEST_AVATAR_IMAGE_LIMITS     ((byte) 0x62),
	RESPONSE_AVATAR_IMAGE_LIMITS    ((byte) 0x63),
	REQUEST_SET_AVATAR_IMAGE        ((byte) 0x64),
	
	REQUEST_BALANCE_DATA            ((byte) 0x70),
	RESPONSE_BALANCE_DATA           ((byte) 0x71),
	;
	
	/**
	 * Set only by the constructor. Java bytes are signed, but every code here is 0x71 or lower, so
	 * each one stays positive.
	 */
	private byte mID;
	
	private TSCommandID(byte aID) {
		mID = aID;
	}
	
	public byte asByte() {
		return mID;
	}
	
	/**
	 * Returns null for any byte without a case, for example 0x05 or 0x41, so callers must check
	 * for null before dispatching. The case labels are int constants that must fit in a signed
	 * byte, so a code of 0x80 or higher would need a (byte) cast in its label.
	 */
	public static TSCommandID fromByte(byte aID) {
		
		final TSCommandID result;
		switch(aID) {
			case 0x00: result = REQUEST_LINGO_PROTOCOL_VERSION; break;
			case 0x01: result = RESPONSE_LINGO_PROTOCOL_VERSION; break;
			case 0x10: result = REQUEST_GET_USER_INFO; break;
			case 0x11: result = RESPONSE_USER_INFO; break;
			case 0x12: result = REQUEST_SET_USER_INFO; break;
			case 0x13: result = ACKNOWLEDGE_USER_INFO; break;
			case 0x14: result = REQUEST_FREE_USER_ID; break;
			case 0x15: result = RESPONSE_FREE_USER_ID; break;
			case 0x16: result = REQUEST_ADD_USER_INFO; break;
			case 0x17: result = REQUEST_DELETE_USER_INFO; break;
			case 0x20: result = REQUEST_GET_MEASUREMENTS; break;
			case 0x21: result = RESPONSE_MEASUREMENTS; break;
			case 0x22: result = REQUEST_LIVE_MEASUREMENT; break;
			case 0x23: result = RESPONSE_LIVE_MEASUREMENT; break;
			case 0x30: result = REQUEST_GET_RING_DATA; break;
			case 0x31: result = RESPONSE_RING_DATA; break;
			case 0x32: result = REQUEST_SET_RING_DATA; break;
			case 0x40: result = SCALE_ERROR; break;
			case 0x50: result = REQUEST_GET_DISPLAY_TEXT; break;
			case 0x51: result = RESPONSE_DISPLAY_TEXT; break;
			case 0x52: result = REQUEST_SET_DISPLAY_TEXT; break;
			case 0x60: result = REQUEST_AVATAR_ID; break;
			case 0x61: result = RESPONSE_AVATAR_ID; break;
			case 0x62: result = REQUEST_AVATAR_IMAGE_LIMITS; break;
			case 0x63: result = RESPONSE_AVATAR_IMAGE_LIMITS; break;
			case 0x64: result = REQUEST_SET_AVATAR_IMAGE; break;
			case 0x70: result = REQUEST_BALANCE_DATA; break;
			case 0x71: result = RESPONSE_BALANCE_DATA; break;
			
			// An unknown code gives null instead of an exception, unlike TSErrorID.fromByte, which
			// falls back to UNKNOWN_ERROR.
			default: result = null; break;
		}
		
		return result;
	}
	
	@Override
	public String toString() {
		// Adds the hexadecimal code from TargetHexUtils in parentheses after the constant name, so
		// logs show both the name and the wire byte.
		return super.toString() + " (0x" + TargetHexUtils.toHex(asByte()) + ")";
	}
}
