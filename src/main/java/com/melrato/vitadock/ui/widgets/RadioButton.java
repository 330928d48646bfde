package com.melrato.vitadock.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;

import com.melrato.vitadock.ui.layouts.CheckableGroup;

/**
 * Radio button that forwards check state changes to a {@link CompoundButton.OnCheckedChangeListener},
 * an {@link ICheckable.IOnCheckedChangeListener} and a {@link CheckableGroup} listener.
 */
public class RadioButton extends android.widget.RadioButton implements ICheckable {

    private OnCheckedChangeListener mCheckedChangeListener;
    /**
     * The single listener registered with the superclass; it fans each change out to the three
     * listeners below.
     */
    private OnCheckedChangeListener mCheckedChangeAdapter;
    private IOnCheckedChangeListener mICheckedChangeListener;
    private CheckableGroup.OnCheckedChangeCheckableGroupListener mChangeCheckableGroupListener;

    /**
     * Constructor.
     *
     * @param aContext The view {@link Context}
     */
    public RadioButton(Context aContext) {
        super(aContext);
        this.initialization(null, -1);
    }

    /**
     * Constructor.
     *
     * @param aContext The view {@link Context}
     * @param aAttributes {@link AttributeSet}
     */
    public RadioButton(Context aContext, AttributeSet aAttributes) {
        super(aContext, aAttributes);
        this.initialization(aAttributes, -1);
    }

    /**
     * Constructor.
     *
     * @param aContext The view {@link Context}
     * @param aAttributes {@link AttributeSet}
     * @param aDefinedStyle defined style
     */
    public RadioButton(Context aContext, AttributeSet aAttributes, int aDefinedStyle) {
        super(aContext, aAttributes, aDefinedStyle);
        this.initialization(aAttributes, aDefinedStyle);
    }

    /**
     * Initializes the instance.
     *
     * @param aAttributes {@link AttributeSet}
     * @param aDefinedStyle defined style
     */
    private void initialization(AttributeSet aAttributes, int aDefinedStyle) {
        // Each listener that is null is skipped, so any number of them can be set in any order.
        mCheckedChangeAdapter = new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton aButtonView, boolean aIsChecked) {
                if (mICheckedChangeListener != null)
                    mICheckedChangeListener.onCheckedChanged(RadioButton.this, aIsChecked);

                if (mCheckedChangeListener != null)
                    mCheckedChangeListener.onCheckedChanged(RadioButton.this, aIsChecked);


                if(mChangeCheckableGroupListener != null){
                    mChangeCheckableGroupListener.onCheckedChanged(RadioButton.this, aIsChecked);
                }
            }
        };
        // Super's setter is called directly because this class's override only stores the listener
        // and never registers it.
        super.setOnCheckedChangeListener(mCheckedChangeAdapter);
    }

    @Override
    public void setOnCheckedChangeListener(IOnCheckedChangeListener aOnCheckedChanged) {
        this.mICheckedChangeListener = aOnCheckedChanged;
    }

    /**
     * Override keeps outside callers from replacing the adapter; the listener is only stored and
     * then called from the adapter.
     */
    @Override
    public void setOnCheckedChangeListener(OnCheckedChangeListener aListener) {
        mCheckedChangeListener = aListener;
    }

    @Override
    public void setOnCheckedChangeGroupListener(CheckableGroup.OnCheckedChangeCheckableGroupListener aOnCheckedChanged) {
        this.mChangeCheckableGroupListener = aOnCheckedChanged;
    }

}
