package com.tortevex.app.tools;

import android.content.Context;
import android.graphics.Typeface;

import uk.co.chrisjenx.calligraphy.TypefaceUtils;

/**
 * The app's Roboto faces from the assets. Calligraphy caches each face, so every call with the
 * same face returns the same instance; a face that cannot be loaded gives null.
 */
public class TypefaceUtil {

	public static Typeface getRegular(Context context) {
		return load(context, TextTools.FONT_REGULAR);
	}

	public static Typeface getItalic(Context context) {
		return load(context, TextTools.FONT_ITALIC);
	}

	public static Typeface getMedium(Context context) {
		return load(context, TextTools.FONT_MEDIUM);
	}

	public static Typeface getBoldItalic(Context context) {
		return load(context, TextTools.FONT_BOLD_ITALIC);
	}

	public static Typeface getLightItalic(Context context) {
		return load(context, TextTools.FONT_LIGHT_ITALIC);
	}

	private static Typeface load(Context context, String assetPath) {
		return TypefaceUtils.load(context.getAssets(), assetPath);
	}
}
