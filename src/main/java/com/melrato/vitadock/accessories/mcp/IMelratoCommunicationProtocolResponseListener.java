package com.melrato.vitadock.accessories.mcp;

/**
 * Interface to be implemented by objects that are interested to receive responses to request that where sent to certain accessory.
 */
public interface IMelratoCommunicationProtocolResponseListener<Q extends IMelratoCommunicationProtocolRequest, A extends IMelratoCommunicationProtocolResponse> {

    /**
     * Method that is receiving a response in return for a request.
     * 
     * @param aCommandResponse
     */
    void onResponse(final Q aCommandRequest, final A aCommandResponse);

    /**
     * Method that is receiving an exception thrown while sending a request.
     * 
     * @param aException
     */
    void onException(final Q aCommandRequest, final Throwable aException);
}
