/*
 * Builds the app's view animations and timers: a delayed count-up of a number with a colour fade,
 * a white circle that grows over the screen before the helpdesk shows and shrinks back after it
 * fades out, pairs of top and bottom curtains, and alpha, rotate and circular-path animation sets.
 * Callers pass Callable hooks that run when an animation starts or ends. An exception from a hook
 * is caught and logged or printed, so the rest of the sequence still runs. The helpdesk pair works
 * together: opening adds a temporary overlay to the drawer layout and removes it when the growth
 * ends, and closing fades the helpdesk children, then adds a new overlay for the shrink. All
 * durations are in milliseconds.
 */
package com.tortevex.app.tools;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.CountDownTimer;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortevex.app.activity.ActivityBase;
import com.tortevex.app.model.CarData;
import com.tortevex.app.view.CustomCurtainImageView;
import com.tortevex.app.view.CustomDrawerLayout;
import com.tortevex.chiptuning.R;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import timber.log.Timber;

/**
 * Tools for animations
 */

public class AnimationTools {

    public static final int PROFILE_CHANGE_FOR_ONCE = 5;
    /**
     * Divisor for the count-up step: the amount added per tick is the difference divided by FPS,
     * so large differences finish in roughly FPS steps.
     */
    public static final int FPS = 100;
    /**
     * Red, green and blue of the colour the count-up text fades to from white; the inner onFinish
     * sets exactly this colour.
     */
    public static final int maxR = 225;
    public static final int maxG = 70;
    public static final int maxB = 17;
    public static final int CIRCLE_ID = 123757562;
    public static final int OVERLAY_ID = 265757321;
    /**
     * Duration of each curtain's reveal in curtainsClose and curtainsOpen.
     */
    public static final int CURTAIN_TIME = 250;
    public static final int FADE_TIME = 200;
    public static final int HELPDESK_TIME = 200;
    public static final int FADE_FAST_TIME = 200;
    public static final int ON_OFF_ANIMATION_TIME = 600;
    /**
     * Length of the count-up phase that follows the PROFILE_WAIT_TIME delay.
     */
    public static final int PROFILE_ANIMATION_TIME = 2000;
    /**
     * Delay before the count-up begins. It is both the total and the tick interval of the outer
     * timer, so only that timer's onFinish does work.
     */
    public static final int PROFILE_WAIT_TIME = 3000;

    /**
     * Counts the text up from the plain getDrahmoment value to the chip value, with the
     * drakmoment_unit string appended; the returned timer is not started.
     */
    public static CountDownTimer createDrahmomentAnimation(Context context, CarData carData, TextView dataText) {
        return createTimeAnimation(dataText, carData.getDrahmoment(), carData.getDrahmomentWithChip(), context.getString(R.string.drakmoment_unit));
    }

    /**
     * Same as createDrahmomentAnimation, but for the getSerienleistungPS values and their unit
     * string.
     */
    public static CountDownTimer createSerienleistungAnimation(Context context, CarData carData, TextView dataText) {
        return createTimeAnimation(dataText, carData.getSerienleistungPS(), carData.getSerienleistungPSWithChip(), context.getString(R.string.serienleistung_ps_unit));
    }

