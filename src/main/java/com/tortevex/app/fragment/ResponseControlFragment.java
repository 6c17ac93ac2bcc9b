/*
 * Shows a Response Control chip's performance mode and lets the user change it over Bluetooth, or
 * against a simulated chip in demo mode. A choice in the modes view or a press of the on/off
 * button goes through changeXLRMode, which turns it into a TorteVexMode with a performance number
 * from 0 to 6. ChangeModeTask then sends that mode to the chip, or in demo mode posts it back.
 * Modes the chip reports come in through onNewTorteVexMode, which stores them in currentMode and
 * in settings, then runs changeMode and moduleChanged to bring the button and modes view in line
 * and dismiss the progress dialog. connectToChip builds a ChipConnectController whose success
 * callback runs initView and activateBluetooth, and the lifecycle methods drop and re-register the
 * Bluetooth listeners.
 */
package com.tortevex.app.fragment;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.TextView;

import com.tortevex.app.NavigationHelper;
import com.tortevex.app.RCApplication;
import com.tortevex.app.activity.ChipConnectController;
import com.tortevex.app.activity.DriveSettingsActivity;
import com.tortevex.app.bluetooth.BluetoothClient;
import com.tortevex.app.bluetooth.BluetoothResponseForPerformanceListener;
import com.tortevex.app.bluetooth.TorteVexBluetoothClient;
import com.tortevex.app.bluetooth.UCBTCannotConnectListener;
import com.tortevex.app.model.TorteVexMode;
import com.tortevex.app.model.ResponseControlMode;
import com.tortevex.app.sharedprefs.CarInfoManager;
import com.tortevex.app.sharedprefs.SharedPrefsManager;
import com.tortevex.app.tools.AnimationTools;
import com.tortevex.app.tools.ChooseChipTool;
import com.tortevex.app.tools.InfoTool;
import com.tortevex.app.tools.ResourceTools;
import com.tortevex.app.tools.ResponseControlTool;
import com.tortevex.app.tools.TypefaceUtil;
import com.tortevex.app.tools.gps.GpsHelperV2;
import com.tortevex.app.view.ProgressHUD;
import com.tortevex.app.view.ResponseControlModesView;
import com.tortevex.chiptuning.R;
import com.tortevex.chiptuning.databinding.FragmentResponseControlBinding;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.concurrent.Callable;

import timber.log.Timber;

import uk.co.chrisjenx.calligraphy.CalligraphyTypefaceSpan;

/**
 * Fragment for operations with TorteVex Response Control
 */
public class ResponseControlFragment extends ChooseChipFragment implements ResponseControlModesView.OnModeChangeListener, BluetoothResponseForPerformanceListener.OnNewTorteVexModeListener {

    /**
     * Set in onCreateView and used by initView and all UI and animation code; onDestroy unbinds
     * it.
     */
    private FragmentResponseControlBinding binding;

    /**
     * Starts true to match the button being marked selected in initView. The button click flips
     * it, and moduleChanged compares the chip's report against it to decide whether to simulate a
     * click.
     */
    private boolean isTurnedOn = true;
    /**
     * The mode sent when the button turns the control back on. onNewTorteVexMode never stores
     * NEUTRAL here, but onModeSelected stores whatever the modes view reports.
     */
    private ResponseControlMode selectedMode;
    /**
     * Last mode reported through onNewTorteVexMode; null means none is known yet. While it is
     * null, changeXLRMode sends every request. onConnectionSuccess sets it back to null so the
     * first report after a reconnect is applied.
     */
    private TorteVexMode currentMode = null;
    /**
     * Set to true by ChangeModeTask.onPreExecute and cleared by changeXLRMode when it dismisses
     * pDialog. Each send therefore dismisses any dialog already showing before the task shows it
     * again.
     */
    private boolean modeDialog = true;

    /**
     * Rotation bounds for getProgressRotateAnimation: turning on rotates from 180 to 0 degrees,
     * turning off from 0 to 180.
     */
    public static final int MAX_ROTATE_ANGLE = 180;
    public static final int MIN_ROTATE_ANGLE = 0;

    /**
     * Read once when the fragment is constructed; activateBluetooth takes the active car's MAC
     * address from it.
     */
    CarInfoManager carManager = RCApplication.getCarManager();

