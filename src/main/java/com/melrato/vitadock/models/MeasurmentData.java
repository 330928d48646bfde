package com.melrato.vitadock.models;

import java.io.Serializable;

/**
 * Base of every measurement held by an EventData; only the database id lives here, -1 meaning the
 * measurement has no id yet.
 */
public abstract class MeasurmentData implements Serializable {

	/**
	 * A fixed id keeps measurements serialized before a field change readable as long as the
	 * fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	protected long mId = -1;

	public long getId() {
		return mId;
	}

	public void setId(long aId) {
		mId = aId;
	}
}
