/*
 * Shows the warm-up countdown for the chip as minutes and seconds, the current performance mode in
 * its colour, and a button that breaks the warm-up. Outside demo mode, lifecycle callbacks
 * register listeners on the shared Bluetooth client for the countdown, performance and software
 * version values. The three response listeners are built with this fragment as their callback, so
 * each response dismisses the progress dialog and updates the views. In demo mode a local timer
 * counts the demo warm-up time down; when it finishes, or the break button is pressed, the hosting
 * DriveSettingsActivity is asked for the active or inactive fragment depending on the demo tuning
 * status.
 */
package com.tortevex.app.fragment;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.annotation.ColorRes;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.tortevex.app.RCApplication;
import com.tortevex.app.activity.ChipConnectController;
import com.tortevex.app.activity.DriveSettingsActivity;
import com.tortevex.app.bluetooth.BluetoothClient;
import com.tortevex.app.bluetooth.TorteVexBluetoothClient;
import com.tortevex.app.bluetooth.UCBTCannotConnectListener;
import com.tortevex.app.bluetooth.UCBTPerformanceListener;
import com.tortevex.app.bluetooth.UCCountDownBTCountDownListener;
import com.tortevex.app.bluetooth.UCCountDownBTSoftwareVersionListener;
import com.tortevex.app.sharedprefs.CarInfoManager;
import com.tortevex.app.tools.AnimationTools;
import com.tortevex.app.tools.TorteVexCountDownTimer;
import com.tortevex.app.tools.ResourceTools;
import com.tortevex.app.tools.TimeTool;
import com.tortevex.app.tools.UltimateConnectTool;
import com.tortevex.app.tools.gps.GPSHelper;
import com.tortevex.app.tools.gps.GpsHelperV2;
import com.tortevex.app.view.CustomCurtainImageView;
import com.tortevex.app.view.ProgressHUD;
import com.tortevex.chiptuning.R;
import com.tortevex.chiptuning.databinding.FragmentUltimateConnectCountdownBinding;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

