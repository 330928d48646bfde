package com.melrato.vitadock.accessories.mcp.lingo.bootloader;

import com.melrato.vitadock.accessories.mcp.IMelratoCommunicationProtocolResponse;

/**
 * Main interface for every BOOTLOADER {@link IMelratoCommunicationProtocolResponse}.
 */
public interface IBLResponse extends IBLRequest, IMelratoCommunicationProtocolResponse
{
    /**
     * Returns the {@link BLCommandID} this command corresponds to.
     * 
     * @return The {@link BLCommandID}
     */
    BLCommandID getCorrespondingCommandID();
}
