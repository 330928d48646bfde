/*
 * Describes a target-type device. It extends DeviceInfo with a short user id, a user firmware
 * version string, and a Bluetooth device name and MAC address. Copying, equality and hashing each
 * call DeviceInfo first and then add these four fields, so two instances are equal only when the
 * DeviceInfo part and all four fields match.
 */
package com.melrato.vitadock.models;

public class TargetDeviceInfo extends DeviceInfo {
	
	/**
	 * Marks that no user is assigned; the no-argument constructor starts with it.
	 */
	public static final short NO_USER_ID = -1;
	
	protected short mUserId;
	protected String mFirmwareUserVer;
	protected String mBtDeviceName;
	protected String mBtMacAddress;
	
	public TargetDeviceInfo(String deviceName, 
			String sw, 
			int moduleType, 
			short userId, 
			String firmwareUserVer, 
			String btDeviceName, 
			String btMacAddress){
		super(deviceName, sw, moduleType);
		
		this.mUserId = userId;
		this.mFirmwareUserVer = firmwareUserVer;
		this.mBtDeviceName = btDeviceName;
		this.mBtMacAddress = btMacAddress;
	}
	
	/**
	 * Leaves the three strings null.
	 */
	public TargetDeviceInfo() {
	    super();
	    mUserId = NO_USER_ID;
    }
	

    /**
     * String references are shared with the source. String is immutable, so a later setter call on
     * either object does not affect the other.
     */
    public TargetDeviceInfo(TargetDeviceInfo targetDeviceInfo) {
        super(targetDeviceInfo);
        
        this.mUserId = targetDeviceInfo.mUserId;
        this.mFirmwareUserVer = targetDeviceInfo.mFirmwareUserVer;
        this.mBtDeviceName = targetDeviceInfo.mBtDeviceName;
        this.mBtMacAddress = targetDeviceInfo.mBtMacAddress;
    }

    public short getUserId() {
		return mUserId;
	}

	public void setUserId(short userId) {
		this.mUserId = userId;
	}

	public String getFirmwareUserVer() {
		return mFirmwareUserVer;
	}
	
	public void setFirmwareUserVer(String firmwareUserVer) {
		this.mFirmwareUserVer = firmwareUserVer;
	}
	
	public String getBtDeviceName() {
		return mBtDeviceName;
	}

	public void setBtDeviceName(String btDeviceName) {
		this.mBtDeviceName = btDeviceName;
	}

	public String getBtMacAddress() {
		return mBtMacAddress;
	}

	public void setBtMacAddress(String btMacAddress) {
		this.mBtMacAddress = btMacAddress;
	}
	
	/**
	 * Folds each field into the DeviceInfo hash with factor 31, with a null string counting as 0.
	 * The short user id is widened to int, so NO_USER_ID adds -1 in the last step.
	 */
	@Override
	public int hashCode() {
	    final int prime = 31;
	    int result = super.hashCode();
	    result = prime * result + ((mBtDeviceName == null) ? 0 : mBtDeviceName.hashCode());
	    result = prime * result + ((mBtMacAddress == null) ? 0 : mBtMacAddress.hashCode());
	    result = prime * result + ((mFirmwareUserVer != null) ? mFirmwareUserVer.hashCode() : 0);
	    result = prime * result + mUserId;
	    return result;
	}
	
	/**
	 * Returns false first when DeviceInfo.equals fails, then when obj is not a TargetDeviceInfo. A
	 * null string matches only null, and the user id is compared last.
	 */
	@Override
	public boolean equals(Object obj) {
	    
	    boolean areEqual = true;
	    if(this == obj){
	        areEqual = true;
	    }else if(!super.equals(obj)){
	        areEqual = false;
	    }else if(!(obj instanceof TargetDeviceInfo)){
	        areEqual = false;
	    }else{
	        TargetDeviceInfo other = (TargetDeviceInfo) obj;
	        if(mBtDeviceName == null){
	            if(other.mBtDeviceName != null){
	                return false;
	            }
	        }else if(!mBtDeviceName.equals(other.mBtDeviceName)){
	            return false;
	        }
	        if(mBtMacAddress == null){
	            if(other.mBtMacAddress != null){
	                return false;
	            }
	        }else if(!mBtMacAddress.equals(other.mBtMacAddress)){
	            return false;
	        }
	        if(mFirmwareUserVer == null){
	            if(other.mFirmwareUserVer != null){
	                return false;
	            }
	        }else if(!mFirmwareUserVer.equals(other.mFirmwareUserVer)){
	            return false;
	        }
	        if(mUserId != other.mUserId){
	            areEqual = false;
	        }
	    }
	    
	    return areEqual;
	}
}
