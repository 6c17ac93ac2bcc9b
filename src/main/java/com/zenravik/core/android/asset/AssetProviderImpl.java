/*
 * Delegates each path to AssetUtil.getString with the Context given at construction, so its
 * IOException reaches the caller unchanged.
 */
package com.zenravik.core.android.asset;

import android.content.Context;

import java.io.IOException;

public class AssetProviderImpl implements AssetProvider {

	private final Context context;

	public AssetProviderImpl(Context context) {
		this.context = context;
	}

	@Override
	public String provideAsset(String path) throws IOException {
		return AssetUtil.getString(context, path);
	}
}
