/*
 * Image toggle button for tabs. Toggling can check it but never uncheck it, and a checked button
 * stops being focusable and clickable.
 */
package com.melrato.vitadock.ui.widgets.tabs;

import android.content.Context;
import android.util.AttributeSet;

import com.melrato.vitadock.ui.widgets.ImageToggleButton;

public class ImageTabButton extends ImageToggleButton {

    public ImageTabButton(Context aContext) {
        super(aContext);
    }

    public ImageTabButton(Context aContext, AttributeSet aAttributes) {
        super(aContext, aAttributes);
    }

    public ImageTabButton(Context aContext, AttributeSet aAttributes, int aDefinedStyleId) {
        super(aContext, aAttributes, aDefinedStyleId);
    }

    @Override
    public void toggle() {
        // When the button is already checked, newState is false and nothing happens, so tapping
        // the selected tab keeps it selected.
        boolean newState = false == isChecked();
        if (newState) {
            setChecked(newState);
        }
    }

    @Override
    public void setChecked(boolean aChecked) {
        // Repeating the current state is ignored, so focusable and clickable are only changed on a
        // real state change.
        if (aChecked != isChecked()) {
            setFocusable(!aChecked);
            setClickable(!aChecked);
            super.setChecked(aChecked);
        }
    }

}
