/*
 * A ToggleButton that shows a VDFont typeface read from its XML attributes and style, or
 * VDFont.DEFAULT_FONT when those give none. In edit mode every constructor leaves the typeface
 * alone.
 */
package com.melrato.vitadock.ui.widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.ToggleButton;

public class VDToggleButton extends ToggleButton
{

    protected VDFont mFont;

    /**
     * No attributes exist for code-only construction, so the default font is applied directly.
     */
    public VDToggleButton(final Context context)
	{
		super(context);

        if( !isInEditMode() ) {
            setFont(VDFont.DEFAULT_FONT);
        }
	}

    public VDToggleButton(final Context context, final AttributeSet attrs)
	{
		super(context, attrs);

        if( !isInEditMode() ) {
            setFont(context, attrs, 0);
        }
	}

    public VDToggleButton(final Context context, final AttributeSet attrs, final int defStyle)
	{
        super(context, attrs, defStyle);

        if( !isInEditMode() ) {
            setFont(context, attrs, defStyle);
        }
    }

    /**
     * mFont holds the attribute font even when its typeface is null; the fallback swaps it out
     * only if the default yields a typeface.
     */
    private void setFont(final Context context, final AttributeSet attrs, final int defStyle)
    {
        mFont = new VDFont(attrs, defStyle);
        Typeface result = mFont.getFont();
        if( result != null ) {
            setTypeface(result);
        } else {
            setFont(VDFont.DEFAULT_FONT);
        }
    }
    
    /**
     * Null input, or a font with a null typeface, changes neither mFont nor the shown typeface.
     */
    public void setFont(final VDFont aVDFont) {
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
