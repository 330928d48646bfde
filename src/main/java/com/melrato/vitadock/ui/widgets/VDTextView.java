/*
 * A TextView that shows a VDFont typeface read from its XML attributes and style, or
 * VDFont.DEFAULT_FONT when those give none. Font setup is skipped by every constructor in edit
 * mode, leaving the platform typeface.
 */
package com.melrato.vitadock.ui.widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class VDTextView extends TextView
{

    protected VDFont mFont;

    /**
     * Without attributes there is nothing to read, so the default font goes straight in.
     */
    public VDTextView(final Context context)
    {
        super(context);
        if( ! isInEditMode() ) {
            setFont(VDFont.DEFAULT_FONT);
        }
    }

    public VDTextView(final Context context, final AttributeSet attrs)
	{
		super(context, attrs);

        if( !isInEditMode() ) {
            setFont(context, attrs, 0);
        }
	}

    public VDTextView(final Context context, final AttributeSet attrs, final int defStyle)
	{
		super(context, attrs, defStyle);

        if( !isInEditMode() ) {
            setFont(context, attrs, defStyle);
        }
	}

    /**
     * mFont is set to the attribute font even if it has no typeface; only a default with a
     * typeface then replaces it.
     */
    private void setFont(final Context context, final AttributeSet attrs, final int defStyle)
    {
        mFont = new VDFont(attrs, defStyle);
        Typeface attr = mFont.getFont();
        if( attr != null ) {
            setTypeface(attr);
        } else {
            setFont(VDFont.DEFAULT_FONT);
        }
    }

    /**
     * Ignores a null font and any font whose typeface is null, so a failed change keeps the
     * previous font.
     */
    public void setFont(VDFont aFont)
    {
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
