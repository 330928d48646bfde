package com.melrato.vitadock.fsm;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import junit.framework.Assert;
import com.melrato.vitadock.datautils.CommonConstants;

/**
 * <p>
 * This holds an instance of a state
 * </p>
 */
public class StateMachine<T> implements Handler.Callback {

    /**
     * Starts null; changeState calls exit on it unchecked, so a current state must be set through
     * setmCurrentState before the first change.
     */
    private State<T> mCurrentState;
    private State<T> mPreviousState;

  /*/
   * Global state also executes every step of the machine
   */
    private State<T> mGlobalState;

    private T mOwner;


    public StateMachine(final T aOwner) {
        mOwner = aOwner;
    }

    /**
     * Global state runs before the current state on each step; either may be null and is then
     * skipped.
     */
    public void update() {
        if (mGlobalState != null) {
            mGlobalState.execute(mOwner);
        }

        if (mCurrentState != null) {
            mCurrentState.execute(mOwner);
        }
    }


  /*/
   * change to a new state
   */
    public void changeState(State<T> newState) {
        Assert.assertNotNull(newState);
        // Logs the class name of the state being entered under the tag AWA.
        Log.i(CommonConstants.DEBUG_LOG_TAG, "ChangeStae:"+newState.getClass().getName());

        // Order matters: the previous state is remembered and exited before the new one is
        // entered, so exit never sees the new state as current.
        mPreviousState = mCurrentState;
        mCurrentState.exit(mOwner);
        mCurrentState = newState;
        mCurrentState.enter(mOwner);
    }

  /*/
   * change state back to the previous state
   */
    public void revertToPreviousState() {
        // If no change has happened yet the previous state is null and the assertion in
        // changeState fails.
        changeState(mPreviousState);
    }


  /*/
   * returns true if the current state's type is equal to the type of the
   * class passed as a parameter.
   */
    public boolean isInState(Class<? extends State<T>> aState) {
        // Compares the exact class, so a subclass of aState does not count as being in that state.
        return mCurrentState.getClass() == aState;
    }


  /*/
   * accepts a message from another agent and directs it to the correct
   * procedure
   */
    @Override
    public boolean handleMessage(final Message aMsg) {
        // A message goes to the current state only; the global state receives it only when no
        // current state is set. Returns false when neither exists.
        boolean result = true;
        if (mCurrentState != null) {
            mCurrentState.handleMessage(aMsg);
        }
        else if (mGlobalState != null) {
            mGlobalState.handleMessage(aMsg);
        }
        else
            result = false;
        return result;
    }

    public State<T> getmCurrentState() {
        return mCurrentState;
    }

    public void setmCurrentState(State<T> aCurrentState) {
        this.mCurrentState = aCurrentState;
    }

    public State<T> getmPreviousState() {
        return mPreviousState;
    }

    public void setmPreviousState(State<T> aPreviousState) {
        this.mPreviousState = aPreviousState;
    }

    public State<T> getmGlobalState() {
        return mGlobalState;
    }

    public void setmGlobalState(State<T> aGlobalState) {
        this.mGlobalState = aGlobalState;
    }
}
