/*
 * Base listener that turns requests pushed by an accessory into calls on overridable hooks and
 * acknowledges them. onRequestReceived checks the request's type. General event messages are
 * switched on their event ID. Target-scale errors, display-text requests and general errors are
 * unpacked and passed on. It also keeps two flags, connection availability and whether a user
 * stands on the accessory, which the event branches and the connection callbacks update and the
 * two getters expose. Subclasses override only the hooks they need; the default hooks do nothing
 * or log.
 */
package com.melrato.vitadock.accessories.mcp;

import android.util.Log;

import com.melrato.vitadock.accessories.llcp.LowLevelException;
import com.melrato.vitadock.accessories.llcp.LowLevelStatus;
import com.melrato.vitadock.accessories.mcp.lingo.general.GLCommandError;
import com.melrato.vitadock.accessories.mcp.lingo.general.GLCommandEventMessage;
import com.melrato.vitadock.accessories.mcp.lingo.general.GLCommandMCPack;
import com.melrato.vitadock.accessories.mcp.lingo.general.GLErrorID;
import com.melrato.vitadock.accessories.mcp.lingo.general.GLMCPackStatusID;
import com.melrato.vitadock.accessories.mcp.lingo.targetscale.TSCommandScaleError;
import com.melrato.vitadock.accessories.mcp.lingo.targetscale.TSErrorID;
import com.melrato.vitadock.accessories.mcp.lingo.targetscale.TSRequestSetDisplayText;

public abstract class BasicMCPListener implements IMelratoCommunicationProtocolListener {

    /**
     * Written only by the step events, after the matching hook has run, so inside
     * onUserSteppedOnAccessory or onUserSteppedOffAccessory hasUserSteppedOnAccessory still
     * returns the previous state.
     */
    private boolean mUserSteppedOnAccessory;
    private boolean mConnectionAvailable = true;  // assume that we are connected at the beginning
    private static final String TAG = "Abstract Melrato Communication Protocol Listener";

    @Override
    public void onConnectionUnavailable() {
        mConnectionAvailable = false;
    }

    @Override
    public void onConnectionAvailable() {
        mConnectionAvailable = true;
    }

    @Override
    public IMelratoCommunicationProtocolResponse onRequestReceived(IMelratoCommunicationProtocolRequest aRequest) throws LowLevelException {
        // Any Throwable raised below is logged and rethrown as a COMMAND_FAILED LowLevelException,
        // so no acknowledgement is returned in that case; this includes one from a hook or from a
        // null request reaching getCommandID.
        try {
            // cast to the real class type if the command is one commonly defined
            if (aRequest instanceof GLCommandEventMessage) {
                GLCommandEventMessage eventMessage = (GLCommandEventMessage) aRequest;
                switch (eventMessage.getEventID()) {
                    case NEW_MEASURMENT_AVAILABLE:
                        onOfflineMeasurmentAvailable();
                        break;
                    case LOW_CHARGE_WARNING:
                        onAccessoryLowPowerLevel();
                        break;
                    case USER_STEPPED_ON:
                        onUserSteppedOnAccessory();
                        mUserSteppedOnAccessory = true;
                        break;
                    case USER_STEPPED_OFF:
                        onUserSteppedOffAccessory();
                        mUserSteppedOnAccessory = false;
                        break;
                    case POWER_ON:
                        onAccessoryPowerOn();
                        // The flag is set directly here, so onConnectionAvailable is not called on
                        // power-on.
                        mConnectionAvailable = true;
                        break;
                    case POWER_OFF:
                        onAccessoryPowerOff();
                        // Besides clearing the flag, onConnectionUnavailable is called so an
                        // overriding subclass is told of the lost connection too.
                        mConnectionAvailable = false;
                        onConnectionUnavailable();
                        break;
                    default:
                    // ignore
                }
            } else if (aRequest instanceof TSCommandScaleError) {
                TSCommandScaleError errorMessage = (TSCommandScaleError) aRequest;
                onTargetScaleError(errorMessage.getErrorID());
            } else if (aRequest instanceof TSRequestSetDisplayText) {
                TSRequestSetDisplayText displayText = (TSRequestSetDisplayText) aRequest;
                onTargetScaleRequestsToDisplayText(displayText.getText());
            } else if (aRequest instanceof GLCommandError) {
                GLCommandError errorMessage = (GLCommandError) aRequest;
                onError(errorMessage.getErrorID());
            }

            // Every handled request gets a success pack naming its own command ID, including
            // request types that match none of the branches above.
            return new GLCommandMCPack(GLMCPackStatusID.SUCCESS, aRequest.getCommandID());
        } catch (Throwable t) {
            Log.e(TAG, "Error while handling request!", t);
            throw new LowLevelException(LowLevelStatus.COMMAND_FAILED);
        }

    }

    protected void onUserSteppedOnAccessory() {
        // to be overridden
    }

    protected void onUserSteppedOffAccessory() {
        // to be overridden
    }

    protected void onAccessoryPowerOn() {
        //  to be overridden
    }

    protected void onAccessoryPowerOff() {
        // to be overridden
    }

    protected void onOfflineMeasurmentAvailable() {
        // to be overridden
    }

    protected void onAccessoryLowPowerLevel() {
        // to be overridden
    }

    /**
     * The two error hooks only log by default; override them to react to a specific error ID.
     */
    protected void onError(GLErrorID aErrorID) {
        Log.e(TAG, "General lingo error: " + aErrorID);
    }

    protected void onTargetScaleError(TSErrorID aErrorID) {
        Log.e(TAG, "TargetScale lingo error: " + aErrorID);
    }

    protected void onTargetScaleRequestsToDisplayText(String aText) {
        // to be overridden
    }

    public boolean isConnectionAvailable() {
        return mConnectionAvailable;
    }

    public boolean hasUserSteppedOnAccessory() {
        return mUserSteppedOnAccessory;
    }
}
