/*
 * A RadioButton that shows a VDFont typeface taken from its XML attributes and style, falling back
 * to VDFont.DEFAULT_FONT. Every constructor ends in initialization, which runs even in edit mode,
 * and the code-only constructor applies the default first when not in edit mode.
 */
package com.melrato.vitadock.ui.widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.RadioButton;

public class VDRadioButton extends RadioButton {

    protected VDFont mFont;

    public VDRadioButton(Context aContext) {
        super(aContext);
        if( !isInEditMode() ) {
            setFont(VDFont.DEFAULT_FONT);
        }
        initialization(null, -1);
    }

    public VDRadioButton(Context aContext, AttributeSet aAttributes) {
        super(aContext, aAttributes);
        initialization(aAttributes, -1);
    }

    public VDRadioButton(Context aContext, AttributeSet aAttributes, int aDefinedStyle) {
        super(aContext, aAttributes, aDefinedStyle);
        initialization(aAttributes, aDefinedStyle);
    }

    private void initialization(AttributeSet aAttributes, int aDefualtStyle) {
        // mFont takes the attribute font even when it yields no typeface; the fallback below
        // replaces it only if the default has one.
        mFont = new VDFont(aAttributes, aDefualtStyle);
        Typeface result = mFont.getFont();
        if( result != null ) {
            setTypeface(result);
        } else {
            setFont(VDFont.DEFAULT_FONT);
        }
    }

    /**
     * A null font, or one whose typeface is null, is ignored, and mFont and the shown typeface
     * stay as they were.
     */
    public void setFont(VDFont aVDFont) {
        if( aVDFont == null ) {
            return;
        }
        Typeface attr = aVDFont.getFont();
        if( attr != null ) {
            mFont = aVDFont;
            setTypeface(attr);
        }
    }
}
