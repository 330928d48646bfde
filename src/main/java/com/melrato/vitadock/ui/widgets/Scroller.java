package com.melrato.vitadock.ui.widgets;

import android.content.Context;

/**
 * The platform scroller, with its default interpolation, under the name the screens grid uses.
 */
public class Scroller extends android.widget.Scroller {

	/**
	 * Only the context is passed, so scrolling eases with the platform's default interpolator.
	 */
	public Scroller(Context aContext) {
		super(aContext);
	}

}
