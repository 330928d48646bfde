/*
 * Plugs the boot loader lingo into the Melrato communication protocol module framework. Inbound
 * bytes reach parseRawCommand, which reads a command ID and hands the rest of the buffer to the
 * matching class's createFromByteBuffer. Outbound, each request method builds a request object and
 * passes it with a listener to enqueueRequestCommand from the base class, in one overload with an
 * explicit LowLevelSession and one without. Three policy methods tell the framework that
 * IBLResponse objects are responses, that no extra command confirmation is needed, and that the
 * first response ends each exchange.
 */
package com.melrato.vitadock.accessories.mcp.lingo.bootloader;

import com.melrato.vitadock.accessories.llcp.LowLevelException;
import com.melrato.vitadock.accessories.llcp.LowLevelSession;
import com.melrato.vitadock.accessories.llcp.LowLevelStatus;
import com.melrato.vitadock.accessories.mcp.AbstractMelratoCommunicationProtocolModule;
import com.melrato.vitadock.accessories.mcp.IMelratoCommunicationProtocolRequest;
import com.melrato.vitadock.accessories.mcp.IMelratoCommunicationProtocolRequestEnqueuer;
import com.melrato.vitadock.accessories.mcp.IMelratoCommunicationProtocolRequestLingoVersion;
import com.melrato.vitadock.accessories.mcp.IMelratoCommunicationProtocolResponse;
import com.melrato.vitadock.accessories.mcp.IMelratoCommunicationProtocolResponseLingoVersion;
import com.melrato.vitadock.accessories.mcp.IMelratoCommunicationProtocolResponseListener;
import com.melrato.vitadock.accessories.mcp.MelratoCommunicationProtocolLingo;

import java.nio.ByteBuffer;

