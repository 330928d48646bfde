package com.melrato.vitadock.utils;

/**
 * Holds one object, possibly null. The conditional setters compare by identity, so they act on the
 * very object the caller saw; BlockingObjectHolder makes them atomic.
 */
public class ObjectHolder<T> {

	private T mObject;

	public ObjectHolder() {
	}

	public ObjectHolder(T aObjectToHold) {
		mObject = aObjectToHold;
	}

	public void set(T aObjectToHold) {
		mObject = aObjectToHold;
	}

	/**
	 * Sets the object only when the holder is empty; returns whether it was set.
	 */
	public boolean setIfNull(T aObjectToHold) {
		// Passing null as the expected object means the holder is set only while it is empty.
		return setIfEqual(aObjectToHold, null);
	}

	/**
	 * Empties the holder only when it still holds aAssumedHeldObject; returns whether it did.
	 */
	public boolean setToNullIfEqual(T aAssumedHeldObject) {
		return setIfEqual(null, aAssumedHeldObject);
	}

	/**
	 * Replaces the object only when the holder still holds aAssumedHeldObject; returns whether it
	 * did.
	 */
	public boolean setIfEqual(T aNewObjectToHold, T aAssumedHeldObject) {
		// Identity, not equals: an equal but different object does not match.
		if (mObject != aAssumedHeldObject) {
			return false;
		}
		mObject = aNewObjectToHold;
		return true;
	}

	public T get() {
		return mObject;
	}
}
