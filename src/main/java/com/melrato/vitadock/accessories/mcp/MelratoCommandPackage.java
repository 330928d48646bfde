package com.melrato.vitadock.accessories.mcp;

import com.melrato.vitadock.accessories.llcp.LowLevelSession;

/**
 * Tuple object that holds command and response listener to a certain request and retrieves the response.
 *
 */
public class MelratoCommandPackage<Q extends IMelratoCommunicationProtocolRequest, A extends IMelratoCommunicationProtocolResponse> {
    private Q mCommand;
    private A mCommandResponse;
    private Throwable mException;
    /**
     * mIsSet tells whether set stored a result; mInvalidated stops later results from being
     * stored.
     */
    private boolean mIsSet;
    private boolean mInvalidated;
    private IMelratoCommunicationProtocolResponseListener<Q, A> mListener;
    /**
     * Stays null until setSendTimeStamp is called.
     */
    private Long mSendTimeStamp;
    private LowLevelSession mSession;

    public MelratoCommandPackage(final LowLevelSession aSession, final Q aCommand, final IMelratoCommunicationProtocolResponseListener<Q, A> aListener) {
        mCommand = aCommand;
        mListener = aListener;
        mSession = aSession;
    }

    public IMelratoCommunicationProtocolRequest getCommand() {
        return mCommand;
    }

    public IMelratoCommunicationProtocolResponseListener<Q, A> getListener() {
        return mListener;
    }

    public LowLevelSession getSession() {
        return mSession;
    }

    public A getCommandResponse() {
        return mCommandResponse;
    }

    public Long getSendTimeStamp() {
        return mSendTimeStamp;
    }

    public void setSendTimeStamp(long aSendTimeStamp) {
        mSendTimeStamp = aSendTimeStamp;
    }

    /**
     * Checks for a result and closes the package in one synchronized step; after this, set stores
     * nothing.
     */
    public synchronized boolean isSetAndInvalidate() {
        mInvalidated = true;
        return mIsSet;
    }

    public synchronized boolean isInvalidated() {
        return mInvalidated;
    }

    /**
     * Stores the result only while the package is not invalidated, and returns false if it was
     * dropped. It is synchronized, so it cannot interleave with isSetAndInvalidate.
     */
    public synchronized boolean set(A aCommandResponse, Throwable aException) {
        if (!mInvalidated) {
            mIsSet = true;
            mCommandResponse = aCommandResponse;
            mException = aException;
        }
        return !mInvalidated;
    }

    public Throwable getException() {
        return mException;
    }
}
