/*
 * Common contract for protocol messages: a command ID, a timeout, and body serialization.
 */
package com.melrato.vitadock.accessories.llcp;

import java.nio.ByteBuffer;

public interface ILowLevelRequest {
	LowLevelCommandID getID();

	long getTimeout();

	void toByteBuffer(final ByteBuffer aByteBuffer);
}
