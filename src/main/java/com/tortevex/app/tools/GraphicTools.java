package com.tortevex.app.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.ImageView;

import timber.log.Timber;

public class GraphicTools {

	/**
	 * Returns the width of the screen in pixels
	 *
	 * @param context
	 * @return screen width in px
	 */
	public static int getScreenWidthPx(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * Returns the height of the screen in pixels
	 *
	 * @param context
	 * @return screen height in px
	 */
	public static int getScreenHeightPx(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	/**
	 * Converts density independent pixels to pixels, e.g. 40 dp at density 3 gives 120 px.
	 *
	 * @param context
	 * @param dp
	 * @return the size in px
	 */
	public static int dpToPx(Context context, int dp) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics));
	}

	/**
	 * Decodes the image file behind the uri, sampled down to about the size of the image view's
	 * layout params (the screen size where they give none), since the view is not measured yet.
	 *
	 * @param context
	 * @param imageView view the image is for
	 * @param uri uri of an image file, a plain path or file://
	 * @return the bitmap, or null when the file cannot be decoded
	 */
	public static Bitmap decodeSampleImage(Context context, ImageView imageView, Uri uri) {
		String path = uri.getPath();
		if (path == null) {
			return null;
		}

		int width = 0;
		int height = 0;
		ViewGroup.LayoutParams params = imageView.getLayoutParams();
		if (params != null) {
			width = params.width;
			height = params.height;
		}
		if (width <= 0) {
			width = getScreenWidthPx(context);
		}
		if (height <= 0) {
			height = getScreenHeightPx(context);
		}

		try {
			// The first pass reads only the bounds
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, options);
			if (options.outWidth <= 0 || options.outHeight <= 0) {
				return null;
			}

			options.inSampleSize = getSampleSize(options, width, height);
			options.inJustDecodeBounds = false;
			return BitmapFactory.decodeFile(path, options);
		} catch (OutOfMemoryError e) {
			Timber.e(e, "Image too large: %s", path);
			return null;
		}
	}

	/**
	 * Smallest power of 2 that makes the image fit, e.g. 4000x3000 into 1000x1000 gives 4.
	 */
	private static int getSampleSize(BitmapFactory.Options options, int width, int height) {
		float ratio = Math.min((float) options.outWidth / width, (float) options.outHeight / height);
		int inSampleSize = 1;
		while (inSampleSize < ratio) {
			inSampleSize *= 2;
		}
		return inSampleSize;
	}
}
