package com.tortevex.app.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import com.tortevex.chiptuning.R;

/**
 * Circular slider of the warmup timer. The arc starts at the top and runs clockwise; a full
 * circle is MAX_PROGRESS. Progress is in minutes (the chip value is progress * 60).
 * <p>
 * show() and hide() draw the arc in or out around the circle. Both always report onStart() at
 * once and onEnd() when done, also when the arc is already in the wanted state.
 */
public class SeekArc extends View {
    // Interfaces
    public interface OnSeekArcChangeListener {
        /**
         * @param fromUser true when the change comes from a touch. setProgress() does not report.
         */
        void onProgressChanged(SeekArc seekArc, int progress, boolean fromUser);

        void onStartTrackingTouch(SeekArc seekArc);

        void onStopTrackingTouch(SeekArc seekArc);
    }

    public interface OnAnimationChange {
        void onStart();

        void onEnd();
    }

    // 15 minutes = 900 s, the longest warmup time the chip runs.
    private static final int MAX_PROGRESS = 15;
    private static final int ANIMATION_TIME = 600;
    // Canvas angles start at 3 o'clock; the arc starts at 12 o'clock.
    private static final float START_ANGLE = -90f;
    // Touches nearer to the centre than this share of the radius are left to the views there.
    private static final float TOUCH_IGNORE_SHARE = 0.5f;

    // Objects
    private OnSeekArcChangeListener mOnSeekArcChangeListener;
    private OnAnimationChange mOnAnimationListener;
    private ValueAnimator mAnimator;
    private final Paint mTrackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mThumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mArcRect = new RectF();

    // Data
    private int mProgress = 0;
    private boolean mShown = false;
    private boolean mIsAnimating = false;
    private boolean mTracking = false;
    // 0 = hidden, 1 = drawn around the whole circle.
    private float mShownFraction = 0f;
    private float mArcWidth;
    private float mThumbRadius;

    public SeekArc(Context context) {
        super(context);
        setup();
    }

    public SeekArc(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    public SeekArc(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setup();
    }

    public void setOnSeekArcChangeListener(@Nullable OnSeekArcChangeListener listener) {
        mOnSeekArcChangeListener = listener;
    }

    /**
     * The listener is read when the animation starts and again when it ends, so a listener set
     * to null meanwhile gets no onEnd().
     */
    public void setOnAnimationListener(@Nullable OnAnimationChange listener) {
        mOnAnimationListener = listener;
    }

    public int getProgress() {
        return mProgress;
    }

    /**
     * Sets the progress, limited to 0..MAX_PROGRESS, without telling the listener: callers that
     * set the value read from the chip must not write it back.
     */
    public void setProgress(int progress) {
        mProgress = Math.max(0, Math.min(MAX_PROGRESS, progress));
        invalidate();
    }

    public void setProgressColor(int color) {
        mProgressPaint.setColor(color);
        mThumbPaint.setColor(color);
        invalidate();
    }

    public boolean isAnimation() {
        return mIsAnimating;
    }

    /**
     * Show arc
     */
    public void show() {
        animateArc(true);
    }

    /**
     * Hide arc
     */
    public void hide() {
        animateArc(false);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mShownFraction <= 0f) {
            return;
        }

        float left = getPaddingLeft();
        float top = getPaddingTop();
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        float diameter = Math.min(width, height) - 2 * mThumbRadius;
        if (diameter <= 0) {
            return;
        }
        float arcLeft = left + (width - diameter) / 2;
        float arcTop = top + (height - diameter) / 2;
        mArcRect.set(arcLeft, arcTop, arcLeft + diameter, arcTop + diameter);

        int alpha = (int) (255 * mShownFraction);
        mTrackPaint.setAlpha(alpha);
        mProgressPaint.setAlpha(alpha);
        mThumbPaint.setAlpha(alpha);

        // While showing or hiding, the arc grows from or shrinks to the start angle.
        canvas.drawArc(mArcRect, START_ANGLE, 360f * mShownFraction, false, mTrackPaint);
        float progressSweep = 360f * mProgress / MAX_PROGRESS * mShownFraction;
        if (progressSweep > 0) {
            canvas.drawArc(mArcRect, START_ANGLE, progressSweep, false, mProgressPaint);
        }

        double thumbAngle = Math.toRadians(START_ANGLE + progressSweep);
        float radius = diameter / 2;
        canvas.drawCircle((float) (mArcRect.centerX() + radius * Math.cos(thumbAngle)),
                (float) (mArcRect.centerY() + radius * Math.sin(thumbAngle)),
                mThumbRadius * mShownFraction, mThumbPaint);
    }