public class UltimateConnectCountDownFragment extends ChooseChipFragment
        implements UCCountDownBTCountDownListener.OnCountDownReceivedListener,
        UCBTPerformanceListener.OnNewPerformanceReceivedListener, UCCountDownBTSoftwareVersionListener.OnNewSoftwareVersionReceivedListener{
    /**
     * Interval in seconds; fakeHandleCountDown converts it to milliseconds, so the demo timer
     * ticks once per second.
     */
    public static final int COUNT_DOWN_INTERVAL = 1;
    /**
     * Request code for the system enable-Bluetooth dialog, matched again in onActivityResult.
     */
    private static final int REQUEST_ENABLE_BT = 1;

    /**
     * Fetched from the application when the fragment is constructed; closeCountdownInfo fetches
     * the client again.
     */
    CarInfoManager                  carManager = RCApplication.getCarManager();
    TorteVexBluetoothClient         bluetoothClient = RCApplication.getTorteVexBluetoothClient();

    /**
     * WaaG Value
     */
    private static final int MINIMAL_SKIP_WARMUP_VERSION = 181;

    /**
     * Recreated by initBluetoothListeners on every registration, and unregistration needs the same
     * instances, so registerBluetoothEvents unregisters the old ones before replacing them.
     */
    private BluetoothClient.BluetoothResponseListener bluetoothCountDownTimeListener;
    private BluetoothClient.BluetoothResponseListener bluetoothPerformanceListener;
    private BluetoothClient.BluetoothResponseListener bluetoothSoftwareVersionListener;

    /**
     * Holds the dialog and controller that were current when it was created; onViewCreated creates
     * it before initViewComponent assigns the dialog.
     */
    private BluetoothClient.BluetoothCannotConnectListener bluetoothCannotConnectListener;

    /**
     * Fake "Countdown" Handler for demo purposes
     */
    private CountDownTimer fakeCountDownTimer;

    /**
     * Inflated in onCreateView and unbound in onDestroy; every view access goes through it.
     */
    FragmentUltimateConnectCountdownBinding binding;

    /**
     * Started on registration and closed on unregistration, and only when useGps() is true.
     */
    private GPSHelper       _gpsHelper = RCApplication.getGPSHelper();

    /**
     * Created and dismissed at once in initViewComponent, shown by breakCountdown, and dismissed
     * by whichever response arrives next.
     */
    private ProgressHUD dialog = null;

    /**
     * Created in onCreateView on the main thread and used to post curtain removal after the
     * opening animation.
     */
    Handler handler;
    /**
     * Set when the info overlay closes, so a later layout pass only shows the view instead of
     * playing the curtains again.
     */
    boolean backFromHint = false;
    /**
     * Makes the curtain animation run at most once.
     */
    boolean isAnimated = false;
    // Set when the user refused to turn Bluetooth on; this screen does not ask again.
    private boolean bluetoothRefused = false;

    // Until the chip reports a performance value: the colour of an unmatched value.
    @ColorRes
    private int moduleColor = R.color.service;

    /**
     * Created in onViewCreated with the root view and this fragment's callback.
     */
    ChipConnectController chipConnectController;

    /**
     * True while the info overlay is shown; onKeyUp uses it to decide whether to close the
     * overlay.
     */
    private boolean isHint = false;

    /**
     * After a successful connection, this drops the controller's cannot-connect dialog and its own
     * Bluetooth events, removes any curtain views left over, and starts this fragment's permission
     * and Bluetooth path.
     */
    private ChipConnectController.Callback callback = new ChipConnectController.Callback() {
        @Override
        public void onConnectionSuccess() {
            if (chipConnectController != null){
                chipConnectController.dismissCannotConnectDialog();
                chipConnectController.unregisterBluetoothEvents();

                // Walks the children backwards so that removing one does not shift the indices
                // still to be visited.
                for (int i = binding.ultimateConnectMainLay.getChildCount() - 1; i >= 0; i--) {
                    final View child = binding.ultimateConnectMainLay.getChildAt(i);

                    if (child instanceof CustomCurtainImageView) {
                        binding.ultimateConnectMainLay.removeView(child);
                    }
                }

                activateBluetooth();
            }
        }

        @Override
        public void onConnectionFailure() {

        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Timber.tag("UI").d("Showing UltimateConnectCountDownFragment");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Not attached here, because the returned root view is attached by the fragment manager.
        binding = FragmentUltimateConnectCountdownBinding.inflate(inflater, container, false);
        // create handler to do some extra work
        this.handler = new Handler();
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The controller must exist before initBluetoothListeners, which hands it to the
        // cannot-connect listener.
        chipConnectController = new ChipConnectController(getActivity(), getClass().getName(), view, callback);
        initBluetoothListeners();
        initViewComponent();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Only informs the user when the device lacks Bluetooth LE; setup continues either way.
        if (!getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            ResourceTools.showToast(R.string.general_bt_connected_no_data_received, getActivity());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // In demo mode neither branch runs, so resuming only turns keep-screen-on back on.
        if (bluetoothClient.getIsConnected() && !RCApplication.getDemoMode().getDemoMode()) {
            registerBluetoothEvents();
        } else if (!RCApplication.getDemoMode().getDemoMode()) {
            activateBluetooth();
        }
        ResourceTools.enableKeepScreenOn(binding.ultimateConnectMainLay);
    }

    @Override
    public void onStop() {
        super.onStop();
        // onPause has already unregistered; this repeats it through disconnectListeners.
        disconnectListeners();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_ENABLE_BT:
                // The controller retries only when the user turned Bluetooth on; a refusal is not
                // asked again.
                bluetoothRefused = resultCode != Activity.RESULT_OK;
                if (!bluetoothRefused)
                    chipConnectController.activateBluetooth();
                break;
            default:
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Listeners and GPS are released on every pause and registered again in onResume when
        // connected.
        unregisterBluetoothEvents();
        // The demo timer is cancelled but keeps its reference; it is only created in
        // initViewComponent.
        if (RCApplication.getDemoMode().getDemoMode()) {
            if (fakeCountDownTimer != null) {
                fakeCountDownTimer.cancel();
            }
        }
        ResourceTools.disableKeepScreenOn(binding.ultimateConnectMainLay);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A dialog still showing when the fragment is destroyed is dismissed first, so it does not
        // outlive its window.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }

        if (RCApplication.getDemoMode().getDemoMode()) {
            if (fakeCountDownTimer != null) {
                fakeCountDownTimer.cancel();
                fakeCountDownTimer = null;
            }
        }
        unregisterBluetoothEvents();
        // Unbinding comes after unregistration, so no listener is still registered once the
        // binding is released.
        binding.unbind();
    }

    @Override
    public View.OnClickListener getOnOpenInfoClickListener() {
        // The info button opens the engine-on hint overlay.
        return v -> {
            showCountdownInfo();
        };
    }

    @Override
    public void onDemoExit() {
        if (RCApplication.getDemoMode().getDemoMode()) {
            if (fakeCountDownTimer != null) {
                fakeCountDownTimer.cancel();
            }
        }
    }

    @Override
    public void disconnectListeners() {
        unregisterBluetoothEvents();
    }

    /**
     * Interface Functions
     */
    @Override
    public void onNewPerformanceReceived() {
        // A response has arrived, so the progress dialog shown by breakCountdown is no longer
        // needed.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // setModeTextAndColor updates moduleColor first, and setColors then applies it to both
        // texts.
        setModeTextAndColor(bluetoothClient.PerformanceValue.getValue());
        setColors();
    }

    @Override
    public void onNewSoftwareVersion() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        if (bluetoothClient.SoftwareVersion.getValue() != null) {
            // The break button becomes visible only from version 181 on; for example, 180 leaves
            // it unchanged and 181 shows it. Nothing here hides it again.
            if (bluetoothClient.SoftwareVersion.getValue() >= MINIMAL_SKIP_WARMUP_VERSION) {
                binding.ucCountdownBreak.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onNewCountDownResponse() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // Chips with binary transmission report the remaining seconds through getValue(), and the
        // others through getValue1().
        long sec = bluetoothClient.getTorteVexType().hasBinaryTransmission() ? bluetoothClient.WarmupCountDown.getValue() : bluetoothClient.WarmupCountDown.getValue1();
        setCurrentTime(sec);
        // In live mode any demo timer is cancelled and the client is given the current activity.
        if (!RCApplication.getDemoMode().getDemoMode()) {
            if (fakeCountDownTimer != null) {
                fakeCountDownTimer.cancel();
            }
            bluetoothClient.setView(getActivity());
        }
    }

    /**
     * Unregister BT
     */
    public void unregisterBluetoothEvents() {
        // Any exception is logged, and the calls after the failing one are skipped.
        try {
            bluetoothClient.unregisterBluetoothCannotConnectListener(bluetoothCannotConnectListener);
            bluetoothClient.unregisterResponseReceivedListener(bluetoothCountDownTimeListener);
            bluetoothClient.unregisterResponseReceivedListener(bluetoothPerformanceListener);
            bluetoothClient.unregisterResponseReceivedListener(bluetoothSoftwareVersionListener);
            if (_gpsHelper != null && _gpsHelper.useGps()) {
                _gpsHelper.close(getActivity());
            }
        } catch (Exception e) {
            Timber.e(e, "Error while unregister bluetooth events");
        }
    }

    public void registerBluetoothEvents() {
        // Unregistering first keeps repeated calls, from onResume and from the permission
        // callback, from leaving old listener instances registered.
        unregisterBluetoothEvents();

        initBluetoothListeners();

        bluetoothClient.registerBluetoothCannotConnectListener(bluetoothCannotConnectListener);
        bluetoothClient.registerResponseReceivedListener(bluetoothCountDownTimeListener, bluetoothClient.WarmupCountDown);
        bluetoothClient.registerResponseReceivedListener(bluetoothPerformanceListener, bluetoothClient.PerformanceValue);
        bluetoothClient.registerResponseReceivedListener(bluetoothSoftwareVersionListener, bluetoothClient.SoftwareVersion);
        if (_gpsHelper.useGps()) {
            _gpsHelper.start(getActivity());
        }

    }

    /**
     * Break Waag Function
     */
    public void breakCountdown(View view) {
        // The break request is a read of WarmupCountDownBreak; the dialog stays up until some
        // response dismisses it. The dialog exists once initViewComponent has run.
        bluetoothClient.readValue(bluetoothClient.WarmupCountDownBreak);
        dialog.show();
    }

    /**
     * HINT Functions
     */
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // While the overlay is shown, a key-up closes it and consumes the event; otherwise the
        // activity handles it.
        if (isHint) {
            closeCountdownInfo();
            return true;
        }
        return getActivity().onKeyUp(keyCode, event);
    }

    public void showCountdownInfo() {
        isHint = true;
        // Content and title view ids of the info layout, one entry each, passed to showInfo.
        List<Integer> listContents = new ArrayList<>();
        listContents.add(R.id.uc_info_engine_on_1content);

        List<Integer> listTitle = new ArrayList<>();
        listTitle.add(R.id.uc_info_engine_on_1title);

        // The overlay is only shown when the host is a DriveSettingsActivity that is not
        // finishing.
        if (getActivity() instanceof DriveSettingsActivity && !getActivity().isFinishing()) {
            ((DriveSettingsActivity)getActivity()).showInfo(
                    R.layout.info_uc_engine_on, R.id.info_uc_engine_on_main,
                    listContents, listTitle, view -> {
                        closeCountdownInfo();
                    }, null
            );
        }
    }

    public void closeCountdownInfo() {
        // Takes the client from the application again before restoring the countdown layout.
        bluetoothClient = RCApplication.getTorteVexBluetoothClient();

        if (getActivity() instanceof DriveSettingsActivity && !getActivity().isFinishing()) {
            ((DriveSettingsActivity)getActivity()).closeInfo(
                    R.layout.fragment_ultimate_connect_countdown,
                    R.id.info_uc_engine_on_main,
                    () -> {
                        // Runs when the overlay is closed: it marks the return from the hint and
                        // returns null to satisfy the callback type.
                        backFromHint = true;
                        isHint = false;
                        return null;
                    }, null
            );
        }
    }

    /**
     * Private Functions
     */
    private void initBluetoothListeners() {
        // Each listener gets only a weak reference to the activity, so the listeners do not keep
        // the activity reachable.
        bluetoothPerformanceListener = new UCBTPerformanceListener(new WeakReference<Activity>(getActivity()), this);
        bluetoothCountDownTimeListener = new UCCountDownBTCountDownListener(new WeakReference<Activity>(getActivity()), this);
        bluetoothCannotConnectListener = new UCBTCannotConnectListener(new WeakReference<Activity>(getActivity()),dialog,chipConnectController);
        bluetoothSoftwareVersionListener = new UCCountDownBTSoftwareVersionListener(new WeakReference<Activity>(getActivity()), this);
    }

    /**
     * Bluetooth Functions
     */
    private void activateBluetooth() {
        // Demo mode never touches Bluetooth.
        if (!RCApplication.getDemoMode().getDemoMode()) {
            bluetoothClient.requestPermission(getActivity(), new BluetoothClient.OnRequestPermissionGrantedListener() {
                @Override
                public void permissionGranted() {
                    Timber.d("Activating bluetooth");
                    // Listeners are registered before the device check, so responses from a
                    // reconnect reach this fragment.
                    registerBluetoothEvents();
                    // Checks the active car's MAC address and passes a callback that reconnects
                    // through the controller.
                    RCApplication.getTorteVexBluetoothClient().checkBluetoothDevice(
                            carManager.getActiveCarData().getMacAddress(),
                            () -> chipConnectController.hardReconnect(false));
                    // Order of checks: a needed location request ends this pass; next, Bluetooth
                    // off asks to enable it unless the user refused before; only with Bluetooth on
                    // are values read.
                    if (GpsHelperV2.requestEnableLocationIfNeeded(getContext())) {
                        Timber.i("Requesting to enable location");
                    }
                    else if (!bluetoothClient.getIsBluetoothEnabled()) {
                        if (!bluetoothRefused) {
                            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                            startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
                        }
                    } else if (bluetoothClient.getIsBluetoothEnabled()) {
                        // Resumes the client, then reads performance and warm-up time, whose
                        // answers arrive through the registered listeners.
                        RCApplication.getTorteVexBluetoothClient().onResume();
                        bluetoothClient.readValue(bluetoothClient.PerformanceValue);
                        bluetoothClient.readValue(bluetoothClient.WarmupTimeValue);
                    }
                }

                @Override
                public void permissionNotGranted() {
                    //we cannot ask for permission
                }
            });
        }
    }

    private void setColors() {
        // Module text and time share moduleColor, which is the default until a performance value
        // is set.
        binding.ucCountdownModule.setTextColor(ContextCompat.getColor(getContext(), moduleColor));
        binding.ucCountdownTime.setTextColor(ContextCompat.getColor(getContext(), moduleColor));
    }

    private void goNextWithAnimation() {
        // Runs on the UI thread so the timer's finish callback and the break button can both call
        // it.
        getActivity().runOnUiThread(() -> {
            if (getActivity() instanceof DriveSettingsActivity) {
                // Tuning status 1 leads to the active fragment; any other value leads to the
                // inactive one.
                if (RCApplication.getDemoMode().getTuningStatus() == 1) {
                    ((DriveSettingsActivity)getActivity()).getListener().requestActiveFragment();
                } else {
                    ((DriveSettingsActivity)getActivity()).getListener().requestInactiveFragment();
                }
            }

            // Drops the timer reference once navigation has been requested.
            this.fakeCountDownTimer = null;
        });
    }

    private void initViewComponent() {
        // Kept invisible until the first layout pass, when the curtains can be sized to the view.
        binding.ultimateConnectMainLay.setVisibility(View.INVISIBLE);
        // Created and dismissed at once so that breakCountdown can later call show() on an
        // existing instance.
        dialog = ProgressHUD.show(getContext(), "", true, false, null);
        dialog.dismiss();

        // Observe size of main view for setting curtains view
        binding.ultimateConnectMainLay.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // On the first layout pass the flag is set, the listener removed, the view
                // revealed and the curtains opened. After the hint, or on later passes, the view
                // is only made visible.
                if (!backFromHint && !isAnimated) {
                    isAnimated = true;
                    // remove listener to prevent multiple calls
                    binding.ultimateConnectMainLay.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    // get parent view fragment
                    binding.ultimateConnectMainLay.setVisibility(View.VISIBLE);
                    // Open curtains
                    AnimationTools.curtainsOpen(getActivity(), R.id.ultimate_connect_main_lay, () -> {
                        // Remove curtains
                        handler.post(() -> {
                            // Curtain removal is posted to the handler, so it runs after the
                            // animation callback has returned.
                            for (int i = binding.ultimateConnectMainLay.getChildCount() - 1; i >= 0; i--) {
                                final View child = binding.ultimateConnectMainLay.getChildAt(i);

                                if (child instanceof CustomCurtainImageView) {
                                    binding.ultimateConnectMainLay.removeView(child);
                                }
                            }
                        });

                        // The animation callback needs a return value; 0 is returned.
                        return 0;
                    });
                } else {
                    binding.ultimateConnectMainLay.setVisibility(View.VISIBLE);
                }
            }
        });

        /**
         * Demomode -> Exit demo
         */
        if (RCApplication.getDemoMode().getDemoMode()) {
            // The exit-demo button exists only in demo mode; it cancels the demo timer before
            // leaving demo mode.
            binding.ucCountdownSimulationBenden.setVisibility(View.VISIBLE);
            binding.ucCountdownSimulationBenden.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (RCApplication.getDemoMode().getDemoMode()) {
                        if (fakeCountDownTimer != null) {
                            fakeCountDownTimer.cancel();
                        }
                    }
                    getActivityBase().demoModeExit();
                }
            });
        } else {
            binding.ucCountdownSimulationBenden.setVisibility(View.INVISIBLE);
        }

        /**
         * BREAK WARMUP
         */
        binding.ucCountdownBreak.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // In demo mode a break only stops the timer and moves on; in live mode the break
                // request goes to the chip.
                if (RCApplication.getDemoMode().getDemoMode()) {
                    if (fakeCountDownTimer != null) {
                        fakeCountDownTimer.cancel();
                    }
                    goNextWithAnimation();
                } else {
                    breakCountdown(null);
                }
            }
        });

        long seconds = 0;

        if (RCApplication.getDemoMode().getDemoMode()) {
            // The demo warm-up is given in minutes; for example, 3 minutes become 180 seconds and
            // display as " 3:00 ".
            seconds = TimeUnit.MINUTES.toSeconds(RCApplication.getDemoMode().getWarmupTime());
            // In demo mode the break button is always shown, without a software version check.
            binding.ucCountdownBreak.setVisibility(View.VISIBLE);
        } else {
            // Live mode starts from the last countdown value the client holds, picked as in
            // onNewCountDownResponse.
            seconds = (bluetoothClient.getTorteVexType().hasBinaryTransmission() ?
                    bluetoothClient.WarmupCountDown.getValue() :
                    bluetoothClient.WarmupCountDown.getValue1());
        }
        setCurrentTime(seconds);

        if (RCApplication.getDemoMode().getDemoMode()) {
            fakeHandlePerformance();
            fakeHandleCountDown();
        } else {
            // No performance value may have arrived yet; the text then stays unset and the default
            // colour is applied.
            if (bluetoothClient.PerformanceValue.getValue() != null) {
                setModeTextAndColor(bluetoothClient.PerformanceValue.getValue());
            }
            setColors();
        }

        //check if we can skip
        if (!RCApplication.getDemoMode().getDemoMode()) {
            // The answer reaches onNewSoftwareVersion, which decides whether the break button
            // appears.
            bluetoothClient.readValue(bluetoothClient.SoftwareVersion);
        }

        // Requests a layout pass, which triggers the global layout listener added above.
        binding.ultimateConnectMainLay.requestLayout();
    }

    /**
     * Set current time on timer element
     * @param seconds - Given Time
     */
    private void setCurrentTime(long seconds) {
        long min = TimeTool.getMinutes(seconds);
        long sec = TimeTool.getSeconds(seconds);

        String strSec = "";
        // Seconds below 10 are zero-padded; minutes 2 and seconds 5 show as " 2:05 ", with a space
        // on each side.
        if (sec < 10) {
            strSec = "0" + sec;
        } else {
            strSec = String.valueOf(sec);
        }

        binding.ucCountdownTime.setText(" " + min + ":" + strSec + " ");
    }

    /**
     * Fake count down
     */
    private void fakeHandleCountDown() {
        // The demo warm-up minutes become a total in milliseconds, counted down in steps of
        // COUNT_DOWN_INTERVAL seconds.
        long seconds = TimeUnit.MINUTES.toSeconds(RCApplication.getDemoMode().getWarmupTime());
        fakeCountDownTimer = new TorteVexCountDownTimer(TimeUnit.SECONDS.toMillis(seconds), TimeUnit.SECONDS.toMillis(COUNT_DOWN_INTERVAL), new TorteVexCountDownTimer.TimerListener() {
            @Override
            public void onTick(long countDownSeconds) {
                // The timer hands over seconds, which are shown in the same format as live values.
                setCurrentTime(countDownSeconds);
            }

            @Override
            public void onFinish() {
                goNextWithAnimation();
            }
        }).start();
    }

    /**
     * Set mode text for current performance on screen, and its colour in moduleColor
     * @param performance - current performance
     */
    private void setModeTextAndColor(int performance) {
        // Text and colour both come from UltimateConnectTool for the active car and this
        // performance value.
        String title = UltimateConnectTool.getText(getContext(), carManager, performance);
        // moduleColor is set only here, so setColors must come after setModeTextAndColor.
        moduleColor = UltimateConnectTool.getColor(carManager, performance);;

        binding.ucCountdownModule.setText(title);
    }

    /**
     * Fake Performance Module
     */
    private void fakeHandlePerformance() {
        // Demo mode takes its performance from the simulated current mode instead of the chip.
        setModeTextAndColor(RCApplication.getDemoMode().getActualMode().getPerformance());
        setColors();
    }

    @Override
    public void connectToChip() {}
}
