/*
 * Translates the target-scale lingo of the Melrato communication protocol between raw bytes and
 * typed command objects, and lets callers send requests in that lingo. parseRawCommand reads a
 * leading command-ID byte and hands the rest of the buffer to the matching TS class factory. The
 * response-classification methods tell the inherited request machinery how replies are matched:
 * isFinalResponse keeps an exchange open for continuous balance streams and multi-package stored
 * measurements. The public request methods each build a fresh request object and pass it, with the
 * caller's listener, to the inherited enqueueRequestCommand. This class holds no state of its own.
 */
package com.melrato.vitadock.accessories.mcp.lingo.targetscale;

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
import com.melrato.vitadock.accessories.mcp.lingo.general.GLCommandMCPack;

import java.nio.ByteBuffer;

public class TargetScaleModule extends AbstractMelratoCommunicationProtocolModule
{
	////////////////////////////////////////////////////////////////////////////////////////////////
	//
	// CONSTRUCTORS
	//
	////////////////////////////////////////////////////////////////////////////////////////////////
	public TargetScaleModule(IMelratoCommunicationProtocolRequestEnqueuer aEnqueuer)
	{
		// The enqueuer is handed only to the superclass; nothing here stores it.
		super(aEnqueuer);
	}



	@Override
	public MelratoCommunicationProtocolLingo getModuleLingo()
	{
		// Identifies which lingo's traffic is routed to this module.
		return MelratoCommunicationProtocolLingo.TARGET_SCALE;
	}



	@Override
	public IMelratoCommunicationProtocolRequest parseRawCommand(ByteBuffer aBuffer) throws LowLevelException
	{
		ITSRequest tsc;

		// Precondition: the buffer's position is at the command-ID byte. get() advances the
		// position by one, so each factory below starts reading at the payload; with no bytes
		// remaining, get() throws BufferUnderflowException.
		byte rawCommandID = aBuffer.get();
		TSCommandID commandID = TSCommandID.fromByte(rawCommandID);

		switch (commandID)
		{
			case REQUEST_LINGO_PROTOCOL_VERSION:
				tsc = TSRequestLingoVersion.createFromByteBuffer(aBuffer);
				break;
			case RESPONSE_LINGO_PROTOCOL_VERSION:
				tsc = TSResponseLingoVersion.createFromByteBuffer(aBuffer);
				break;
			case REQUEST_GET_USER_INFO:
				tsc = TSRequestUserInformations.createFromByteBuffer(aBuffer);
				break;
			case RESPONSE_USER_INFO:
				tsc = TSResponseUserInformations.createFromByteBuffer(aBuffer);
				break;
			case REQUEST_SET_USER_INFO:
				tsc = TSRequestSetUserInformations.createFromByteBuffer(aBuffer);
				break;
			case ACKNOWLEDGE_USER_INFO:
				tsc = TSResponseAcknowlagedUserInformations.createFromByteBuffer(aBuffer);
				break;
			case REQUEST_FREE_USER_ID:
				tsc = TSRequestNewUserID.createFromByteBuffer(aBuffer);
				break;
			case RESPONSE_FREE_USER_ID:
				tsc = TSResponseNewUserID.createFromByteBuffer(aBuffer);
				break;
			case REQUEST_ADD_USER_INFO:
				// Some recognised command IDs, such as add-user here and the display-text and
				// avatar IDs below, have no parser and make this method return null with only the
				// ID byte consumed, so callers must handle a null result.
				tsc = null;
				break;
			case REQUEST_DELETE_USER_INFO:
				tsc = TSRequestDeleteUserInformations.createFromByteBuffer(aBuffer);
				break;
			case REQUEST_GET_MEASUREMENTS:
				tsc = TSRequestStoredMeasurements.createFromByteBuffer(aBuffer);
				break;
			case RESPONSE_MEASUREMENTS:
				tsc = TSResponseStoredMeasurments.createFromByteBuffer(aBuffer);
				break;
			case REQUEST_LIVE_MEASUREMENT:
				tsc = TSRequestLiveMeasurements.createFromByteBuffer(aBuffer);
				break;
			case RESPONSE_LIVE_MEASUREMENT:
				tsc = TSResponseLiveMeasurments.createFromByteBuffer(aBuffer);
				break;
			case REQUEST_GET_RING_DATA:
				tsc = TSRequestRingData.createFromByteBuffer(aBuffer);
				break;
			case RESPONSE_RING_DATA:
				tsc = TSResponseRingData.createFromByteBuffer(aBuffer);
				break;
			case REQUEST_SET_RING_DATA:
				tsc = TSRequestSetRingData.createFromByteBuffer(aBuffer);
				break;
			case SCALE_ERROR:
				tsc = TSCommandScaleError.createFromByteBuffer(aBuffer);
				break;
			case REQUEST_GET_DISPLAY_TEXT:
				tsc = null;
				break;
			case RESPONSE_DISPLAY_TEXT:
				tsc = null;
				break;
			case REQUEST_SET_DISPLAY_TEXT:
				tsc = TSRequestSetDisplayText.createFromByteBuffer(aBuffer);
				break;
			case REQUEST_AVATAR_ID:
				tsc = null;
				break;
			case RESPONSE_AVATAR_ID:
				tsc = null;
				break;
			case REQUEST_AVATAR_IMAGE_LIMITS:
				tsc = null;
				break;
			case RESPONSE_AVATAR_IMAGE_LIMITS:
				tsc = null;
				break;
			case REQUEST_SET_AVATAR_IMAGE:
				tsc = null;
				break;
			case REQUEST_BALANCE_DATA:
				tsc = TSRequestLiveBalanceData.createFromByteBuffer(aBuffer);
				break;
			case RESPONSE_BALANCE_DATA:
				tsc = TSResponseLiveBalanceData.createFromByteBuffer(aBuffer);
				break;

			default:
				// Any TSCommandID constant without a case above is rejected as a bad parameter
				// rather than returned as null.
				throw new LowLevelException(LowLevelStatus.BAD_PARAMETER);
		}

		return tsc;
	}



