/*
 * Drives the screen that switches a connected tuning module on or off, selects its Sport, Sport
 * Plus or Race mode and sets its warmup time, either over Bluetooth or, in demo mode, against the
 * application's demo state. Lifecycle callbacks start the connection through a
 * ChipConnectController. Its success callback shows the chip logo or the title and, once
 * permission is granted, registers response listeners and reads the performance and warmup values.
 * Button presses run AsyncTasks that show the shared progress dialog, set a flag naming the
 * pending action and write values. Replies arrive through the three implemented listener
 * interfaces, which update the buttons and close the dialog; in demo mode, delayed handler posts
 * stand in for those replies.
 */
package com.tortevex.app.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortevex.app.NavigationHelper;
import com.tortevex.app.RCApplication;
import com.tortevex.app.TestData;
import com.tortevex.app.activity.ChipConnectController;
import com.tortevex.app.activity.DriveSettingsActivity;
import com.tortevex.app.bluetooth.BluetoothClient;
import com.tortevex.app.bluetooth.BluetoothResponseForPerformanceListener;
import com.tortevex.app.bluetooth.BluetoothResponseForTuningListener;
import com.tortevex.app.bluetooth.BluetoothResponseForWarmupTimeListener;
import com.tortevex.app.bluetooth.TorteVexBluetoothClient;
import com.tortevex.app.bluetooth.UCBTCannotConnectListener;
import com.tortevex.app.model.CarData;
import com.tortevex.app.model.TorteVexMode;
import com.tortevex.app.model.TorteVexType;
import com.tortevex.app.model.TorteVexValue;
import com.tortevex.app.sharedprefs.CarInfoManager;
import com.tortevex.app.tools.AnimationTools;
import com.tortevex.app.tools.ChooseChipTool;
import com.tortevex.app.tools.InfoTool;
import com.tortevex.app.tools.ResourceTools;
import com.tortevex.app.tools.SpanUtil;
import com.tortevex.app.tools.TextTools;
import com.tortevex.app.tools.TypefaceUtil;
import com.tortevex.app.tools.gps.GPSHelper;
import com.tortevex.app.tools.gps.GpsHelperV2;
import com.tortevex.app.view.CustomAnimUCButtons;
import com.tortevex.app.view.DialogServiceMode;
import com.tortevex.app.view.ProgressHUD;
import com.tortevex.chiptuning.R;

import java.lang.ref.WeakReference;

import timber.log.Timber;

import uk.co.chrisjenx.calligraphy.CalligraphyTypefaceSpan;

public class UltimateConnectFragment extends ChooseChipFragment implements BluetoothResponseForPerformanceListener.OnNewTorteVexModeListener, BluetoothResponseForWarmupTimeListener.OnNewWarmupValueListener, BluetoothResponseForTuningListener.OnNewTuningListener {
    /**
     * Request code passed to startActivityForResult for the system Bluetooth-enable prompt;
     * onActivityResult reacts only to this code.
     */
    private static final int REQUEST_ENABLE_BT = 1;

    /**
     * Starting performance handed to the buttons group in initViewComponent; onViewCreated fills
     * it from the Bluetooth client's cached value or from the demo mode's actual mode.
     */
    Integer performance = null;
    CarInfoManager carManager = RCApplication.getCarManager();

    /**
     * Client taken from the application object; this fragment registers its response listeners on
     * it and removes them in unregisterBluetoothEvents.
     */
    TorteVexBluetoothClient _btClient = RCApplication.getTorteVexBluetoothClient();
    private GPSHelper _gpsHelper = RCApplication.getGPSHelper();
    /**
     * These four listeners are built together, once, in initBluetoothListener, so later register
     * and unregister calls pass the same objects.
     */
    private BluetoothClient.BluetoothResponseListener _bluetoothResponseListenerForPerformance;
    private BluetoothClient.BluetoothResponseListener _bluetoothResponseListenerForTuningEnabled;
    private BluetoothClient.BluetoothResponseListener _bluetoothResponseListenerForWarmupTime;
    private BluetoothClient.BluetoothCannotConnectListener _bluetoothCannotConnectListener;

    private TextView titleTextView;
    private ImageView logoImageView;

    private CustomAnimUCButtons buttonsGroup;
    /**
     * One progress dialog shared by the tuning, mode and warmup actions; the three dialog flags
     * below record which action opened it.
     */
    private ProgressHUD pDialog = null;
    private DialogServiceMode alert = null;
    private Dialog tempAlert = null;

