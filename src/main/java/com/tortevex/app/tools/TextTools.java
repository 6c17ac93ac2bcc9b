package com.tortevex.app.tools;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.Hashtable;

import timber.log.Timber;

public class TextTools {

	/* Usable typefaces */
	public static final String FONT_BOLD_ITALIC = "fonts/Roboto-BoldItalic.ttf";
	public static final String FONT_ITALIC = "fonts/Roboto-Italic.ttf";
	public static final String FONT_LIGHT = "fonts/Roboto-Light.ttf";
	public static final String FONT_LIGHT_ITALIC = "fonts/Roboto-LightItalic.ttf";
	public static final String FONT_MEDIUM = "fonts/Roboto-Medium.ttf";
	public static final String FONT_MEDIUM_ITALIC = "fonts/Roboto-MediumItalic.ttf";
	public static final String FONT_REGULAR = "fonts/Roboto-Regular.ttf";
	/* The offset between progressbar value and setting value */
	public static final int PROGRESS_OFFSET = -8;
    public static final String REPLACE_STRING_RES = "&";
    public static final String REPLACE_STRING_HTML = "&amp;";
	private static final String TAG = "Typefaces";

	/**
	 * Keyed by asset path and shared across threads. Every access is guarded by synchronizing on
	 * the table.
	 */
	private static final Hashtable<String, Typeface> cache = new Hashtable<String, Typeface>();

	/**
	 * Changes all fonts in the view (recursively)
	 * 
	 * @param v
	 *            view to set the fonts
	 */
	public static void changeFonts(@Nullable View v, String location) {
        if (v == null) {
            return;
        }
        // Can be null when the asset fails to load. setTypeface(null) then falls back to the
        // default typeface.
        final Typeface font = get(v.getContext(), location);
		if (v instanceof ViewGroup) {
			ViewGroup vg = (ViewGroup) v;
			for (int i = 0; i < vg.getChildCount(); i++) {
				View child = vg.getChildAt(i);
				if (child instanceof TextView) {
					((TextView) child).setTypeface(font);
				} else if (child instanceof EditText) {
					((EditText) child).setTypeface(font);
				} else if (child instanceof Button) {
					((Button) child).setTypeface(font);
				} else if (child instanceof TableLayout) {
					// Only the listed layout types are descended. Text inside other ViewGroup
					// types keeps its typeface.
					TextTools.changeFonts(child, location);
				} else if (child instanceof TableRow) {
					TextTools.changeFonts(child, location);
				} else if (child instanceof RelativeLayout) {
					TextTools.changeFonts(child, location);
				} else if (child instanceof LinearLayout) {
					TextTools.changeFonts(child, location);
				} else if (child instanceof FrameLayout) {
					TextTools.changeFonts(child, location);
				}

			}
		} else {
			// A view that is not a ViewGroup and not text-based is left unchanged.
			changeOne(v, font);
		}
	}

	/**
	 * Changes a single font
	 *
	 * @param v
	 *            view to set the font
	 * @param font
	 *            the typeface to be used
	 */
	private static void changeOne(View v, Typeface font) {
		if (v instanceof TextView) {
			((TextView) v).setTypeface(font);
		} else if (v instanceof EditText) {
			((EditText) v).setTypeface(font);
		} else if (v instanceof Button) {
			((Button) v).setTypeface(font);
		}
	}

	/**
	 * Function to cache typefaces and return them when used.
	 * Caching increases performance.
	 * 
	 * @param c
	 * @param name
	 * @return the cached typeface, or null if it could not be loaded
	 */
	private static Typeface get(Context c, String name) {
		synchronized (cache) {
			if (!cache.containsKey(name)) {
				try {

					// createFromAsset throws for a missing asset. Failures are not cached, so the
					// load is retried on the next call.
					cache.put(name, Typeface.createFromAsset(c.getAssets(), name));
				} catch (Exception e) {
					Timber.w(
							"Could not get typeface '" + name + "' because "
									+ e.getMessage());
					return null;
				}
			}
			return cache.get(name);
		}

	}

	/*
	 * Reads an input stream line by line into a string, dropping the line
	 * breaks.
	 */
	public static String toString(InputStream inputStream) throws IOException {
		// Uses the platform default charset. The reader is not closed here, so the caller still
		// owns inputStream.
		InputStreamReader inputStreamReader = new InputStreamReader(
				inputStream);
		StringBuilder stringBuilder = new StringBuilder();
		BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
		String inputString;
		while ((inputString = bufferedReader.readLine()) != null) {
			stringBuilder.append(inputString);
		}
		return stringBuilder.toString();

	}

