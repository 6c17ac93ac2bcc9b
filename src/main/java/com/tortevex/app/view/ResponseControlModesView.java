/*
 * Shows six response-control modes as stacked image children with text labels fanned on a half
 * circle, and reports the chosen mode to a listener. initView loads the six selector drawables,
 * inflates the children and defers initModes to the first pre-draw, when child positions are
 * known. initModes lays out the labels, fills viewMap and attaches the touch listener. Taps then
 * go through onTouch to the gesture detector, which hit-tests the drawables' bitmaps by pixel.
 * select does the same highlighting from code.
 */
package com.tortevex.app.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tortevex.app.model.ResponseControlMode;
import com.tortevex.app.tools.AnimationTools;
import com.tortevex.chiptuning.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

public class ResponseControlModesView extends FrameLayout implements View.OnTouchListener {

    private static final String TAG = "ResponseControlModesView";

    /**
     * Number of mode image children; they come first in the layout, and every child after them is
     * a label.
     */
    private static final int MODES_COUNT = 6;

    private GestureDetector gestureDetector;

    private OnModeChangeListener onModeChangeListener = OnModeChangeListener.NULL;

    private OnFinishSetupModesListener onFinishSetupModesListener = OnFinishSetupModesListener.NULL;

    private List<Drawable> drawables = new ArrayList<>();

    /**
     * Can be set by select before initModes runs; initModes then highlights the matching view.
     */
    private ResponseControlMode selectedMode;

    private Map<ResponseControlMode, View> viewMap = new HashMap<>();

    /**
     * The -1 values mean "not computed yet"; initModes fills all three once, from the first label,
     * and animateRotation uses them as the pivot.
     */
    private float radius = -1;

    private float centerX = -1;

    private float centerY = -1;

    /**
     * Maps a child index, which is also an index into drawables, to its mode, so layout order and
     * setDrawables order must match.
     */
    private Map<Integer, ResponseControlMode> positionMap = new HashMap<Integer, ResponseControlMode>() {{
        put(0, ResponseControlMode.ECOPLUS);
        put(1, ResponseControlMode.ECO);
        put(2, ResponseControlMode.SPORT);
        put(3, ResponseControlMode.SPORTPLUS);
        put(4, ResponseControlMode.RACE);
        put(5, ResponseControlMode.RACEPLUS);
    }};


    public ResponseControlModesView(@NonNull Context context) {
        this(context, null);
    }

