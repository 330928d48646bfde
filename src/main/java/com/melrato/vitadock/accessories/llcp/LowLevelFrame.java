package com.melrato.vitadock.accessories.llcp;

import java.nio.ByteBuffer;

/**
 * Class handling container package, copking of other {@link ILowLevelRequest} with a transaction number.<br>
 */
class LowLevelFrame<T extends ILowLevelRequest> {

    private T mAccessoryCommand;
    private short mTransactionID;

    /**
     * Creates a new {@link LowLevelFrame} with a valid {@link ILowLevelRequest} and transaction number.<br>
     *
     * @param aAccessoryCommand valid {@link ILowLevelRequest}.
     * @param aTransactionID Transaction number of this frame package.
     * @throws NullPointerException When the command is null.
     */
    public LowLevelFrame(T aAccessoryCommand, short aTransactionID) {
        // check, that there is no null pointer
        if (aAccessoryCommand == null) {
            // Rejecting null here lets equals and writeToByteBuffer call methods on the command
            // without checking for null.
            throw new NullPointerException("IAccessoryCommand aAccessoryCommand cannot be null!");
        }

        // assign command and transaction id
        this.mAccessoryCommand = aAccessoryCommand;
        this.mTransactionID = aTransactionID;
    }

    /**
     * Returning the transaction id number of this frame.<br>
     *
     * @return transaction id from this frame.
     */
    public short getTransactionID() {
        return mTransactionID;
    }

    /**
     * Updating the transaction id from this {@link LowLevelFrame} with the matching transaction number of the counterpart device.
     *
     * @param aTransactionID new transaction number from the matching accessory command.
     */
    public void setTransactionID(short aTransactionID) {
        mTransactionID = aTransactionID;
    }

    /**
     * Returning the assigned accessory command with the {@link ILowLevelRequest}-identifier and the protocol parameters.
     *
     * @return accessory command from this frame.
     */
    public T getAccessoryCommand() {
        return mAccessoryCommand;
    }

    /**
     * Replaces the accessory command of this frame.<br>
     *
     * @param aAccessoryCommand new command for this frame.
     * @throws NullPointerException When the command is null.
     */
    public void setAccessoryCommand(T aAccessoryCommand) {
        // check, that there is no null pointer
        if (aAccessoryCommand == null) {
            throw new NullPointerException("IAccessoryCommand aAccessoryCommand cannot be null!");
        }
        // The same null check as the constructor, so the frame's command is never null.
        mAccessoryCommand = aAccessoryCommand;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object aObject) {
        boolean result = false;

        // cast test and check, fi completly the same
        if (null != aObject && aObject instanceof LowLevelFrame) {
            LowLevelFrame<?> o = (LowLevelFrame<?>) aObject;
            // Frames are equal only if both the transaction ID and the command are equal. hashCode
            // is not overridden, so equal frames may hash differently in hash-based collections.
            if (o.getTransactionID() == this.getTransactionID() && o.getAccessoryCommand().equals(this.getAccessoryCommand())) {
                result = true;
            }

        }

        return result;
    }

    /**
     * Writing the important information from this frame, to an {@link ByteBuffer}
     *
     * @param aByteBuffer {@link ByteBuffer} to get the information from the command.
     */
    public void writeToByteBuffer(ByteBuffer aByteBuffer) {
        // transform the command to bytes
        T command = this.getAccessoryCommand();

        // writing the general information
        aByteBuffer.put(command.getID().asByte());
        // Wire layout: 1 ID byte, then a 2-byte transaction ID in the buffer's byte order
        // (big-endian by default), then the command body. The buffer must have at least 3 bytes
        // plus the body size remaining, or a BufferOverflowException is thrown.
        aByteBuffer.putShort(this.getTransactionID());

        // writing specific byte buffer information
        command.toByteBuffer(aByteBuffer);
    }

}
