/*
 * A Switch that shows a VDFont typeface read from its XML attributes and style, or
 * VDFont.DEFAULT_FONT when those give none. In edit mode every constructor skips font setup, so
 * the platform typeface stays.
 */
package com.melrato.vitadock.ui.widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Switch;

public class VDSwitch extends Switch {

	protected VDFont mFont;
    
    
	/**
	 * Code-only construction has no attributes, so the default font is applied directly.
	 */
	public VDSwitch(final Context context)
	{
		super(context);

        if( !isInEditMode() ) {
            setFont(VDFont.DEFAULT_FONT);
        }
	}

	public VDSwitch(final Context context, final AttributeSet attrs)
	{
		super(context, attrs);
        
        if( !isInEditMode() ) {
            setFont(context, attrs, 0);
        }
	}

    public VDSwitch(final Context context, final AttributeSet attrs, final int defStyle)
	{
		super(context, attrs, defStyle);
        
        if( !isInEditMode() ) {
            setFont(context, attrs, defStyle);
        }
	}

    /**
     * mFont keeps the attribute font even when it yields no typeface; the default then replaces it
     * only if the default itself has a typeface.
     */
    private void setFont(final Context context, final AttributeSet attrs, final int defStyle) {
        mFont = new VDFont(attrs, defStyle);
        Typeface attr = mFont.getFont();
        if( attr != null ) {
            setTypeface(attr);
        } else {
            setFont(VDFont.DEFAULT_FONT);
        }
    }
    
    /**
     * A null font, or one whose typeface is null, leaves mFont and the typeface unchanged.
     */
    public void setFont(final VDFont aFont) {
        if( aFont == null ) {
            return;
        }
        Typeface attr = aFont.getFont();
        if( attr != null ) {
            mFont = aFont;
            setTypeface(attr);
        }
    }
    
}
