package com.melrato.vitadock.accessories.mcp;

import com.melrato.vitadock.accessories.llcp.LowLevelException;

/**
 * Interface to be implemented by objects that are interested to receive requests sent from certain accessory.
 *
 */
public interface IMelratoCommunicationProtocolListener {

    /**
     * Method that is receiving and handling a request.
     *
     * @param aRequest
     * @return the response that has to be sent back to the accessory
     */
    IMelratoCommunicationProtocolResponse onRequestReceived(IMelratoCommunicationProtocolRequest aRequest) throws LowLevelException;

    /**
     * Called when the connection is unavailable.
     */
    void onConnectionUnavailable();

    /**
     * Called when the connection is available.
     */
    void onConnectionAvailable();
}