public class BootloaderModule
    extends AbstractMelratoCommunicationProtocolModule
{

    /**
     * The enqueuer is handed to the base class, whose enqueueRequestCommand sends every request
     * built below.
     */
    public BootloaderModule(IMelratoCommunicationProtocolRequestEnqueuer aEnequeuer) {
        super(aEnequeuer);
    }


    public MelratoCommunicationProtocolLingo getModuleLingo()
    {
        // This fixed lingo matches the LINGO constant that the boot loader response classes return
        // from getLingo.
        return MelratoCommunicationProtocolLingo.BOOT_LOADER;
    }

    @Override // IMelratoCommunicationProtocolModule
    public boolean isResponse(IMelratoCommunicationProtocolRequest aCommand) {
        // Classification is by type only: anything implementing IBLResponse counts as a response,
        // and every other command as a request.
        return (aCommand instanceof IBLResponse);
    }

    @Override // IMelratoCommunicationProtocolModule
    public boolean doesRequireMCPCommandConfirmation(IMelratoCommunicationProtocolRequest aCommand) {
        // Always false: no boot loader command asks the framework for a separate MCP command
        // confirmation.
        return false;
    }

    @Override // IMelratoCommunicationProtocolModule
    public boolean isFinalResponse
        (
        IMelratoCommunicationProtocolRequest aCommand,
        IMelratoCommunicationProtocolResponse aCommandResponse
        )
    {
        // any response is final
        return true;
    }


    @Override // AbstractMelratoCommunicationProtocolModule
    public IMelratoCommunicationProtocolRequest parseRawCommand(ByteBuffer aBuffer)
        throws LowLevelException
    {
        // The buffer must be positioned at the command ID byte. After this read it sits at the
        // payload, whose length each createFromByteBuffer checks exactly.
        byte rawCommandID = aBuffer.get();
        BLCommandID commandID = BLCommandID.fromByte(rawCommandID);
        // result is typed IBLRequest yet also receives response objects, so every response class
        // parsed below must also be an IBLRequest.
        IBLRequest result = null;

        switch (commandID) {
            case REQUEST_LINGO_VERSION: result = BLRequestLingoVersion.createFromByteBuffer(aBuffer); break;
            case RESPONSE_LINGO_VERSION: result = BLResponseLingoVersion.createFromByteBuffer(aBuffer); break;
            case REQUEST_SYSTEM_VERSION: result = BLRequestSystemInformations.createFromByteBuffer(aBuffer); break;
            case RESPONSE_SYSTEM_VERSION: result = BLResponseSystemInformations.createFromByteBuffer(aBuffer); break;
            case REQUEST_MAX_FLASH_SIZE: result = BLRequestMaxFlashSize.createFromByteBuffer(aBuffer); break;
            case RESPONSE_MAX_FLASH_SIZE: result = BLResponseMaxFlashSize.createFromByteBuffer(aBuffer); break;
            case REQUEST_FIRMWARE_STATUS: result = BLRequestFirmwareStatus.createFromByteBuffer(aBuffer); break;
            case RESPONSE_FIRMWARE_STATUS: result = BLResponseFirmwareStatus.createFromByteBuffer(aBuffer); break;
            case REQUEST_INITIALIZE_FIRMWARE_UPLOAD: result = BLRequestInitializeFirmwareUpload.createFromByteBuffer(aBuffer); break;
            case RESPONSE_INITIALIZE_FIRMWARE_UPLOAD: result = BLResponseInitializeFirmwareUpload.createFromByteBuffer(aBuffer); break;
            case REQUEST_SEND_FIRMWARE_PACKET: result = BLRequestSendFirmwarePackage.createFromByteBuffer(aBuffer); break;
            case RESPONSE_SEND_FIRMWARE_PACKET: result = BLResponseSendFirmwarePackage.createFromByteBuffer(aBuffer); break;
            // Any command ID without a case above is rejected with BAD_PARAMETER.
            default: throw new LowLevelException(LowLevelStatus.BAD_PARAMETER);
        }

        // aBuffer has already been read from, so it is not null here. For the response factories,
        // that means result is either set or an exception has been thrown.
        return result;
    }

    @Override
    public void requestAccessoryLingoVersion
        (
        LowLevelSession aSession,
        IMelratoCommunicationProtocolResponseListener
            <IMelratoCommunicationProtocolRequestLingoVersion, IMelratoCommunicationProtocolResponseLingoVersion>
            aListener
        )
    {
        // This overload queues the request on aSession. The listener is typed with the shared
        // lingo-version request and response interfaces.
        enqueueRequestCommand(aSession, new BLRequestLingoVersion(), aListener);
    }

    @Override
    public void requestAccessoryLingoVersion
        (
        IMelratoCommunicationProtocolResponseListener
            <IMelratoCommunicationProtocolRequestLingoVersion, IMelratoCommunicationProtocolResponseLingoVersion>
            aListener
        )
    {
        // Without a session argument, picking a session is left to the base class's
        // enqueueRequestCommand.
        enqueueRequestCommand(new BLRequestLingoVersion(), aListener);
    }


    /**
     * Asks for the hardware, user firmware and boot firmware versions; the reply arrives as
     * BLResponseSystemInformations.
     */
    public void requestAccessorySystemInformations
        (
        LowLevelSession aSession,
        IMelratoCommunicationProtocolResponseListener <BLRequestSystemInformations, BLResponseSystemInformations> aListener
        )
    {
        enqueueRequestCommand(aSession, new BLRequestSystemInformations(), aListener);
    }

    public void requestAccessorySystemInformations
        (
        IMelratoCommunicationProtocolResponseListener <BLRequestSystemInformations, BLResponseSystemInformations> aListener
        )
    {
        enqueueRequestCommand(new BLRequestSystemInformations(), aListener);
    }


    /**
     * The reply carries the maximum flash size as a signed 32-bit int.
     */
    public void requestAccessoryFlashSize
        (
        LowLevelSession aSession,
        IMelratoCommunicationProtocolResponseListener <BLRequestMaxFlashSize, BLResponseMaxFlashSize> aListener
        )
    {
        enqueueRequestCommand(aSession, new BLRequestMaxFlashSize(), aListener);
    }

    public void requestAccessoryFlashSize
        (
        IMelratoCommunicationProtocolResponseListener <BLRequestMaxFlashSize, BLResponseMaxFlashSize> aListener
        )
    {
        enqueueRequestCommand(new BLRequestMaxFlashSize(), aListener);
    }

    /**
     * Each call builds a fresh firmware status request object before queuing it.
     */
    public void requestAccessoryFirmwareStatus
        (
        LowLevelSession aSession,
        IMelratoCommunicationProtocolResponseListener <BLRequestFirmwareStatus, BLResponseFirmwareStatus> aListener
        )
    {
        enqueueRequestCommand(aSession, new BLRequestFirmwareStatus(), aListener);
    }

    public void requestAccessoryFirmwareStatus
        (
        IMelratoCommunicationProtocolResponseListener <BLRequestFirmwareStatus, BLResponseFirmwareStatus> aListener
        )
    {
        enqueueRequestCommand(new BLRequestFirmwareStatus(), aListener);
    }

    /**
     * aFirmwareCheckID and aFirmwareFileSize go into the request as given. The reply reports a
     * status and an unsigned 16-bit packages count.
     */
    public void requestAccessoryInitializeFirmwareUpload
        (
        LowLevelSession aSession,
        short aFirmwareCheckID,
        int aFirmwareFileSize,
        IMelratoCommunicationProtocolResponseListener <BLRequestInitializeFirmwareUpload, BLResponseInitializeFirmwareUpload> aListener
        )
    {
        enqueueRequestCommand(aSession, new BLRequestInitializeFirmwareUpload(aFirmwareCheckID, aFirmwareFileSize), aListener);
    }

    public void requestAccessoryInitializeFirmwareUpload
        (
        short aFirmwareCheckID,
        int aFirmwareFileSize,
        IMelratoCommunicationProtocolResponseListener <BLRequestInitializeFirmwareUpload, BLResponseInitializeFirmwareUpload> aListener
        )
    {
        enqueueRequestCommand(new BLRequestInitializeFirmwareUpload(aFirmwareCheckID, aFirmwareFileSize), aListener);
    }


    /**
     * Each call sends one package identified by a short index, and the reply is a single status
     * byte. Because isFinalResponse always returns true, each package is one request-reply
     * exchange.
     */
    public void requestAccessorySendFirmwarePackage
        (
        LowLevelSession aSession,
        short aPackageIndex,
        byte[] aFirmwarePackageData,
        IMelratoCommunicationProtocolResponseListener <BLRequestSendFirmwarePackage, BLResponseSendFirmwarePackage> aListener
        )
    {
        enqueueRequestCommand(aSession, new BLRequestSendFirmwarePackage(aPackageIndex, aFirmwarePackageData), aListener);
    }

    public void requestAccessorySendFirmwarePackage
        (
        short aPackageIndex,
        byte[] aFirmwarePackageData,
        IMelratoCommunicationProtocolResponseListener <BLRequestSendFirmwarePackage, BLResponseSendFirmwarePackage> aListener
        )
    {
        enqueueRequestCommand(new BLRequestSendFirmwarePackage(aPackageIndex, aFirmwarePackageData), aListener);
    }

}
