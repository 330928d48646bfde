package com.melrato.vitadock.accessories.llcp;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

/**
 * Container for a session for a device.<br>
 * A LowLevelSession is identified by his sessionID.
 */
public final class LowLevelSession implements Parcelable {

    /**
     * The next session ID to hand out, shared by all sessions; it starts at 1 and is only advanced
     * from the synchronized getSession. After 0x7FFF it wraps to a negative value, so IDs can
     * repeat over a long run.
     */
    private static short LAST_USED_SESSION_ID = 0x01;

    /**
     * Session identifier.
     */
    private short mSessionID;

    /**
     * Mapping all created device sessions.
     */
    private static HashMap<String, LowLevelSession> mRegistredSessions = new HashMap<String, LowLevelSession>();

    // reading out stored information
    public static final Parcelable.Creator<LowLevelSession> CREATOR = new Parcelable.Creator<LowLevelSession>() {

        /* (non-Javadoc)
         * @see android.os.Parcelable.Creator#newArray(int)
         */
        @Override
        public LowLevelSession[] newArray(int aSize) {
            return new LowLevelSession[aSize];
        }

        /* (non-Javadoc)
         * @see android.os.Parcelable.Creator#createFromParcel(android.os.Parcel)
         */
        @Override
        public LowLevelSession createFromParcel(Parcel aParcel) {
            return new LowLevelSession(aParcel);
        }
    };

    /**
     * Creates a {@link LowLevelSession} from the given {@link android.os.Parcel} stream.<br>
     * The parcel must contain the short value of an {@link LowLevelSession}.
     *
     * @param aParcel {@link android.os.Parcel} stream with the serialized {@link LowLevelSession} information.
     */
    private LowLevelSession(Parcel aParcel) {
        // writeToParcel widens the short to an int with sign extension. Masking with 0xFFFF and
        // casting back recovers the same short, for example -1 becomes 0xFFFF and then (short) -1
        // again.
        this.mSessionID = (short) (aParcel.readInt() & 0xFFFF);
    }

    /**
     * Creates a new {@link LowLevelSession} with a individual session identifier.
     */
    private LowLevelSession() {
        // The new session takes the current counter value, and the counter then moves on by one.
        // The first session gets ID 1.
        mSessionID = LAST_USED_SESSION_ID++;
    }

    /**
     * Returning the session identifier.<br>
     * The session id is realized with a {@link Short} value, so it is threaded as an short identifier.
     *
     * @return session id for the new session identifier.
     */
    public short asShort() {
        return mSessionID;
    }

    /* (non-Javadoc)
     * @see android.os.Parcelable#describeContents()
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /* (non-Javadoc)
     * @see android.os.Parcelable#writeToParcel(android.os.Parcel, int)
     */
    @Override
    public void writeToParcel(Parcel aParcel, int aFlags) {
        // The ID is written as an int and narrowed back to a short by the Parcel constructor; the
        // two must stay in matching order.
        aParcel.writeInt(mSessionID);
    }

    /**
     * Getting the unique low level session for a given device session identifier.<br>
     * The given value of the device session identifier could be null! this is interpreted
     * as an empty session identifier.
     *
     * @param aSessionName unique device session identifier.
     * @return the new session for the device.
     */
    public synchronized static LowLevelSession getSession(String aSessionName) {
        // define the accessory name in valid range!
        aSessionName = (aSessionName == null) ? "" : aSessionName;

        // test for registered session
        LowLevelSession accessorySession = mRegistredSessions.get(aSessionName);

        // set new accessory session, if there is no registered session for this accessory
        if (accessorySession == null) {
            accessorySession = new LowLevelSession();
            mRegistredSessions.put(aSessionName, accessorySession);
        }

        // returning accessory session
        return accessorySession;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object aObject) {
        // Equality is by ID only, so a session read back from a parcel equals the registered one.
        // hashCode is not overridden.
        return (aObject != null && aObject instanceof LowLevelSession && ((LowLevelSession) aObject).asShort() == this.asShort());
    }

    /**
     * Looking for a session with the given ID.<br>
     * The {@link LowLevelSession} has a unique session identifier, in order to map the device to the server.
     *
     * @param aSessionID the session identifier, that is asked for
     * @return the found session or null, if there is no session with the given identifier.
     */
    public synchronized static LowLevelSession lookForSessionWithID(short aSessionID) {
        // defining result
        LowLevelSession result = null;

        // looking for the session with the ID
        for (Map.Entry<String, LowLevelSession> iSessionEntry : mRegistredSessions.entrySet()) {
            // test id
            if (iSessionEntry.getValue().asShort() == aSessionID) {
                result = iSessionEntry.getValue();
                break;
            }
        }

        // returning result
        return result;
    }

    /**
     * Releases the {@link LowLevelSession} for a given session, that be closed/exited.<br>
     * After that, the current {@link LowLevelSession} is just an old object without any impact to
     * an other device communication session.
     *
     * @param aSession the closing session with it's information.
     */
    public synchronized static void releaseAccessorySession(LowLevelSession aSession) {
        String sessionName = null;

        // looking for the accessory session
        for (Map.Entry<String, LowLevelSession> iSessionEntry : mRegistredSessions.entrySet()) {
            // test id
            if (iSessionEntry.getValue().asShort() == aSession.asShort()) {
                sessionName = iSessionEntry.getKey();
                break;
            }
        }

        // remove from registered list, if session name is set
        if (sessionName != null) {
            mRegistredSessions.remove(sessionName);
        }
    }

    /**
     * Releases the {@link LowLevelSession} for a given session name, that be closed/exited.<br>
     * After that, the current {@link LowLevelSession} is just an old object without any impact to
     * an other device communication session.
     *
     * @param aSessionName open device session name.
     */
    public synchronized static void releaseAccessorySession(String aSessionName) {
        // define the accessory name in valid range!
        aSessionName = (aSessionName == null) ? "" : aSessionName;

        // test for registered session
        mRegistredSessions.remove(aSessionName);
    }
}
