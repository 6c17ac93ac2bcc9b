/*
 * Contract for writing a downscaled copy of the image behind a Uri, limited by maxSideLen, to a
 * stream or a file.
 */
package com.zenravik.core.android.image;

import android.net.Uri;

import java.io.IOException;
import java.io.OutputStream;

public interface ImageConverter {
    void scaleDownImage(Uri uri, OutputStream dataOut, int maxSideLen) throws IOException;

    void scaleDownAndSaveImage(Uri uri, String filesDir, int maxSideLen) throws IOException;
}
