/*
 * Defines the contract for target-scale lingo messages, which add a TSCommandID to the general
 * protocol request interface.
 */
package com.melrato.vitadock.accessories.mcp.lingo.targetscale;

import com.melrato.vitadock.accessories.mcp.IMelratoCommunicationProtocolRequest;

/**
 * Interface for all MCP requests
 * 
 *
 */
public interface ITSRequest extends IMelratoCommunicationProtocolRequest {
	
	public abstract TSCommandID getCommandID();
}
