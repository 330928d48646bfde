/*
 * Extends the event record with two server-side values, an update time and an active flag. The
 * constructor passes the shared fields to the parent constructor, stores the two extra values, and
 * plain getters read them back.
 */
package com.melrato.vitadock.sync.model;

import com.melrato.vitadock.models.CommentData;
import com.melrato.vitadock.models.EventData;
import com.melrato.vitadock.models.MeasurmentData;

public class EventDataServer extends EventData {

    private static final long serialVersionUID = 1787488491650846630L;

    protected long mUpdateDate;
    protected boolean mIsActive;

    public EventDataServer(long date, int type, MeasurmentData object, CommentData commentData, String serverID, long updateDate, boolean isActive, int version) {
        super(date, type, object, commentData, serverID, version);
        mUpdateDate = updateDate;
        mIsActive = isActive;
    }

    public long getUpdateDate() {
        return mUpdateDate;
    }

    public boolean isActive() {
        return mIsActive;
    }
}
