package com.melrato.vitadock.accessories.mcp;

/**
 * Interface to be used to sent commands via LowLevelDeviceDataTransferRequest.
 */
public interface IMelratoCommunicationProtocolResponse extends IMelratoCommunicationProtocolRequest {
    
    // unique identifier of the corresponding request
    Object getCorrespondingCommandID();
}
