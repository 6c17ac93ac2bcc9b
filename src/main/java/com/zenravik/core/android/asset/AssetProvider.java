/*
 * Reads a text asset by path, throwing IOException when it cannot be read.
 */
package com.zenravik.core.android.asset;

import java.io.IOException;

public interface AssetProvider {

	String provideAsset(String path) throws IOException;

}
