package com.tortevex.app.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.tortevex.app.RCApplication;
import com.tortevex.app.model.CarData;
import com.tortevex.app.model.TorteVexMode;
import com.tortevex.app.tools.AnimationTools;
import com.tortevex.app.tools.GraphicTools;
import com.tortevex.app.tools.TextTools;
import com.tortevex.chiptuning.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import timber.log.Timber;

@SuppressLint("ClickableViewAccessibility")
public class CustomAnimUCButtons extends RelativeLayout {
	// Interfaces
	public interface CurtainAnimationListener {
		public void onAnimationEnd();
	}

	// Objects
	private Context mContext;

	// Data
	private ArrayList<CurtainAnimationListener> mListeners = new ArrayList<CurtainAnimationListener>();

	// Globalni promenne
	private TextView onOffButton, onOffLowerLimiterTop, onOffLowerLimiterBottom;
	private ImageView onOff;
	private CustomAnimImageView stage;
	private LinearLayout buttonHolder;
	private TextView efficiency, sport, race;
	private CustomSeekBar numberPicker;

	private Integer actualTuning;
	private TorteVexMode actualMode;
	private boolean isAnimating = false;
	private Boolean isOpen = null;
	private int screenSize;
	private Integer warmupBuffered;
	private Callable<Integer> changeWarmupTime;

	public void addAnimationListener(CurtainAnimationListener listener) {
		mListeners.add(listener);
	}

	/**
	 * Konstruktor pro nastaveni zakladnich promennych
	 */
	public CustomAnimUCButtons(Context context) {
		super(context);
		this.mContext = context;
		setup();
	}

	public CustomAnimUCButtons(Context context, Activity activity) {
		super(context);
		this.mContext = context;
		setup();
	}

	/**
	 * Konstruktor pro nastaveni zakladnich promennych
	 */
	public CustomAnimUCButtons(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		setup();
	}

	/**
	 * Konstruktor pro nastaveni zakladnich promennych
	 */
	public CustomAnimUCButtons(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.mContext = context;
		setup();
	}

	/**
	 * Nastaveni komponent na pozadi
	 */
	public void setup() {
		LayoutInflater inflater = (LayoutInflater)this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.custom_anim_uc_buttons, this, true);

		screenSize = GraphicTools.getScreenWidthPx(mContext);

		// Children are taken by index, so the order in custom_anim_uc_buttons must match these
		// casts.
		onOff = (ImageView) getChildAt(0);
		numberPicker = (CustomSeekBar) getChildAt(1);
		onOffButton = (TextView) getChildAt(2);
		stage = (CustomAnimImageView) getChildAt(3);
		buttonHolder = (LinearLayout) getChildAt(4);
		efficiency = (TextView) buttonHolder.getChildAt(0);
		sport = (TextView) buttonHolder.getChildAt(1);
		race = (TextView) buttonHolder.getChildAt(2);
		onOffLowerLimiterTop = (TextView) getChildAt(5);
		onOffLowerLimiterBottom = (TextView) getChildAt(6);

