package com.melrato.vitadock.accessories.llcp;

/**
 * Class as container for the {@link ILowLevelRequest} message, listener and transaction id.<br>
 */
public class LowLevelCommandPackage<T extends ILowLevelRequest> {

    /**
     * A package is matched to its reply either by a transaction ID or by a listener; each
     * constructor sets one of the two and leaves the other null.
     */
    private T mLowLevelCommand;
    private ILowLevelResponseListener<T> mResponseListener;
    /**
     * This is boxed so that null can mean no transaction ID has been assigned yet, as in the
     * listener constructor.
     */
    private Short mTransactionID;
    private ILowLevelResponse mResponse;
    private Throwable mException;
    /**
     * This is null until setSendTimeStamp is first called.
     */
    private Long mSendTimeStamp;
    /**
     * mIsSet records that a result arrived, and mInvalidated records that the package was
     * abandoned. Once invalidated, set() no longer stores anything.
     */
    private boolean mIsSet;
    private boolean mInvalidated;

    /**
     * Creates a new low level command send package.<br>
     * This package can be set to the end-device.
     *
     * @param aLowLevelCommand low Level command used for transmission.
     * @param aTransactionID identifier to corrolate response.
     */
    public LowLevelCommandPackage(T aLowLevelCommand, short aTransactionID) {
        // assign values
        mLowLevelCommand = aLowLevelCommand;
        mResponseListener = null;
        mTransactionID = aTransactionID;

        // defaults
        mIsSet = false;
        mInvalidated = false;
    }

    /**
     * Creates a new low level command send package.<br>
     *
     * @param aLowLevelCommand low Level command used for transmission.
     * @param aListener listener used to return the request.
     */
    public LowLevelCommandPackage(T aLowLevelCommand, ILowLevelResponseListener<T> aListener) {
        // assign values
        mLowLevelCommand = aLowLevelCommand;
        mResponseListener = aListener;
        // The ID stays null until setTransactionID is called, so getTransactionID can return null
        // for packages built with a listener.
        mTransactionID = null;

        // defaults
        mIsSet = false;
        mInvalidated = false;
    }

    /**
     * Returns the assigned listener to the command.<br>
     * Returning null means, the command is pasted without the listener.
     *
     * @return response listener for an low level command.
     */
    public ILowLevelResponseListener<T> getResponseListener() {
        return mResponseListener;
    }

    /**
     * Returns the command of this package.
     *
     * @return command of this package.
     */
    public T getLowLevelCommand() {
        return mLowLevelCommand;
    }

    /**
     * Returns an {@link Throwable} object, if the result from the device (communication) is corrupt.
     *
     * @return communication status code failure.
     */
    public Throwable getException() {
        return mException;
    }

    /**
     * Returning the transaction number.
     *
     * @return transaction id for the given package.
     */
    public Short getTransactionID() {
        return mTransactionID;
    }

    /**
     * Setting the transaction id for the given package.
     *
     * @param aTransactionID new transaction id.
     */
    public void setTransactionID(short aTransactionID) {
        mTransactionID = aTransactionID;
    }

    /**
     * Returning the response object of this transaction.
     *
     * @return response object from the submitted request.
     */
    public ILowLevelResponse getResponse() {
        return mResponse;
    }

    /**
     * Getting the timestamp of the last send package.
     *
     * @return time stamp of the the last send package.
     */
    public Long getSendTimeStamp() {
        return mSendTimeStamp;
    }

    /**
     * Setting the time stamp of the last send package.
     *
     * @param aSendTimeStamp time stamp of the the last send package.
     */
    public void setSendTimeStamp(long aSendTimeStamp) {
        mSendTimeStamp = aSendTimeStamp;
    }

    /**
     * Invalidates this package.
     *
     * @return true, if a response was already set for this package.
     */
    public synchronized boolean isSetAndInvalidate() {
        // Invalidation is one-way; no method sets mInvalidated back to false.
        mInvalidated = true;
        // Because this is synchronized, the caller that invalidates learns in one step whether a
        // result had already been stored before invalidation.
        return mIsSet;
    }

    /**
     * True, if the package was already invalidated.<br>
     *
     * @return true, package was invalidate and can not be sent.
     */
    public synchronized boolean isInvalidated() {
        return mInvalidated;
    }

    /**
     * Setting the system that this package is pasted to the end-device.<br>
     *
     * @param aResponse response object of a send command.
     * @param aException thrown exception, if there is a non successfully transaction.
     * @return false, if the package was already invalidated.<br>
     */
    public synchronized boolean set(ILowLevelResponse aResponse, Throwable aException) {
        // declare result
        boolean result = true;

        // don't override the first set values
        if (!mInvalidated) {
            // set that the package was send and the received response
            mIsSet = true;
            mResponse = aResponse;
            mException = aException;
        }

        // the result is equivalent to the process, if the package was sent already
        result = !mInvalidated;

        // returning result
        return result;
    }
}
