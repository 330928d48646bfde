/*
 * Holds the settings for a two-color gradient (its kind, start and end ARGB colors, angle, center
 * and a predefined flag) and carries them across Android Parcel boundaries. Every constructor
 * funnels into one of two full constructors, and those set the fields through the public setters.
 * The short constructors fill in 800 degrees and a center of 0.5, 0.1. Colors can be given as
 * packed ints, or as an alpha plus an HSV array that Color.HSVToColor converts. writeToParcel and
 * the Parcel constructor must keep the same field order, and CREATOR lets Android rebuild
 * instances from that stream.
 */
package com.melrato.vitadock.models;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;

import com.melrato.vitadock.accessories.TargetHexUtils;

// Stores information about gradient, which can be applied to some view
public class GradientData implements Parcelable {

	// Type of gradient:
	// 0 - Radial 
	// 1 - Linear 
	protected byte mType;
	
	// Start and end colors of the gradient
	protected int mColorFrom;
	
	protected int mColorTo;

	protected float mDegrees;

	protected float mCenterX;
	protected float mCenterY;

	protected boolean mPredefined;
	
	/**
	 * Row id. Every constructor that takes no id sets it to -1, and it stays -1 until setId
	 * assigns one.
	 */
	protected long mId;

	// Default radial gradient
	public GradientData(){
		this(-1, (byte)0, 0xff36899d, 0xff2c0438, 800.f, 0.5f, 0.1f, true); 
	}
	
	public GradientData(GradientData gradientData){
		this(gradientData.mId, gradientData.mType, gradientData.mColorFrom, gradientData.mColorTo, gradientData.mDegrees, gradientData.mCenterX, gradientData.mCenterY, gradientData.mPredefined);
	}

	/**
	 * Java evaluates arguments left to right, so the reads happen in this order: id, type, two
	 * colors, degrees, center x, center y, predefined. That is the order writeToParcel writes, and
	 * changing either side alone shifts every later value.
	 */
	private GradientData(Parcel in) {
		this(in.readLong(),//id
			 in.readByte(), //type
			 in.readInt(), //colorFrom
			 in.readInt(), //colorTo
			 in.readFloat(), //degrees
			 in.readFloat(), //centerx
			 in.readFloat(), //centery
			 in.readByte() != 0 //predefined	
			 );
	}

	/**
	 * The short constructors leave the id at -1 and use 800 degrees and center (0.5, 0.1). This
	 * one also marks the gradient as not predefined.
	 */
	public GradientData(byte aType, int aFromColor, int aToColor){
		this(-1,aType, aFromColor, aToColor, 800.f, 0.5f, 0.1f, false);
	}
	
	public GradientData(byte aType, int aFromColor, int aToColor, boolean aIsPredefined){
		this(-1, aType, aFromColor, aToColor, 800.f, 0.5f, 0.1f, aIsPredefined); 
	}

	public GradientData(long aId, byte aType, int aFromColor, int aToColor, float aDegrees, float aCenterX, float aCenterY, boolean aIsPredefined){

		mId = aId;

		setType(aType);
		setColors(aFromColor, aToColor); 

		setDegrees(aDegrees);

		setCenter(aCenterX, aCenterY);

		mPredefined = aIsPredefined;
	}

    public GradientData(byte aType, int aFromColorAlpha, float[] aHSVFromColor, int aToColorAlpha, float[] aHSVToColor)
    {
        this(aType, aFromColorAlpha, aHSVFromColor, aToColorAlpha, aHSVToColor, 800.f, 0.5f, 0.1f, false);
    }

    public GradientData(byte aType, int aFromColorAlpha, float[] aHSVFromColor, int aToColorAlpha, float[] aHSVToColor, boolean aIsPredefined)
    {
        this(aType, aFromColorAlpha, aHSVFromColor, aToColorAlpha, aHSVToColor, 800.f, 0.5f, 0.1f, aIsPredefined);
    }

