/*
 * Shrinks the image behind a Uri and writes it as JPEG, either to a given stream or to a file
 * path. The injected UriResolver is opened twice. The first pass reads only the image bounds. The
 * second decodes the pixels using a power-of-two sample size chosen so that each side ends up at
 * most about maxSideLen. scaleDownAndSaveImage opens the file and hands it to scaleDownImage, then
 * closes it even if scaling fails.
 */
package com.zenravik.core.android.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.zenravik.core.android.uri.UriResolver;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ImageConverterImpl implements ImageConverter {

    /**
     * Multiplier used in getSampleSize, so the sample size stays a power of two.
     */
    private final static int TWICE = 2;
    /**
     * JPEG quality passed to Bitmap.compress, on its 0–100 scale.
     */
    private static final int QUALITY = 90;
    private final UriResolver uriResolver;

    public ImageConverterImpl(UriResolver uriResolver) {
        this.uriResolver = uriResolver;
    }

    @Override
    public void scaleDownImage(Uri imageUri, OutputStream dataOut, int maxSideLen) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With this flag set, decodeStream only fills outWidth and outHeight and allocates no
        // pixels. That pass uses up the stream, which is why resolveUri is called again below.
        options.inJustDecodeBounds = true;
        Bitmap scaledImage = null;

        //We decode the image bounds first, just in order to know its size
        InputStream inputStream = uriResolver.resolveUri(imageUri);
        try {
            BitmapFactory.decodeStream(inputStream, null, options);
        } finally {
            inputStream.close();
        }

        //We calculate the sampling factor and use it to get a scaled image
        options.inSampleSize = getSampleSize(options, maxSideLen);
        options.inJustDecodeBounds = false;

        inputStream = uriResolver.resolveUri(imageUri);
        try {
            scaledImage = BitmapFactory.decodeStream(inputStream, null, options);
            // decodeStream returns null for data it cannot decode, so this turns that case into an
            // IOException.
            if (null == scaledImage) {
                throw new IOException("Could not decode image " + imageUri);
            }
            scaledImage.compress(Bitmap.CompressFormat.JPEG, QUALITY, dataOut);
        } finally {
            if (null != scaledImage) {
                // Frees the bitmap's pixel memory right after compressing, since it is not used
                // again.
                scaledImage.recycle();
            }
            inputStream.close();
        }
    }

    @Override
    public void scaleDownAndSaveImage(Uri imageUri, String filesDir, int maxSideLen) throws IOException {
        OutputStream out = null;
        try {
            // filesDir is used as the full output file path, and any existing file there is
            // overwritten.
            out = new FileOutputStream(filesDir);
            scaleDownImage(imageUri, out, maxSideLen);
        } finally {
            if (null != out) {
                out.close();
            }
        }
    }

    /**
     * Calculate the smallest power of 2 that would make the picture fit
     */
    private int getSampleSize(BitmapFactory.Options options, int size) {
        // E.g. 4000x3000 with size 1000: ratios 4.0 and 3.0, max 4.0, so sample 4 gives 1000x750.
        float ratio = Math.max((float) (options.outWidth) / size, (float) (options.outHeight) / size);
        int inSampleSize = 1;
        // The loop stops at the first power of two not below ratio. A ratio of 1 or less keeps the
        // sample size at 1, so the image is never enlarged.
        while (inSampleSize < ratio) {
            inSampleSize *= TWICE;
        }

        return inSampleSize;
    }
}
