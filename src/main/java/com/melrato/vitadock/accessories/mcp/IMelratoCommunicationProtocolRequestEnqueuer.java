/*
 * Queues a request on a low-level session for its listener to receive the response or an
 * exception; getDefaultSession supplies a session when callers pass none.
 */
package com.melrato.vitadock.accessories.mcp;

import com.melrato.vitadock.accessories.llcp.LowLevelSession;

public interface IMelratoCommunicationProtocolRequestEnqueuer {
    <Q extends IMelratoCommunicationProtocolRequest, A extends IMelratoCommunicationProtocolResponse> void enqueueRequestCommand(LowLevelSession aSession, Q aCommandRequest, IMelratoCommunicationProtocolResponseListener<Q, A> aResponseListener);

    LowLevelSession getDefaultSession();
}
