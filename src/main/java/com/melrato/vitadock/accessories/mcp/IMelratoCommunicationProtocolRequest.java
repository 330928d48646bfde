package com.melrato.vitadock.accessories.mcp;

import java.nio.ByteBuffer;

/**
 * Interface to be used to sent commands via LowLevelAccessoryDataTransferRequest.
 *
 */
public interface IMelratoCommunicationProtocolRequest {

    // fill the payload buffer
    void toByteBuffer(ByteBuffer aPayload);

    // since protocol version x commands will be available
    int sinceProtocolVersion();

    // unique identifier
    Object getCommandID();

    // get the lingo to which this class belongs
    MelratoCommunicationProtocolLingo getLingo();
}
