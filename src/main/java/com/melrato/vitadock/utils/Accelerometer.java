package com.melrato.vitadock.utils;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.Display;
import android.view.Surface;

/**
 * The Class Accelerometer.
 */
public class Accelerometer implements SensorEventListener {
	
	/** The Constant STANDARD_ROTATION_SPEED_DP_SIZE. */
	private static final float STANDARD_ROTATION_SPEED_DP_SIZE = 240;
	
	/** The Constant FLAT_DEVICE_LIE_Z_BOUNDARY. */
	private static final double FLAT_DEVICE_LIE_Z_BOUNDARY = 0.9;
	
	/** The standard rotation speed size. */
	public static float STANDARD_ROTATION_SPEED_SIZE;
	
	/** The m target rotation. */
	private float mTargetRotation;
	
	/** The instance. */
	private static Accelerometer mInstance;
	
	/** The s manager. */
	private SensorManager mSensorManager; 
	
	/** The accelerometer. */
	private Sensor		  mAccelerometer; 
	
	/** The display. */
	private Display       mDisplay;
	
	/** The is paused. */
	private boolean       mIsPaused;
	
	/**
	 * Instantiates a new accelerometer.
	 */
	private Accelerometer() {
		mTargetRotation = 0;
	} 
	
	/**
	 * Gets the single instance of Accelerometer.
	 *
	 * @return single instance of Accelerometer
	 */
	public static Accelerometer getInstance() {
		if(mInstance == null) {
			mInstance = new Accelerometer();
		}
		
		return mInstance;
	}
	
	
	/**
	 * Initializes the accelerometer.
	 *
	 * @param sContext the s context
	 */
	public void init(Context sContext) {
	}
	
	/**
	 * Resume.
	 */
	public void resume() {
	}


	/**
	 * Pause.
	 */
	public void pause() {
	}
	
	
	/**
	 * Checks if is paused.
	 *
	 * @return true, if is paused
	 */
	public boolean isPaused() {
		return mIsPaused;
	}
	
	
	
	/* (non-Javadoc)
	 * @see android.hardware.SensorEventListener#onAccuracyChanged(android.hardware.Sensor, int)
	 */
	@Override
	public void onAccuracyChanged(Sensor sSensor, int sAccuracy) {
	}
	
	/* (non-Javadoc)
	 * @see android.hardware.SensorEventListener#onSensorChanged(android.hardware.SensorEvent)
	 */
	@Override
	public void onSensorChanged(SensorEvent event) {
		final double x = event.values[0];
		final double y = event.values[1];
		final double z = event.values[2];
		
		// The magnitude of the acceleration vector; dividing by it gives each axis in the range -1
		// to 1, so the flat test below does not depend on the size of gravity.
		final double vector_length = Math.sqrt(x * x + y * y + z * z);
		
		final double normalized_x = x / vector_length;
		final double normalized_y = y / vector_length;
		final double normalized_z = z / vector_length;
		
		float displayAngle = 0;
		
		// Maps the current screen rotation to an offset in degrees that is added to the tilt
		// angle; ROTATION_0 keeps the offset at 0.
		switch(mDisplay.getOrientation()) {
			case Surface.ROTATION_90:
				displayAngle = -90;
				break;
			case Surface.ROTATION_180:
				displayAngle = 180;
				break;
			case Surface.ROTATION_270:
				displayAngle = 90;
				break;
		}
		
		// A normalized z above 0.9 means the device lies nearly flat, where the x/y tilt is too
		// small to trust, so only the display offset is used.
		if(normalized_z > FLAT_DEVICE_LIE_Z_BOUNDARY) {
			mTargetRotation = displayAngle;
		} else {
			// atan2(x, y) gives the tilt in degrees from -180 to 180; adding the offset can leave
			// the range 0 to 360, so the two checks below wrap it back once.
			mTargetRotation = (float) Math.toDegrees(Math.atan2(normalized_x, normalized_y)) + displayAngle;
			
			if(mTargetRotation >= 360)
				mTargetRotation -= 360;
			if(mTargetRotation < 0)
				mTargetRotation += 360;

			// Snaps the angle to the nearest right angle in 90 degree sectors centred on 0, 90,
			// 180 and 270; for example 300 becomes 270 and 330 becomes 0.
			if(mTargetRotation < 45) {
				mTargetRotation = 0;
			} else if(mTargetRotation < 135) {
				mTargetRotation = 90;
			} else if(mTargetRotation < 225) {
				mTargetRotation = 180;
			} else if(mTargetRotation < 315) {
				mTargetRotation = 270;
			} else {
				mTargetRotation = 0;
			}
		}
	}
	
	/**
	 * Always returns 0; the rotation computed in onSensorChanged is not returned here.
	 */
	public float getTargetRotation() {
		return 0;
	}
}
