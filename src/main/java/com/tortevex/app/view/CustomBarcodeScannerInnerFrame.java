/*
 * Draws a scanner aiming frame on top of the image: a thin horizontal line through the middle and
 * four bold corner brackets, all sized from the canvas on each draw. setup builds both paints
 * once, and onDraw reuses them after the image itself is drawn.
 */
package com.tortevex.app.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.tortevex.chiptuning.R;

@SuppressLint("AppCompatCustomView")
public class CustomBarcodeScannerInnerFrame extends ImageView {

	/**
	 * Widths are in pixels. The bold stroke is centred on its line, so placing the horizontal
	 * bracket arms 3 pixels in from the top or bottom edge keeps the whole 6-pixel stroke on the
	 * canvas.
	 */
	private static final int LINE_WIDTH_REGULAR = 3;
	private static final int LINE_WIDTH_BOLD = 6;
	private Paint paintSolid, paint;

	public CustomBarcodeScannerInnerFrame(Context context) {
		super(context);
		setup();
	}

	public CustomBarcodeScannerInnerFrame(Context context, AttributeSet attrs) {
		super(context, attrs);
		setup();
	}

	public CustomBarcodeScannerInnerFrame(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		setup();
	}

	@Override protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// With w=400 and h=300 the middle line runs from x=80 to x=320 at y=150, and the top-left
		// bracket spans x=50..100 at y=3 and y=0..50 at x=50. Arm lengths come from the width
		// only.
		int h = canvas.getHeight();
		int w = canvas.getWidth();

		// Hlavni carka
		canvas.drawLine(w / 5, h / 2, w - w / 5, h / 2, paint);

		// Carky pro okraje frame

		// Nahore
		canvas.drawLine(w / 8, LINE_WIDTH_REGULAR, w / 4, LINE_WIDTH_REGULAR, paintSolid);
		canvas.drawLine(w / 8, 0, w / 8, w / 8, paintSolid);

		canvas.drawLine(w - w / 8, LINE_WIDTH_REGULAR, w - w / 4, LINE_WIDTH_REGULAR, paintSolid);
		canvas.drawLine(w - w / 8, 0, w - w / 8, w / 8, paintSolid);

		// Dole
		canvas.drawLine(w / 8, h - LINE_WIDTH_REGULAR, w / 4, h - LINE_WIDTH_REGULAR, paintSolid);
		canvas.drawLine(w / 8, h, w / 8, h - w / 8, paintSolid);

		canvas.drawLine(w - w / 8, h - LINE_WIDTH_REGULAR, w - w / 4, h - LINE_WIDTH_REGULAR, paintSolid);
		canvas.drawLine(w - w / 8, h, w - w / 8, h - w / 8, paintSolid);
	}

	private void setup() {
		paint = new Paint();
		paint.setColor(ContextCompat.getColor(getContext(), R.color.barcode_scanner_inner_frame_color));
		paint.setStrokeWidth(LINE_WIDTH_REGULAR);

		paintSolid = new Paint();
		paintSolid.setColor(ContextCompat.getColor(getContext(), R.color.barcode_scanner_inner_frame_color));
		paintSolid.setStrokeWidth(LINE_WIDTH_BOLD);
	}

}
