/*
 * Radio button used as a tab, with TabButtonDefault as the default style. The constructor
 * registers an internal adapter as the real click listener, and the overridden setOnClickListener
 * only stores the caller's listener, which the adapter forwards clicks to. Like other tab buttons,
 * a checked one is neither focusable nor clickable.
 */
package com.melrato.vitadock.ui.widgets.tabs;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.melrato.vitadock.R;
import com.melrato.vitadock.ui.widgets.RadioButton;

public class TabButton extends RadioButton {

    private OnClickListener mClickListener;
    /**
     * Clicks are dropped while no listener is stored.
     */
    private OnClickListener mClickAdapter = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if (null != mClickListener) {
                mClickListener.onClick(v);
            }
        } // onClick()

    }; // mClickAdapter

    // //////////////////////////////////
    // Constructors
    // // ////////////////////////////////

    public TabButton(Context aContext) {
        this(aContext, null, R.style.TabButtonDefault);
    } // TabButton()

    public TabButton(Context aContext, AttributeSet aAttributes) {
        this(aContext, aAttributes, R.style.TabButtonDefault);
    } // TabButton()

    public TabButton(Context aContext, AttributeSet aAttributes, int aStyleId) {
        super(aContext, aAttributes, aStyleId);
        // The superclass setter is called directly because this class's override only stores a
        // field. Field initializers run right after super(), so the adapter is already non-null
        // here.
        super.setOnClickListener(mClickAdapter);
    } // TabButton()

    // // ////////////////////////////////
    // Methods
    // // ////////////////////////////////

    @Override
    public void setOnClickListener(OnClickListener aClickListener) {
        // The adapter stays registered, so passing null just silences clicks.
        mClickListener = aClickListener;
    }

    /*
     * A checked tab button is neither focusable nor clickable.
     */
    @Override
    public void setChecked(boolean aChecked) {
        if (aChecked != isChecked()) {
            setFocusable(!aChecked);
            setClickable(!aChecked);
            super.setChecked(aChecked);
        }
    }

}
