/*
 * Builds a square warm-up timer control around a SeekArc, with a minutes text below it and a label
 * plus an on/off image in a centred column. The constructor inflates the layout, takes the
 * children by position and sizes them from the screen size. Arc events are passed on to registered
 * listeners only while the timer is on. Whether the timer is on is recomputed from the progress
 * through updateProgressDisplay: zero means off and any other value means on. fadeButtons plays
 * the arc's show or hide animation and fades the other views around it.
 */
package com.tortevex.app.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortevex.app.tools.AnimationTools;
import com.tortevex.app.tools.GraphicTools;
import com.tortevex.app.tools.TextTools;
import com.tortevex.chiptuning.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import timber.log.Timber;

public class CustomSeekBar extends RelativeLayout
{
    /**
     * Listeners that receive this view's copies of arc events; the arc listener forwards only
     * while _warmupTimerOn is true, but changeTimerState notifies them every time.
     */
    private ArrayList<SeekArc.OnSeekArcChangeListener> _valueChangeListeners =
            new ArrayList<>();
    private TextView _valueTextView;
    private SeekArc _seekBar;
    private ImageView _onOff;
    private TextView _warmupText;

    private boolean _enabled = true;
    /**
     * Set by changeWarmputTimerStatus and flipped by changeTimerState; it gates event forwarding
     * in the arc listener.
     */
    private boolean _warmupTimerOn;

    public CustomSeekBar(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        RelativeLayout.LayoutParams ownLayoutParam = new RelativeLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        setLayoutParams(ownLayoutParam);
        setPadding(4, 70, 4, 4);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomSeekBar, 0, 0);

        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The inflated layout is attached to this view, so getChildAt(0) is its root, and the code
        // below relies on its child order: arc, column, value text, and inside the column the
        // label, then the image.
        li.inflate(R.layout.custom_warmup_timer_controll, this, true);

        TextTools.changeFonts(findViewById(R.id.uc_warmup_timer), "fonts/Roboto-Italic.ttf");
        TextTools.changeFonts(findViewById(R.id.uc_warmup_title), "fonts/Roboto-MediumItalic.ttf");

        RelativeLayout root = (RelativeLayout) getChildAt(0);
        int screenWidth = GraphicTools.getScreenWidthPx(getContext());

        // The root is a square as wide as the screen, e.g. 1080 × 1080 px on a 1080 px wide
        // screen.
        root.setLayoutParams(new RelativeLayout.LayoutParams(screenWidth, screenWidth));

        int screenHeight = GraphicTools.getScreenHeightPx(getContext());
        int pixelMargin = screenWidth / 10;
        int actualSquareSize = screenWidth - pixelMargin * 2;

        _seekBar = (SeekArc) root.getChildAt(0);
        LinearLayout llLinearLayout = (LinearLayout) root.getChildAt(1);
        RelativeLayout.LayoutParams marginParams = new RelativeLayout.LayoutParams(
                screenWidth / 2, ViewGroup.LayoutParams.WRAP_CONTENT);
        marginParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        marginParams.addRule(RelativeLayout.CENTER_VERTICAL);

        // With a 1080 px width: margin 108, inner square 864, top padding (int)(864 × 0.4) = 345,
        // which pushes the label and switch down inside the arc; the column itself is 540 px wide.
        int pixelPadding = (int)(actualSquareSize * 0.4);
        llLinearLayout.setPadding(0, pixelPadding, 0, 0);

        llLinearLayout.setLayoutParams(marginParams);

