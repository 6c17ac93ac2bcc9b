/*
 * Draws a spinning busy indicator: twelve white spokes around the view's centre, each fainter than
 * the previous one, turned by one spoke position per frame. Each onDraw paints the spokes and
 * posts an invalidate 150 ms later, so the view keeps redrawing itself at that rate while it is
 * drawn. The centre and radius are taken from the first canvas and then kept.
 */
package com.tortevex.app.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.ImageView;

@SuppressLint("AppCompatCustomView")
public class CustomSpinnerImageView extends ImageView
{
    private static final int NUMBER_OF_LINES = 12;
    /**
     * Milliseconds between frames; with 12 positions of 30° each, a full turn takes 12 × 150 =
     * 1800 ms.
     */
    private static final int REDRAW_TIME = 150;

    private Handler redrawHandler;
    private Runnable redrawRunnable;
    private PointF mScreenSize = null;
    private PointF mScreenCenter = null;
    private int mOpacityStep = 0;
    private int mRotation = 0;
    private float mRotationStep = 0f;
    private float mRadius;

    //region Constructor

    public CustomSpinnerImageView(Context context)
    {
        super(context);
        setup();
    }

    public CustomSpinnerImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    public CustomSpinnerImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setup();
    }

    //endregion

    //region Method

    @Override
    protected void onDraw(final Canvas canvas)
    {
        // Measured only once, so a later size change keeps the old centre and radius; the centre
        // uses integer division, and a width of 401 gives centre x 200 and radius 160.4.
        if(mScreenSize == null)
        {
            mScreenSize = new PointF();
            mScreenSize.x = canvas.getWidth();
            mScreenSize.y = canvas.getHeight();

            mScreenCenter = new PointF();
            mScreenCenter.x = canvas.getWidth() / 2;
            mScreenCenter.y = canvas.getHeight() / 2;

            mRadius = canvas.getWidth() / 2.5f;
        }

        // The spokes are painted before super.onDraw, so any image set on the view is drawn over
        // them.
        super.onDraw(drawLines(canvas));
        // One pending redraw at a time, also when the view is drawn for another reason.
        redrawHandler.removeCallbacks(redrawRunnable);
        redrawHandler.postDelayed(redrawRunnable, REDRAW_TIME);
    }

    private void setup()
    {
        mRotationStep = 360f / NUMBER_OF_LINES;
        // Starting at 255 and losing 14 per spoke leaves the twelfth spoke at 255 − 11 × 14 = 101.
        mOpacityStep = 14;
        // Handler() binds to the looper of the thread that creates the view, so the invalidate
        // runs on that thread.
        redrawHandler = new Handler();
        redrawRunnable = new Runnable() {
            @Override
            public void run() {
                invalidate();
            }
        };
    }

    private Canvas drawLines(final Canvas canvas)
    {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(5);

        int alpha = 255;
        float angle = 0f;

        for (int i = 1; i <= NUMBER_OF_LINES; i++) {
            paint.setAlpha(alpha);

            // Spoke i sits at (i − 1) × 30° plus the current rotation, because angle is updated
            // after drawing; it runs from radius / 2 out to the full radius.
            PointF pointOuterCircle = getPosition(new PointF(mScreenCenter.x, mScreenCenter.y), mRadius, mRotation + angle);
            PointF pointInnerCircle = getPosition(new PointF(mScreenCenter.x, mScreenCenter.y), mRadius / 2, angle + mRotation);
            canvas.drawLine(pointInnerCircle.x, pointInnerCircle.y, pointOuterCircle.x, pointOuterCircle.y, paint);
            alpha -= mOpacityStep;
            angle = (i / (float)NUMBER_OF_LINES) * 360;
        }

        // Turns the pattern by one spoke per frame; the int field truncates the float step, which
        // is exactly 30 here, and the modulo keeps it in 0–359.
        mRotation += mRotationStep;
        mRotation = mRotation % 360;
        return canvas;
    }

    /**
     * Polar to screen coordinates; since y grows downward, larger angles move clockwise.
     */
    private PointF getPosition(PointF center, float radius, float angleInDegrees) {
        return new PointF(
                (float) (center.x + radius * Math.cos(Math.toRadians(angleInDegrees))),
                (float) (center.y + radius * Math.sin(Math.toRadians(angleInDegrees)))
        );
    }

    //endregion
}
