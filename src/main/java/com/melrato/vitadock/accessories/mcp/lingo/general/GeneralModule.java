package com.melrato.vitadock.accessories.mcp.lingo.general;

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
import java.util.Date;

/**
 * A lingo module that is able to handle the general lingo commands.
 */
public class GeneralModule
    extends AbstractMelratoCommunicationProtocolModule {

    /**
     * Creates new module that enqueues its requests with the specified enqueuer.
     *
     * @param aEnqueuer
     *            The enqueuer to use for requests.
     */
    public GeneralModule(final IMelratoCommunicationProtocolRequestEnqueuer aEnqueuer) {
        super(aEnqueuer);
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * com.melrato.vitadock.accessories.mcp.AbstractMelratoCommunicationProtocolModule#getModuleLingo()
     */
    @Override
    public MelratoCommunicationProtocolLingo getModuleLingo() {
        return MelratoCommunicationProtocolLingo.GENERAL;
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * com.melrato.vitadock.accessories.mcp.AbstractMelratoCommunicationProtocolModule#parseRawCommand(
     * java.nio.ByteBuffer)
     */
    @Override
    public IMelratoCommunicationProtocolRequest parseRawCommand(final ByteBuffer aBuffer)
            throws LowLevelException {
        GLCommandID commandID;
        IGLRequest command;
        short rawCommandID;

        // Reads 2 bytes for the command id and advances the buffer, so each factory below sees
        // only its own payload and checks that length itself.
        rawCommandID = aBuffer.getShort();

        /*
         * look up command id
         */
        commandID = GLCommandID.fromShort(rawCommandID);

        /*
         * and create command out of it
         */
        switch (commandID) {
            case REQUEST_LINGO_PROTOCOL_VERSION:
                command = GLRequestLingoVersion.createFromByteBuffer(aBuffer);
                break;
            case RESPONSE_LINGO_PROTOCOL_VERSION:
                command = GLResponseLingoVersion.createFromByteBuffer(aBuffer);
                break;

            case REQUEST_IDENTIFY_LINGOS:
                command = GLRequestIdentifyLingos.createFromByteBuffer(aBuffer);
                break;
            case RESPONSE_IDENTIFY_LINGOS:
                command = GLResponseIdentifyLingos.createFromByteBuffer(aBuffer);
                break;

            case REQUEST_SYSTEM_INFORMATIONS:
                command = GLRequestSystemInformations.createFromByteBuffer(aBuffer);
                break;
            case RESPONSE_SYSTEM_INFORMATIONS:
                command = GLResponseSystemInformations.createFromByteBuffer(aBuffer);
                break;

            case REQUEST_BRAND_NAME:
                command = GLRequestBrandName.createFromByteBuffer(aBuffer);
                break;
            case RESPONSE_BRAND_NAME:
                command = GLResponseBrandName.createFromByteBuffer(aBuffer);
                break;

            case REQUEST_SET_BRAND_NAME:
                command = GLRequestSetBrandName.createFromByteBuffer(aBuffer);
                break;

            case MC_PACK:
                command = GLCommandMCPack.createFromByteBuffer(aBuffer);
                break;

            case GENERAL_ERROR:
                command = GLCommandError.createFromByteBuffer(aBuffer);
                break;

            case REQUEST_STATE:
                command = GLRequestState.createFromByteBuffer(aBuffer);
                break;

            case RESPONSE_STATE:
                command = GLResponseState.createFromByteBuffer(aBuffer);
                break;

            case EVENT_MESSAGE:
                command = GLCommandEventMessage.createFromByteBuffer(aBuffer);
                break;

            case REQUEST_SYSTEM_TIME:
                command = GLRequestSystemTime.createFromByteBuffer(aBuffer);
                break;
            case RESPONSE_SYSTEM_TIME:
                command = GLResponseSystemTime.createFromByteBuffer(aBuffer);
                break;

            case REQUEST_SET_SYSTEM_TIME:
                command = GLRequestSetSystemTime.createFromByteBuffer(aBuffer);
                break;

            case REQUEST_BATTERY_CHARGE_PERCENTAGE:
                command = GLRequestBatteryChargeInformations.createFromByteBuffer(aBuffer);
                break;
            // The constant name is used as it stands in GLCommandID; renaming it there needs this
            // case updated.
            case RESPONSET_BATTERY_CHARGE_PERCENTAGE:
                command = GLResponseBatteryChargeInformations.createFromByteBuffer(aBuffer);
                break;

            case REQUEST_BLUETOOTH_MAC_ADDRESS:
                command = GLRequestBluetoothMacAddress.createFromByteBuffer(aBuffer);
                break;
            case RESPONSE_BLUETOOTH_MAC_ADDRESS:
                command = GLResponseBluetoothMacAddress.createFromByteBuffer(aBuffer);
                break;

            case REQUEST_ACCESSORY_BOOTLOADER_VERSION:
                command = GLRequestBootloaderVersion.createFromByteBuffer(aBuffer);
                break;
            case RESPONSE_ACCESSORY_BOOTLOADER_VERSION:
                command = GLResponseBootloaderVersion.createFromByteBuffer(aBuffer);
                break;

            case REQUEST_ACCESS_ACCESSORY_BOOTLOADER:
                command = GLRequestAccessBootloader.createFromByteBuffer(aBuffer);
                break;

            // Ids with no parser here, including any added to GLCommandID later, are rejected as a
            // bad parameter.
            default:
                throw new LowLevelException(LowLevelStatus.BAD_PARAMETER);
        }

        // May be null only if a factory returns null, which the shown factories do just for a null
        // buffer, and aBuffer is already non-null here.
        return command;
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * com.melrato.vitadock.accessories.mcp.AbstractMelratoCommunicationProtocolModule#isResponse(com.
     * melrato
     * .vitadock.accessories.mcp.IMelratoCommunicationProtocolRequest)
     */
    @Override
    public boolean isResponse(final IMelratoCommunicationProtocolRequest aCommand) {
        // Responses are told apart from requests only by type, since IGLResponse extends
        // IGLRequest; a response class not implementing IGLResponse would be handled as a request.
        return (aCommand instanceof IGLResponse);
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * com.melrato.vitadock.accessories.mcp.AbstractMelratoCommunicationProtocolModule#doesRequireMCPCommandConfirmation
     * (com.melrato.vitadock.accessories.mcp.IMelratoCommunicationProtocolRequest)
     */
    @Override
    public boolean doesRequireMCPCommandConfirmation(final IMelratoCommunicationProtocolRequest aCommand) {
        // Every general-lingo command is confirmed, whatever its type.
        return true;
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * com.melrato.vitadock.accessories.mcp.AbstractMelratoCommunicationProtocolModule#isFinalResponse(
     * com.melrato
     * .vitadock.accessories.mcp.IMelratoCommunicationProtocolRequest,
     * com.melrato.vitadock.accessories.mcp.IMelratoCommunicationProtocolResponse)
     */
    @Override
    public boolean isFinalResponse(final IMelratoCommunicationProtocolRequest aRequestCommand,
            final IMelratoCommunicationProtocolResponse aAcknowledgeResponse) {
        // Any response ends the exchange; this lingo never expects more than one response per
        // request.
        return true;
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * com.melrato.vitadock.accessories.mcp.AbstractMelratoCommunicationProtocolModule#requestAccessoryLingoVersion
     * (com.melrato.vitadock.accessories.llcp.LowLevelSession,
     * com.melrato.vitadock.accessories.mcp.IMelratoCommunicationProtocolResponseListener)
     */
    @Override
    public void requestAccessoryLingoVersion(
            final LowLevelSession aSession,
            final IMelratoCommunicationProtocolResponseListener<IMelratoCommunicationProtocolRequestLingoVersion, IMelratoCommunicationProtocolResponseLingoVersion> aListener) {
        // With a session the request goes to that session; the overload without one leaves the
        // choice to the enqueuer.
        enqueueRequestCommand(aSession, new GLRequestLingoVersion(), aListener);
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * com.melrato.vitadock.accessories.mcp.AbstractMelratoCommunicationProtocolModule#requestAccessoryLingoVersion
     * (com.melrato.vitadock.accessories.mcp.IMelratoCommunicationProtocolResponseListener)
     */
    @Override
    public void requestAccessoryLingoVersion(
            final IMelratoCommunicationProtocolResponseListener<IMelratoCommunicationProtocolRequestLingoVersion, IMelratoCommunicationProtocolResponseLingoVersion> aListener) {
        enqueueRequestCommand(new GLRequestLingoVersion(), aListener);
    }

    /**
     * Enqueues a GLRequestIdentifyLingos command.
     *
     * @param aSession
     *            The session to enqueue. <i>NOT NULL</i>.
     * @param aListener
     *            The listener that is called.<br/>
     *            <i>NOT NULL</i>.
     */
    public void requestAccessoryLingos(
            final LowLevelSession aSession,
            final IMelratoCommunicationProtocolResponseListener<GLRequestIdentifyLingos, GLResponseIdentifyLingos> aListener) {
        enqueueRequestCommand(aSession, new GLRequestIdentifyLingos(), aListener);
    }

    /**
     * Enqueues a GLRequestIdentifyLingos command.
     *
     * @param aListener
     *            The listener that is called.<br/>
     *            <i>NOT NULL</i>.
     */
    public void requestAccessoryLingos(
            final IMelratoCommunicationProtocolResponseListener<GLRequestIdentifyLingos, GLResponseIdentifyLingos> aListener) {
        enqueueRequestCommand(new GLRequestIdentifyLingos(), aListener);
    }

    /**
     * Enqueues a GLRequestSystemInformations command.
     *
     * @param aSession
     *            The session to enqueue. <i>NOT NULL</i>.
     * @param aListener
     *            The listener that is called.<br/>
     *            <i>NOT NULL</i>.
     */
    public void requestAccessorySystemInformations(
            final LowLevelSession aSession,
            final IMelratoCommunicationProtocolResponseListener<GLRequestSystemInformations, GLResponseSystemInformations> aListener) {
        enqueueRequestCommand(aSession, new GLRequestSystemInformations(), aListener);
    }

    /**
     * Enqueues a GLRequestSystemInformations command.
     *
     * @param aListener
     *            The listener that is called.<br/>
     *            <i>NOT NULL</i>.
     */
    public void requestAccessorySystemInformations(
            final IMelratoCommunicationProtocolResponseListener<GLRequestSystemInformations, GLResponseSystemInformations> aListener) {
        enqueueRequestCommand(new GLRequestSystemInformations(), aListener);
    }

    /**
     * Enqueues a GLRequestBrandName command.
     *
     * @param aSession
     *            The session to enqueue. <i>NOT NULL</i>.
     * @param aListener
     *            The listener that is called.<br/>
     *            <i>NOT NULL</i>.
     */
    public void requestAccessoryBrandName(
            final LowLevelSession aSession,
            final IMelratoCommunicationProtocolResponseListener<GLRequestBrandName, GLResponseBrandName> aListener) {
        enqueueRequestCommand(aSession, new GLRequestBrandName(), aListener);
    }

    /**
     * Enqueues a GLRequestBrandName command.
     *
     * @param aListener
     *            The listener that is called.<br/>
     *            <i>NOT NULL</i>.
     */
    public void requestAccessoryBrandName(
            final IMelratoCommunicationProtocolResponseListener<GLRequestBrandName, GLResponseBrandName> aListener) {
        enqueueRequestCommand(new GLRequestBrandName(), aListener);
    }

    /**
     * Enqueues a GLRequestSetBrandName command.
     *
     * @param aSession
     *            The session to enqueue. <i>NOT NULL</i>.
     * @param aNewBrandName
     *            The new brand name that is going to be set after success. <i>NOT NULL</i>.
     * @param aListener
     *            The listener that is called.<br/>
     *            <i>NOT NULL</i>.
     */
    public void requestAccessorySetBrandName(
            final LowLevelSession aSession,
            final String aNewBrandName,
            final IMelratoCommunicationProtocolResponseListener<GLRequestSetBrandName, GLCommandMCPack> aListener) {
        // Set commands are answered by a GLCommandMCPack, not by a dedicated response class, so
        // the listener is typed to that.
        enqueueRequestCommand(aSession, new GLRequestSetBrandName(aNewBrandName), aListener);
    }

    /**
     * Enqueues a GLRequestSetBrandName command.
     *
     * @param aNewBrandName
     *            The new brand name that is going to be set after success. <i>NOT NULL</i>.
     * @param aListener
     *            The listener that is called.<br/>
     *            <i>NOT NULL</i>.
     */
    public void requestAccessorySetBrandName(
            final String aNewBrandName,
            final IMelratoCommunicationProtocolResponseListener<GLRequestSetBrandName, GLCommandMCPack> aListener) {
        enqueueRequestCommand(new GLRequestSetBrandName(aNewBrandName), aListener);
    }

    /**
     * Enqueues a GLRequestSystemTime command.
     *
     * @param aSession
     *            The session to enqueue. <i>NOT NULL</i>.
     * @param aListener
     *            The listener that is called.<br/>
     *            <i>NOT NULL</i>.
     */
    public void requestAccessoryTime(
            final LowLevelSession aSession,
            final IMelratoCommunicationProtocolResponseListener<GLRequestSystemTime, GLResponseSystemTime> aListener) {
        enqueueRequestCommand(aSession, new GLRequestSystemTime(), aListener);
    }

    /**
     * Enqueues a GLRequestSystemTime command.
     *
     * @param aListener
     *            The listener that is called.<br/>
     *            <i>NOT NULL</i>.
     */
    public void requestAccessoryTime(
            final IMelratoCommunicationProtocolResponseListener<GLRequestSystemTime, GLResponseSystemTime> aListener) {
        enqueueRequestCommand(new GLRequestSystemTime(), aListener);
    }

    /**
     * Enqueues a GLRequestSetSystemTime command.
     *
     * @param aSession
     *            The session to enqueue. <i>NOT NULL</i>.
     * @param aTime
     *            The time to set.<br/>
     *            <i>NOT NULL</i>.
     * @param aListener
     *            The listener that is called.<br/>
     *            <i>NOT NULL</i>.
     */
    public void requestAccessorySetTime(
            final LowLevelSession aSession,
            final Date aTime,
            final IMelratoCommunicationProtocolResponseListener<GLRequestSetSystemTime, GLCommandMCPack> aListener) {
        // The time is passed through unchanged; the null rule for it is set by
        // GLRequestSetSystemTime.
        enqueueRequestCommand(aSession, new GLRequestSetSystemTime(aTime), aListener);
    }

    /**
     * Enqueues a GLRequestSetSystemTime command.
     *
     * @param aTime
     *            The time to set.<br/>
     *            <i>NOT NULL</i>.
     * @param aListener
     *            The listener that is called.<br/>
     *            <i>NOT NULL</i>.
     */
    public void requestAccessorySetTime(
            final Date aTime,
            final IMelratoCommunicationProtocolResponseListener<GLRequestSetSystemTime, GLCommandMCPack> aListener) {
        enqueueRequestCommand(new GLRequestSetSystemTime(aTime), aListener);
    }

    /**
     * Enqueues a GLRequestBatteryChargeInformations command.
     *
     * @param aSession
     *            The session to enqueue. <i>NOT NULL</i>.
     * @param aListener
     *            The listener that is called.<br/>
     *            <i>NOT NULL</i>.
     */
    public void requestAccessoryBatteryPowerLevel(
            final LowLevelSession aSession,
            final IMelratoCommunicationProtocolResponseListener<GLRequestBatteryChargeInformations, GLResponseBatteryChargeInformations> aListener) {
        enqueueRequestCommand(aSession, new GLRequestBatteryChargeInformations(), aListener);
    }

    /**
     * Enqueues a GLRequestBatteryChargeInformations command.
     *
     * @param aListener
     *            The listener that is called.<br/>
     *            <i>NOT NULL</i>.
     */
    public void requestAccessoryBatteryPowerLevel(
            final IMelratoCommunicationProtocolResponseListener<GLRequestBatteryChargeInformations, GLResponseBatteryChargeInformations> aListener) {
        enqueueRequestCommand(new GLRequestBatteryChargeInformations(), aListener);
    }

    /**
     * Enqueues a GLRequestBootloaderVersion command.
     *
     * @param aSession
     *            The session to enqueue. <i>NOT NULL</i>.
     * @param aListener
     *            The listener that is called.<br/>
     *            <i>NOT NULL</i>.
     */
    public void requestAccessoryBootloaderVersion(
            final LowLevelSession aSession,
            final IMelratoCommunicationProtocolResponseListener<GLRequestBootloaderVersion, GLResponseBootloaderVersion> aListener) {
        enqueueRequestCommand(aSession, new GLRequestBootloaderVersion(), aListener);
    }

    /**
     * Enqueues a GLRequestBootloaderVersion command.
     *
     * @param aListener
     *            The listener that is called.<br/>
     *            <i>NOT NULL</i>.
     */
    public void requestAccessoryBootloaderVersion(
            final IMelratoCommunicationProtocolResponseListener<GLRequestBootloaderVersion, GLResponseBootloaderVersion> aListener) {
        enqueueRequestCommand(new GLRequestBootloaderVersion(), aListener);
    }

    /**
     * Enqueues a GLRequestAccessBootloader command.
     *
     * @param aSession
     *            The session to enqueue. <i>NOT NULL</i>.
     * @param aListener
     *            The listener that is called.<br/>
     *            <i>NOT NULL</i>.
     */
    public void requestAccessoryAccessBootloader(
            final LowLevelSession aSession,
            final IMelratoCommunicationProtocolResponseListener<GLRequestAccessBootloader, GLCommandMCPack> aListener) {
        // Bootloader access exists only with an explicit session; there is no session-less
        // overload.
        enqueueRequestCommand(aSession, new GLRequestAccessBootloader(), aListener);
    }

}
