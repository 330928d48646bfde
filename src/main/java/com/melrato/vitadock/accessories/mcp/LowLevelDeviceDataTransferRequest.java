/*
 * Wraps one protocol command in a low-level device transfer request bound to a session. When
 * serialized, the inherited header is written before the command's payload. The command is
 * mandatory and can be swapped, but never for null.
 */
package com.melrato.vitadock.accessories.mcp;

import com.melrato.vitadock.accessories.llcp.AbstractDeviceDataTransferRequest;
import com.melrato.vitadock.accessories.llcp.LowLevelSession;

import java.nio.ByteBuffer;

public class LowLevelDeviceDataTransferRequest extends AbstractDeviceDataTransferRequest {

    private IMelratoCommunicationProtocolRequest mMCPCommand;

    public LowLevelDeviceDataTransferRequest(final LowLevelSession aSession, final IMelratoCommunicationProtocolRequest aMCPCommand) {
        super(aSession);
        // Checked here and in setMCPCommand, so the other methods can use getMCPCommand without
        // guarding against null.
        if (aMCPCommand == null) {
            throw new NullPointerException("MCPCommand cannot be null!");
        }
        mMCPCommand = aMCPCommand;
    }

    @Override
    public String toString() {
        return "COMMAND: " + getID() + "\n" + getMCPCommand().toString();
    }

    public IMelratoCommunicationProtocolRequest getMCPCommand() {
        return mMCPCommand;
    }

    public void setMCPCommand(IMelratoCommunicationProtocolRequest aMCPCommand) {
        if (aMCPCommand == null) {
            throw new NullPointerException("MCPCommand cannot be null!");
        }
        mMCPCommand = aMCPCommand;
    }

    @Override
    public boolean equals(Object aObject) {
        // Equality depends only on matching session and command; the inherited ID shown by
        // toString is not compared.
        return (aObject != null) && (aObject instanceof LowLevelDeviceDataTransferRequest) && (((LowLevelDeviceDataTransferRequest) aObject).getSession().equals(getSession())) && (((LowLevelDeviceDataTransferRequest) aObject).getMCPCommand().equals(getMCPCommand()));
    }

    @Override
    public void toByteBuffer(ByteBuffer aByteBuffer) {
        super.toByteBuffer(aByteBuffer);
        getMCPCommand().toByteBuffer(aByteBuffer);
    }
}
