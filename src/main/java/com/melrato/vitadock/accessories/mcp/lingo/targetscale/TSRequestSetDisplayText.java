/*
 * Represents a request that sets the scale's display text. The payload is a length byte followed
 * by the encoded text. Parsing reads the length as an unsigned value and hands the remaining bytes
 * to MelratoCommunicationProtocolUtils to decode. Serialising reserves the length byte, writes the
 * text through the same utility class with a limit of 63, and then patches in the count the
 * utility returns. Both sides use this length-prefixed layout, so the reader and the writer must
 * change together.
 */
package com.melrato.vitadock.accessories.mcp.lingo.targetscale;

import com.melrato.vitadock.accessories.llcp.LowLevelException;
import com.melrato.vitadock.accessories.llcp.LowLevelStatus;
import com.melrato.vitadock.accessories.mcp.MelratoCommunicationProtocolLingo;
import com.melrato.vitadock.accessories.mcp.MelratoCommunicationProtocolUtils;

import java.nio.ByteBuffer;

/**
 * SET_DISPLAY_TEXT
 * 
 *
 */
public class TSRequestSetDisplayText implements ITSRequest {
	
	public static final TSCommandID COMMAND_ID = TSCommandID.REQUEST_SET_DISPLAY_TEXT;
	public static final MelratoCommunicationProtocolLingo LINGO = MelratoCommunicationProtocolLingo.TARGET_SCALE;
	
	/**
	 * Expects the payload after the lingo and command bytes. A null buffer returns null.
	 */
	public static final TSRequestSetDisplayText createFromByteBuffer(ByteBuffer aBuffer)
			throws LowLevelException {
		
		final TSRequestSetDisplayText result;
		if (aBuffer != null) {

			// At least two bytes are required, the length byte plus at least one text byte, so a
			// payload holding only a length byte throws BAD_PARAMETER.
			if (aBuffer.remaining() <= 1) {
				throw new LowLevelException(LowLevelStatus.BAD_PARAMETER);
			}
			
			// Masking with 0xff reads the length as unsigned. For example, a byte of 0xC8 gives
			// 200 instead of -56.
			final short lDataLength = (short) (aBuffer.get() & 0xff);
			
			result = new TSRequestSetDisplayText(
					MelratoCommunicationProtocolUtils.readStringFromByteBuffer(aBuffer, lDataLength)
			);
		}
		else {
			result = null;
		}
		
		return result;
	}
	
	/**
	 * May be null, because neither the constructor nor setText checks it. toByteBuffer treats null
	 * as empty text.
	 */
	private String mText;
	
	public TSRequestSetDisplayText(String aString) {
		mText = aString;
	}
	
	public String getText() {
		return mText;
	}
	
	public void setText(String aText) {
		mText = aText;
	}
	
	@Override
	public MelratoCommunicationProtocolLingo getLingo() {
		return LINGO;
	}
	
	@Override
	public TSCommandID getCommandID() {
		return COMMAND_ID;
	}
	
	@Override
	public void toByteBuffer(ByteBuffer aBuffer) {
		
		aBuffer.put(getLingo().asByte());
		aBuffer.put(getCommandID().asByte());
		
		String txt = getText();
		// Null text is written as an empty string, so the length byte still holds whatever count
		// the utility returns for empty text.
		if (txt == null) {
			txt = "";
		}
		
		// The length byte that createFromByteBuffer reads first is patched in after the text, when
		// the count written (at most 63, terminator included) is known.
		int lengthPosition = aBuffer.position();
		aBuffer.put((byte) 0);
		int written = MelratoCommunicationProtocolUtils.writeStringToByteBuffer(aBuffer, txt, 63);
		// The absolute put fills the reserved slot without moving the position, so the buffer
		// stays just after the text for any later writes.
		aBuffer.put(lengthPosition, (byte) (written & 0xff));
	}
	
	@Override
	public String toString() {
		return "  |- MCP LINGO : " + getLingo() + "\n"
			 + "  |- MCP COMMAND : " + getCommandID();
	}

	@Override
	public int sinceProtocolVersion() {
		return 0x010400;
	}
}
