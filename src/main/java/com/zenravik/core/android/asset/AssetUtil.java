/*
 * Reads an asset from the Context's AssetManager as UTF-8 text into one String.
 */
package com.zenravik.core.android.asset;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public final class AssetUtil {

	private AssetUtil() {}

	public static String getString(final Context context, final String path) throws IOException {
		final StringBuilder sb = new StringBuilder();
		final InputStream is = context.getAssets().open(path);
		final BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));

		String str;
		while ((str = reader.readLine()) != null) sb.append(str);
		reader.close();

		return sb.toString();
	}

}