    /**
     * Counts unknown modes handled by changeMode; it is not reset when a known mode arrives, only
     * when it reaches 100 and the screen gives up.
     */
    private int badModuleCounter = 0;
    /**
     * True until the first mode reply after onStart or view creation, which is then stored as
     * newMode; later replies are only compared with it.
     */
    private boolean _firstPerformance = true;
    /**
     * Mode the screen treats as current: set by the first reply, by a mode button press, by the
     * Sport fallback and by demo mode, and compared with each incoming mode before the buttons
     * update.
     */
    private TorteVexMode newMode = null;
    /**
     * tuningDialog, modeDialog and warmupTimeDialog say which pending action the progress dialog
     * belongs to; each reply handler clears only its own flag, and the dialog's cancel listener
     * clears all three. tuningDialog also blocks a second tuning toggle while one is pending.
     */
    private boolean tuningDialog = false;
    private boolean modeDialog = true;
    private boolean warmupTimeDialog = false;
    /**
     * True until the first warmup reply after onStart; that reply sets the picker, while later
     * replies only close a pending warmup dialog.
     */
    private boolean _init = true;
    /**
     * True while the info overlay is shown; key-up and the close click then close the overlay, and
     * initViewComponent skips refreshing the connection view.
     */
    private boolean isHint = false;

    private TextView simulation;

    /**
     * Starts as the NULL listener so the demo simulation's navigation calls need no null check
     * when the host is not a DriveSettingsActivity.
     */
    private DriveSettingsActivity.RequestSwitchFragmentListener listener = DriveSettingsActivity.RequestSwitchFragmentListener.NULL;

