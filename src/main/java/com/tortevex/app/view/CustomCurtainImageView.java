package com.tortevex.app.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.tortevex.chiptuning.R;

import java.util.ArrayList;

/**
 * ImageView based on custom view
 * <p>
 * One half of a curtain: the upper one covers the top half of its parent, the lower one the
 * bottom half. Closing slides it in from its edge to the middle, opening slides it back out. It
 * is added to a RelativeLayout without layout params and fills whatever size the parent offers.
 */
@SuppressLint("AppCompatCustomView")
public class CustomCurtainImageView extends ImageView {
    // Interfaces
    public interface CurtainAnimationListener {
        void onAnimationEnd();
    }

    // Data
    private ArrayList<CurtainAnimationListener> mListeners = new ArrayList<CurtainAnimationListener>();

    private boolean upper = true;
    private boolean opening = false;
    // 0 = curtain out of the view, 1 = curtain reaches the middle.
    private float mClosedFraction = 0f;
    public Context mContext;
    private ValueAnimator mAnimator;

    public CustomCurtainImageView(Context context) {
        super(context);
        mContext = context;
        setup();
    }

    public CustomCurtainImageView(Context context, Activity activity) {
        super(context);
        mContext = context;
        setup();
    }

    public CustomCurtainImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        setup();
    }

    public CustomCurtainImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        setup();
    }

    public void addAnimationListener(CurtainAnimationListener listener) {
        mListeners.add(listener);
    }

    /**
     * @param upper   true for the top half, false for the bottom half
     * @param opening true when the curtain starts closed and slides out, false when it starts
     *                open and slides in
     */
    public void setProperties(boolean upper, boolean opening) {
        this.upper = upper;
        this.opening = opening;
        // Shown in its start position until reveal() is called.
        mClosedFraction = opening ? 1f : 0f;
        invalidate();
    }

    /**
     * Moves the curtain to its end position over duration ms, then calls the listeners once.
     * The animator is timed by the clock, not by drawn frames, so the listeners are called even
     * when the curtain is never drawn.
     */
    public void reveal(int duration) {
        if (mAnimator != null) {
            mAnimator.removeAllListeners();
            mAnimator.cancel();
        }
        final ValueAnimator animator = ValueAnimator.ofFloat(opening ? 1f : 0f, opening ? 0f : 1f);
        animator.setDuration(duration);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mClosedFraction = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (mAnimator == animator) {
                    mAnimator = null;
                }
                mClosedFraction = opening ? 0f : 1f;
                invalidate();
                // A copy, so a listener may add another one while the list is walked.
                for (CurtainAnimationListener listener : new ArrayList<CurtainAnimationListener>(mListeners)) {
                    listener.onAnimationEnd();
                }
            }
        });
        mAnimator = animator;
        animator.start();
    }

    /**
     * Takes the whole space the parent offers; a RelativeLayout child without layout params is
     * measured as wrap content.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                || MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int half = getHeight() / 2;
        // The image is laid out over the whole view, so the two halves together show it whole.
        // Each half is cut out and moved by the part of the curtain that is still outside.
        int offset = (int) (half * (1f - mClosedFraction));
        canvas.save();
        if (upper) {
            canvas.clipRect(0, 0, width, half - offset);
            canvas.translate(0, -offset);
        } else {
            canvas.clipRect(0, half + offset, width, getHeight());
            canvas.translate(0, offset);
        }
        super.onDraw(canvas);
        canvas.restore();
    }

    private void setup() {
        setScaleType(ScaleType.CENTER_CROP);
        setImageResource(R.drawable.background);
    }

}
