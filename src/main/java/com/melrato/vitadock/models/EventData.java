/*
 * Ties one dated event to an optional measurement and comment, keeping each linked object
 * alongside its storage id. It also carries sync fields: a server-side event id, a local account
 * server id and a version. Long.MIN_VALUE in the date marks an event not yet filled in; isValid
 * tests for it, and getDate and setDate assert against it. The setters for the linked objects copy
 * the object's current id into the matching id field, so set the object after it has its id. All
 * constructors end in the ten-argument one.
 */
package com.melrato.vitadock.models;

import java.io.Serializable;

import junit.framework.Assert;

public class EventData implements Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * Version given to events built without an explicit version.
     */
    public static final int FIRST_VERSION = 1;

    /**
     * Long.MIN_VALUE means unset; see isValid.
     */
    protected long mDate;
    protected int mType;
    protected long mId;

    protected long mMeasurmentId;
    protected MeasurmentData mMeasurment;

    protected long mCommentId;
    protected CommentData mComment;

    protected String mEventServerId;
    protected int mLocalAccountServerId;

    protected int mVersion;

    public EventData()
    {
        // Builds with a null measurement and comment, all ids at -1 and the date at
        // Long.MIN_VALUE, so isValid returns false.
        this(Long.MIN_VALUE, -1, -1, -1, null, -1, null);
    }

    public EventData(long date, int type, long id, long measurmentId, MeasurmentData measurment, long commentId, CommentData comment)
    {
        this(date, type, id, measurmentId, measurment, commentId, comment, null, -1, FIRST_VERSION);
    }

    public EventData(EventData ed)
    {
        // Shallow copy: the measurement and comment objects are shared with the source, so
        // changing one through the copy changes the other.
        this(ed.mDate, ed.mType, ed.mId, ed.mMeasurmentId, ed.mMeasurment, ed.mCommentId, ed.mComment, ed.mEventServerId, ed.mLocalAccountServerId,
             ed.mVersion);
    }

    public EventData(long date, int type, MeasurmentData measurment)
    {
        // Reads the id from measurment, so a null argument throws NullPointerException. A new
        // empty CommentData is attached, with comment id -1.
        this(date, type, -1, measurment.getId(), measurment, -1, new CommentData());
    }

    public EventData(long date, int type, MeasurmentData measurment, CommentData commentData)
    {
        this(date, type, -1, measurment.getId(), measurment, commentData.getId(), commentData);
    }

    public EventData(long date, int type, MeasurmentData measurment, CommentData commentData, String serverId, int version)
    {
        // Sets both link ids and the local account server id to -1 regardless of the ids carried
        // by the given objects; the server id and version come from the caller.
        this(date, type, -1, -1, measurment, -1, commentData, serverId, -1, version);
    }

    public EventData(long date, int type, long id, long measurmentId, MeasurmentData measurment, long commentId, CommentData comment, String serverId,
                     int localAccountServerId, int version)
    {
        mDate = date;
        mType = type;
        mId = id;
        mMeasurmentId = measurmentId;
        mMeasurment = measurment;
        mCommentId = commentId;
        mComment = comment;
        mEventServerId = serverId;
        mLocalAccountServerId = localAccountServerId;
        mVersion = version;
    }

    @Override
    public String toString()
    {
        return "EventData [mDate=" + mDate + ", mType=" + mType + ", mId=" + mId + ", mMeasurmentId=" + mMeasurmentId + ", mMeasurment=" + mMeasurment
                       + ", mCommentId=" + mCommentId + ", mComment=" + mComment + ", mServerId=" + mEventServerId + ", mVersion=" + mVersion + "]";
    }

    public long getMeasurmentId()
    {
        return mMeasurmentId;
    }

    public boolean isValid()
    {
        // Returns true once a real date is stored; the default constructor leaves it false.
        return mDate != Long.MIN_VALUE;
    }

    public long getDate()
    {
        // junit's Assert throws AssertionFailedError at runtime when the date is unset, so check
        // isValid first.
        Assert.assertTrue(mDate != Long.MIN_VALUE);
        return mDate;
    }

    public void setDate(long date)
    {
        Assert.assertTrue(date != Long.MIN_VALUE);
        mDate = date;
    }

    public int getType()
    {
        return mType;
    }

    public void setType(int type)
    {
        mType = type;
    }

    public long getId()
    {
        return mId;
    }

    public void setId(long id)
    {
        mId = id;
    }

    public void setMeasurmentId(long relId)
    {
        mMeasurmentId = relId;
    }

    public MeasurmentData getMeasurment()
    {
        return mMeasurment;
    }

    public void setMeasurment(MeasurmentData measurment)
    {
        mMeasurment = measurment;
        // Dereferences the argument, so passing null throws. The id is taken as the measurement
        // holds it now, so a later id change on that object is not reflected here.
        mMeasurmentId = measurment.getId();
    }

    public long getCommentId()
    {
        return mCommentId;
    }

    public void setCommentId(long commentId)
    {
        mCommentId = commentId;
    }

    public CommentData getComment()
    {
        return mComment;
    }

    public void setComment(CommentData comment)
    {
        mComment = comment;

        // A null comment clears the object but keeps the previous mCommentId.
        if (comment != null)
        {
            mCommentId = comment.getId();
        }
    }

    public String getEventServerId()
    {
        return mEventServerId;
    }

    public void setEventServerId(String mServerId)
    {
        this.mEventServerId = mServerId;
    }

    public int getLocalAccountServerId()
    {
        return mLocalAccountServerId;
    }

    public void setLocalAccountServerId(int mLocalAccountServerId)
    {
        this.mLocalAccountServerId = mLocalAccountServerId;
    }

    public int getVersion()
    {
        return mVersion;
    }

    public void setVersion(int mVersion)
    {
        this.mVersion = mVersion;
    }

    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((mComment == null) ? 0 : mComment.hashCode());
        result = prime * result + (int)(mCommentId ^ (mCommentId >>> 32));
        result = prime * result + (int)(mDate ^ (mDate >>> 32));
        result = prime * result + (int)(mId ^ (mId >>> 32));
        result = prime * result + ((mMeasurment == null) ? 0 : mMeasurment.hashCode());
        result = prime * result + (int)(mMeasurmentId ^ (mMeasurmentId >>> 32));
        // mLocalAccountServerId is left out, which is allowed because hashCode may ignore fields
        // that equals checks.
        result = prime * result + (mEventServerId != null ? mEventServerId.hashCode() : 0);
        result = prime * result + mType;
        result = prime * result + mVersion;
        return result;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj) return true;
        if (obj == null) return false;
        if (!(obj instanceof EventData)) return false;
        EventData other = (EventData)obj;
        if (mComment == null)
        {
            if (other.mComment != null) return false;
        } else if (!mComment.equals(other.mComment)) return false;
        if (mCommentId != other.mCommentId) return false;
        if (mDate != other.mDate) return false;
        if (mId != other.mId) return false;
        if (mMeasurment == null)
        {
            if (other.mMeasurment != null) return false;
        } else if (!mMeasurment.equals(other.mMeasurment)) return false;
        if (mMeasurmentId != other.mMeasurmentId) return false;
        if (mType != other.mType) return false;
        if (mVersion != other.mVersion) return false;
        // Because of the else-if chain, mLocalAccountServerId is compared only when both server
        // ids are non-null and equal. For example, with both server ids null, events that differ
        // only in local account server id are equal.
        if (mEventServerId == null)
        {
            if (other.mEventServerId != null) return false;
        } else if (!mEventServerId.equals(other.mEventServerId)) return false;
        else if (mLocalAccountServerId != other.mLocalAccountServerId) return false;
        return true;
    }
}