    /**
     * App-wide client that holds the connection state, the listener registrations and the read and
     * write calls used here.
     */
    TorteVexBluetoothClient _btClient = RCApplication.getTorteVexBluetoothClient();
    /**
     * Created on demand by connectToChip, onResume or onActivityResult. connectToChip terminates
     * and replaces any previous instance, so it keeps at most one.
     */
    ChipConnectController chipConnectController;
    /**
     * Both listeners stay null until initBluetoothListener runs after permission is granted;
     * registerBluetoothEvents skips a listener that is still null.
     */
    private BluetoothClient.BluetoothResponseListener _bluetoothResponseListenerForPerformance;
    private UCBTCannotConnectListener _bluetoothCannotConnectListener;
    /**
     * Request code for the system enable-Bluetooth dialog started in activateBluetooth and matched
     * in onActivityResult.
     */
    private static final int REQUEST_ENABLE_BT = 1;

    /**
     * Progress dialog for pending mode changes; each use is null-checked.
     */
    private ProgressHUD pDialog = null;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Timber.tag("UI").d("Showing ResponseControlFragment");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned root view to the
        // container itself.
        binding = FragmentResponseControlBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Without a connection and outside demo mode, setup waits for onConnectionSuccess, which
        // calls initView itself.
        if (_btClient.getIsConnected() || RCApplication.getDemoMode().getDemoMode()) {
            initView();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // No chip connection is attempted while isBluetoothLeMissing() holds.
        if (isBluetoothLeMissing()) {
            ResourceTools.showToast(R.string.general_bt_connected_no_data_received, getActivity());
            Timber.e("Bluetooth 4.0 not supported!");
            return;
        }

        // Here the client's chip type decides whether to connect, whereas setUserVisibleHint and
        // onNewTorteVexMode check the active car's type.
        if (this._btClient.getTorteVexType().isResponseControl()) {
            this.connectToChip();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // onStop dropped the listeners and connectToChip returns early while connected, so they
        // are registered again here.
        if (_btClient.getIsConnected()) {
            if (chipConnectController == null) {
                // The controller is reused if it already exists, even one that disconnectListeners
                // has terminated, so re-registering does not create a second one.
                chipConnectController = new ChipConnectController(getActivity(), getClass().getName(), getView(), callback);
            }
            registerBluetoothEvents();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_ENABLE_BT) {
            // resultCode only tells the controller not to ask again after a refusal. The controller
            // is created on demand if this result arrives before connectToChip made one.
            if (chipConnectController == null) {
                chipConnectController = new ChipConnectController(getActivity(), getClass().getName(), getView(), callback);
            }
            chipConnectController.bluetoothRefused = resultCode != Activity.RESULT_OK;
            chipConnectController.activateBluetooth();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Drops the listeners and terminates the controller; onResume registers the listeners
        // again if the chip is still connected.
        disconnectListeners();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The binding is released before disconnectListeners, which does not touch any view.
        binding.unbind();
        disconnectListeners();
    }

    @Override
    public void connectToChip() {
        // In demo mode no controller is made, because initView already ran in onViewCreated.
        if (!RCApplication.getDemoMode().getDemoMode()) {
            if (_btClient.getIsConnected()) {
                Timber.tag("TAG_UI").d("Chip is already connected.");
            } else {
                // The previous controller is terminated first, so only one controller is active at
                // a time; the cannot-connect listener made for it goes with it.
                if (chipConnectController != null) {
                    chipConnectController.terminate();
                    chipConnectController = null;
                    _btClient.unregisterBluetoothCannotConnectListener(_bluetoothCannotConnectListener);
                    _bluetoothCannotConnectListener = null;
                }
                // The controller reports its outcome through callback. activateBluetooth starts
                // its connect flow, and onActivityResult calls it again once the user has answered
                // the enable-Bluetooth dialog.
                chipConnectController = new ChipConnectController(getActivity(), this.getClass().getName(), this.getView(), callback);
                chipConnectController.activateBluetooth();
            }
        }
    }


    /**
     * Bridge between the controller's connect flow and this fragment. Only success is handled; a
     * failure is left to the controller and its cannot-connect listener.
     */
    private ChipConnectController.Callback callback = new ChipConnectController.Callback() {
        @Override
        public void onConnectionSuccess() {
            if (chipConnectController != null) {
                chipConnectController.dismissCannotConnectDialog();
                // The controller's own listeners are dropped; activateBluetooth then registers the
                // fragment's listeners and requests the current performance value.
                chipConnectController.unregisterBluetoothEvents();
                // Clearing it ensures the first report after connecting is treated as new, passes
                // the compare check in onNewTorteVexMode and reaches changeMode.
                currentMode = null;
                initView();
                activateBluetooth();
            }
        }

        @Override
        public void onConnectionFailure() {
        }
    };

    @Override
    public void disconnectListeners() {
        Timber.tag("TAG_UI").d("ResponseControlFragment disconnectListeners");
        // The controller is terminated but not set to null, so onResume reuses the same object.
        if (chipConnectController != null) {
            chipConnectController.terminate();
        }
        unregisterBluetoothEvents();
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Only Response Control chips react to visibility: showing activates Bluetooth unless
        // isBluetoothLeMissing() reports it missing, and hiding drops the listeners.
        if (RCApplication.getCarManager().getActiveCarData() != null && RCApplication.getCarManager().getActiveCarData().getTorteVexType().isResponseControl()) {
            if (isVisibleToUser) {
                if (!isBluetoothLeMissing()) {
                    activateBluetooth();
                }
            } else {
                unregisterBluetoothEvents();
            }
        }
    }

    @Override
    public void onModeSelected(ResponseControlMode selectedMode) {
        // Selections made during the on/off animation are dropped, so the view cannot start a send
        // that the animation's finish callback would then replace.
        if (!animationInProgress) {
            this.selectedMode = selectedMode;
            // A NEUTRAL choice leaves the second line and the progress image on the last
            // non-neutral mode. It is still passed on to changeXLRMode.
            if (!this.selectedMode.equals(ResponseControlMode.NEUTRAL)) {
                setSecondLine(selectedMode);
                setProgress(selectedMode);
            }
            changeXLRMode(this.selectedMode);
        }
    }

    /**
     * Set by startAnimation and cleared when the modes view's rotation ends; it blocks new
     * selections, clicks and animations until then.
     */
    private boolean animationInProgress = false;

    /**
     * Handles the on/off button. It flips isTurnedOn and the button's selected state, runs the
     * animation, and when the animation ends sends selectedMode or NEUTRAL. moduleChanged reuses
     * it through performClick to reflect chip reports.
     */
    class OnModeActivationButtonClick implements View.OnClickListener {

        private OnModeActivationButtonClick() {
        }

        @Override
        public void onClick(View v) {
            if (!animationInProgress) {
                // The flag is flipped before the animation starts, so onFinish reads the new
                // state.
                isTurnedOn = !isTurnedOn;
                binding.buttonResponseControlTurnOnoff.setSelected(isTurnedOn);
                startAnimation(isTurnedOn, new OnFinishAnimationListener() {
                    @Override
                    public void onFinish() {
                        if (isTurnedOn) {
                            changeXLRMode(selectedMode);
                        } else {
                            changeXLRMode(ResponseControlMode.NEUTRAL);
                        }
                    }
                });
            }
        }
    }

    @Override
    public View.OnClickListener getOnOpenInfoClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The info overlay is only shown inside a DriveSettingsActivity that is not
                // finishing; elsewhere the click does nothing.
                if (getActivity() instanceof DriveSettingsActivity && !getActivity().isFinishing()) {
                    ((DriveSettingsActivity) getActivity()).showInfo(
                            R.layout.info_ultimate, R.id.info_ultimate_main, InfoTool.getRegularIds(), InfoTool.getMediumIds(), getOnCloseInfoClickListener(), new Callable() {
                                @Override
                                public Object call() throws Exception {
                                    // The Callable can run after the activity is gone, so the
                                    // check is repeated before any views are touched.
                                    if (getActivity() != null && !getActivity().isFinishing()) {
                                        getActivity().findViewById(R.id.response_control_container).setVisibility(View.VISIBLE);
                                        getActivity().findViewById(R.id.ultimate_connect_container).setVisibility(View.GONE);

                                        // insert text
                                        View infoView = getActivity().findViewById(R.id.response_control_content);
                                        if (infoView instanceof TextView) {
                                            ((TextView) infoView).setText(ChooseChipTool.getResponseControlInfoText(getContext()));
                                        }
                                    }
                                    return null;
                                }
                            });
                }
            }
        };
    }

    /**
     * Receives modes from the performance listener and from the demo echo, but only while the
     * active car is a Response Control one. A report that compare says equals currentMode is
     * ignored. For example, performance 3 becomes SPORT, which is stored as selectedMode and saved
     * before changeMode. Performance 2 becomes NEUTRAL, which is saved but leaves selectedMode
     * unchanged.
     */
    @Override
    public void onNewTorteVexMode(TorteVexMode currentMode) {
        if (RCApplication.getCarManager().getActiveCarData() != null && RCApplication.getCarManager().getActiveCarData().getTorteVexType().isResponseControl()) {
            if (this.currentMode == null || !this.currentMode.compare(currentMode)) {
                this.currentMode = currentMode;

                ResponseControlMode newModeEnum = convertRCModeToXLRMode(currentMode);
                if (!newModeEnum.equals(ResponseControlMode.NEUTRAL)) {
                    this.selectedMode = newModeEnum;
                }
                // The real mode is stored in the app settings and written to shared preferences,
                // and the demo mode goes into the demo object. initView reads its last non-neutral
                // mode from these same places.
                if (!RCApplication.getDemoMode().getDemoMode()) {
                    RCApplication.getSettingsManager().getAppSettings().setXlrMode(newModeEnum);
                    SharedPrefsManager.saveApplicationSettings(getActivity());
                } else {
                    RCApplication.getDemoMode().setXlrMode(newModeEnum);
                }
                changeMode(currentMode);
            }
        }
    }

    /**
     * Sends one mode off the main thread. onPreExecute runs on the main thread first. Only mode[0]
     * is used, and the task returns no result.
     */
    class ChangeModeTask extends AsyncTask<TorteVexMode, Void, Void> {

        private ChangeModeTask() {
        }

        @Override
        protected void onPreExecute() {
            modeDialog = true;
            if (pDialog != null) {
                pDialog.show();
            }
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(final TorteVexMode... mode) {
            if (!RCApplication.getDemoMode().getDemoMode()) {
                {
                    try {
                        // A failed write is only logged. currentMode changes only when the chip
                        // reports a mode back.
                        _btClient.setModuleValues(mode[0], true);
                    } catch (Exception ex) {
                        Timber.e(ex, "Error when set module value");
                    }
                }
            } else {
                // Demo mode has no chip, so the requested mode is echoed back to onNewTorteVexMode
                // after 250 ms on the main looper, as if the chip had reported it. doInBackground
                // runs off the main thread, so the UI work must be posted.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        onNewTorteVexMode(mode[0]);
                    }
                }, 250);
            }
            return null;
        }
    }

    /**
     * Both calls share one try block, so if the first throws, the second listener stays registered
     * and the exception is only logged.
     */
    public void unregisterBluetoothEvents() {
        try {
            _btClient.unregisterResponseReceivedListener(_bluetoothResponseListenerForPerformance);
            _btClient.unregisterBluetoothCannotConnectListener(_bluetoothCannotConnectListener);
        } catch (Exception ex) {
            Timber.e(ex, "On fail unregister bluetooth events");
        }
    }

    /**
     * The performance listener is subscribed to responses for PerformanceValue, the value that
     * activateBluetooth reads.
     */
    public void registerBluetoothEvents() {
        if (_bluetoothResponseListenerForPerformance != null) {
            _btClient.registerResponseReceivedListener(_bluetoothResponseListenerForPerformance, _btClient.PerformanceValue);
        }

        if (_bluetoothCannotConnectListener != null) {
            _btClient.registerBluetoothCannotConnectListener(_bluetoothCannotConnectListener);
        }
    }

    /**
     * Passed to showInfo by the open-info listener, which only runs inside a
     * DriveSettingsActivity. It restores the activity_drive_settings layout.
     */
    public View.OnClickListener getOnCloseInfoClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((DriveSettingsActivity) getActivity()).closeInfo(
                        R.layout.activity_drive_settings, R.id.info_ultimate_main, null, null);
            }
        };
    }

    // call if module is changed
    public void moduleChanged() {
        // Brings the UI in line with currentMode. For NEUTRAL while on, a simulated click turns
        // the control off; the click ends in changeXLRMode(NEUTRAL), which sends nothing if
        // compare matches currentMode. For a known non-neutral mode, the view selects
        // selectedMode, which onNewTorteVexMode has just set to the report, and turns on if off.
        // UNKNOWN changes nothing here. The dialog is dismissed in every case.
        ResponseControlMode xlrMode = convertRCModeToXLRMode(currentMode);
        if (xlrMode == ResponseControlMode.NEUTRAL) {
            if (isTurnedOn) {
                binding.buttonResponseControlTurnOnoff.performClick();
            }
        } else if (xlrMode != ResponseControlMode.UNKNOWN) {
            binding.viewResponseControlModes.select(selectedMode);
            if (!isTurnedOn) {
                binding.buttonResponseControlTurnOnoff.performClick();
            }
        }
        if (pDialog != null) {
            pDialog.dismiss();
        }
    }

    public void changeXLRMode(ResponseControlMode xlrMode) {
        // For example, ECO becomes a TorteVexMode(0, 0, 0) with performance 1. It is sent only if
        // there is no report yet or the last report differs.
        TorteVexMode mode = convertXLRModeToRCMode(xlrMode);
        if (currentMode == null || !currentMode.compare(mode)) {
            if (pDialog != null && modeDialog) {
                pDialog.dismiss();
                modeDialog = false;
            }
            // The pool executor lets this task run without queueing behind other AsyncTasks on the
            // default serial executor.
            new ChangeModeTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mode);
        }
    }

    /**
     * May run twice, from onViewCreated and from onConnectionSuccess; each run replaces the
     * listeners. The button is marked selected, meaning on, to match the starting isTurnedOn.
     */
    private void initView() {
        binding.textResponseControlTitle.setText(getTitleText());
        binding.viewResponseControlModes.setOnModeChangeListener(this);
        binding.buttonResponseControlTurnOnoff.setOnClickListener(new OnModeActivationButtonClick());

        binding.buttonResponseControlTurnOnoff.setSelected(true);

        if (RCApplication.getDemoMode().getDemoMode()) {
            // Demo mode restores the last non-neutral choice and falls back to SPORT if none is
            // stored.
            selectedMode = RCApplication.getDemoMode().getLastNonNeutralXlrMode();
            if (selectedMode == null) {
                selectedMode = ResponseControlMode.SPORT;
            }
            if (RCApplication.getDemoMode().getXlrMode().equals(ResponseControlMode.NEUTRAL)) {
                // A NEUTRAL demo state is shown by simulating an off click, but only after the
                // modes view finishes setting up, so the rotation animation has a laid-out view.
                binding.viewResponseControlModes.setOnFinishSetupModesListener(new ResponseControlModesView.OnFinishSetupModesListener() {
                    @Override
                    public void onFinishSetupModes() {
                        binding.buttonResponseControlTurnOnoff.performClick();
                    }
                });
            } else {
                binding.viewResponseControlModes.select(selectedMode);
            }
        } else if (RCApplication.getCarManager().getActiveCarData() != null && RCApplication.getCarManager().getActiveCarData().getTorteVexType().isResponseControl()) {
            // With a real chip, only selectedMode is restored here; the modes view is updated when
            // the chip reports its mode.
            selectedMode = RCApplication.getSettingsManager().getAppSettings().getLastNonNeutralXlrMode();
        }
    }

    private boolean isBluetoothLeMissing() {
        // Returns false while detached from an activity and in demo mode, so those cases never
        // block activation.
        return getActivity() != null && !getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE) && !RCApplication.getDemoMode().getDemoMode();
    }

    /**
     * Does nothing in demo mode. After permission is granted it creates and registers the
     * listeners and checks the active car's device; the check's Runnable asks the controller for a
     * hard reconnect. It then does one of three things: lets the location prompt run, starts the
     * enable-Bluetooth dialog, or resumes the client and reads PerformanceValue. The reply to that
     * read reaches onNewTorteVexMode.
     */
    private void activateBluetooth() {
        if (!RCApplication.getDemoMode().getDemoMode()) {

            _btClient.requestPermission(getActivity(), new BluetoothClient.OnRequestPermissionGrantedListener() {
                @Override
                public void permissionGranted() {
                    initBluetoothListener();
                    registerBluetoothEvents();

                    RCApplication.getTorteVexBluetoothClient().checkBluetoothDevice(carManager.getActiveCarData().getMacAddress(), new Runnable() {
                        @Override
                        public void run() {
                            chipConnectController.hardReconnect(false);
                        }
                    });

                    if(GpsHelperV2.requestEnableLocationIfNeeded(getContext())) {
                        Timber.i("Requesting to enable location");
                    } else if (!_btClient.getIsBluetoothEnabled()) {
                        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                        startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
                    } else {
                        RCApplication.getTorteVexBluetoothClient().onResume();
                        _btClient.readValue(_btClient.PerformanceValue);
                    }
                }

                @Override
                public void permissionNotGranted() {
                    Timber.d("Permission not granted - can't activate bluetooth");
                    ResourceTools.showToast(R.string.permissions_denied_error_message, getActivity());
                }
            });
        }
    }

    final void initBluetoothListener() {
        // Each listener is created once and reused. The cannot-connect listener holds the
        // controller reference current at creation; connectToChip drops it with that controller.
        if (_bluetoothResponseListenerForPerformance == null) {
            _bluetoothResponseListenerForPerformance = new BluetoothResponseForPerformanceListener(new WeakReference<>(getActivity()), _btClient, this);
        }
        if (_bluetoothCannotConnectListener == null) {
            _bluetoothCannotConnectListener = new UCBTCannotConnectListener(new WeakReference<>(getActivity()), null, chipConnectController);
        }
    }

    // region Converters
    /**
     * converts ResponseControlMode to TorteVexMode
     */
    private TorteVexMode convertXLRModeToRCMode(ResponseControlMode xlr) {
        // Performance numbers follow the order ECOPLUS 0, ECO 1, NEUTRAL 2, SPORT 3, SPORTPLUS 4,
        // RACE 5, RACEPLUS 6. A mode with no case, such as UNKNOWN, keeps the performance set by
        // the (0, 0, 0) constructor.
        TorteVexMode mode = new TorteVexMode(0, 0, 0);
        switch (xlr) {
            case ECOPLUS:
                mode.setPerformance(0);
                break;
            case ECO:
                mode.setPerformance(1);
                break;
            case NEUTRAL:
                mode.setPerformance(2);
                break;
            case SPORT:
                mode.setPerformance(3);
                break;
            case SPORTPLUS:
                mode.setPerformance(4);
                break;
            case RACE:
                mode.setPerformance(5);
                break;
            case RACEPLUS:
                mode.setPerformance(6);
                break;
        }
        return mode;
    }

    /**
     * convert TorteVexMode to XLRMode
     */
    private ResponseControlMode convertRCModeToXLRMode(TorteVexMode mode) {
        // The inverse of convertXLRModeToRCMode. Any performance outside 0 to 6, such as 7, gives
        // UNKNOWN, which changeMode treats as bad data.
        ResponseControlMode xlrMode = ResponseControlMode.UNKNOWN;
        switch (mode.getPerformance()) {
            case 0:
                xlrMode = ResponseControlMode.ECOPLUS;
                break;
            case 1:
                xlrMode = ResponseControlMode.ECO;
                break;
            case 2:
                xlrMode = ResponseControlMode.NEUTRAL;
                break;
            case 3:
                xlrMode = ResponseControlMode.SPORT;
                break;
            case 4:
                xlrMode = ResponseControlMode.SPORTPLUS;
                break;
            case 5:
                xlrMode = ResponseControlMode.RACE;
                break;
            case 6:
                xlrMode = ResponseControlMode.RACEPLUS;
                break;
        }
        return xlrMode;
    }

    /**
     * sets textView secondline
     */
    private void setSecondLine(ResponseControlMode selectedMode) {
        binding.textResponseControlActiveSecondline.setText(getSecondline(selectedMode));
    }
    //endregion

    //region UI
    /**
     * returns bold italic title
     */
    private CharSequence getTitleText() {
        CharSequence input = getString(R.string.chipcontrol_chipname_responsecontrol);
        SpannableString string = new SpannableString(input);
        string.setSpan(new CalligraphyTypefaceSpan(TypefaceUtil.getBoldItalic(getActivity())), 0, string.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return string;
    }

    /**
     * returns secondline with fonts
     */
    private CharSequence getSecondline(ResponseControlMode mode) {

        // The mode's name is inserted into the second-line format and uppercased.
        String resource = getString(ResponseControlTool.getStringResource(mode));

        String outputString = getString(R.string.response_control_second_line, resource).toUpperCase();

        // get position of ':', which delimites font change
        String[] split = outputString.split(":");
        // For example, for "ABC:XYZ", split[0] is "ABC", so position is 4. "ABC:" is set in the
        // regular face, and "XYZ" in italic with the mode's color.
        int position = 0;
        if (split.length > 0) {
            // the first span includes the ':'
            position = split[0].length() + 1;
        }

        SpannableStringBuilder builder = new SpannableStringBuilder(outputString);
        builder.setSpan(new CalligraphyTypefaceSpan(TypefaceUtil.getRegular(getActivity())), 0, position, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new CalligraphyTypefaceSpan(TypefaceUtil.getItalic(getActivity())), position, outputString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The color covers the same range as the italic span, from just after the colon to the
        // end.
        builder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getActivity(), ResponseControlTool.getColorResource(mode))), position, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }
    //endregion

    //region Animation
    private void setProgress(ResponseControlMode mode) {
        // Each mode has its own progress image, taken from ResponseControlTool.
        binding.progressResponseControl.setImageResource(ResponseControlTool.getDrawableResource(mode));
    }

    /**
     * starts on/off progress animation
     *
     * @param isOn true to animate turning on, false to animate turning off
     */
    private void startAnimation(final boolean isOn, @Nullable final OnFinishAnimationListener onFinishAnimationListener) {
        // Rotates the progress image and the modes view together. Turning on fades out the
        // inactive texts as the rotation starts; at the end, the active texts fade in or out,
        // turning off fades the inactive texts in, and then the listener runs. The flag is cleared
        // before the listener, so the listener's changeXLRMode call runs with input already
        // unblocked.
        if (!animationInProgress) {
            animationInProgress = true;
            AnimationSet progressAnimationSet = getProgressRotateAnimation(isOn);
            binding.progressResponseControl.startAnimation(progressAnimationSet);

            binding.viewResponseControlModes.animateRotation(isOn, new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    if (isOn) {
                        showDeactivated(false);
                    }
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    animationInProgress = false;
                    // fade in / fade out the active texts
                    binding.textResponseControlActiveFirstline.startAnimation(AnimationTools.fadeAnimation(isOn, Collections.singletonList(binding.textResponseControlActiveFirstline), null, null));
                    binding.textResponseControlActiveSecondline.startAnimation(AnimationTools.fadeAnimation(isOn, Collections.singletonList(binding.textResponseControlActiveSecondline), null, null));

                    if (!isOn) {
                        showDeactivated(true);
                    }
                    if (onFinishAnimationListener != null) {
                        onFinishAnimationListener.onFinish();
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
    }

    private AnimationSet getProgressRotateAnimation(boolean isOn) {
        // Pivots at the horizontal center and top edge of the progress image. These values come
        // from layout, so they are zero before the view is laid out.
        return AnimationTools.getRotateAnimation(isOn, binding.progressResponseControl.getWidth() / 2, binding.progressResponseControl.getTop(), isOn ? MAX_ROTATE_ANGLE : MIN_ROTATE_ANGLE, isOn ? MIN_ROTATE_ANGLE : MAX_ROTATE_ANGLE, binding.progressResponseControl);
    }

    /**
     * true fades the three inactive texts in, and false fades them out.
     */
    private void showDeactivated(boolean show) {
        // fadein / fadeout header texts
        binding.textResponseControlInactiveFirstline.startAnimation(AnimationTools.fadeAnimation(show, Collections.singletonList(binding.textResponseControlInactiveFirstline), null, null));
        binding.textResponseControlInactiveSecondline.startAnimation(AnimationTools.fadeAnimation(show, Collections.singletonList(binding.textResponseControlInactiveSecondline), null, null));
        binding.textResponseControlInactiveDescription.startAnimation(AnimationTools.fadeAnimation(show, Collections.singletonList(binding.textResponseControlInactiveDescription), null, null));
    }
    //endregion

    private void changeMode(TorteVexMode module) {
        // A null module is ignored. An UNKNOWN conversion is logged, shown as a toast and sent to
        // the drive settings connecting screen, and this happens for every UNKNOWN report.
        // moduleChanged still runs so the dialog is dismissed.
        if (module != null) {
            ResponseControlMode mode = convertRCModeToXLRMode(module);
            if (mode == ResponseControlMode.UNKNOWN) {
                Timber.e("Bad module data arrived and cannot change the module 10 times!");
                ResourceTools.showToast(R.string.general_bt_connected_no_data_received, getActivity());
                NavigationHelper.openDriveSettingsConnecting(getActivity(), false, true, true, 1);
            }
            moduleChanged();
        }
    }

    //region Interface

    interface OnFinishAnimationListener {
        /**
         * Called once, at the end of startAnimation, after the text fades have started.
         */
        void onFinish();
    }
    //endregion
}