        _valueTextView = (TextView) root.getChildAt(2);
        // Text size follows the screen height with integer division, e.g. 1920 / 17 = 112 px.
        _valueTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenHeight / 17);

        _valueTextView.setPadding(0, 0, 0, 0);
        RelativeLayout.LayoutParams fontParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The negative top margin pulls the value text 20 px up toward the column it sits below.
        fontParams.setMargins(0, -20, 0, 0);
        fontParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        fontParams.addRule(RelativeLayout.BELOW, llLinearLayout.getId());

        _valueTextView.setLayoutParams(fontParams);

        _warmupText = (TextView) llLinearLayout.getChildAt(0);
        // Same scaling for the label: 1920 / 47 = 40 px.
        _warmupText.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenHeight / 47);
        _warmupText.setPadding(0 ,15, 0, 15);
        // Tapping the label toggles the timer the same way as releasing the switch.
        _warmupText.setOnClickListener(v -> changeTimerState());

        _onOff = (ImageView) llLinearLayout.getChildAt(1);

        _onOff.setOnTouchListener((v, event) ->
        {
            // Stops parent views from taking over a gesture that starts on the switch.
            getParent().requestDisallowInterceptTouchEvent(true);

            // While the arc animates, touches are swallowed, so the timer cannot toggle in the
            // middle of a fade.
            if(_seekBar.isAnimation() == true)
            {
                return true;
            }

            if(event.getAction() == MotionEvent.ACTION_UP)
            {
               changeTimerState();
            }

            // Every event is consumed, not only ACTION_UP, so the image receives the rest of the
            // gesture.
            return true;
        });

        llLinearLayout.requestLayout();

        a.recycle();

        // Each callback first lets updateProgressDisplay recompute the on state from the new
        // progress and then forwards the event. Dragging to 0 therefore switches the timer off,
        // and later arc events are dropped until the switch or the label turns it back on.
        _seekBar.setOnSeekArcChangeListener(new SeekArc.OnSeekArcChangeListener()
        {
            @Override
            public void onStopTrackingTouch(SeekArc seekBar)
            {
                if(_warmupTimerOn == true)
                {
                    updateProgressDisplay();

                    for(SeekArc.OnSeekArcChangeListener l : _valueChangeListeners)
                    {
                        l.onStopTrackingTouch(_seekBar);
                    }
                }
            }
            @Override
            public void onStartTrackingTouch(SeekArc seekBar)
            {
                if(_warmupTimerOn == true)
                {
                    updateProgressDisplay();

                    for(SeekArc.OnSeekArcChangeListener l : _valueChangeListeners)
                    {
                        l.onStartTrackingTouch(_seekBar);
                    }
                }
            }

            @Override
            public void onProgressChanged(SeekArc seekBar, int progress, boolean fromUser)
            {
                if(_warmupTimerOn == true)
                {
                    updateProgressDisplay();

                    for(SeekArc.OnSeekArcChangeListener l : _valueChangeListeners)
                    {
                        l.onProgressChanged(seekBar, progress, fromUser);
                    }
                }
            }
        });

        root.requestLayout();
    }

    /**
     * Installs a one-shot listener on the arc, then starts the arc's show animation when fadeIn is
     * true and its hide animation otherwise. On hide, the label, switch and value fade out when
     * the arc animation starts; on show they fade in only after it ends. Exceptions from either
     * callable are logged and swallowed, so a failing callback does not stop the rest of onEnd.
     * The callables' return values are ignored.
     */
    public void fadeButtons(boolean fadeIn, Callable<Integer> on_animation_start,
                            Callable<Integer> on_animation_end)
    {
         _seekBar.setOnAnimationListener(new SeekArc.OnAnimationChange()
        {
            @Override
            public void onStart()
            {
                if(fadeIn == false)
                {
                    animateElements(false);
                }

                if(on_animation_start != null)
                {
                    try
                    {
                        on_animation_start.call();
                    }
                    catch(Exception ex)
                    {
                        Timber.e(ex, "Exception when call onStart callable");
                    }
                }
            }

            @Override
            public void onEnd()
            {
                if(fadeIn == true)
                {
                    // The arc drawn in by the opening stays only while the timer is on.
                    updateProgressDisplay();
                    animateElements(true);
                }

                if(on_animation_end != null)
                {
                    try
                    {
                        on_animation_end.call();
                    }
                    catch(Exception ex)
                    {
                        Timber.e(ex, "Exception when call onEnd callable");
                    }
                }

                // Clearing the listener makes it one-shot, so a later show or hide not started
                // through fadeButtons does not re-run these callbacks.
                _seekBar.setOnAnimationListener(null);
            }
        });

        if(fadeIn == true)
        {
            _seekBar.show();
        }
        else
        {
            _seekBar.hide();
        }
    }

    public void setProgressColor(int color)
    {
        _seekBar.setProgressColor(color);
    }

    /**
     * Sets the flag and the switch image, detaches any animation listener installed by
     * fadeButtons, then shows or hides the arc and fades the value text. The arc is shown only
     * when the timer is on with nonzero progress and hidden only when it is off at zero. When the
     * timer is off with a nonzero value, the arc is not hidden and no fade is attached to the
     * text.
     */
    public void changeWarmputTimerStatus(boolean state)
    {
        _warmupTimerOn = state;
        // Drops any fade still attached to the value text before a new one may be attached below.
        _valueTextView.clearAnimation();

        if(state == true)
        {
            _onOff.setImageResource(R.drawable.schalter_on);

            _seekBar.setOnAnimationListener(null);

            if(getProgress() != 0)
            {
                _seekBar.show();
            }

            // Runs only while the text is not visible; both the list and the attachment need
            // nonzero progress, so at 0 the fade starts with an empty list and the text is not
            // given the animation.
            if(_valueTextView.getVisibility() != View.VISIBLE)
            {
                Animation fadeAnimation;
                List<View> lst = new ArrayList<>();

                if(getProgress() != 0)
                {
                    lst.add(_valueTextView);
                }

                fadeAnimation = AnimationTools.fadeAnimation(true,
                        lst,
                        null,
                        null);

                if(getProgress() != 0)
                {
                    _valueTextView.setAnimation(fadeAnimation);
                }

                fadeAnimation.start();
            }
        }
        else
        {
            _onOff.setImageResource(R.drawable.schalter_off);

            _seekBar.setOnAnimationListener(null);

            if(getProgress() == 0)
            {
                _seekBar.hide();
            }

            // The reverse of the on branch: the text gets the fade-out only at progress 0, so a
            // value set while the switch is off is not faded out here.
            if(_valueTextView.getVisibility() != View.INVISIBLE)
            {
                Animation fadeAnimation;
                List<View> lst = new ArrayList<>();

                if(getProgress() == 0)
                {
                    lst.add(_valueTextView);
                }

                fadeAnimation = AnimationTools.fadeAnimation(false,
                        lst,
                        null,
                        null);

                if(getProgress() == 0)
                {
                    _valueTextView.setAnimation(fadeAnimation);
                }

                fadeAnimation.start();
            }
        }
    }

    /**
     * The progress is set before the status, so the progress checks inside
     * changeWarmputTimerStatus see the new value.
     */
    public void setWarmupTime(int seconds)
    {
        // This method does not write the value text itself, unlike setProgress; 0 turns the timer
        // off and any other value turns it on.
        _seekBar.setProgress(seconds);

        changeWarmputTimerStatus(seconds != 0);
    }

    public void addOnValueChangeListener(SeekArc.OnSeekArcChangeListener l)
    {
        // Duplicates are allowed, so a listener added twice is called twice per event; removing it
        // takes out one copy.
        _valueChangeListeners.add(l);
    }

    public void removeOnValueChangeListener(SeekArc.OnSeekArcChangeListener l)
    {
        _valueChangeListeners.remove(l);
    }

    public int getProgress()
    {
        return _seekBar.getProgress();
    }

    public void setProgress(int progress)
    {
        // The on state is then derived from the new value and the text is written, e.g. 12 turns
        // the timer on and shows "12:00".
        _seekBar.setProgress(progress);

        updateProgressDisplay();
    }

    public boolean getEnabled()
    {
        return _enabled;
    }

    @Override
    public void setEnabled(boolean value)
    {
        // The flag is stored for getEnabled; only the arc receives the new state, and invalidate
        // asks it to redraw.
        _enabled = value;

        _seekBar.setEnabled(value);
        _seekBar.invalidate();
    }

    /**
     * Toggles from the current flag: turning on starts at progress 1 ("1:00") and turning off
     * resets to 0. updateProgressDisplay then derives the same state from that progress and runs
     * the switch, arc and text updates. Listeners get onStopTrackingTouch, as at the end of a
     * drag, so they read the final value once.
     */
    private void changeTimerState()
    {
        _warmupTimerOn = !_warmupTimerOn;

        if(_warmupTimerOn == false)
        {
            _seekBar.setProgress(0);
        }
        else
        {
            _seekBar.setProgress(1);
        }

        updateProgressDisplay();

        for(SeekArc.OnSeekArcChangeListener l : _valueChangeListeners)
        {
            l.onStopTrackingTouch(_seekBar);
        }
    }

    /**
     * Fades the label, the switch and, where it applies, the value text in or out with one shared
     * animation. Visibility is first set to the fade's start state, the animation is attached and
     * started, and then the end state is set. As a result the views end visible after a fade-in
     * and invisible after a fade-out. The value text's visibility and animation change only while
     * progress is nonzero.
     */
    private void animateElements(boolean fadeIn)
    {
        _valueTextView.clearAnimation();
        _warmupText.clearAnimation();
        _onOff.clearAnimation();

        if(getProgress() != 0)
        {
            _valueTextView.setVisibility(fadeIn == true ? View.INVISIBLE : View.VISIBLE);
        }

        _warmupText.setVisibility(fadeIn == true ? View.INVISIBLE : View.VISIBLE);
        _onOff.setVisibility(fadeIn == true ? View.INVISIBLE : View.VISIBLE);

        Animation fadeAnimation;
        List<View> lst = new ArrayList<>();

        // On a fade-out the text is listed even at progress 0, but the animation is attached to it
        // only when progress is nonzero.
        if(getProgress() != 0 || fadeIn == false)
        {
            lst.add(_valueTextView);
        }

        lst.add(_warmupText);
        lst.add(_onOff);

        fadeAnimation = AnimationTools.fadeAnimation(fadeIn,
                lst,
                null,
                null);

        if(getProgress() != 0)
        {
            _valueTextView.setAnimation(fadeAnimation);
        }

        _warmupText.setAnimation(fadeAnimation);
        _onOff.setAnimation(fadeAnimation);

        fadeAnimation.start();

        if(getProgress() != 0)
        {
            _valueTextView.setVisibility(fadeIn == true ? View.VISIBLE : View.INVISIBLE);
        }

        _warmupText.setVisibility(fadeIn == true ? View.VISIBLE : View.INVISIBLE);
        _onOff.setVisibility(fadeIn == true ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Progress 0 means off, and e.g. 7 means on and shows "7:00"; forwarded events, the toggle,
     * setProgress and the end of a fade-in all pass through here.
     */
    private void updateProgressDisplay()
    {
        changeWarmputTimerStatus(getProgress() != 0);

        _valueTextView.setText(Integer.toString(getProgress()) + ":00");
    }
}
