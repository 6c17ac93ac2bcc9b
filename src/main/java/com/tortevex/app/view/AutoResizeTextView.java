package com.tortevex.app.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * TextView that shrinks its text until it fits into the view's height. The size set in the
 * layout or through setTextSize is the largest size used.
 */
@SuppressLint("AppCompatCustomView")
public class AutoResizeTextView extends TextView {

    // Smallest text size, in sp.
    private static final float MIN_TEXT_SIZE_SP = 8;
    // Each step makes the text this much smaller, until it fits.
    private static final float STEP = 0.9f;

    private float mMaxTextSize;
    private float mMinTextSize;
    private boolean mNeedsResize = false;

    public AutoResizeTextView(Context context) {
        super(context);
        setup();
    }

    public AutoResizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    public AutoResizeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setup();
    }

    @Override
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, size);
        mMaxTextSize = getTextSize();
        mNeedsResize = true;
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // Called from the TextView constructor too, before setup() ran.
        mNeedsResize = true;
        requestLayout();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != oldw || h != oldh) {
            mNeedsResize = true;
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed || mNeedsResize) {
            int width = right - left - getCompoundPaddingLeft() - getCompoundPaddingRight();
            int height = bottom - top - getCompoundPaddingTop() - getCompoundPaddingBottom();
            resizeText(width, height);
        }
    }

    /**
     * Starts at the largest size and steps down until the wrapped text is no taller than height,
     * or the smallest size is reached.
     */
    private void resizeText(int width, int height) {
        CharSequence text = getText();
        if (width <= 0 || height <= 0 || text == null || text.length() == 0 || mMaxTextSize <= 0) {
            return;
        }
        mNeedsResize = false;

        TextPaint paint = new TextPaint(getPaint());
        float size = mMaxTextSize;
        while (true) {
            paint.setTextSize(size);
            if (size <= mMinTextSize || measureHeight(text, paint, width) <= height) {
                break;
            }
            size = Math.max(mMinTextSize, size * STEP);
        }

        if (size != getTextSize()) {
            // super keeps mMaxTextSize as it is.
            super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }

    @SuppressWarnings("deprecation")
    private int measureHeight(CharSequence text, TextPaint paint, int width) {
        StaticLayout layout = new StaticLayout(text, paint, width, Layout.Alignment.ALIGN_NORMAL,
                getLineSpacingMultiplier(), getLineSpacingExtra(), getIncludeFontPadding());
        return layout.getHeight();
    }

    private void setup() {
        mMaxTextSize = getTextSize();
        mMinTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, MIN_TEXT_SIZE_SP,
                getResources().getDisplayMetrics());
        mNeedsResize = true;
    }

}
