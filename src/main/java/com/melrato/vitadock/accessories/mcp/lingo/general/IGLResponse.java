package com.melrato.vitadock.accessories.mcp.lingo.general;

import com.melrato.vitadock.accessories.mcp.IMelratoCommunicationProtocolResponse;

/**
 * A response is also a request here, so it goes through the same command-id handling and carries
 * the id of the request it answers.
 */
public interface IGLResponse
    extends IGLRequest, IMelratoCommunicationProtocolResponse {

    /**
     * Gets the corresponding command id to this response.
     *
     * @return The corresponding command id to this response. <i>NOT NULL</i>.
     */
    public GLCommandID getCorrespondingCommandID();

}