    ChipConnectController chipConnectController;
    /**
     * On success, the controller's own dialog and Bluetooth event registrations are dropped before
     * activateBluetooth registers this fragment's listeners; failure needs no action here.
     */
    private ChipConnectController.Callback callback = new ChipConnectController.Callback() {
        @Override
        public void onConnectionSuccess() {
            if (chipConnectController != null) {
                chipConnectController.dismissCannotConnectDialog();
                chipConnectController.unregisterBluetoothEvents();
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
        // Only a DriveSettingsActivity host supplies the fragment-switch listener; any other host
        // keeps the no-op default.
        if (context instanceof DriveSettingsActivity) {
            this.listener = ((DriveSettingsActivity) context).getListener();
        }
        Timber.tag("TAG_UI").d("Showing UltimateConnectFragment");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ultimate_controll, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must run before initViewComponent, which passes performance to the buttons group.
        if (!RCApplication.getDemoMode().getDemoMode())
            performance = _btClient.PerformanceValue.getValue();
        else
            performance = RCApplication.getDemoMode().getActualMode().getPerformance();

        initViewComponent(view);
    }

    @Override
    public void onStart() {
        super.onStart();

        // A device without Bluetooth LE only gets a toast and a log entry outside demo mode;
        // onStart continues either way.
        if (!getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            if (!RCApplication.getDemoMode().getDemoMode()) {
                ResourceTools.showToast(R.string.general_bt_connected_no_data_received, getActivity());
                Timber.tag("TAG_UI").e("Bluetooth 4.0 not supported!");
            }
        }

        // Resetting both flags makes the next mode and warmup replies count as first ones again
        // when the screen comes back.
        _firstPerformance = true;
        _init = true;
        if (alert != null)
            alert.dismiss();

        // A connection is attempted only when the client reports an ultimate module type.
        if (_btClient.getTorteVexType().isUltimateModule()) {
            connectToChip();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Listeners are re-registered here only when already connected; otherwise
        // activateBluetooth registers them after the connection callback and permission grant.
        if (_btClient.getIsConnected()) {
            if (chipConnectController == null) {
                chipConnectController = new ChipConnectController(getActivity(), getClass().getName(), getView(), callback);
            }
            registerBluetoothEvents();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Removing listeners on stop keeps Bluetooth replies from updating a screen that is no
        // longer visible.
        disconnectListeners();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (alert != null)
            alert.dismiss();
        if (tempAlert != null)
            tempAlert.dismiss();
        if (pDialog != null)
            pDialog.dismiss();
        disconnectListeners();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The controller resumes activation whatever the result code is; it gets the decision on
        // whether Bluetooth is now on, and does not ask again after a refusal.
        if (requestCode == REQUEST_ENABLE_BT) {
            // A controller is created when none exists so the Bluetooth-enable result can still be
            // handed on.
            if (chipConnectController == null) {
                chipConnectController = new ChipConnectController(getActivity(), getClass().getName(), getView(), callback);
            }
            chipConnectController.bluetoothRefused = resultCode != Activity.RESULT_OK;
            chipConnectController.activateBluetooth();
        }
    }

    @Override
    public void connectToChip() {
        // Demo mode never connects. When not yet connected, any old controller has its events
        // unregistered and its dialog dismissed before a fresh controller takes over.
        if (!RCApplication.getDemoMode().getDemoMode()) {
            if (_btClient.getIsConnected()) {
                Timber.tag("TAG_UI").d("Chip is already connected.");
            } else {
                if (chipConnectController != null) {
                    chipConnectController.unregisterBluetoothEvents();
                    chipConnectController.dismissCannotConnectDialog();
                    chipConnectController = null;
                }
                chipConnectController = new ChipConnectController(getActivity(), getClass().getName(), getView(), callback);
                chipConnectController.activateBluetooth();
            }
        }
    }

    @Override
    public void disconnectListeners() {
        Timber.tag("TAG_UI").d("UltimateConnectFragment disconnectListeners");
        if (chipConnectController != null) {
            chipConnectController.dismissCannotConnectDialog();
            chipConnectController.unregisterBluetoothEvents();
        }
        unregisterBluetoothEvents();
        if (pDialog != null) {
            pDialog.dismiss();
        }
    }

    @Override
    public View.OnClickListener getOnOpenInfoClickListener() {
        // isHint is set before the overlay opens so the close click and back key know to close it;
        // the last lambda fills uc_2content with HTML text from ChooseChipTool.
        return v -> {
            if (getActivity() instanceof DriveSettingsActivity && !getActivity().isFinishing()) {
                isHint = true;
                ((DriveSettingsActivity) getActivity()).showInfo(
                        R.layout.info_ultimate,
                        R.id.info_ultimate_main,
                        InfoTool.getRegularIds(),
                        InfoTool.getMediumIds(),
                        getOnCloseInfoClickListener(),
                        () -> {
                            View view = getActivity().findViewById(R.id.uc_2content);
                            if (view instanceof TextView) {
                                ((TextView) view).setText(Html.fromHtml(ChooseChipTool.getUltimateConnectInfoText(getContext())));
                            }
                            return null;
                        });
            }
        };
    }

    /**
     * Event listener when new Module value was arrived
     *
     * @param newMode New TorteVex mode - Module
     */
    @Override
    public void onNewTorteVexMode(TorteVexMode newMode) {
        // Only the first reply after start sets newMode; any mode reply closes the progress
        // dialog, and the mode is applied only for a known active car that is not a
        // response-control chip.
        if (_firstPerformance) {
            this.newMode = newMode;
            _firstPerformance = false;
        }

        if (pDialog != null) pDialog.dismiss();

        // only a known car without a RC chip changes the mode
        if (RCApplication.getCarManager().getActiveCarData() != null && !RCApplication.getCarManager().getActiveCarData().getTorteVexType().isResponseControl()) {
            changeMode(newMode);
        }
    }

    @Override
    public void onNewWarmupValue(Integer warmupTimeValue) {
        // The first value after start initialises the picker; later values only close the dialog
        // when a warmup write is pending.
        if (_init) {
            buttonsGroup.setWarmupTime(warmupTimeValue);
            _init = false;
        } else {
            if (pDialog != null && warmupTimeDialog) {
                pDialog.dismiss();
                warmupTimeDialog = false;
            }
        }
    }

    @Override
    public void onNewTuning(Integer tuningEnabledValue) {
        // Refreshes the buttons from the client's tuning value, then closes the dialog only if a
        // tuning toggle was pending.
        changeUltimateConnectionView();
        if (pDialog != null && tuningDialog) {
            pDialog.dismiss();
            tuningDialog = false;
        }
        // A reply posted before the screen was left must not switch screens from behind (the
        // countdown would open twice).
        if (isResumed()) {
            _btClient.setView(getActivity());
        }
    }

    public View.OnClickListener getOnCloseInfoClickListener() {
        return v -> {
            if (isHint && getActivity() instanceof DriveSettingsActivity && !getActivity().isFinishing()) {
                closeInfo();
            }
        };
    }

    /**
     * tuningEnabled button click listener
     */
    public void changeUltimateConnectionState() {
        // While a toggle is pending, further taps are ignored until a reply or a dialog cancel
        // clears tuningDialog.
        if (!tuningDialog) {
            new ChangeTuningStatusTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Updates the buttons with the new tuning state
     *
     * @param tuningEnabledValue TorteVex tuningEnabled value
     */
    public void moduleChanged(Integer tuningEnabledValue) {
        Timber.tag("TAG_UI").i("Tuning state changed to %d", tuningEnabledValue);
        // A null value, meaning no tuning state known, leaves the buttons untouched. A non-null
        // value always closes the dialog, and modeDialog is cleared only when it was set.
        if (tuningEnabledValue != null) {
            buttonsGroup.moduleChange(tuningEnabledValue, newMode, carManager.getActiveCarData());
            if (pDialog != null)
                pDialog.dismiss();
            if (pDialog != null && modeDialog) {
                pDialog.dismiss();
                modeDialog = false;
            }
        }
    }

    /**
     * Change to Sport mode
     *
     * @param v Sport mode button
     */
    public void changeSportModeState(View v) {
        Timber.tag("TAG_UI").i("Changing to Sport mode");
        CarData carData = carManager.getActiveCarData();
        // A write is sent only when no mode is known yet or the target differs from newMode;
        // tapping Sport while newMode already equals Sport does nothing. The active car data must
        // be non-null here.
        if (newMode == null || !newMode.compare(carData.getSport()))
            new ChangeModeTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, carData.getSport());
    }

    /**
     * Change to SportPls mode
     *
     * @param v SportPlus button
     */
    public void changeSportPlusModeState(View v) {
        Timber.tag("TAG_UI").i("Changing to Sport Plus mode");
        CarData carData = carManager.getActiveCarData();
        // Same rule as the Sport button, with the Sport Plus values.
        if (newMode == null || !newMode.compare(carData.getSportPlus()))
            new ChangeModeTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, carData.getSportPlus());
    }

    /**
     * Change to Race mode
     *
     * @param v Race mode button
     */
    public void changeRaceModeState(View v) {
        Timber.tag("TAG_UI").i("Changing to Race mode");
        CarData carData = carManager.getActiveCarData();
        // Same rule as the Sport button, with the Race values.
        if (newMode == null || !newMode.compare(carData.getRace()))
            new ChangeModeTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, carData.getRace());
    }

    public void unregisterBluetoothEvents() {
        // Every step shares one try block, so an exception logs and skips the steps after it; GPS
        // is closed only when the helper reports it is in use.
        try {
            _btClient.unregisterResponseReceivedListener(_bluetoothResponseListenerForPerformance);
            _btClient.unregisterBluetoothCannotConnectListener(_bluetoothCannotConnectListener);
            _btClient.unregisterResponseReceivedListener(_bluetoothResponseListenerForTuningEnabled);
            _btClient.unregisterResponseReceivedListener(_bluetoothResponseListenerForWarmupTime);

            if (_gpsHelper != null) {
                if (_gpsHelper.useGps()) {
                    _gpsHelper.close(getActivity());
                }
            }
        } catch (Exception e) {
            Timber.tag("TAG_UI").e(e, "On fail unregister bluetooth events");
        }
    }

    public void registerBluetoothEvents() {
        // Clears the current registrations first, because onResume and permissionGranted can both
        // reach this method.
        unregisterBluetoothEvents();
        initBluetoothListener();

        // Each listener is tied to the one client value it handles: performance, tuning enabled
        // and warmup time.
        _btClient.registerResponseReceivedListener(_bluetoothResponseListenerForPerformance, _btClient.PerformanceValue);
        _btClient.registerResponseReceivedListener(_bluetoothResponseListenerForTuningEnabled, _btClient.TuningEnabled);
        _btClient.registerBluetoothCannotConnectListener(_bluetoothCannotConnectListener);
        _btClient.registerResponseReceivedListener(_bluetoothResponseListenerForWarmupTime, _btClient.WarmupTimeValue);

        if (_gpsHelper.useGps()) {
            _gpsHelper.start(getActivity());
        }
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // While the overlay is shown, the key closes it and is consumed; otherwise the activity
        // handles it.
        if (isHint && getActivity() instanceof DriveSettingsActivity && !getActivity().isFinishing()) {
            closeInfo();
            return true;
        } else {
            return getActivity().onKeyUp(keyCode, event);
        }
    }

    private void closeInfo() {
        ((DriveSettingsActivity) getActivity()).closeInfo(
                R.layout.activity_drive_settings,
                R.id.info_ultimate_main,
                () -> {
                    isHint = false;
                    return null;
                },
                null);
    }

    private void initBluetoothListener() {
        // All four listeners are built on the first call only, keyed on the cannot-connect
        // listener; that listener receives chipConnectController as it is at that moment.
        if (_bluetoothCannotConnectListener == null) {
            _bluetoothCannotConnectListener = new UCBTCannotConnectListener(new WeakReference<>(getActivity()), null, chipConnectController);
            _bluetoothResponseListenerForPerformance = new BluetoothResponseForPerformanceListener(new WeakReference<>(getActivity()), _btClient, this);
            _bluetoothResponseListenerForWarmupTime = new BluetoothResponseForWarmupTimeListener(new WeakReference<>(getActivity()), _btClient, this);
            _bluetoothResponseListenerForTuningEnabled = new BluetoothResponseForTuningListener(new WeakReference<>(getActivity()), _btClient, this);
        }
    }

    private void initViewComponent(View view) {
        alert = new DialogServiceMode(getActivity(), R.style.PopupTheme);
        // The cancel listener clears all three flags so a cancelled dialog neither blocks the next
        // tuning toggle nor lets a late reply act on a stale flag.
        pDialog = ProgressHUD.getInstance(getActivity(), null, false, dialog -> {
            tuningDialog = false;
            modeDialog = false;
            warmupTimeDialog = false;
        });
        _firstPerformance = true;

        changeFonts(view);

        titleTextView = (TextView) view.findViewById(R.id.text_ultimate_connect_title);
        logoImageView = (ImageView) view.findViewById(R.id.ultimate_connect_logo);

        buttonsGroup = (CustomAnimUCButtons) view.findViewById(R.id.uc_custom_buttons);
        // The buttons group gets the starting performance and the callbacks for the tuning toggle
        // and the warmup change.
        buttonsGroup.initComponents(performance,
                () -> {
                    changeUltimateConnectionState();
                    return null;
                },
                () -> {
                    changeWarmupTime();
                    return null;
                });
        // Outside demo mode the picker starts from the client's cached warmup value; demo mode
        // passes null.
        if (!RCApplication.getDemoMode().getDemoMode())
            buttonsGroup.initNumberPicker(_btClient.WarmupTimeValue.getValue());
        else
            buttonsGroup.initNumberPicker(null);
        buttonsGroup.createTouchableAreas(
                () -> {
                    changeSportModeState(null);
                    return null;
                },
                () -> {
                    changeSportPlusModeState(null);
                    return null;
                },
                () -> {
                    changeRaceModeState(null);
                    return null;
                });

        simulation = (TextView) view.findViewById(R.id.uc_motorstart_simuliren);
        if (RCApplication.getDemoMode().getDemoMode()) {
            simulation.setVisibility(View.VISIBLE);
        } else {
            simulation.setVisibility(View.INVISIBLE);
        }
        // In demo mode, tuning status 1 hides the settings, closes the curtains and opens the
        // countdown screen if the demo warmup time is nonzero, or the active screen otherwise; any
        // other status opens the inactive screen.
        simulation.setOnClickListener(v -> {
            // the simulation only works in demo mode
            if (!RCApplication.getDemoMode().getDemoMode()) {
                return;
            }
            if (RCApplication.getDemoMode().getTuningStatus() == 1) {
                buttonsGroup.hideSettings(
                        () -> {
                            AnimationTools.curtainsClose(getActivity(), R.id.ultimate_connect_main_lay, () -> {
                                if (RCApplication.getDemoMode().getWarmupTime() != 0) {
                                    listener.requestCountDownFragment();
                                } else {
                                    listener.requestActiveFragment();
                                }
                                return null;
                            });
                            return null;
                        },
                        false);
            } else {
                AnimationTools.curtainsClose(getActivity(), R.id.ultimate_connect_main_lay, () -> {
                    listener.requestInactiveFragment();
                    return null;
                });
            }
        });
        // Seeds the demo state with the current mode and picker value and closes any pending
        // dialog after the delay.
        if (RCApplication.getDemoMode().getDemoMode()) {
            fakeChageMode();
            fakeChangeWarmupTime();
        }
        // While the overlay is shown, the connection view is not refreshed.
        if (!isHint) {
            changeUltimateConnectionView();
        }

        TestData.runChanger();
    }

    private void changeFonts(View view) {
        TextTools.changeFonts(view.findViewById(R.id.uc_motorstart_simuliren), "fonts/Roboto-BoldItalic.ttf");
    }

    private void changeWarmupTime() {
        // When WarmupTimeValue is non-null a write task starts; otherwise the value is only read.
        if (_btClient.WarmupTimeValue != null) {
            new ChangeWarmupTimeTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            _btClient.readValue(_btClient.WarmupTimeValue);
        }
    }

    private void fakeChangeWarmupTime() {
        // Stores the picker value in the demo state, then after 250 ms closes the dialog if a
        // warmup change is pending, standing in for a device reply; the handler posts to the main
        // looper, so this works from a background thread.
        RCApplication.getDemoMode().setWarmupTime(buttonsGroup.getWarmupTime());
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (pDialog != null && warmupTimeDialog) {
                pDialog.dismiss();
                warmupTimeDialog = false;
            }
        }, 250);
    }

    private void fakeChangeTuningStatus() {
        // Status 0 becomes 1 and any other value becomes 0.
        if (RCApplication.getDemoMode().getTuningStatus() == 0)
            RCApplication.getDemoMode().setTuningStatus(1);
        else
            RCApplication.getDemoMode().setTuningStatus(0);

        Handler handler = new Handler(Looper.getMainLooper());
        // At 250 ms the dialog closes and the view refreshes from the new demo status; at 1200 ms
        // the demo mode is applied again, as a device would send its mode after a tuning change.
        handler.postDelayed(
                () -> {
                    if (pDialog != null) {
                        pDialog.dismiss();
                        tuningDialog = false;
                    }

                    changeUltimateConnectionView();
                },
                250);
        handler.postDelayed(
                () -> {
                    // second action - change Mode
                    fakeChageMode();
                },
                1200);
    }

    private void changeUltimateConnectionView() {
        if (RCApplication.getCarManager().getActiveCarData() != null && RCApplication.getCarManager().getActiveCarData().getTorteVexType().isResponseControl()) { // if RC chip then do nothing
            if (pDialog != null)
                pDialog.dismiss();
            return;
        }

        // Outside demo mode the buttons follow the client's tuning value; demo mode instead takes
        // the demo's actual mode as newMode and applies it.
        if (!RCApplication.getDemoMode().getDemoMode()) {
            moduleChanged(_btClient.TuningEnabled.getValue());
        } else {
            _firstPerformance = false;
            tuningDialog = false;
            newMode = RCApplication.getDemoMode().getActualMode();
            changeMode(newMode);
        }
    }

    private void changeMode(TorteVexMode receivedMode) {
        // Sport, Sport Plus and Race count as known and change nothing else. The service mode is
        // known and opens the service dialog, closing a pending mode dialog once it shows. Any
        // other mode falls into the bad-module branch.
        if (receivedMode != null) {
            boolean isKnownMode = false;

            if (receivedMode.compare(carManager.getActiveCarData().getSportPlus()) ||
                receivedMode.compare(carManager.getActiveCarData().getSport()) ||
                receivedMode.compare(carManager.getActiveCarData().getRace())) {
                isKnownMode = true;
            } else if (receivedMode.compare(carManager.getActiveCarData().getServiceModus())) {
                isKnownMode = true;
                if (!alert.isShowing()) {
                    alert.setOnShowListener(dialog -> {
                        if (pDialog != null && modeDialog) {
                            pDialog.dismiss();
                            modeDialog = false;
                        }
                    });
                    alert.show();
                }
            } else {
                // A mode whose performance is 3 is logged and dropped, without counting it or
                // falling back to Sport.
                if (receivedMode.getPerformance() == 3) {
                    Timber.tag("TAG_UI").e("Unexpected received from the device: %s", receivedMode);
                    return;
                }

                // Unknown modes 1 to 100 each write Sport to the module and set newMode to Sport.
                // The 101st resets the counter, shows a toast and opens the inactive drive
                // settings.
                if (badModuleCounter < 100) {
                    badModuleCounter++;
                    Timber.tag("TAG_UI").e("Bad module data arrived, changing to Sport!");
                    Timber.tag("TAG_UI").e("ECO: %s", carManager.getActiveCarData().getSport());
                    Timber.tag("TAG_UI").e("SPORT: %s", carManager.getActiveCarData().getSportPlus());
                    Timber.tag("TAG_UI").e("RACE: %s", carManager.getActiveCarData().getRace());
                    Timber.tag("TAG_UI").e("SERVICE: %s", carManager.getActiveCarData().getServiceModus());
                    _btClient.setModuleValues(carManager.getActiveCarData().getSport(), true);
                    newMode = carManager.getActiveCarData().getSport();
                } else {
                    badModuleCounter = 0;
                    isKnownMode = false;
                    Timber.tag("TAG_UI").e("Bad module data arrived and cannot change the module 10 times!");
                    Timber.tag("TAG_UI").e("ECO: %s", carManager.getActiveCarData().getSport());
                    Timber.tag("TAG_UI").e("SPORT: %s", carManager.getActiveCarData().getSportPlus());
                    Timber.tag("TAG_UI").e("RACE: %s", carManager.getActiveCarData().getRace());
                    Timber.tag("TAG_UI").e("SERVICE: %s", carManager.getActiveCarData().getServiceModus());
                    ResourceTools.showToast(R.string.general_bt_connected_no_data_received, getActivity());
                    NavigationHelper.openDriveSettingsInactive(getActivity(), false, false);
                }
            }

            // With an external controller the received mode always becomes newMode, so the check
            // below passes for any known mode.
            if (_btClient.getTorteVexType().hasExternalController()) {
                newMode = receivedMode;
            }

            // The buttons update only when the mode is known and equals newMode. For example,
            // after Race is pressed, newMode is Race, so a Sport reply leaves the buttons as they
            // are until Race is reported.
            if (isKnownMode && newMode.compare(receivedMode)) {
                if (!RCApplication.getDemoMode().getDemoMode()) {
                    moduleChanged(_btClient.TuningEnabled.getValue());
                } else {
                    moduleChanged(RCApplication.getDemoMode().getTuningStatus());
                }
                if (pDialog != null && modeDialog) {
                    pDialog.dismiss();
                    modeDialog = false;
                }
            }
        }
    }

    final void fakeChageMode() {
        // The demo's actual mode is used when no mode was chosen. The handler posts to the main
        // looper, so ChangeModeTask can call this from its background thread.
        if (newMode == null) {
            newMode = RCApplication.getDemoMode().getActualMode();
        }
        RCApplication.getDemoMode().setActualMode(newMode);
        new Handler(Looper.getMainLooper()).postDelayed(
                () -> {
                    moduleChanged(RCApplication.getDemoMode().getTuningStatus());

                    if (pDialog != null) {
                        pDialog.dismiss();
                        modeDialog = false;
                    }
                },
                250);
    }

    private void activateBluetooth() {
        // Demo mode always shows the GTS black logo. A chip type without a logo shows the styled
        // two-part title instead.
        Integer logoResource = getLogoForChip(
                RCApplication.getDemoMode().getDemoMode() ? TorteVexType.RCT_GTS_BLACK : _btClient.getTorteVexType());

        if (logoResource != null) {
            logoImageView.setImageResource(logoResource);
            logoImageView.setVisibility(View.VISIBLE);
        } else {
            titleTextView.setText(getTitle());
            titleTextView.setVisibility(View.VISIBLE);
        }

        if (!RCApplication.getDemoMode().getDemoMode()) {
            // After permission, listeners are registered and the stored device address is checked,
            // with the controller's hard reconnect as the callback. Location comes first, then the
            // Bluetooth-enable prompt, whose result resumes through onActivityResult. Only when
            // both are on are the performance and warmup values read.
            _btClient.requestPermission(getActivity(), new BluetoothClient.OnRequestPermissionGrantedListener() {
                @Override
                public void permissionGranted() {
                    registerBluetoothEvents();
                    RCApplication.getTorteVexBluetoothClient().checkBluetoothDevice(
                            carManager.getActiveCarData().getMacAddress(),
                            () -> chipConnectController.hardReconnect(true));

                    // Make sure we have the enabled Location service
                    if (GpsHelperV2.requestEnableLocationIfNeeded(getContext())) {
                        Timber.i("Requesting to enable location");
                    }
                    // Otherwise we check Bluetooth and if it is disabled, request enabling.
                    else if (!_btClient.getIsBluetoothEnabled()) {
                        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                        startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
                    }
                    // If both Location service and Bluetooth are enabled, we read the current values.
                    else {
                        RCApplication.getTorteVexBluetoothClient().onResume();
                        _btClient.readValue(_btClient.PerformanceValue);
                        _btClient.readValue(_btClient.WarmupTimeValue);
                    }
                }

                @Override
                public void permissionNotGranted() {
                    // Permissions have been denied. Nothing we can do here then.
                }
            });
        }
    }

    @Nullable
    private Integer getLogoForChip(TorteVexType chipType) {
        // Only three chip types have a logo; every other type returns null, which
        // activateBluetooth turns into the text title.
        switch (chipType) {
            case RCT_RS:
                return R.drawable.chip_rs_logo;
            case RCT_GTS:
                return R.drawable.chip_gts_logo;
            case RCT_GTS_BLACK:
                return R.drawable.chip_gts_black_logo;
            default:
                return null;
        }
    }

    private CharSequence getTitle() {
        // The first title part is set in bold italic and the second in light italic, joined by a
        // space.
        SpannableStringBuilder boldItalic = new SpannableStringBuilder(
                SpanUtil.setSpan(
                        getText(R.string.ultimate_connect_title_first_part),
                        new CalligraphyTypefaceSpan(TypefaceUtil.getBoldItalic(getActivity()))));
        boldItalic.append(" ");
        boldItalic.append(SpanUtil.setSpan(
                getText(R.string.ultimate_connect_title_second_part),
                new CalligraphyTypefaceSpan(TypefaceUtil.getLightItalic(getActivity()))));
        return boldItalic;
    }

    private class ChangeWarmupTimeTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            warmupTimeDialog = true;
            tuningDialog = false;
            modeDialog = false;
            pDialog.show();
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // The picker value is multiplied by 60 before writing, so 3 is written as 180. Sav
            // follows, and the read-back's reply reaches onNewWarmupValue, which closes the dialog
            // because _init is already false by then.
            if (!RCApplication.getDemoMode().getDemoMode()) {
                _btClient.writeValue(new TorteVexValue(buttonsGroup.getWarmupTime() * 60, "wti", null));
                _btClient.writeValue(_btClient.Sav);
                _btClient.readValue(_btClient.WarmupTimeValue);
            } else {
                fakeChangeWarmupTime();
            }
            return null;
        }
    }

    private class ChangeTuningStatusTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            tuningDialog = true;
            warmupTimeDialog = false;
            modeDialog = false;
            pDialog.show();
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            if (!RCApplication.getDemoMode().getDemoMode()) {
                // A current value of 1 is written as 0; every other value, 0 and none read yet
                // included, is written as 1. Sav follows the write.
                if (Integer.valueOf(1).equals(_btClient.TuningEnabled.getValue())) {
                    _btClient.writeValue(new TorteVexValue(0, "ten", null));
                } else {
                    _btClient.writeValue(new TorteVexValue(1, "ten", null));
                }
                _btClient.writeValue(_btClient.Sav);
            } else {
                fakeChangeTuningStatus();
            }
            return null;
        }
    }

    private class ChangeModeTask extends AsyncTask<TorteVexMode, Void, Void> {
        @Override
        protected void onPreExecute() {
            // Sets modeDialog without clearing the other flags; pDialog is checked for null here,
            // unlike in the other two tasks.
            modeDialog = true;
            if (pDialog != null) {
                pDialog.show();
            }
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(TorteVexMode... mode) {
            // newMode is set before the write, so the module's reply matches it in changeMode and
            // updates the buttons. A failed write is only logged, leaving the dialog open until a
            // reply or a cancel.
            newMode = mode[0];
            if (!RCApplication.getDemoMode().getDemoMode()) {
                try {
                    _btClient.setModuleValues(newMode, true);
                } catch (Exception e) {
                    Timber.tag("TAG_UI").e(e, "Error when set module value");
                }
            } else {
                fakeChageMode();
            }
            return null;
        }
    }
}