    public ResponseControlModesView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ResponseControlModesView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }



    /**
     * Returning true consumes every event, so the rest of the gesture keeps arriving and the
     * detector can confirm a single tap.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        gestureDetector.onTouchEvent(event);
        return true;
    }

    public void setOnModeChangeListener(OnModeChangeListener onModeChangeListener) {
        this.onModeChangeListener = onModeChangeListener;
    }

    /**
     * Labels move along the arc and the other children rotate. Expanding turns them from 180 to 0
     * degrees and collapsing from 0 to 180. The listener goes only on child 0's animation, so it
     * fires once for the whole set.
     */
    public void animateRotation(boolean expand, Animation.AnimationListener animationListener) {
        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);

            int start = expand ? 180 : 0;

            int end = expand ? 0 : 180;

            AnimationSet animationSet;

            if (view instanceof TextView) {
                animationSet = AnimationTools.getTranslationAnimation(view, centerX, centerY, radius, expand);
            } else {
                animationSet = AnimationTools.getRotateAnimation(expand, centerX, centerY, start, end, view);
            }


            if (i == 0) {
                animationSet.setAnimationListener(animationListener);

            }

            view.startAnimation(animationSet);
        }
    }

    /**
     * If initModes has not run yet, viewMap is empty, so the mode is only stored and reported. If
     * the mode is already highlighted, the method returns without notifying.
     */
    public void select(ResponseControlMode mode) {
        if (viewMap.containsKey(mode)) {
            /*
             * Возвращаемся, когда в данный режиме уже активен
             */
            if (viewMap.get(mode).isSelected()) return;

            if (selectedMode != null) {
                viewMap.get(selectedMode).setSelected(false);
            }

            /*
             * Подсвечиваем необходимый режим
             */
            viewMap.get(mode).setSelected(true);
        }

        selectedMode = mode;

        onModeChangeListener.onModeSelected(mode);
    }

    public void setOnFinishSetupModesListener(OnFinishSetupModesListener onFinishSetupModesListener) {
        this.onFinishSetupModesListener = onFinishSetupModesListener;
    }

    /**
     * ПОЛУЧЕНИЕ
     * ТЕКУЩЕГО РЕЖИМА РЕГУЛИРОВКИ ОТКЛИКА
     * по непрозрачному пикселю изображения режима в точке касания
     *
     * @param x - координата касания по X
     * @param y - координата касания по Y
     * @return режим
     */
    @Nullable
    private ResponseControlMode getModeAt(float x, float y) {
        // Drawables are checked in position order, and the first one with an opaque pixel at the
        // point wins. Overlapping images therefore resolve to the lower index.
        for (int i = 0; i < drawables.size(); i++) {
            Bitmap bitmap = getBitmap(drawables.get(i));


            if (bitmap != null && !bitmap.isRecycled()) {
                try {
                    // Touch coordinates are scaled from this view's size to the bitmap's size; for
                    // example, with a width of 1000, a bitmap width of 500 and x = 300, the column
                    // is 150. A point outside the bitmap throws and is logged, and the loop goes
                    // on.
                    int pixel = bitmap.getPixel((int) (bitmap.getWidth() * x / getWidth()), ((int) (bitmap.getHeight() * y / getHeight())));

                    if (pixel != Color.TRANSPARENT) {
                        return positionMap.get(i);
                    }
                } catch (IllegalArgumentException iae) {
                    Timber.d(iae, "Error while getting pixel");
                }
            }
        }

        return null;
    }

    @Nullable
    private Bitmap getBitmap(Drawable drawable) {
        // Only StateListDrawable is sampled, using the bitmap of its current state; any other
        // drawable yields null and is skipped.
        return !(drawable instanceof StateListDrawable) ? null : ((BitmapDrawable)drawable.getCurrent()).getBitmap();
    }

    private void initView() {

        setClipToPadding(true);
        setClipChildren(true);

        setDrawables();

        inflate(getContext(), R.layout.view_response_control_modes, this);

        gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                ResponseControlMode mode = getModeAt(e.getX(), e.getY());
                // Unlike select, a tap on empty space or on the current mode changes nothing and
                // returns false.
                if (mode != selectedMode && mode != null) {
                    if (viewMap.get(selectedMode) != null) {
                        viewMap.get(selectedMode).setSelected(false);
                    }

                    selectedMode = mode;

                    viewMap.get(selectedMode).setSelected(true);

                    onModeChangeListener.onModeSelected(selectedMode);

                    return true;
                }

                return false;
            }
        });





        // Positions from getX/getY are only valid after layout, so setup waits for the first
        // pre-draw. The listener removes itself so initModes runs once; returning true lets
        // drawing go ahead.
        getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                initModes();
                getViewTreeObserver().removeOnPreDrawListener(this);
                return true;
            }
        });
    }

    private void setDrawables() {
        drawables.add(ContextCompat.getDrawable(getContext(), R.drawable.economy_plus_selector));
        drawables.add(ContextCompat.getDrawable(getContext(), R.drawable.economy_selector));
        drawables.add(ContextCompat.getDrawable(getContext(), R.drawable.sport_selector));
        drawables.add(ContextCompat.getDrawable(getContext(), R.drawable.sport_plus_selector));
        drawables.add(ContextCompat.getDrawable(getContext(), R.drawable.race_selector));
        drawables.add(ContextCompat.getDrawable(getContext(), R.drawable.race_plus_selector));
    }

    private void initModes() {
        // Labels share the half circle π evenly. For example, 12 children give 6 labels and a step
        // of π/6.
        double angleStep = Math.PI / (getChildCount() - MODES_COUNT);

        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);

            if (view instanceof TextView) {
                if (radius == -1 && centerX == -1 && centerY == -1) {
                    // The first label's laid-out position becomes the arc center. For example, x =
                    // 400 and a margin of 40 give radius -360, so the negative radius puts the
                    // labels left of and above the center.
                    radius = -(view.getX()) + getResources().getDimensionPixelSize(R.dimen.response_control_mode_text_start_margin);
                    centerX = view.getX();
                    centerY = view.getY();
                }

                // Each label sits at the middle of its slice. The first label is at π/12 (15°);
                // with the numbers above its x is -360·cos15° + 400 ≈ 52 and its y is 93 above the
                // center.
                double angle = angleStep * (i - MODES_COUNT) + angleStep / 2;

                view.setX((float) (radius * Math.cos(angle) + centerX));
                view.setY((float) (radius * Math.sin(angle) + centerY));

                continue;
            }

            // Non-label children are taken as mode images, so their index must be below
            // MODES_COUNT to get a mode from positionMap.
            ResponseControlMode mode = positionMap.get(i);
            viewMap.put(mode, view);
            view.setOnTouchListener(this);
            if (selectedMode == mode) {
                view.setSelected(true);
            }
        }

        onFinishSetupModesListener.onFinishSetupModes();
    }

    public interface OnModeChangeListener {
        /**
         * Default that only logs, so the field needs no null check before a listener is set.
         */
        OnModeChangeListener NULL = mode -> Timber.d("Mode selected - %s", mode.toString());

        void onModeSelected(ResponseControlMode mode);
    }

    public interface OnFinishSetupModesListener {
        OnFinishSetupModesListener NULL = () -> Timber.d("OnFinishSetupModes()");

        void onFinishSetupModes();
    }
}
