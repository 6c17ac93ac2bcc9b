/*
 * Opens the content behind a Uri as an InputStream for reading.
 */
package com.zenravik.core.android.uri;

import android.net.Uri;

import java.io.FileNotFoundException;
import java.io.InputStream;

public interface UriResolver {
    InputStream resolveUri(Uri rawUri) throws FileNotFoundException;
}