	@Override
	public boolean isResponse(IMelratoCommunicationProtocolRequest aCommand)
	{
		// Classification rests only on the ITSResponse marker interface, not on the command ID.
		return aCommand instanceof ITSResponse;
	}



	@Override
	public boolean doesRequireMCPCommandConfirmation(IMelratoCommunicationProtocolRequest aCommand)
	{
		// Every command of this lingo asks for confirmation, whatever its type.
		return true;
	}



	@Override
	public boolean isFinalResponse(IMelratoCommunicationProtocolRequest aCommand, IMelratoCommunicationProtocolResponse aCommandResponse)
	{
		// Defaults to final, so a null response and every response type other than the two checked
		// below end the exchange.
		boolean isFinal = true;

		if (aCommandResponse != null)
		{
			// Balance data can stream: the exchange stays open when the originating request is a
			// TSRequestLiveBalanceData whose isContinous is true, and ends when it is false.
			if (aCommandResponse instanceof TSResponseLiveBalanceData)
			{
				if (aCommand instanceof TSRequestLiveBalanceData)
				{
					TSRequestLiveBalanceData ts = (TSRequestLiveBalanceData) aCommand;
	
					if (ts.isContinous())
					{
						isFinal = false;
					}
				}
				else
				{
					// A balance response matched to any other kind of request is never treated as
					// final.
					isFinal = false;
				}
			}
			else if (aCommandResponse instanceof TSResponseStoredMeasurments)
			{
				TSResponseStoredMeasurments ts = (TSResponseStoredMeasurments) aCommandResponse;

				// Package indices are zero-based, so only the last one is final: with
				// getPackagesNumber() 3, packages 0 and 1 give 0<2 and 1<2 (not final) and package
				// 2 gives 2<2 false (final). With a count of 0, package 0 gives 0<-1 false, so it
				// ends the exchange at once.
				if (ts.getPackage() < (ts.getPackagesNumber() - 1))
				{
					isFinal = false;
				}
			}
		}

		return isFinal;
	}