    /**
     * Gives the same result as the int-color constructor, but each color is built from an alpha
     * and an HSV triple. The id is always -1 here.
     */
    public GradientData(byte aType, int aFromColorAlpha, float[] aHSVFromColor, int aToColorAlpha, float[] aHSVToColor, float aDegrees, float aCenterX, float aCenterY, boolean aIsPredefined){

        mId = -1;

        setType(aType);
        setColors(aFromColorAlpha, aHSVFromColor, aToColorAlpha, aHSVToColor);

        setDegrees(aDegrees);

        setCenter(aCenterX, aCenterY);

        mPredefined = aIsPredefined;
    }

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The predefined flag goes out as one byte, 1 or 0, because Parcel is written here with plain
	 * long, byte, int and float calls. The Parcel constructor reads any nonzero byte back as true.
	 */
	@Override
	public void writeToParcel(Parcel aParcel, int flags) {
		aParcel.writeLong(getId());
		aParcel.writeByte(getType());
		aParcel.writeInt(getColorFrom());
		aParcel.writeInt(getColorTo());
		aParcel.writeFloat(getDegrees());
		aParcel.writeFloat(getCenterX());
		aParcel.writeFloat(getCenterY());
		aParcel.writeByte((byte)(isPredefined() ? 1 : 0));
	}

	public void setCenterX(float aCenterX) {
		mCenterX = aCenterX;
	}
	public void setCenterY(float aCenterY) {
		mCenterY = aCenterY;
	}

	public void setCenter(float aCenterX, float aCenterY) {
		setCenterX(aCenterX);
		setCenterY(aCenterY);
	}

	public float getCenterX() {
		return mCenterX;
	}

	public float getCenterY() {
		return mCenterY;
	}

	public void setDegrees(float aDegrees) {
		mDegrees = aDegrees;
	}

	public float getDegrees() {
		return mDegrees;
	}

	public void setType(byte aType) {
		mType = aType;
	}

	public byte getType() {
		return mType;
	}

	public void setColors(int aColorFrom, int aColorTo){
		setColorFrom(aColorFrom);
		setColorTo(aColorTo);
	}

    /**
     * Only the low 8 bits of aAlpha are kept: 255 stays 255, 256 becomes 0 and 0x1FF becomes 255.
     * Color.HSVToColor then packs that alpha with the hue, saturation and value from the array.
     */
    public void setColorFrom(int aAlpha, float[] aHSVColorFrom)
    {
        setColorFrom( Color.HSVToColor(aAlpha & 0xFF, aHSVColorFrom) );
    }

    public void setColorTo(int aAlpha, float[] aHSVColorTo)
    {
        setColorTo( Color.HSVToColor(aAlpha & 0xFF, aHSVColorTo) );
    }

    public void setColors(int aColorFromAlpha, float[] aHSVColorFrom, int aColorToAlpha, float[] aHSVColorTo)
    {
        setColorFrom(aColorFromAlpha, aHSVColorFrom);
        setColorTo(aColorToAlpha, aHSVColorTo);
    }

	public void setColorFrom(int aColorFrom) {
		mColorFrom = aColorFrom;
	}

	public int getColorFrom() {
		return mColorFrom;
	}

	public void setColorTo(int aColorTo) {
		mColorTo = aColorTo;
	}

	public int getColorTo() {
		return mColorTo;
	}

	public boolean isPredefined()
	{
		return mPredefined;
	}
	
	public long getId() {
		return mId;
	}
	
	public void setId(long aId) {
		mId = aId;
	}


	@Override
	public String toString() {
		StringBuilder strBuilder = new StringBuilder();
		strBuilder.append("Gradient type: ");
		// Any type above 0 prints as Linear, while 0 and negative values print as Radial.
		strBuilder.append(getType() > 0 ? "Linear" : "Radial");
		strBuilder.append("\n   from color: 0x");
		strBuilder.append(TargetHexUtils.toHex(getColorFrom()));
		strBuilder.append("\n     to color: 0x");
		strBuilder.append(TargetHexUtils.toHex(getColorTo()));
		strBuilder.append("\n      degrees: ");
		strBuilder.append(getDegrees());
		strBuilder.append("\n       center: {");
		strBuilder.append(getCenterX());
		strBuilder.append(":");
		strBuilder.append(getCenterY());
		strBuilder.append("}");
		strBuilder.append("\n   predefined: ");
		strBuilder.append(isPredefined());

		return strBuilder.toString();
	}

	/**
	 * Android uses this to rebuild objects from a Parcel. newArray returns an array of nulls for
	 * the framework to fill.
	 */
	public static final Parcelable.Creator<GradientData> CREATOR = new Parcelable.Creator<GradientData>() { 
		public GradientData[] newArray(int aSize) {
			return new GradientData[aSize];
		}
		
		public GradientData createFromParcel(Parcel aSource) {
			return new GradientData(aSource);
		}
	};
}
