/*
 * Toggle button that reports each checked change to up to three separate listeners: an
 * IOnCheckedChangeListener, a plain CompoundButton listener and a CheckableGroup listener. One
 * adapter is registered with the platform during construction and forwards each change to
 * whichever listeners are set, passing this button as the source.
 */
package com.melrato.vitadock.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;

import com.melrato.vitadock.ui.layouts.CheckableGroup;

public class ToggleButton extends android.widget.ToggleButton implements
		ICheckable {

	private IOnCheckedChangeListener mICheckedChangeListener;
	private CompoundButton.OnCheckedChangeListener mCheckedChangeListener;
	private CompoundButton.OnCheckedChangeListener mCheckedChangeAdapter;
	private CheckableGroup.OnCheckedChangeCheckableGroupListener mChangeCheckableGroupListener;

	public ToggleButton(Context aContext) {
		super(aContext);
		initialization(null, -1);
	}

	public ToggleButton(Context aContext, AttributeSet aAttributes) {
		super(aContext, aAttributes);
		initialization(aAttributes, -1);
	}

	public ToggleButton(Context aContext, AttributeSet aAttributes, int aDefinedStyle) {
		super(aContext, aAttributes, aDefinedStyle);
		initialization(aAttributes, aDefinedStyle);
	}

	private void initialization(AttributeSet aAttributes, int aDefinedStyle) {

		// Calls in a fixed order: the ICheckable listener, then the plain listener, then the group
		// listener; null slots are skipped.
		mCheckedChangeAdapter = new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton aButtonView,
					boolean aIsChecked) {
				if (mICheckedChangeListener != null) {
					mICheckedChangeListener.onCheckedChanged(ToggleButton.this, aIsChecked);
				}
				if (mCheckedChangeListener != null) {
					mCheckedChangeListener.onCheckedChanged(ToggleButton.this, aIsChecked);
				}
				if (mChangeCheckableGroupListener != null) {
					mChangeCheckableGroupListener.onCheckedChanged(ToggleButton.this, aIsChecked);
				}
			}
		};

		// Going through super keeps the adapter as the platform listener. The overridden setter
		// below only stores a field, so a caller replacing its listener never unhooks the adapter
		// or the group listener.
		super.setOnCheckedChangeListener(mCheckedChangeAdapter);

	}

	@Override
	public void setOnCheckedChangeListener(IOnCheckedChangeListener aOnCheckedChanged) {
		mICheckedChangeListener = aOnCheckedChanged;
	}

	@Override
	public void setOnCheckedChangeListener(OnCheckedChangeListener aListener) {
		mCheckedChangeListener = aListener;
	}

	@Override
	public void setOnCheckedChangeGroupListener(CheckableGroup.OnCheckedChangeCheckableGroupListener aOnCheckedChanged) {
		mChangeCheckableGroupListener = aOnCheckedChanged;
	}

}
