package com.melrato.vitadock.accessories.mcp;

import com.melrato.vitadock.accessories.llcp.LowLevelException;
import com.melrato.vitadock.accessories.llcp.LowLevelSession;

import java.nio.ByteBuffer;

/**
 * Abstract class for implementing a MCPModule for a lingo.
 */
public abstract class AbstractMelratoCommunicationProtocolModule {

    private IMelratoCommunicationProtocolRequestEnqueuer mEnqueuer;

    /**
     * All requests from a module go through the enqueuer it is built with; the module itself holds
     * no queue.
     */
    protected AbstractMelratoCommunicationProtocolModule(final IMelratoCommunicationProtocolRequestEnqueuer aEnqueuer) {
        mEnqueuer = aEnqueuer;
    }

    protected <Q extends IMelratoCommunicationProtocolRequest, A extends IMelratoCommunicationProtocolResponse> void enqueueRequestCommand(final LowLevelSession aSession, final Q aCommandRequest, final IMelratoCommunicationProtocolResponseListener<Q, A> aResponseListener) {
        mEnqueuer.enqueueRequestCommand(aSession, aCommandRequest, aResponseListener);
    }

    /**
     * Variant for callers that do not pick a session: it uses whatever session the enqueuer
     * reports as its default at call time.
     */
    protected <Q extends IMelratoCommunicationProtocolRequest, A extends IMelratoCommunicationProtocolResponse> void enqueueRequestCommand(final Q aCommandRequest, final IMelratoCommunicationProtocolResponseListener<Q, A> aResponseListener) {
        mEnqueuer.enqueueRequestCommand(mEnqueuer.getDefaultSession(), aCommandRequest, aResponseListener);
    }

    // check if a response has to be sent back to the accessory after receiving
    public abstract boolean doesRequireMCPCommandConfirmation(IMelratoCommunicationProtocolRequest aCommand);

    // returns the lingo that this module is responsible for
    public abstract MelratoCommunicationProtocolLingo getModuleLingo();

    /**
     * Turns an incoming payload of this module's lingo into a request object; a payload that
     * cannot be parsed is reported as LowLevelException.
     */
    public abstract IMelratoCommunicationProtocolRequest parseRawCommand(final ByteBuffer aPayload) throws LowLevelException;

    // requests the device to send back the lingo and protocol version
    public abstract void requestAccessoryLingoVersion(LowLevelSession aSession, IMelratoCommunicationProtocolResponseListener<IMelratoCommunicationProtocolRequestLingoVersion, IMelratoCommunicationProtocolResponseLingoVersion> aResponseListener);

    // requests the device to send back the lingo and protocol version
    public abstract void requestAccessoryLingoVersion(IMelratoCommunicationProtocolResponseListener<IMelratoCommunicationProtocolRequestLingoVersion, IMelratoCommunicationProtocolResponseLingoVersion> aResponseListener);

    // true == resp, false == req
    public abstract boolean isResponse(final IMelratoCommunicationProtocolRequest aCommand);

    // only for responses: in rare cases a response is followed by another response (multi-command-package)
    public abstract boolean isFinalResponse(final IMelratoCommunicationProtocolRequest aCommand, final IMelratoCommunicationProtocolResponse aCommandResponse);
}