	@Override
	public void requestAccessoryLingoVersion(LowLevelSession aSession, IMelratoCommunicationProtocolResponseListener<IMelratoCommunicationProtocolRequestLingoVersion, IMelratoCommunicationProtocolResponseLingoVersion> aListener)
	{
		// Each request below comes in two overloads, one sending on the given LowLevelSession and
		// one without a session; both build a new request object per call.
		enqueueRequestCommand(aSession, new TSRequestLingoVersion(), aListener);
	}



	@Override
	public void requestAccessoryLingoVersion(IMelratoCommunicationProtocolResponseListener<IMelratoCommunicationProtocolRequestLingoVersion, IMelratoCommunicationProtocolResponseLingoVersion> aListener)
	{
		enqueueRequestCommand(new TSRequestLingoVersion(), aListener);
	}



	/**
	 * Asks the scale for the stored profile of the given user ID; the reply arrives as
	 * TSResponseUserInformations.
	 */
	public void requestAccessoryUserInformations(LowLevelSession aSession, short aTSUserID, IMelratoCommunicationProtocolResponseListener<TSRequestUserInformations, TSResponseUserInformations> aListener)
	{
		enqueueRequestCommand(aSession, new TSRequestUserInformations(aTSUserID), aListener);
	}



	public void requestAccessoryUserInformations(short aTSUserID, IMelratoCommunicationProtocolResponseListener<TSRequestUserInformations, TSResponseUserInformations> aListener)
	{
		enqueueRequestCommand(new TSRequestUserInformations(aTSUserID), aListener);
	}



	/**
	 * Profile values are forwarded unchanged to the request constructor, which owns their
	 * encoding; the scale answers with TSResponseAcknowlagedUserInformations.
	 */
	public void requestAccessorySetUserInformations(LowLevelSession aSession, short aTSUserID, String aName, short aAge, short aHeight, int aWeight, byte aSex, boolean aIsAthletics, IMelratoCommunicationProtocolResponseListener<TSRequestSetUserInformations, TSResponseAcknowlagedUserInformations> aListener)
	{
		enqueueRequestCommand(aSession, new TSRequestSetUserInformations(aTSUserID, aName, aAge, aHeight, aWeight, aSex, aIsAthletics), aListener);
	}



	public void requestAccessorySetUserInformations(short aTSUserID, String aName, short aAge, short aHeight, int aWeight, byte aSex, boolean aIsAthletics, IMelratoCommunicationProtocolResponseListener<TSRequestSetUserInformations, TSResponseAcknowlagedUserInformations> aListener)
	{
		enqueueRequestCommand(new TSRequestSetUserInformations(aTSUserID, aName, aAge, aHeight, aWeight, aSex, aIsAthletics), aListener);
	}



	/**
	 * Takes no arguments; the reply carries the ID the scale offers for a new user.
	 */
	public void requestAccessoryNewUserID(LowLevelSession aSession, IMelratoCommunicationProtocolResponseListener<TSRequestNewUserID, TSResponseNewUserID> aListener)
	{
		enqueueRequestCommand(aSession, new TSRequestNewUserID(), aListener);
	}



	public void requestAccessoryNewUserID(IMelratoCommunicationProtocolResponseListener<TSRequestNewUserID, TSResponseNewUserID> aListener)
	{
		enqueueRequestCommand(new TSRequestNewUserID(), aListener);
	}


	/**
	 * The reply type is the general lingo's GLCommandMCPack rather than a target-scale response.
	 */
	public void requestAccessoryDeleteUser(LowLevelSession aSession, short aTSUserID, IMelratoCommunicationProtocolResponseListener<TSRequestDeleteUserInformations, GLCommandMCPack> aListener)
	{
		enqueueRequestCommand(aSession, new TSRequestDeleteUserInformations(aTSUserID), aListener);
	}



	public void requestAccessoryDeleteUser(short aTSUserID, IMelratoCommunicationProtocolResponseListener<TSRequestDeleteUserInformations, GLCommandMCPack> aListener)
	{
		enqueueRequestCommand(new TSRequestDeleteUserInformations(aTSUserID), aListener);
	}