		changeFonts();
	}

	/**
	 * Zmena pri zmene modulu
	 *
	 * @param tuning Je chiptuning zapnut
	 * @param car    Data o aktualnim modelu
	 */
	public void moduleChange(int tuning, @Nullable TorteVexMode newMode, CarData car) {
		// Nothing happens only when both tuning and mode match the last applied state. On the
		// first call actualTuning is null, so the method never returns early.
		if (actualTuning != null && tuning == actualTuning && actualMode != null && actualMode.equals(newMode))
			return;

		// The fade-out that an opening animation runs on the texts is kept; it hides them.
		if (!isAnimating) {
			onOffLowerLimiterBottom.clearAnimation();
			onOffLowerLimiterTop.clearAnimation();
		}

		if (isOpen == null) {
			// The open state is worked out once, from the views. A visible lower limiter label
			// means the controls are closed.
			isOpen = onOffLowerLimiterBottom.getVisibility() != View.VISIBLE;
		}

		// When the controls are already open and only the mode differs, the buttons are recoloured
		// with no animation.
		if (tuning == 1 && isOpen && newMode != null) { // pokud se meni jen mod zobrazeni (efficiency, ..)
			adjustButtons(newMode, car);
		} else if (!isAnimating && tuning == 1 && !isOpen) { // neni otevrene
			Timber.tag("TAG_UI").i("Showing chip controls - start");
			isAnimating = true;

			// - Nastavit tlacitka
			// - Nastavit mezery mezi tlacitky
			// - Animovat
			// - Zobrazit animaci vstupu

			// Zobrazit cary od rackchipu
			numberPicker.fadeButtons(true, new Callable<Integer>() {
				@Override public Integer call() throws Exception {
					List<View> views = new ArrayList<>();
					views.add(onOffLowerLimiterTop);
					views.add(onOffLowerLimiterBottom);

					Animation animation = AnimationTools.fadeAnimation(false, views, null, null);

					onOffLowerLimiterTop.setAnimation(animation);
					onOffLowerLimiterBottom.setAnimation(animation);
					animation.start();

					stage.show();
					buttonHolder.setVisibility(View.VISIBLE);

					return null;
				}
			}, new Callable<Integer>() {
				// The state fields change only when the animation ends. Warmup values set during
				// the animation are held in warmupBuffered until then, and the buttons take the mode
				// of the last call (actualMode), which may have come during the animation.
				@Override public Integer call() throws Exception {
					isAnimating = false;
					onOffLowerLimiterBottom.clearAnimation();
					onOffLowerLimiterTop.clearAnimation();
					adjustButtons(actualMode, car);
					Timber.tag("TAG_UI").i("Showing chip controls - end");
					// isOpen must be true before the buffered warmup is applied; otherwise
					// setWarmupTime would buffer the value again.
					isOpen = true;
					actualTuning = tuning;

					if (warmupBuffered != null) {
						setWarmupTime(warmupBuffered);
						warmupBuffered = null;
					}
					return null;
				}
			});

		} else if (!isAnimating && tuning == 0 && isOpen) { // je otevrene
			hideSettings(null, true);
		} else if (!isAnimating && tuning == 0) { // closed, as on a start with the tuning off: the off image, as hideSettings leaves it
			onOff.setImageResource(R.drawable.power_off);
		}

		// This is stored even when an animation was skipped or ignored, so a later call with the
		// same mode may return early.
		actualMode = newMode;
	}

	/**
	 * Schova nastaveni
	 *
	 * @param onHidden Zavola se po skonceni schovani
	 */
	public void hideSettings(Callable<Integer> onHidden, boolean viaButton) {
		// A call made while an animation runs does nothing, and onHidden is never called.
		if (!isAnimating) {
			Timber.tag("TAG_UI").i("Hiding chip controls - start");
			isAnimating = true;
			onOffLowerLimiterTop.clearAnimation();
			onOffLowerLimiterBottom.clearAnimation();
			numberPicker.fadeButtons(false, new Callable<Integer>() {
				@Override public Integer call() throws Exception {
					stage.hide();
					return null;
				}
			}, viaButton ? new Callable<Integer>() {
				@Override public Integer call() throws Exception {
					onOff.setImageResource(R.drawable.power_off);
					buttonHolder.setVisibility(View.INVISIBLE);
					List<View> views = new ArrayList<>();
					views.add(onOffLowerLimiterTop);
					views.add(onOffLowerLimiterBottom);

					Animation anim = AnimationTools.fadeAnimation(true, views, null, null);

					onOffLowerLimiterTop.setAnimation(anim);
					onOffLowerLimiterBottom.setAnimation(anim);
					anim.start();
					isAnimating = false;
					Timber.tag("TAG_UI").i("Hiding chip controls - end");
					// onHidden runs while isOpen is still true; isOpen becomes false only
					// after it returns.
					if (onHidden != null)
						onHidden.call();
					isOpen = false;
					// Reset to 0 so that a later moduleChange with tuning 1 starts the open
					// animation again.
					actualTuning = 0;
					return null;
				}
			} : new Callable<Integer>() {
				@Override public Integer call() throws Exception {
					onOff.setImageResource(R.drawable.power_off);
					buttonHolder.setVisibility(View.INVISIBLE);
					Animation anim = AnimationTools.fadeAnimation(true, null, null, null);
					anim.start();
					isAnimating = false;
					Timber.tag("TAG_UI").i("Hiding chip controls - end");
					if (onHidden != null)
						onHidden.call();
					isOpen = false;
					actualTuning = 0;
					return null;
				}
			});
		}
	}

	/**
	 * Vraci aktualni warmup cas
	 */
	public int getWarmupTime() {
		return numberPicker.getProgress();
	}

	/**
	 * Nastavi warmup timer
	 */
	public void setWarmupTime(@Nullable Integer value) {
		if (value != null) {
			// Parsed as (closed) || animating. The value is buffered when isOpen is false or an
			// animation runs. If isOpen is still null, the value is applied at once.
			if (isOpen != null && !isOpen || isAnimating)
				warmupBuffered = value;
			else
				numberPicker.setProgress(value / 60);
		}
	}

	/**
	 * Nastavi veci na pozadi
	 *
	 * @param changeUltimateConnectionState Metoda na zmenu stavu ultimate connection
	 */
	public void initComponents(@Nullable Integer modId, final Callable<Integer> changeUltimateConnectionState, Callable<Integer> changeWarmupTime) {

		this.changeWarmupTime = changeWarmupTime;

		/**
		 * Button on/off
		 */
		onOffButton.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Zmena stavu ultimate connection
				try {
					changeUltimateConnectionState.call();
				} catch (Exception e) {
					e.printStackTrace();
				}

				// Returning false leaves the event unconsumed, and the text view takes no touches
				// itself, so the rest of the gesture goes past it: the callback runs once per tap,
				// on its down event.
				return false;
			}
		});

		// The on/off button is a square one fifth of the screen width; for example, 1080 px gives
		// 216 px.
		LayoutParams params = new LayoutParams(screenSize / 5, screenSize / 5);
		params.addRule(CENTER_IN_PARENT);
		onOffButton.setLayoutParams(params);

		CarData actualCarData = RCApplication.getCarManager().getActiveCarData();

		if (modId != null) {
			// Sport maps to type 0, sport plus to 1 and race to 2. A modId matching none of them
			// gives -1, and a null modId gives 0. The active car data must be non-null here.
			if (actualCarData.getSport() != null && modId == actualCarData.getSport().getPerformance()) // je efficiency
				makeButtons(0);
			else if (actualCarData.getSportPlus() != null && modId == actualCarData.getSportPlus().getPerformance()) // je sport
				makeButtons(1);
			else if (actualCarData.getRace() != null && modId == actualCarData.getRace().getPerformance()) // je race
				makeButtons(2);
			else
				makeButtons(-1);
		} else {
			makeButtons(0);
		}

		// The holder is as tall as the screen is wide, with a bottom padding of a tenth of that;
		// 1080 px gives 108 px.
		params = new LayoutParams(LayoutParams.MATCH_PARENT, screenSize);
		params.addRule(CENTER_IN_PARENT);
		buttonHolder.setPadding(0, 0, 0, screenSize / 10);
		buttonHolder.setLayoutParams(params);
	}

	/**
	 * Nastavi dotykove oblasti a rozmery tlacitek modu
	 */
	@SuppressLint("ClickableViewAccessibility")
	public void createTouchableAreas(Callable<Integer> changeSportModeState, Callable<Integer> changeSportPlusModeState, Callable<Integer> changeRaceModeState) {
		// Efficiency
		efficiency.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Zmena modu
				try {
					changeSportModeState.call();
				} catch (Exception e) {
					e.printStackTrace();
				}

				return false;
			}
		});

		// Each mode button is a square a third of the screen width. The middle button is raised by
		// a bottom margin of a fifth of the width and keeps its text at the bottom, so the three
		// buttons form an arc.
		TableRow.LayoutParams params = new TableRow.LayoutParams(screenSize / 3, screenSize / 3, 1f);
		efficiency.setLayoutParams(params);
		efficiency.setGravity(Gravity.TOP);

		// Sport
		sport.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Zmena modu
				try {
					changeSportPlusModeState.call();
				} catch (Exception e) {
					e.printStackTrace();
				}

				return false;
			}
		});

		params = new TableRow.LayoutParams(screenSize / 3, screenSize / 3, 1f);
		params.setMargins(0, 0, 0, screenSize / 5);
		sport.setLayoutParams(params);
		sport.setGravity(Gravity.BOTTOM);

		// Race
		race.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Zmena modu
				try {
					changeRaceModeState.call();
				} catch (Exception e) {
					e.printStackTrace();
				}

				return false;
			}
		});

		params = new TableRow.LayoutParams(screenSize / 3, screenSize / 3, 1f);
		race.setLayoutParams(params);
		race.setGravity(Gravity.TOP);
	}

	public void initNumberPicker(Integer warmupSeconds) {
		numberPicker.addOnValueChangeListener(new SeekArc.OnSeekArcChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekArc seekArc) {
				try {
					changeWarmupTime.call();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onStartTrackingTouch(SeekArc seekArc) {
				// A touch that starts at 0 also reports the warmup time, not only the end of a
				// drag.
				if (seekArc.getProgress() == 0) {
					try {
						changeWarmupTime.call();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onProgressChanged(SeekArc seekArc, int progress, boolean fromUser) {
				// Reaching 0 reports at once, in addition to the report when the drag stops.
				if (progress == 0) {
					try {
						changeWarmupTime.call();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});

		// Demo mode sets the demo warmup time with no / 60. Otherwise warmupSeconds / 60 is used, or, when
		// warmupSeconds is null, only a Bluetooth read is requested and the picker is left unchanged here.
		if (!RCApplication.getDemoMode().getDemoMode()) {
			if (warmupSeconds != null)
				numberPicker.setProgress(warmupSeconds / 60);
			else {
				RCApplication.getTorteVexBluetoothClient()
						.readValue(RCApplication.getTorteVexBluetoothClient().WarmupTimeValue);
			}
		}
		else
			numberPicker.setProgress(RCApplication.getDemoMode().getWarmupTime());
	}

	/**
	 * Prizpusobi veci pro aktualni mod
	 */
	private void adjustButtons(@Nullable TorteVexMode newMode, CarData car) {
		if (newMode == null)
			return;

		// Sport plus is checked before sport. The type numbers match those used in initComponents.
		if (car.getSportPlus() != null && newMode.compare(car.getSportPlus()))
			makeButtons(1);
		else if (car.getSport() != null && newMode.compare(car.getSport()))
			makeButtons(0);
		else if (car.getRace() != null && newMode.compare(car.getRace()))
			makeButtons(2);
		else
			makeButtons(-1);
	}

	/**
	 * Zmeni fonty
	 */
	private void changeFonts() {
		TextTools.changeFonts(onOffLowerLimiterTop, "fonts/Roboto-MediumItalic.ttf");
		TextTools.changeFonts(onOffLowerLimiterBottom, "fonts/Roboto-Regular.ttf");

		int h = GraphicTools.getScreenHeightPx(mContext);

		// Sizes are in pixels, derived from the screen height; 1920 px gives 80 and 66.
		onOffLowerLimiterTop.setTextSize(TypedValue.COMPLEX_UNIT_PX, h / 24);
		onOffLowerLimiterBottom.setTextSize(TypedValue.COMPLEX_UNIT_PX, h / 29);
	}

	/**
	 * Prekresli tlacitka pro danou hodnotu
	 */
	private void makeButtons(int type) {
		Timber.tag("TAG_UI").i("Changing mode of buttons to %d", type);

		// All three paints start inactive, and only the chosen type's paint becomes active. Type
		// -1 leaves all three inactive. Any other type passes a null bitmap to redrawButtons.
		Paint efficiencyPaint = new Paint(Paint.ANTI_ALIAS_FLAG); // zaplnene
		efficiencyPaint.setColor(ContextCompat.getColor(getContext(), R.color.stages_inactive));

		Paint sportPaint = new Paint(Paint.ANTI_ALIAS_FLAG); // zaplnene
		sportPaint.setColor(ContextCompat.getColor(getContext(), R.color.stages_inactive));

		Paint racePaint = new Paint(Paint.ANTI_ALIAS_FLAG); // zaplnene
		racePaint.setColor(ContextCompat.getColor(getContext(), R.color.stages_inactive));

		Bitmap bitmap = null;

		// Efficiency
		if (type == 0) {
			// Barva timeru a prace
			numberPicker.setProgressColor(ContextCompat.getColor(getContext(), R.color.efficiency));

			onOff.setImageResource(R.drawable.power_efficiency);

			bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.stage_efficiency);
			efficiencyPaint.setColor(ContextCompat.getColor(getContext(), R.color.stages_active));
		} else if (type == 1) { // Sport
			numberPicker.setProgressColor(ContextCompat.getColor(getContext(), R.color.sport));

			onOff.setImageResource(R.drawable.power_sport);

			bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.stage_sport);
			sportPaint.setColor(ContextCompat.getColor(getContext(), R.color.stages_active));
		} else if (type == 2) { // Race
			numberPicker.setProgressColor(ContextCompat.getColor(getContext(), R.color.race));

			onOff.setImageResource(R.drawable.power_race);

			bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.stage_race);
			racePaint.setColor(ContextCompat.getColor(getContext(), R.color.stages_active));
		} else if (type == -1) { // Jine
			numberPicker.setProgressColor(ContextCompat.getColor(getContext(), R.color.service));

			onOff.setImageResource(R.drawable.power_off);

			bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.stage_service);
		}

		stage.redrawButtons(bitmap, efficiencyPaint, sportPaint, racePaint);
	}
}
