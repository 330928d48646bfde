/*
 * A message that reports a status for some earlier acknowledged command.
 */
package com.melrato.vitadock.accessories.llcp;

public interface ILowLevelResponse extends ILowLevelRequest {
	LowLevelCommandID getAcknowledgedCommandID();

	LowLevelStatus getStatus();
}