    /**
     * Returns an unstarted outer timer. It waits PROFILE_WAIT_TIME, then builds and starts an
     * inner timer that counts from startValue to endValue over PROFILE_ANIMATION_TIME. The unit
     * goes after the bold number as HTML.
     */
    private static CountDownTimer createTimeAnimation(final TextView dataText, final int startValue, final int endValue, final String unit) {
        return new CountDownTimer(PROFILE_WAIT_TIME, PROFILE_WAIT_TIME) {

            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {

                // Equal start and end values count as one step, so the divisions below never
                // divide by zero.
                final int countOfIncrements = (endValue - startValue) == 0 ? 1 : (endValue - startValue);
                // Example: start 300 and end 650 give 350 steps, so 350 / 100 = 3 is added per
                // tick. A difference below FPS gives 0, which the next line raises to 1.
                int valueToAdd = countOfIncrements / FPS;

                valueToAdd = valueToAdd <= 0 ? 1 : valueToAdd;
                final int increment = valueToAdd;
                // Integer division runs first: 2000 / 350 = 5, times 3, gives a tick every 15 ms.
                // For a difference of 120 it is 2000 / 120 = 16 ms, adding 1 per tick.
                int tickTime = PROFILE_ANIMATION_TIME / countOfIncrements * valueToAdd;

                new CountDownTimer(PROFILE_ANIMATION_TIME, tickTime) {

                    // Progress above startValue, from 0 up to countOfIncrements.
                    int t = 0;

                    public void onTick(long millisUntilFinished) {
                        // Because tick timing is rounded, more ticks may run than there are steps;
                        // the count stops at endValue, and onFinish writes the exact value.
                        t = Math.min(t + increment, countOfIncrements);
                        dataText.setText(Html.fromHtml("<b>" + Integer.toString(startValue + t) + "</b>" + unit));
                        // Fraction of the count done, from 0.0 to 1.0. Example: at 0.5 the text
                        // colour is (240, 162, 136), halfway from white to (225, 70, 17).
                        final double percent = t / (double) countOfIncrements;
                        // Fade from white towards the final (maxR, maxG, maxB) colour
                        dataText.setTextColor(Color.rgb((int) (255 - percent * (255 - maxR)), (int) (255 - percent * (255 - maxG)), (int) (255 - percent * (255 - maxB))));
                    }

                    public void onFinish() {

                        // Writes the exact end value and colour, however many ticks ran before.
                        dataText.setText(Html.fromHtml("<b>" + Integer.toString(endValue) + "</b>" + unit));
                        dataText.setTextColor(Color.rgb(maxR, maxG, maxB));

                    }

                }.start();

            }
        };
    }

    /**
     * @param helpdeskLayout     - layout shown as helpdesk
     * @param regularFontItems   - ids of items with roboto regular font
     * @param mediumFontItems    - ids of items with roboto medium italic font
     * @param helpdeskMainLayout - root layout of the helpdesk view
     * @return Animation of showing help desk
     */
    public static ScaleAnimation createHelpdeskOpenAnimation(final Activity activity,
                                                             final View.OnClickListener closeClickListener,
                                                             final int helpdeskLayout,
                                                             final List<Integer> regularFontItems,
                                                             final List<Integer> mediumFontItems,
                                                             final int helpdeskMainLayout,
                                                             final Callable<Integer> func) {

        // The overlay is added to the base drawer layout, so the activity must contain
        // activity_base_drawer_layout.
        final CustomDrawerLayout mainLayout = (CustomDrawerLayout) activity.findViewById(R.id.activity_base_drawer_layout);
        // Full-screen layer over the drawer content. It holds the circle and is removed once the
        // growth ends.
        final RelativeLayout overlay = new RelativeLayout(activity);
        final LinearLayout.LayoutParams overlayParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        overlay.setLayoutParams(overlayParams);
        mainLayout.addView(overlay);
        final ImageView circle = new ImageView(activity);
        // A 40 dp white circle sits centred at the bottom, 20 dp above the edge.
        final int circleSize = GraphicTools.dpToPx(activity, 40);
        final RelativeLayout.LayoutParams circleParams = new RelativeLayout.LayoutParams(
                circleSize, circleSize); // value is in pixels
        circleParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        circleParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        circleParams.setMargins(0, 0, 0, GraphicTools.dpToPx(activity, 20));
        circle.setLayoutParams(circleParams);
        final ShapeDrawable circleDrawable = new ShapeDrawable(new OvalShape());
        circleDrawable.getPaint().setColor(Color.WHITE);
        circle.setBackground(circleDrawable);
        overlay.addView(circle);

        // Animate the circle using scaling so that it animates from the center
        int deviceScreenHeight = GraphicTools.getScreenHeightPx(activity);
        // Integer ratio of screen height to circle size. Scaling to twice that lets the circle
        // cover the screen from its bottom position. Example: a 1920 px screen and a 120 px circle
        // give 16, so the circle grows 32 times, to 3840 px.
        int scale = deviceScreenHeight / circleSize;
        ScaleAnimation growAnim = new ScaleAnimation(1f, scale * 2, 1f, scale * 2, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        growAnim.setDuration(HELPDESK_TIME);
        // With no start time set, the animation begins the next time the circle is drawn; the
        // listener below runs when it ends.
        circle.setAnimation(growAnim);

        growAnim.setAnimationListener(new SimpleAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                ((ActivityBase) activity).showInfo(helpdeskLayout, closeClickListener);
                // These lookups come after showInfo and find views by id across the activity, so
                // the helpdesk views must exist by this point.
                for (int id : mediumFontItems)
                    TextTools.changeFonts(activity.findViewById(id), TextTools.FONT_MEDIUM_ITALIC);
                for (int id : regularFontItems)
                    TextTools.changeFonts(activity.findViewById(id), TextTools.FONT_REGULAR);
                ViewGroup layout = (ViewGroup) activity.findViewById(helpdeskMainLayout);
                // Each direct child of helpdeskMainLayout is found again by its own id and faded
                // in separately.
                for (int i = 0; i < layout.getChildCount(); i++)
                    fadeInHelpdeskAnimation(activity, layout.getChildAt(i).getId());
                // The overlay is removed only after the helpdesk content is in place, and func
                // runs last.
                mainLayout.removeView(overlay);
                try {
                    if (func != null)
                        func.call();
                } catch (Exception e) {
                    Timber.e(e, "Error");
                }
            }
        });

