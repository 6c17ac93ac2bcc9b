package com.tortevex.app.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * RecyclerView that reports a tap on its empty space, that is a tap that hits no child.
 */
public class TouchableRecyclerView extends RecyclerView {

    public interface OnNoChildClickListener {
        void onNoChildClick();
    }

    private GestureDetector mGestureDetector;
    private OnNoChildClickListener mOnNoChildClickListener;

    public TouchableRecyclerView(Context context) {
        super(context);
        setup();
    }

    public TouchableRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    public TouchableRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setup();
    }

    public void setOnNoChildClickListener(@Nullable OnNoChildClickListener listener) {
        mOnNoChildClickListener = listener;
    }

    /**
     * Every event goes through the detector first, so taps are seen whether a child or the list
     * itself handles them.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        mGestureDetector.onTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }

    private void setup() {
        mGestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent event) {
                // Scrolls and flings are no taps, so only a short touch at one place counts.
                if (mOnNoChildClickListener != null && findChildViewUnder(event.getX(), event.getY()) == null) {
                    mOnNoChildClickListener.onNoChildClick();
                }
                return false;
            }
        });
    }

}
