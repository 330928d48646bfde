/*
 * Tab button that applies a custom typeface. The constructors build the font from layout
 * attributes, or use the default font, and setFont swaps it at run time. Font loading is skipped
 * in edit mode, so layout previews keep the stock typeface.
 */
package com.melrato.vitadock.ui.widgets.tabs;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import com.melrato.vitadock.ui.widgets.VDFont;

/**
 * Custom tab button that gets font from attributes.
 */
public class VDTabButton extends TabButton {
	
	protected VDFont mFont;

	public VDTabButton(Context aContext) {
		super(aContext);
		
		if (isInEditMode() == false) {
			setFont(VDFont.DEFAULT_FONT);
		}
	}

	public VDTabButton(Context aContext, AttributeSet aAtributes) {
		super(aContext, aAtributes);
		
		if (isInEditMode() == false) {
			setFont(aContext, aAtributes, 0);
		}
	}
	
	public VDTabButton(Context aContext, AttributeSet aAtributes, int aDefinedStyleId) {
		super(aContext, aAtributes, aDefinedStyleId);
		
		if (isInEditMode() == false) {
			setFont(aContext, aAtributes, aDefinedStyleId);
		}
	}
		
	/**
	 * Reads the font from the attributes and style and falls back to the default font when that
	 * yields no typeface; mFont keeps the attribute-based font unless the default one loads.
	 */
	private void setFont(Context aContext, AttributeSet aAtributes, int aDefinedStyleId) {
		mFont = new VDFont(aAtributes, aDefinedStyleId);
		Typeface font = mFont.getFont();
		if (font != null) {
			setTypeface(font);
		} else {
			setFont(VDFont.DEFAULT_FONT);
		}
	}
	
	/**
	 * A null font, or one without a typeface, is ignored, and the current font and typeface stay
	 * in place.
	 */
	public void setFont(VDFont aFont) {
		if (aFont != null) {
			Typeface font = aFont.getFont();
			if (font != null) {
				mFont = aFont;
				setTypeface(font);
			}
		}
	}
	
}
