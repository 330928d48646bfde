/*
 * Marks boot loader messages as protocol requests that expose a BLCommandID.
 */
package com.melrato.vitadock.accessories.mcp.lingo.bootloader;

import com.melrato.vitadock.accessories.mcp.IMelratoCommunicationProtocolRequest;

public interface IBLRequest
        extends IMelratoCommunicationProtocolRequest
{

    public BLCommandID getCommandID();

}
