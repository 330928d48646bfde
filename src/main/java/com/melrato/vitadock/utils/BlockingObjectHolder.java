/*
 * Makes the base holder's reads and writes mutually exclusive. Each overridden call delegates to
 * the superclass while holding this object's monitor, so checks and updates such as setIfEqual on
 * one holder run one thread at a time.
 */
package com.melrato.vitadock.utils;

public class BlockingObjectHolder<T> extends ObjectHolder<T> {
	
	public BlockingObjectHolder() {
		super();
	}
	
	public BlockingObjectHolder(T aObjectToHold) {
		super(aObjectToHold);
	}
	
	@Override
	public synchronized void set(T aObjectToHold) {
		super.set(aObjectToHold);
	}
	
	@Override
	public synchronized boolean setIfNull(T aObjectToHold) {
		return super.setIfNull(aObjectToHold);
	}
	
	
	@Override
	public synchronized boolean setToNullIfEqual(T aAssumedHeldObject) {
		return super.setToNullIfEqual(aAssumedHeldObject);
	}
	
	
	@Override
	public synchronized boolean setIfEqual(T aNewObjectToHold, T aAssumedHeldObject) {
		return super.setIfEqual(aNewObjectToHold, aAssumedHeldObject);
	}
	
	
	@Override
	public synchronized T get() {
		return super.get();
	}
}
