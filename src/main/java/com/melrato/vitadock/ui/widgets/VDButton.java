/*
 * Each constructor applies a font once. The attribute-less one uses DEFAULT_FONT, and the others
 * resolve the style's font through VDFont. In edit mode, used by the layout preview, nothing is
 * applied.
 */
package com.melrato.vitadock.ui.widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * Button that uses the font named in the FontStyle attribute of its style,
 * falling back to VDFont.DEFAULT_FONT.
 */
public class VDButton extends Button {

	protected VDFont mFont;

	public VDButton(Context aContext) {
		super(aContext);
		if (!isInEditMode()) {
			setFont(VDFont.DEFAULT_FONT);
		}
	}

	public VDButton(Context aContext, AttributeSet aAttributes) {
		super(aContext, aAttributes);
		if (!isInEditMode()) {
			setFont(aContext, aAttributes, 0);
		}
	}

	public VDButton(Context aContext, AttributeSet aAttributes, int aDefinedStyleId) {
		super(aContext, aAttributes, aDefinedStyleId);
		if (!isInEditMode()) {
			setFont(aContext, aAttributes, aDefinedStyleId);
		}
	}

	/**
	 * A style without a usable typeface falls back to DEFAULT_FONT. If that also lacks one, the
	 * typeface stays unchanged and mFont keeps the attribute font.
	 */
	private void setFont(Context aContext, AttributeSet aAttributes, int aDefinedStyleId) {
		mFont = new VDFont(aAttributes, aDefinedStyleId);
		Typeface tFont = mFont.getFont();
		if (tFont != null) {
			setTypeface(tFont);
		}
		else {
			setFont(VDFont.DEFAULT_FONT);
		}
	}

	/**
	 * mFont and the typeface change together, and only when the given font has a typeface; null is
	 * ignored.
	 */
	public void setFont(VDFont aFont) {
		if (aFont == null) {
			return;
		}

		Typeface tFont = aFont.getFont();
		if (tFont != null) {
			mFont = aFont;
			setTypeface(tFont);
		}
		
	}

}
