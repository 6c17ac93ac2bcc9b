/*
 * Opens a Uri's content through the Context's ContentResolver. The caller owns the returned stream
 * and must close it, as ImageConverterImpl does.
 */
package com.zenravik.core.android.uri;

import android.content.Context;
import android.net.Uri;

import java.io.FileNotFoundException;
import java.io.InputStream;

public class UriResolverImpl implements UriResolver {

    private final Context context;

    public UriResolverImpl(Context context) {
        this.context = context;
    }

    @Override
    public InputStream resolveUri(Uri uri) throws FileNotFoundException {
        return context.getContentResolver().openInputStream(uri);
    }
}