        return growAnim;
    }

    /**
     * Fades out each direct child of helpdeskMainLayout with one shared animation. When the fade
     * ends, hideInfo is called if activityBase is not null, func2 runs, and a circle shrinks from
     * screen size back to 40 dp; after that the overlay is removed and func runs. Synchronized on
     * the class, so only one thread builds a close animation at a time.
     */
    public static synchronized Animation createHelpdeskCloseAnimation(final ActivityBase activityBase, final Activity activity, final int helpdeskLayout, final int helpdeskMainLayout, final Callable<Integer> func, final Callable<Integer> func2) {
        // One instance is set on every child, so they fade together, and its listener drives the
        // rest of the close sequence.
        final Animation fadeOut = fadeOutHelpdeskAnimation();

        fadeOut.setAnimationListener(new SimpleAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                if (activityBase != null)
                    activityBase.hideInfo();

                final CustomDrawerLayout mainLayout = (CustomDrawerLayout) activity.findViewById(R.id.activity_base_drawer_layout);

                final ImageView circle = new ImageView(activity);
                final int circleSize = GraphicTools.dpToPx(activity, 40);

                // Animate the circle using scaling so that it animates from the center
                int deviceScreenHeight = GraphicTools.getScreenHeightPx(activity);
                // Same scale as the open animation, reversed: the circle starts at twice the
                // screen-to-circle ratio and ends at its own size.
                int scale = deviceScreenHeight / circleSize;
                final ScaleAnimation shrinkAnim = new ScaleAnimation(scale * 2, 1f, scale * 2, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                shrinkAnim.setDuration(FADE_TIME);
                circle.setAnimation(shrinkAnim);

                final RelativeLayout overlay = new RelativeLayout(activity);
                final LinearLayout.LayoutParams overlayParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                overlay.setLayoutParams(overlayParams);

                mainLayout.addView(overlay);

                final RelativeLayout.LayoutParams circleParams = new RelativeLayout.LayoutParams(
                        circleSize, circleSize); // value is in pixels

                // Start the shrink animation on the second layout pass
                mainLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    // Cleared on the first layout pass, so the shrink starts on the second pass.
                    // The listener removes itself before starting, so it starts the shrink at most
                    // once.
                    boolean first = true;

                    @Override
                    public void onGlobalLayout() {
                        if (first) {
                            first = false;
                        } else {
                            mainLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            shrinkAnim.start();
                        }
                    }
                });

                // Same bottom-centred circle with a 20 dp margin as in the open animation.
                circleParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                circleParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                circleParams.setMargins(0, 0, 0, GraphicTools.dpToPx(activity, 20));
                circle.setLayoutParams(circleParams);
                final ShapeDrawable circleDrawable = new ShapeDrawable(new OvalShape());
                circleDrawable.getPaint().setColor(Color.WHITE);
                circle.setBackground(circleDrawable);
                overlay.addView(circle);

                shrinkAnim.setAnimationListener(new SimpleAnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Removing the overlay ends the close sequence; func runs after it.
                        mainLayout.removeView(overlay);
                        try {
                            if (func != null)
                                func.call();
                        } catch (Exception e) {
                            Timber.e(e, "Error");
                        }
                    }
                });
                // func2 runs as soon as the shrink is set up, before it plays; func waits for the
                // shrink to end.
                try {
                    if (func2 != null)
                        func2.call();
                } catch (Exception e) {
                    Timber.e(e, "Error");
                }
            }
        });
        ViewGroup layout = (ViewGroup) activity.findViewById(helpdeskMainLayout);
        // When helpdeskMainLayout is not on screen, no view carries the fade-out.
        if (layout != null) {
            for (int i = 0; i < layout.getChildCount(); i++) {
                // Any running animation on a child, such as a helpdesk fade-in, is cleared before
                // the fade-out replaces it.
                layout.getChildAt(i).clearAnimation();
                layout.getChildAt(i).setAnimation(fadeOut);
            }
        }

        return fadeOut;
    }

    /**
     * Replaces any curtains in layoutId with a new upper and lower pair and plays them. func runs
     * when the upper curtain's animation ends, or at once, without curtains, when the screen lacks
     * the layout (callers wait for func to clear their animating flag).
     */
    public static void curtainsClose(Activity activity, int layoutId, Callable<Integer> func) {
        Timber.tag("TAG_UI").i("Closing curtains");
        RelativeLayout view = (RelativeLayout) activity.findViewById(layoutId);

        if (view == null) {
            try {
                if (func != null)
                    func.call();
            } catch (Exception e) {
                Timber.e(e, "Error");
            }
            return;
        }

        // Walks backwards so that removing a child does not shift the indices still to be checked.
        // Only CustomCurtainImageView children are removed; other children stay.
        for (int i = view.getChildCount() - 1; i >= 0; i--) {
            if (view.getChildAt(i) instanceof CustomCurtainImageView) {
                view.removeView(view.getChildAt(i));
            }
        }

        // Upper curtain. func is attached only to its listener, not to the lower curtain's.
        CustomCurtainImageView upImageView = new CustomCurtainImageView(activity, activity);
        view.addView(upImageView);
        upImageView.setProperties(true, false);
        upImageView.addAnimationListener(() -> {
            try {
                if (func != null)
                    func.call();
            } catch (Exception e) {
                Timber.e(e, "Error");
            }
        });

        CustomCurtainImageView downImageView = new CustomCurtainImageView(activity, activity);
        view.addView(downImageView);
        downImageView.setProperties(false, false);
        // Both curtains are revealed with the same duration, after both have been added.
        upImageView.reveal(CURTAIN_TIME);
        downImageView.reveal(CURTAIN_TIME);
    }

    /**
     * Opening counterpart of curtainsClose: it adds a new upper and lower pair, passes true as the
     * second setProperties argument, and runs func when the upper curtain's animation ends. It
     * neither checks for layoutId nor removes curtains already present, so the layout must be on
     * screen.
     */
    public static void curtainsOpen(Activity activity, int layoutId, Callable<Integer> func) {
        Timber.tag("TAG_UI").i("Opening curtains");
        RelativeLayout view = (RelativeLayout) activity.findViewById(layoutId);
        CustomCurtainImageView upImageView = new CustomCurtainImageView(activity, activity);
        view.addView(upImageView);

        upImageView.setProperties(true, true);
        upImageView.addAnimationListener(() -> {
            try {
                if (func != null)
                    func.call();
            } catch (Exception e) {
                Timber.e(e, "Error");
            }
        });

        CustomCurtainImageView downImageView = new CustomCurtainImageView(activity, activity);
        view.addView(downImageView);
        downImageView.setProperties(false, true);
        upImageView.reveal(CURTAIN_TIME);
        downImageView.reveal(CURTAIN_TIME);
    }

    /**
     * Alpha animation over FADE_TIME, from 0 to 1 when in is true and from 1 to 0 otherwise.
     * Fading in makes the views visible at the start so they show during the fade. Fading out
     * makes them INVISIBLE at the end so they stay hidden once the animation no longer applies.
     * views may be null; then only the hooks run.
     */
    public static Animation fadeAnimation(final boolean in,
                                          final List<View> views,
                                          final Callable<Integer> onStart,
                                          final Callable<Integer> onEnd) {
        Animation fade = new AlphaAnimation(in ? 0f : 1f, !in ? 0f : 1f);
        fade.setInterpolator(new AccelerateInterpolator());
        fade.setDuration(FADE_TIME);
        fade.setAnimationListener(new SimpleAnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                if (in && views != null) {
                    for (View v : views)
                        v.setVisibility(View.VISIBLE);
                }
                try {
                    if (onStart != null)
                        onStart.call();
                } catch (Exception e) {
                    Timber.e(e, "Error");
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (!in && views != null) {
                    for (View v : views)
                        v.setVisibility(View.INVISIBLE);
                }
                try {
                    if (onEnd != null)
                        onEnd.call();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Animations are cleared from the views at the very end, after onEnd.
                if (views != null) {
                    for (View v : views)
                        v.clearAnimation();
                }
            }
        });
        return fade;
    }

    /**
     * Single-view fade with no hooks.
     */
    public static Animation fadeAnimation(final View view, final boolean in) {
        return fadeAnimation(in, Collections.singletonList(view), null, null);
    }

    /**
     * Rotates about the absolute pivot point from fromDegrees to toDegrees while fading the view
     * in or out according to in. The set's duration of 600 ms applies to both children, and
     * fillAfter keeps the end state.
     */
    public static AnimationSet getRotateAnimation(boolean in, float pivotX, float pivotY, int fromDegrees, int toDegrees, final View view) {

        RotateAnimation rotateAnimation = new RotateAnimation(fromDegrees, toDegrees, pivotX, pivotY);

        Animation fadeAnimation = fadeAnimation(in, Collections.singletonList(view), null, null);

        // true makes both children use the set's interpolator.
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(rotateAnimation);
        animationSet.setFillAfter(true);
        animationSet.setDuration(FADE_TIME * 3);
        animationSet.addAnimation(fadeAnimation);

        return animationSet;
    }

    /**
     * Moves the view with RotateTranslationAnimation around centerX, centerY at radius.
     * invertedDirection also picks the fade: in when true, out when false. The set lasts 600 ms
     * and keeps its end state.
     */
    public static AnimationSet getTranslationAnimation(final View view, float centerX, float centerY, float radius, boolean invertedDirection) {

        AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(new RotateTranslationAnimation(view, centerX, centerY, radius, invertedDirection));
        animationSet.addAnimation(fadeAnimation(invertedDirection, Collections.singletonList(view), null, null));
        animationSet.setFillAfter(true);
        animationSet.setDuration(FADE_TIME * 3);
        return animationSet;
    }

    //Private part

    private static void fadeInHelpdeskAnimation(Activity activity, int id) {
        // Each helpdesk child gets its own decelerating fade-in over HELPDESK_TIME.
        Animation fadeIn = new AlphaAnimation(0F, 1F);
        fadeIn.setInterpolator(new DecelerateInterpolator());
        fadeIn.setDuration(HELPDESK_TIME);

        View view = activity.findViewById(id);
        view.setAnimation(fadeIn);

        // start resets the start time, so the fade runs from the next frame.
        fadeIn.start();
    }

    /**
     * Fade-out with no listener; createHelpdeskCloseAnimation attaches its own.
     */
    private static Animation fadeOutHelpdeskAnimation() {
        Animation fadeOut = new AlphaAnimation(1F, 0F);
        fadeOut.setInterpolator(new AccelerateInterpolator());
        fadeOut.setDuration(FADE_TIME);
        return fadeOut;
    }
}
