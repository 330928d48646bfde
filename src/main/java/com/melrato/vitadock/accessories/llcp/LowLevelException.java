package com.melrato.vitadock.accessories.llcp;

/**
 * Generic low level exception with {@link LowLevelStatus}.<br>
 */
public class LowLevelException extends Throwable {

    /**
     * serialVersionUID
     */
    private static final long serialVersionUID = -7015719188907360918L;
    /**
     * This exception extends Throwable directly, not Exception, so catch (Exception) will not
     * catch it.
     */
    private LowLevelStatus mStatus;

    /**
     * Creates a raw low level exception with {@link LowLevelStatus}.
     * @param aStatus accessory failure status.
     */
    public LowLevelException(LowLevelStatus aStatus) {
        // The status is held as given, with no null check.
        mStatus = aStatus;
    }

    /**
     * Returns the accessory status as {@link LowLevelStatus}.
     * @return accesory access status as {@link LowLevelStatus}.
     */
    public LowLevelStatus getStatus() {
        return mStatus;
    }
}
