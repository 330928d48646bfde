/*
 * Describes a measuring device by name, serial number and module type, with a storage id. Unlike
 * CommentData and EventData, it does not implement Serializable. The default constructor leaves
 * name and serial null and sets the id and module type to -1, and the three-argument constructor
 * also sets the id to -1. equals and hashCode compare all four fields.
 */
package com.melrato.vitadock.models;

public class DeviceInfo
{
    protected long mId;
    protected String mName;
    protected String mSerialNumber;
    protected int mModuleType;

    public DeviceInfo()
    {
        mId = -1;
        mModuleType = -1;
    }

    /**
     * Field-by-field copy; the strings are shared, which is harmless since String is immutable.
     */
    public DeviceInfo(DeviceInfo di)
    {
        mId = di.mId;
        mName = di.mName;
        mSerialNumber = di.mSerialNumber;
        mModuleType = di.mModuleType;
    }

    public DeviceInfo(String name, String serialNumber, int moduleType)
    {
        mId = -1;
        mName = name;
        mSerialNumber = serialNumber;
        mModuleType = moduleType;
    }

    public String getName()
    {
        return mName;
    }

    public void setName(String name)
    {
        mName = name;
    }

    public String getSerialNumber()
    {
        return mSerialNumber;
    }

    public void setSerialNumber(String serialNumber)
    {
        mSerialNumber = serialNumber;
    }

    public long getId()
    {
        return mId;
    }

    public void setId(long id)
    {
        mId = id;
    }

    public int getModuleType()
    {
        return mModuleType;
    }

    public void setModuleType(int mModuleType)
    {
        this.mModuleType = mModuleType;
    }

    @Override
    public String toString()
    {
        // Shows only name and serial; the id and module type are left out of the text.
        return "DeviceInfo [mName=" + mName + ", mSerialNumber=" + mSerialNumber + "]";
    }

    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = 1;
        result = prime * result + (int)(mId ^ (mId >>> 32));
        result = prime * result + mModuleType;
        result = prime * result + ((mName == null) ? 0 : mName.hashCode());
        // Each null string contributes 0, which keeps hashCode consistent with the null-safe
        // checks in equals.
        result = prime * result + ((mSerialNumber != null) ? mSerialNumber.hashCode() : 0);
        return result;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj) return true;
        if (obj == null) return false;
        if (!(obj instanceof DeviceInfo)) return false;
        DeviceInfo other = (DeviceInfo)obj;
        // Ids are compared first, so the same device saved under two different ids counts as two
        // distinct objects.
        if (mId != other.mId) return false;
        if (mModuleType != other.mModuleType) return false;
        if (mName == null)
        {
            if (other.mName != null) return false;
        } else if (!mName.equals(other.mName)) return false;
        if (mSerialNumber == null)
        {
            if (other.mSerialNumber != null) return false;
        } else if (!mSerialNumber.equals(other.mSerialNumber)) return false;
        return true;
    }
}