	/**
	 * Copy the file one to the other.
	 * 
	 * @param src
	 *            original file
	 * @param dst
	 *            (typically empty) file where original file is copied to
	 * @throws IOException
	 */
	public static void copyFile(File src, File dst) throws IOException {

		// Both streams are closed also when copying fails.
		try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dst)) {
			// Transfer bytes from in to out
			byte[] buf = new byte[1024];
			int len;
			// read returns -1 at end of stream, which ends the loop.
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
		}
	}

	/**
	 * Format an amount of seconds to a String with minutes:seconds (formatted
	 * to 00)
	 * 
	 * @param seconds
	 * @return formatted seconds
	 */
	@SuppressLint("DefaultLocale")
	public static String formatSecondsAsString(int seconds) {
		// Example: 125 gives "02:05". Minutes are not capped, so 6000 gives "100:00".
		return String.format("%02d:%02d", seconds / TimeTool.MINUTE, seconds % TimeTool.MINUTE);
	}

	/**
	 * Format a setting value for textView. it reads the value of the
	 * progressbar and has an offset. the progressbar value and setting value
	 * are different
	 * 
	 * @param setting
	 * @param offset
	 * 
	 * @return formatted setting value
	 */
	public static String formatSettingValue(int setting, int offset) {
		// Example: setting 3 and offset 0 give 3 + 8 + 1 = "12".
		int privateSetting = setting;
		privateSetting -= PROGRESS_OFFSET;
		privateSetting += 1;
		privateSetting += offset;
		return Integer.toString(privateSetting);
	}

	/**
	 * Draws two lines of text on the image view's background
	 * 
	 * @param context
	 * @param imageView
	 * @param top
	 * @param bottom
	 * @return the drawable with the text on it
	 */
	public static BitmapDrawable writeTextOnDrawable(Context context,
			ImageView imageView, String top, String bottom) {

		int width = imageView.getLayoutParams().width;
		// -1 is MATCH_PARENT and -2 WRAP_CONTENT. The screen width minus 20 px is used instead.
		if (width < 0)
			width = GraphicTools.getScreenWidthPx(context) - 20;
		// Height is a fixed fraction of the screen, e.g. 1920 / 3.75 = 512 px.
		int height = (int) (GraphicTools.getScreenHeightPx(context) / 3.75f);
		Drawable drawable = imageView.getBackground();
		Bitmap bitmap = Bitmap.createBitmap(width, height,
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// The background is stretched to fill the whole bitmap.
		drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
		drawable.draw(canvas);
		Typeface font = Typeface.createFromAsset(context.getAssets(),
                TextTools.FONT_REGULAR);
		float textSize = getStandardFontSize(context);
		Paint paint = new Paint();
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.WHITE);
		paint.setTypeface(font);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(textSize);

		Rect textBounds = new Rect();
		paint.getTextBounds(top, 0, top.length(), textBounds);
		// With CENTER alignment, x is the horizontal midpoint, shifted 2 px left.
		int x = (canvas.getWidth() / 2) - 2;
		// Ascent is negative, so this lowers the baseline near the top quarter. With height 512,
		// ascent −30 and descent 8: 128 + 5.5 gives 133.
		int y = (int) ((canvas.getHeight() / 4) - ((paint.descent() + paint
				.ascent()) / 4));
		canvas.drawText(top, x, y, paint);

		Typeface font2 = Typeface.createFromAsset(context.getAssets(),
                TextTools.FONT_REGULAR);

		paint.setTypeface(font2);
		// Integer division runs first: 512/4*3 = 384. With the same metrics the baseline is 384 +
		// 16.5, giving 400.
		int y2 = (int) ((canvas.getHeight() / 4 * 3) - (((paint.descent() + paint
                .ascent()) / 4) * 3));

		canvas.drawText(bottom, x, y2, paint);

		return new BitmapDrawable(context.getResources(), bitmap);
	}

	/**
	 * Returns the standard textSize times n floating point for bigger/ smaller
	 * text
	 * 
	 * @param context
	 * @return standard textSize
	 */
	public static float getStandardFontSize(Context context) {

        final TextView textView = new TextView(context);
        textView.setTextAppearance(context, android.R.style.TextAppearance_Small);
        // Pixel size of the small text appearance, scaled up by 1.1.
        return textView.getTextSize() * 1.1f;
	}

    public static Typeface getFont(Context context, String assetPath) {
        // Not cached, unlike get, so each call loads a new Typeface.
        return Typeface.createFromAsset(context.getAssets(), assetPath);
    }
}
