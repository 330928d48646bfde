/*
 * Wraps one Typeface loaded through FontCache, either by asset name or from the first entry of a
 * view style's FontStyle attributes. init must run before any constructor, since both paths use
 * the static application context it stores. init also creates DEFAULT_FONT from a fixed asset
 * name, and DEFAULT_FONT stays null until then.
 */
package com.melrato.vitadock.ui.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;

import com.melrato.vitadock.R;
import com.melrato.vitadock.utils.FontCache;

public class VDFont {

	public static VDFont DEFAULT_FONT = null;

	private static final String TAG = "VDFont";

	private static Context mAppCtx;

	private Typeface mFont;

	public static void init(Context aApplicationContext) {
		mAppCtx = aApplicationContext;
		VDFont deffont = new VDFont("DINNextLTPro-Regular.otf");
		DEFAULT_FONT = deffont;
	}

	public VDFont(String aFontName) {
		setFont(mAppCtx, aFontName);
	}

	public VDFont(AttributeSet aAttributes, int aDefinedStyleId) {
		obtainFontAttributes(aAttributes, aDefinedStyleId);
	}

	public void obtainFontAttributes(AttributeSet aAttributes, int aDefinedStyleId) {
		if (aAttributes != null) {
			try {
				// Any failure here, a missing application context included, is logged and leaves
				// mFont unchanged.
				TypedArray tArray = mAppCtx.obtainStyledAttributes(aAttributes, R.styleable.FontStyle, aDefinedStyleId, 0);
				String tFontName = tArray.getString(0);
				tArray.recycle();
				setFont(mAppCtx, tFontName);
			}
			catch (Throwable t) {
				Log.w(TAG, "Failed to initialize font from AttributeSet!", t);
			}
		}
	}

	private void setFont(Context aCtx, String aFontName) {
		// A null name, as when the style sets no font, leaves mFont unchanged, so getFont can
		// return null.
		if (aFontName != null) {
			mFont = FontCache.get(aCtx, aFontName);
		}
	}

	public Typeface getFont() {
		return mFont;
	}
}
