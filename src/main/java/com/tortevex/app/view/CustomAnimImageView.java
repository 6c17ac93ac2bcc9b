package com.tortevex.app.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.tortevex.app.tools.GraphicTools;
import com.tortevex.app.tools.TextTools;
import com.tortevex.chiptuning.R;

/**
 * ImageView based on custom view
 * <p>
 * Class is responsible for showing and hiding settings ImageView
 */
@SuppressLint("AppCompatCustomView")
public class CustomAnimImageView extends ImageView {

    private static final int UNINITIALIZED_START_TIME = -1;

    private int mRotation = 0;

    private boolean opening;
    public Context mContext;
    private long endTime;
    private boolean mIsAnimating = false;
    private long mStartTime;
    private int mDurationMs;
    private int startRotation;


    public CustomAnimImageView(Context context) {
        super(context);
        mContext = context;
        setup();
    }

    public CustomAnimImageView(Context context, Activity activity) {
        super(context);
        mContext = context;
        setup();
    }

    public CustomAnimImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        setup();
    }

    public CustomAnimImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        setup();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        //Only the top half of the view is drawn.
        canvas.clipRect(0, 0, canvas.getWidth(), canvas.getHeight() / 2);
        if (mIsAnimating) {
            // The clock starts on the first drawn frame, not when reveal() is called, so delays
            // before the first draw do not shorten the animation.
            if (mStartTime == UNINITIALIZED_START_TIME) {
                mStartTime = SystemClock.uptimeMillis();
                endTime = mStartTime + mDurationMs;
                // Set up the rotation.
                if (opening) {
                    // If opening, start at 180 degrees and rotate to 0.
                    startRotation = 180;
                } else {
                    // Otherwise, start at 0 and rotate up to 180.
                    startRotation = 0;
                }
                mRotation = startRotation;
            }

            long curTime = SystemClock.uptimeMillis();
            if (curTime < endTime) {
                long elapsed = curTime - mStartTime;
                // Calculate how far along we should be in the rotation.
                float fraction = elapsed / (mDurationMs * 1.0f);
                float sweep = 180.0f * fraction;
                if (opening) {
                    mRotation = (int) (startRotation - sweep);
                } else {
                    mRotation = (int) (startRotation + sweep);
                }
            } else {
                // The last frame snaps to the exact end angle, because the int casts truncate and
                // a frame rarely lands on endTime.
                if (opening) {
                    mRotation = 0;
                } else {
                    mRotation = 180;
                }
                mIsAnimating = false;
            }
        }
        // Apply the rotation transformation.
        // Rotate around the horizontal center and slightly below the vertical center.
        canvas.rotate(mRotation, canvas.getWidth() / 2, 15 + canvas.getHeight() / 2);
        if (mIsAnimating) {
            // Invalidate so we can trigger another onDraw call.
            invalidate();
        }
        super.onDraw(canvas);
    }

    public void redrawButtons(Bitmap currImage, Paint efficiencyPaint, Paint sportPaint, Paint racePaint) {
        int screenHeight = GraphicTools.getScreenHeightPx(getContext());
        efficiencyPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        efficiencyPaint.setTypeface(TextTools.getFont(getContext(), "fonts/Roboto-MediumItalic.ttf"));
        // Integer division: a 1920 px screen gives a 50 px text size.
        efficiencyPaint.setTextSize(screenHeight / 38);
        sportPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        sportPaint.setTypeface(TextTools.getFont(getContext(), "fonts/Roboto-MediumItalic.ttf"));
        sportPaint.setTextSize(screenHeight / 38);
        racePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        racePaint.setTypeface(TextTools.getFont(getContext(), "fonts/Roboto-MediumItalic.ttf"));
        racePaint.setTextSize(screenHeight / 38);

        // A Canvas needs a mutable bitmap, so the labels are drawn on a mutable copy and currImage
        // is left as it was.
        Bitmap newBMP = currImage.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(newBMP);
        canvas.drawBitmap(newBMP, 0, 0, null);

        int width = canvas.getWidth();
        int height;
        height = canvas.getHeight();
        Path path = new Path();
        int radius = width / 3;
        path.addCircle(width / 2, height / 2, radius, Path.Direction.CW);
        // Text offsets along the circle path: half circumference, small gap and a third of it.
        double halfCircle = radius * Math.PI;
        double gap = halfCircle * 0.05;
        double third = halfCircle / 3;
        double efficiencyOffset = halfCircle + 0.75 * gap;
        double sportOffset = efficiencyOffset + (1.25 * gap + third);
        canvas.drawTextOnPath(getResources().getString(R.string.uc_settingefficiency), path, (int) efficiencyOffset, 0, efficiencyPaint);
        canvas.drawTextOnPath(getResources().getString(R.string.uc_settingsport), path, (int) sportOffset, 0, sportPaint);
        canvas.drawTextOnPath(getResources().getString(R.string.uc_settingsrace), path, (int) (sportOffset + (third + gap / 2.0)), 0, racePaint);
        setImageDrawable(new BitmapDrawable(mContext.getResources(), newBMP));

    }

    /**
     * Show ImageView
     */
    public void show() {
        // Calls made while an animation runs are ignored rather than queued.
        if (!mIsAnimating) {
            setOpening(true);
            reveal(600);
        }
    }

    /**
     * Hide ImageView
     */
    public void hide() {
        if (!mIsAnimating) {
            setOpening(false);
            reveal(600);
        }
    }

    public void setOpening(boolean opening) {
        this.opening = opening;
    }

    /**
     * Marks the start time as unset so the next onDraw() starts the clock, then requests that
     * frame.
     */
    private void reveal(int duration) {
        mIsAnimating = true;
        mStartTime = UNINITIALIZED_START_TIME;
        mDurationMs = duration;
        // Made visible in both directions, here: an invisible view gets no onDraw(). Hiding only
        // rotates the view; it never sets it invisible.
        setVisibility(View.VISIBLE);
        invalidate();
    }

    private void setup() {
        setDrawingCacheEnabled(true);
    }

}
