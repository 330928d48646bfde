/*
 * Holds the server-side id of a removed event together with its type and a local id. The local id
 * starts at -1 in both non-copy constructors and has no setter, and the copy constructor copies
 * all three fields.
 */
package com.melrato.vitadock.models;

public class RemovedEventDataServerId {
	protected long mId;

	protected int mType;

	protected String mServerId;

	public RemovedEventDataServerId() {
		mId = -1L;
		mType = -1;
		mServerId = null;
	}

	public RemovedEventDataServerId(int type, String serverId) {
		mId = -1L;
		mType = type;
		mServerId = serverId;
	}
	
	public RemovedEventDataServerId(RemovedEventDataServerId removedEventDataServerId){
		mId = removedEventDataServerId.mId;
		mType = removedEventDataServerId.mType;
		mServerId = removedEventDataServerId.mServerId;
	}

	public String getRemovedEventDataServerId() {
		return mServerId;
	}

	public int getType() {
		return mType;
	}

	public long getId() {
		return mId;
	}
}
