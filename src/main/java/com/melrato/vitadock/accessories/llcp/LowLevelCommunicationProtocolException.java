package com.melrato.vitadock.accessories.llcp;

import java.net.ProtocolException;

/**
 * Generic protocol exception if {@link LowLevelStatus} is failure status.<br>
 */
public class LowLevelCommunicationProtocolException extends ProtocolException {

    /**
     * serialVersionUID
     */
    private static final long serialVersionUID = 5639517084774215512L;
    /**
     * The failure status carried by this exception; it may be null if the constructor was given
     * null.
     */
    private LowLevelStatus mStatus;

    /**
     * Creates a new protocol exception with default message and a {@link LowLevelStatus}.
     * @param aStatus {@link LowLevelStatus} accessory failure status.
     */
    public LowLevelCommunicationProtocolException(LowLevelStatus aStatus) {
        // No message is passed to the super constructor, so getMessage() returns null; the detail
        // is in the status.
        mStatus = aStatus;
    }

    /**
     * Returns the {@link LowLevelStatus} of this exception.
     * @return accessory failure status.
     */
    public LowLevelStatus getStatus() {
        return mStatus;
    }
}
