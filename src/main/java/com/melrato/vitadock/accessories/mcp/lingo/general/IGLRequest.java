package com.melrato.vitadock.accessories.mcp.lingo.general;

import com.melrato.vitadock.accessories.mcp.IMelratoCommunicationProtocolRequest;

/**
 * Base of every general-lingo command; getCommandID together with the lingo identifies a packet on
 * the wire.
 */
public interface IGLRequest
    extends IMelratoCommunicationProtocolRequest {

    /**
     * Get the corresponding command id.
     *
     * @return The corresponding command id. <b>Never</b> <code>null</code>.
     */
    public GLCommandID getCommandID();

}
