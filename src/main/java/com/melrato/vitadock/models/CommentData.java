/*
 * Holds the free text and three coded attributes (activity, food time, mood) attached to an event,
 * plus a storage id. Every constructor funnels into the five-argument one, and the default leaves
 * every code and the id at -1 and the text null. equals and hashCode include the id, so a stored
 * comment and an unsaved copy with the same content are not equal.
 */
package com.melrato.vitadock.models;

import java.io.Serializable;

public class CommentData implements Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * Stays -1 until an id is assigned through setId or a constructor.
     */
    protected long mId;

    protected int mActivity;
    protected String mText;
    protected int mFoodTime;
    protected int mMood;

    public CommentData(long id, int activity, String text, int foodTime, int mood)
    {
        mId = id;
        mActivity = activity;
        mText = text;
        mFoodTime = foodTime;
        mMood = mood;
    }

    public CommentData(CommentData cd)
    {
        // Copies the text reference; String is immutable, so the copy shares nothing that can
        // change.
        this(cd.mId, cd.mActivity, cd.mText, cd.mFoodTime, cd.mMood);
    }

    public CommentData(int activity, String text, int foodTime, int mood)
    {
        this(-1, activity, text, foodTime, mood);
    }

    public CommentData()
    {
        // Delegates to the four-argument constructor, which adds -1 as the id.
        this(-1, null, -1, -1);
    }

    public long getId()
    {
        return mId;
    }

    public void setId(long mId)
    {
        this.mId = mId;
    }

    public int getActivity()
    {
        return mActivity;
    }

    public void setActivity(int activity)
    {
        this.mActivity = activity;
    }

    public String getText()
    {
        return mText;
    }

    public void setText(String text)
    {
        this.mText = text;
    }

    public int getFoodTime()
    {
        return mFoodTime;
    }

    public void setFoodTime(int foodTime)
    {
        this.mFoodTime = foodTime;
    }

    public int getMood()
    {
        return mMood;
    }

    public void setMood(int mood)
    {
        this.mMood = mood;
    }

    @Override
    public String toString()
    {
        return "CommentData [activity=" + mActivity + ", text=" + mText + ", foodTime=" + mFoodTime + ", id=" + mId + ", mood=" + mMood + "]";
    }

    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = 1;
        result = prime * result + mActivity;
        result = prime * result + mFoodTime;
        result = prime * result + (int)(mId ^ (mId >>> 32));
        result = prime * result + mMood;
        // A null text contributes 0, matching equals, which treats two null texts as equal.
        result = prime * result + ((mText == null) ? 0 : mText.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj) return true;
        if (obj == null) return false;
        if (!(obj instanceof CommentData)) return false;
        CommentData other = (CommentData)obj;
        if (mActivity != other.mActivity) return false;
        if (mFoodTime != other.mFoodTime) return false;
        if (mId != other.mId) return false;
        if (mMood != other.mMood) return false;
        // Null-safe comparison: null equals only null, and otherwise String.equals decides.
        if (mText == null)
        {
            if (other.mText != null) return false;
        } else if (!mText.equals(other.mText)) return false;
        return true;
    }
}
