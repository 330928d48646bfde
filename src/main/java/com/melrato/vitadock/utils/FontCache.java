/*
 * Loads typefaces from the app's assets under fonts/ and keeps each successfully loaded one in a
 * static map keyed by file name, so later lookups reuse it.
 */
package com.melrato.vitadock.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import java.util.HashMap;

public class FontCache {
	
	private static final String TAG = "FontCache";

	private static HashMap<String, Typeface> fontMap;
	
    public static Typeface get(Context ctx, String font) {
        return get(ctx, font, false);
    }

	public static Typeface get(Context ctx, String font, boolean isInEditMode) {
		Typeface typeFace;
		
		if(fontMap == null) {
			fontMap = new HashMap<String, Typeface>();
		}
		
		if(fontMap.containsKey(font)) {
			typeFace = fontMap.get(font);
		} else {
			typeFace = loadFont(ctx, font);
			
			if(typeFace != null) {
				fontMap.put(font, typeFace);
			} else if(!isInEditMode) {
				throw new RuntimeException("Cant load font");
			}
		}
		
		return typeFace;
	}
	
	private static Typeface loadFont(Context ctx, String font) {
		Typeface typeFace = null;
		
		try {
			typeFace = Typeface.createFromAsset(ctx.getAssets(), "fonts/" + font);
		} catch(Exception e) {
			Log.e(TAG, "Could not get typeface '" + font + "' because " + e.getMessage());
		}
		
		return typeFace;
	}
}