    /**
     * Touches are taken only while the arc is shown, enabled and not animating. Down starts the
     * tracking, each move and the up set the progress from the touch angle, up and cancel stop
     * it.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (!isEnabled() || !mShown || mIsAnimating || ignoreTouch(event.getX(), event.getY())) {
                    return false;
                }
                ViewParent parent = getParent();
                if (parent != null) {
                    parent.requestDisallowInterceptTouchEvent(true);
                }
                mTracking = true;
                if (mOnSeekArcChangeListener != null) {
                    mOnSeekArcChangeListener.onStartTrackingTouch(this);
                }
                updateOnTouch(event, false);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mTracking) {
                    updateOnTouch(event, true);
                }
                return mTracking;
            case MotionEvent.ACTION_UP:
                if (mTracking) {
                    updateOnTouch(event, true);
                    stopTracking();
                    return true;
                }
                return false;
            case MotionEvent.ACTION_CANCEL:
                if (mTracking) {
                    stopTracking();
                    return true;
                }
                return false;
            default:
                return mTracking;
        }
    }

    private void stopTracking() {
        mTracking = false;
        ViewParent parent = getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(false);
        }
        if (mOnSeekArcChangeListener != null) {
            mOnSeekArcChangeListener.onStopTrackingTouch(this);
        }
    }

    private boolean ignoreTouch(float x, float y) {
        float dx = x - getWidth() / 2f;
        float dy = y - getHeight() / 2f;
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        return Math.sqrt(dx * dx + dy * dy) < radius * TOUCH_IGNORE_SHARE;
    }

    /**
     * Maps the touch angle, clockwise from the top, to the progress. While dragging, the value
     * does not jump over the top from one end to the other: it stays at that end.
     */
    private void updateOnTouch(MotionEvent event, boolean dragging) {
        double dx = event.getX() - getWidth() / 2.0;
        double dy = event.getY() - getHeight() / 2.0;
        double angle = Math.toDegrees(Math.atan2(dx, -dy));
        if (angle < 0) {
            angle += 360;
        }
        int progress = (int) Math.round(angle / 360.0 * MAX_PROGRESS);
        if (dragging && Math.abs(progress - mProgress) > MAX_PROGRESS / 2) {
            progress = mProgress > MAX_PROGRESS / 2 ? MAX_PROGRESS : 0;
        }
        if (progress != mProgress) {
            setProgress(progress);
            if (mOnSeekArcChangeListener != null) {
                mOnSeekArcChangeListener.onProgressChanged(this, mProgress, true);
            }
        }
    }

    /**
     * Runs from where the arc is now to the wanted state, over the share of ANIMATION_TIME that
     * is left. A running animation is replaced, without its onEnd(). The animator is timed by
     * the clock, not by drawn frames, so onEnd() comes also when the arc is never drawn.
     */
    private void animateArc(final boolean show) {
        if (mAnimator != null) {
            ValueAnimator old = mAnimator;
            mAnimator = null;
            old.removeAllListeners();
            old.cancel();
        }
        mShown = show;
        mIsAnimating = true;
        if (!show) {
            // A hidden arc takes no more moves of a running drag (it hides when the drag hit 0).
            mTracking = false;
        }

        final float target = show ? 1f : 0f;
        final ValueAnimator animator = ValueAnimator.ofFloat(mShownFraction, target);
        animator.setDuration((long) (ANIMATION_TIME * Math.abs(target - mShownFraction)));
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mShownFraction = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (mAnimator != animator) {
                    return;
                }
                // State first: the listener may start the next animation.
                mAnimator = null;
                mIsAnimating = false;
                mShownFraction = target;
                invalidate();
                if (mOnAnimationListener != null) {
                    mOnAnimationListener.onEnd();
                }
            }
        });
        mAnimator = animator;

        if (mOnAnimationListener != null) {
            mOnAnimationListener.onStart();
        }
        // onStart() may have started another animation already.
        if (mAnimator == animator) {
            animator.start();
        }
    }

    private void setup() {
        mArcWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getResources().getDisplayMetrics());
        mThumbRadius = mArcWidth * 1.5f;

        mTrackPaint.setStyle(Paint.Style.STROKE);
        mTrackPaint.setStrokeWidth(mArcWidth);
        mTrackPaint.setStrokeCap(Paint.Cap.ROUND);
        mTrackPaint.setColor(ContextCompat.getColor(getContext(), R.color.stages_inactive));

        mProgressPaint.setStyle(Paint.Style.STROKE);
        mProgressPaint.setStrokeWidth(mArcWidth);
        mProgressPaint.setStrokeCap(Paint.Cap.ROUND);
        mThumbPaint.setStyle(Paint.Style.FILL);
        setProgressColor(ContextCompat.getColor(getContext(), R.color.efficiency));
    }

}
