/*
 * Callback for incoming accessory data transfers and for connection availability changes.
 */
package com.melrato.vitadock.accessories.llcp;

public interface ILowLevelCommunicationProtocolListener
{
    void onAccessoryTransferData(final AbstractAccessoryDataTransferRequest aRequest);

    void onConnectionAvailable();

    void onConnectionUnavailable();
}
