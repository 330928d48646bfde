/*
 * Defines target-scale responses, which are also requests and report the command ID of the request
 * they answer.
 */
package com.melrato.vitadock.accessories.mcp.lingo.targetscale;

import com.melrato.vitadock.accessories.mcp.IMelratoCommunicationProtocolResponse;

public interface ITSResponse extends ITSRequest, IMelratoCommunicationProtocolResponse {
	
	public abstract TSCommandID getCorrespondingCommandID();
}
