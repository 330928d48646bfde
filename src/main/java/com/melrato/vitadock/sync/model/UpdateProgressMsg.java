/*
 * Carries one sync progress report as four public ints: an operation code, a module code and two
 * progress numbers. The report can pass between Android components through a Parcel. writeToParcel
 * and the Parcel constructor must write and read the same fields in the same order, and CREATOR is
 * the hook Android uses to rebuild instances from a Parcel.
 */
package com.melrato.vitadock.sync.model;

import android.os.Parcel;
import android.os.Parcelable;

public class UpdateProgressMsg implements Parcelable{
	public final static int TYPE_SEND_NEW = 0;
	public final static int TYPE_SEND_EDITED = 1;
	public final static int TYPE_SEND_DELETED = 2;
	public final static int TYPE_GET_SYNC = 3;
	public final static int TYPE_GET = 4;
	/**
	 * Operation codes cover 0 to 7 with no gaps, but 5 and 6 are declared out of order. A new code
	 * must not reuse any of these values.
	 */
	public final static int TYPE_RESTORING_LOCAL_DB = 6;
        public final static int TYPE_DELETE_LOCAL_DB = 5;
        public final static int TYPE_UPDATE_LOCAL_DB = 7;
	/**
	 * All three unknown markers share -1, so a field holding -1 reads as unknown whichever marker
	 * was meant.
	 */
	public final static int UNKNOWN_MODULE = -1;
	public final static int UNKNOWN_VALUE = -1;
	public final static int UNKNOWN_OPERATION = -1;
	
	public int operationType;
	public int moduleType;
	public int globablProgressValue;
	public int moduleProgressValue;

	public UpdateProgressMsg() {
	}
	
	public UpdateProgressMsg(int operationTypeValue, int moduleTypeValue, int globalProgressValue, int moduleProgressValueValue) {
		super();
		this.operationType = operationTypeValue;
		this.moduleType = moduleTypeValue;
		this.globablProgressValue = globalProgressValue;
		this.moduleProgressValue = moduleProgressValueValue;
	}
	
	/**
	 * Overwrites all four fields in one call, so one instance can carry successive reports without
	 * a new allocation.
	 */
	public void setAll(int operationTypeValue, int moduleTypeValue, int globalProgressValue, int moudelProgressValue) {
		this.operationType = operationTypeValue;
		this.moduleType = moduleTypeValue;
		this.globablProgressValue = globalProgressValue;
		this.moduleProgressValue = moudelProgressValue;
	}

	public static final Parcelable.Creator<UpdateProgressMsg> CREATOR = new Creator<UpdateProgressMsg>() {
		
		public UpdateProgressMsg[] newArray(int size) {
			return new UpdateProgressMsg[size];
		}
		
		public UpdateProgressMsg createFromParcel(Parcel in) {
			return new UpdateProgressMsg(in);
		}
	};
	
	/**
	 * Reads the four ints in exactly the order writeToParcel writes them. Changing the order on
	 * only one side would silently mix up the operation, module and progress values.
	 */
	public UpdateProgressMsg(Parcel in) {
		operationType = in.readInt();
		moduleType = in.readInt();
		globablProgressValue = in.readInt();
		moduleProgressValue = in.readInt();
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel out, int arg1) {
		out.writeInt(operationType);
		out.writeInt(moduleType);
		out.writeInt(globablProgressValue);
		out.writeInt(moduleProgressValue);
	}

	@Override
	public String toString() {
		// The global progress value is left out of this text, so logs built from it show only the
		// module progress.
		return "UpdateProgressMsg [type=" + operationType + ", value="
				+ moduleProgressValue + ", moduleType=" + moduleType + "]";
	}
}