	/**
	 * The reply may span several TSResponseStoredMeasurments packages; isFinalResponse reports
	 * non-final until the package index reaches the last one.
	 */
	public void requestAccessoryStoredMeasurements(LowLevelSession aSession, short aTSUserID, IMelratoCommunicationProtocolResponseListener<TSRequestStoredMeasurements, TSResponseStoredMeasurments> aListener)
	{
		enqueueRequestCommand(aSession, new TSRequestStoredMeasurements(aTSUserID), aListener);
	}



	public void requestAccessoryStoredMeasurements(short aTSUserID, IMelratoCommunicationProtocolResponseListener<TSRequestStoredMeasurements, TSResponseStoredMeasurments> aListener)
	{
		enqueueRequestCommand(new TSRequestStoredMeasurements(aTSUserID), aListener);
	}



	/**
	 * Requests live measurement data for the given user ID, answered by TSResponseLiveMeasurments.
	 */
	public void requestAccessoryLiveMeasurements(LowLevelSession aSession, short aTSUserID, IMelratoCommunicationProtocolResponseListener<TSRequestLiveMeasurements, TSResponseLiveMeasurments> aListener)
	{
		enqueueRequestCommand(aSession, new TSRequestLiveMeasurements(aTSUserID), aListener);
	}



	public void requestAccessoryLiveMeasurements(short aTSUserID, IMelratoCommunicationProtocolResponseListener<TSRequestLiveMeasurements, TSResponseLiveMeasurments> aListener)
	{
		enqueueRequestCommand(new TSRequestLiveMeasurements(aTSUserID), aListener);
	}



	/**
	 * Reads the state of the ring selected by aRingNumber.
	 */
	public void requestAccessoryRingData(LowLevelSession aSession, byte aRingNumber, IMelratoCommunicationProtocolResponseListener<TSRequestRingData, TSResponseRingData> aListener)
	{
		enqueueRequestCommand(aSession, new TSRequestRingData(aRingNumber), aListener);
	}



	public void requestAccessoryRingData(byte aRingNumber, IMelratoCommunicationProtocolResponseListener<TSRequestRingData, TSResponseRingData> aListener)
	{
		enqueueRequestCommand(new TSRequestRingData(aRingNumber), aListener);
	}



	/**
	 * aARGBColor is a packed ARGB int passed as-is; like deletion, the reply is a general-lingo
	 * GLCommandMCPack.
	 */
	public void requestAccessorySetRingData(LowLevelSession aSession, byte aRingNumber, boolean aRingEnabled, int aARGBColor, IMelratoCommunicationProtocolResponseListener<TSRequestSetRingData, GLCommandMCPack> aListener)
	{
		enqueueRequestCommand(aSession, new TSRequestSetRingData(aRingNumber, aRingEnabled, aARGBColor), aListener);
	}



	public void requestAccessorySetRingData(byte aRingNumber, boolean aRingEnabled, int aARGBColor, IMelratoCommunicationProtocolResponseListener<TSRequestSetRingData, GLCommandMCPack> aListener)
	{
		enqueueRequestCommand(new TSRequestSetRingData(aRingNumber, aRingEnabled, aARGBColor), aListener);
	}



	/**
	 * aState goes to the TSRequestLiveBalanceData constructor; whatever that request's isContinous
	 * then reports decides in isFinalResponse whether each balance response ends the exchange.
	 */
	public void requestAccessoryLiveBalanceData(LowLevelSession aSession, boolean aState, IMelratoCommunicationProtocolResponseListener<TSRequestLiveBalanceData, TSResponseLiveBalanceData> aListener)
	{
		enqueueRequestCommand(aSession, new TSRequestLiveBalanceData(aState), aListener);
	}



	public void requestAccessoryLiveBalanceData(boolean aState, IMelratoCommunicationProtocolResponseListener<TSRequestLiveBalanceData, TSResponseLiveBalanceData> aListener)
	{
		enqueueRequestCommand(new TSRequestLiveBalanceData(aState), aListener);
	}
}
