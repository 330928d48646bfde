/*
 * A LinearLayout that stores an on/off rotation flag through its IRotatable setter and getter,
 * while drawing its children exactly as a plain LinearLayout does.
 */
package com.melrato.vitadock.ui.layouts;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.melrato.vitadock.ui.interfaces.IRotatable;
import com.melrato.vitadock.utils.Rotator;

public class RotatableLinearLayout extends LinearLayout implements IRotatable {

	/**
	 * Starts false, because no constructor sets it; only setRotateEnabled changes it.
	 */
	private boolean mRotateEnabled;
	private Rotator mContentRotator;

	/**
	 * {@inheritDoc}
	 */
	public RotatableLinearLayout(Context aContext) {
		super(aContext);
	}

	/**
	 * {@inheritDoc}
	 */
	public RotatableLinearLayout(Context aContext, AttributeSet aAttributes) {
		super(aContext, aAttributes);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setRotateEnabled(boolean aRotateEnabled) {
		mRotateEnabled = aRotateEnabled;
	}
	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean isRotateEnabled() {
		return mRotateEnabled;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void dispatchDraw(Canvas aCanvas) {
		// Delegates unchanged, so the flag is not read while drawing here.
		super.dispatchDraw(aCanvas);
	}
}
