/*
 * Runs the Bluetooth connect-and-configure handshake with a TorteVex module for one screen,
 * switching that screen's connecting and connected layouts. activateBluetooth (or hardReconnect
 * from the cannot-connect dialog) asks for permission and location, then registers the response
 * listeners and reads the pin code. The pin-code listener checks the pin and MAC address, then
 * either writes the Sport values or marks the session as able to continue, and in both cases reads
 * the performance value. The performance listener checks that reading and reports success once
 * through Callback. The flags configSended, canContinue, connected and terminated carry the
 * handshake state between these listeners, and terminate stops it.
 */
package com.tortevex.app.activity;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.tortevex.app.NavigationHelper;
import com.tortevex.app.RCApplication;
import com.tortevex.app.bluetooth.BluetoothClient;
import com.tortevex.app.bluetooth.TorteVexBluetoothClient;
import com.tortevex.app.model.TorteVexMode;
import com.tortevex.app.model.TorteVexValue;
import com.tortevex.app.sharedprefs.CarInfoManager;
import com.tortevex.app.tools.ResourceTools;
import com.tortevex.app.tools.TextTools;
import com.tortevex.app.tools.gps.GPSHelper;
import com.tortevex.app.tools.gps.GpsHelperV2;
import com.tortevex.app.view.DialogCannotConnect;
import com.tortevex.chiptuning.BuildConfig;
import com.tortevex.chiptuning.R;

import java.util.concurrent.atomic.AtomicBoolean;

import timber.log.Timber;

public class ChipConnectController {
    /**
     * Request code handed to startActivityForResult when asking the user to turn Bluetooth on, so
     * the activity's onActivityResult can recognise that answer.
     */
    public static final int REQUEST_ENABLE_BT = 1;
    /**
     * These three collaborators are fetched from RCApplication once, when the controller is built,
     * and kept for its lifetime.
     */
    final CarInfoManager carManager = RCApplication.getCarManager();
    final TorteVexBluetoothClient btClient = RCApplication.getTorteVexBluetoothClient();
    final Handler handler;
    private final GPSHelper _gpsHelper = RCApplication.getGPSHelper();
    /**
     * Used only to label the log line written when the cannot-connect dialog is shown.
     */
    final String motherClass;
    final Callback callback;
    Activity activity;
    View view;
    /**
     * Guards against registering the listeners twice; the cannot-connect listener also ignores
     * events while it is false.
     */
    boolean callbacksRegistered;
    DialogCannotConnect cannotConnectDialog = null;
    /**
     * configSended means the Sport values were written and their readback is awaited; canContinue
     * means the pin check passed without needing a write; connected means success was already
     * reported. clear() resets all three, and a lost connection resets connected.
     */
    boolean configSended = false, canContinue = false, connected = false;
    // Set by the screen when the user refused to turn Bluetooth on; this controller does not ask again.
    public boolean bluetoothRefused = false;
    /**
     * One-way stop flag set by terminate() and never reset, so a terminated controller ignores
     * later responses and reconnect requests.
     */
    AtomicBoolean terminated = new AtomicBoolean();

    public ChipConnectController(Activity activity, String motherClass, View view, Callback callback) {
        this.activity = activity;
        this.motherClass = motherClass;
        this.view = view;
        this.callback = callback;
        // A Handler built without a Looper binds to the constructing thread's looper, so the
        // delayed connection retries run on that thread.
        this.handler = new Handler();
    }

    public void registerBluetoothEvents() {
        // The early return makes the repeated calls from tryToEstablishConnection and
        // hardReconnect harmless.
        if (callbacksRegistered) return;
        callbacksRegistered = true;
        btClient.registerResponseReceivedListener(bluetoothResponseListenerPinCode, btClient.PinCode);
        btClient.registerResponseReceivedListener(_bluetoothResponseForPerformance, btClient.PerformanceValue);
        btClient.registerResponseReceivedListener(bluetoothEngineStatus, btClient.EngineStatus);
        btClient.registerBluetoothCannotConnectListener(bluetoothCannotConnectListener);
        btClient.registerBluetoothStatusListener(bluetoothStatusListener);
        // GPS is started only when the helper asks for it; unregisterBluetoothEvents closes it
        // under the same condition.
        if (_gpsHelper.useGps()) {
            _gpsHelper.start(activity);
        }
    }

    public void unregisterBluetoothEvents() {
        try {
            btClient.unregisterResponseReceivedListener(bluetoothResponseListenerPinCode);
            btClient.unregisterResponseReceivedListener(_bluetoothResponseForPerformance);
            btClient.unregisterResponseReceivedListener(bluetoothEngineStatus);
            btClient.unregisterBluetoothCannotConnectListener(bluetoothCannotConnectListener);
            btClient.unregisterBluetoothStatusListener(bluetoothStatusListener);
            if (_gpsHelper != null && _gpsHelper.useGps()) {
                _gpsHelper.close(activity);
            }
            // The flag is reset inside the try, so if any unregister call throws, it stays true
            // and a later registerBluetoothEvents returns early.
            callbacksRegistered = false;
        } catch (Exception ex) {
            Timber.e(ex, "Exception when unregister bluetooth events");
        }
    }

    public void dismissCannotConnectDialog() {
        if (cannotConnectDialog != null && cannotConnectDialog.isShowing()) {
            cannotConnectDialog.dismiss();
        }
        // The reference is dropped even when the dialog was not showing, so the next
        // showCannotConnectDialog builds a new one.
        cannotConnectDialog = null;
    }

    public void goNext() {
        Timber.i("Going next");
        callback.onConnectionSuccess();
    }

    public void restartConnection() {
        // The last argument is 1 for response-control car types and 0 otherwise, including when
        // there is no active car.
        if (RCApplication.getCarManager().getActiveCarData() != null &&
                RCApplication.getCarManager().getActiveCarData().getTorteVexType().isResponseControl()) {
            NavigationHelper.openDriveSettingsConnecting(activity, true, true, true, 1);
        } else {
            NavigationHelper.openDriveSettingsConnecting(activity, true, true, true, 0);
        }
    }

    public void activateBluetooth() {
        // In demo mode the whole Bluetooth flow is skipped and success is reported at once.
        if (!RCApplication.getDemoMode().getDemoMode()) {
            initView();
            btClient.requestPermission( activity, new BluetoothClient.OnRequestPermissionGrantedListener() {
                @Override
                public void permissionGranted() {
                    // When location must be switched on first, the flow stops here, and nothing in
                    // this class resumes it afterwards.
                    if (GpsHelperV2.requestEnableLocationIfNeeded(activity)) {
                        Timber.i("Requesting to enable location");
                        return;
                    } else {
                        // The 100 ms post moves the first connection attempt onto the handler's
                        // thread, where tryToEstablishConnection keeps retrying.
                        handler.postDelayed(() -> tryToEstablishConnection(), 100);
                    }
                }

                @Override
                public void permissionNotGranted() {

                }
            });
        } else {
            goNext();
        }
    }


    /**
     * Performance-value listener, moved onto the UI thread; it reads integers[0] from the captured
     * array. Its branch depends on the car type and on which of configSended and canContinue the
     * pin-code listener set.
     */
    private BluetoothClient.BluetoothResponseListener _bluetoothResponseForPerformance = integers -> activity.runOnUiThread(new BluetoothClient.NewValueRunnable<Integer>(integers[0]) {
        @Override
        public void run() {
            if (terminated.get()) return;
            Integer performanceValue = integers[0];
            Timber.i("Received performance value");
            // A mode needs the value and both switch points. If any is missing, all three are read
            // again (see the else branch), so this listener runs again once they arrive.
            if (performanceValue != null && btClient.SwitchOffPoint.getValue() != null && btClient.SwitchOnPoint.getValue() != null) {
                int switchOffPoint = btClient.SwitchOffPoint.getValue();
                int switchOnPoint = btClient.SwitchOnPoint.getValue();
                TorteVexMode mode = new TorteVexMode(performanceValue, switchOffPoint, switchOnPoint);
                Timber.tag("TAG_UI").i("New performance value arrived: %s", mode);
                // Response-control modules count any complete reading as success, with no check
                // against the stored modes.
                if (btClient.getTorteVexType().isResponseControl()){
                    configSended = false;
                    btClient.onPause();
                    Timber.tag("TAG_UI").i("ReCo configuration data succesfully sended");
                    // connected makes the callback fire once per connection. For example, two
                    // readings arrive: the first sets connected and reports success, and the
                    // second changes nothing until a disconnect clears the flag.
                    if (!connected) {
                        if (view != null) {
                            if (view.findViewById(R.id.connecting_main_lay) != null)
                                view.findViewById(R.id.connecting_main_lay).setVisibility(View.INVISIBLE);
                            if (view.findViewById(R.id.ultimate_connect_main_lay) != null)
                                view.findViewById(R.id.ultimate_connect_main_lay).setVisibility(View.VISIBLE);
                            if (view.findViewById(R.id.response_control_main_lay) != null)
                                view.findViewById(R.id.response_control_main_lay).setVisibility(View.VISIBLE);
                        }
                        connected = true;
                        callback.onConnectionSuccess();
                    }
                } else if (configSended) {
                    // A reading that matches none of the four stored modes writes Sport again with
                    // configSended still true, so the next reading is checked the same way.
                    if (isValidPerformanceMode(mode)) {
                        configSended = false;
                        btClient.onPause();
                        // Marking the software applied makes later pin-code responses take the
                        // canContinue path instead of writing the configuration again; this
                        // connection goes on the same way, with the next performance value.
                        carManager.getActiveCarData().getSoftware().setApplied(true);
                        canContinue = true;
                        // This re-read finds configSended false and canContinue true, so the next
                        // reading reaches the success branch below.
                        btClient.readValue(btClient.PerformanceValue);
                        Timber.tag("TAG_UI").i("Configuration data succesfully sended, new mode is valid");
                    } else {
                        Timber.tag("TAG_UI").i("Configuration data succesfully sended, new mode is not valid, forcing SPORT");
                        btClient.setModuleValues(carManager.getActiveCarData().getSport(), true);
                    }
                } else {
                    if (canContinue) {
                        Timber.tag("TAG_UI").i("Configuration data not sent, but can continue");
                        if (!connected) {
                            if (view != null) {
                                if (view.findViewById(R.id.connecting_main_lay) != null)
                                    view.findViewById(R.id.connecting_main_lay).setVisibility(View.INVISIBLE);
                                if (view.findViewById(R.id.ultimate_connect_main_lay) != null)
                                    view.findViewById(R.id.ultimate_connect_main_lay).setVisibility(View.VISIBLE);
                                if (view.findViewById(R.id.response_control_main_lay) != null)
                                    view.findViewById(R.id.response_control_main_lay).setVisibility(View.VISIBLE);
                            }
                            connected = true;
                            callback.onConnectionSuccess();
                        }
                    } else {
                        // Neither flag set yet: re-reading the pin code lets its listener choose a
                        // path before the performance value is checked again.
                        Timber.tag("TAG_UI").i("Configuration data not sent, cannot continue, reading PINCODE and Performance value");
                        btClient.readValue(btClient.PinCode);
                        btClient.readValue(btClient.PerformanceValue);
                    }
                }
            } else {
                Timber.tag("TAG_UI").i("Received performance value of NULL, reading values");
                Timber.tag("TAG_UI").i("SwitchOffPoint: %s", btClient.SwitchOffPoint);
                Timber.tag("TAG_UI").i("SwitchOnPoint: %s", btClient.SwitchOnPoint);
                btClient.readValue(btClient.SwitchOffPoint);
                btClient.readValue(btClient.SwitchOnPoint);
                btClient.readValue(btClient.PerformanceValue);
            }
        }

        // Compares the reading with the active car's Sport, Sport Plus, Race and service modes
        // using TorteVexMode.equals; a null mode is never valid.
        private boolean isValidPerformanceMode(TorteVexMode mode) {
            return mode != null && (
                    mode.equals(carManager.getActiveCarData().getSport()) ||
                            mode.equals(carManager.getActiveCarData().getSportPlus()) ||
                            mode.equals(carManager.getActiveCarData().getRace()) ||
                            mode.equals(carManager.getActiveCarData().getServiceModus()));
        }
    });

    /**
     * Pin-code listener, on the UI thread; it decides whether the module must be configured before
     * the performance value is trusted.
     */
    private BluetoothClient.BluetoothResponseListener bluetoothResponseListenerPinCode = integers -> activity.runOnUiThread(new BluetoothClient.NewValueRunnable<Integer>(integers[0]) {
        @Override
        public void run() {
            if (terminated.get()) return;
            // A null pin is only logged; no new read is requested here.
            if (_value == null) {
                Timber.tag("TAG_UI").i("Bluetooth response listener with parameter NULL");
                return;
            }
            Timber.tag("TAG_UI").i("Bluetooth response listener with parameter %d", _value);
            int pincode = _value;
            // Only ultimate-module cars compare the received pin with the stored one; a mismatch
            // leaves for the inactive drive-settings screen.
            if (carManager.getActiveCarData().getTorteVexType().isUltimateModule() && pincode != carManager.getActiveCarData().getPinCode()) {
                ResourceTools.showToast(R.string.general_bt_connected_no_data_received, activity);
                NavigationHelper.openDriveSettingsInactive(activity, false, false);
            } else {
                String mac = carManager.getActiveCarData().getMacAddress();
                if (btClient.getIsConnected()) {
                    // The stored MAC address must equal the connected device's address; otherwise
                    // the same toast and inactive screen are used.
                    if (mac.equals(btClient.getBluetoothDevice().getAddress())) {
                        // Configuration is written only for ultimate modules whose software is not
                        // yet marked applied.
                        if (btClient.getTorteVexType().isUltimateModule() && !carManager.getActiveCarData().getSoftware().isApplied()) {
                            // When the engine check is on in this build, an unknown engine status
                            // (null) counts as running. Configuration is therefore refused until a
                            // status of 0 has been read, and the link is dropped first.
                            if (BuildConfig.CHECK_ENGINE_ON && (btClient.EngineStatus.getValue() == null || btClient.EngineStatus.getValue() != 0)) {
                                Timber.tag("TAG_UI").e("Cannot send configuration data while engine is on");
                                btClient.disconnect();
                                ResourceTools.showToast(R.string.conf_bt_conf_cannotconfigurewhenengineon, activity);
                                NavigationHelper.openDriveSettingsInactive(activity, false, false);
                            } else {
                                // Writes the Sport values and sets configSended before reading the
                                // performance value, so that reading takes the readback branch.
                                btClient.setModuleValues(carManager.getActiveCarData().getSport(), true);
                                Timber.tag("TAG_UI").i("Config data sended");
                                configSended = true;
                                btClient.readValue(btClient.PerformanceValue);
                            }
                        } else {
                            // Already configured or not an ultimate module: no write is needed, so
                            // the next performance reading can report success directly.
                            canContinue = true;
                            btClient.readValue(btClient.PerformanceValue);
                        }
                    } else {
                        ResourceTools.showToast(R.string.general_bt_connected_no_data_received, activity);
                        NavigationHelper.openDriveSettingsInactive(activity, false, false);
                    }
                } else {
                    // No live connection: go straight to the inactive screen.
                    NavigationHelper.openDriveSettingsInactive(activity, false, false);
                }
            }
        }
    });

    /**
     * Engine-status listener: when the engine check passes or is turned off in this build, it
     * writes the fixed value built here. Unlike the other listeners it does not check terminated.
     */
    private BluetoothClient.BluetoothResponseListener bluetoothEngineStatus = integers -> activity.runOnUiThread(new BluetoothClient.NewValueRunnable<Integer>(integers[0]) {
        @Override
        public void run() {
            if (BuildConfig.CHECK_ENGINE_ON && (btClient.EngineStatus.getValue() == null || btClient.EngineStatus.getValue() != 0)) {
                return;
            }
            btClient.writeValue(new TorteVexValue(1, null, null, "btwup"));
        }
    });

    /**
     * Clears connected only on loss of connection, so a later reconnect can report success again.
     */
    private BluetoothClient.BluetoothStatusListener bluetoothStatusListener = new BluetoothClient.BluetoothStatusListener() {
        @Override
        public void onConnectionStatusChanged(boolean isConnected) {
            if (!isConnected) {
                connected = false;
            }
        }
    };

    /**
     * Cannot-connect listener: ignored once unregistered, and the dialog is not stacked if one is
     * already showing. The error text is toasted only in DEBUG_TEST_DATA builds.
     */
    private BluetoothClient.BluetoothCannotConnectListener bluetoothCannotConnectListener = s -> activity.runOnUiThread(new BluetoothClient.NewValueRunnable<String>(s) {
        @Override
        public void run() {
            if (!callbacksRegistered) {
                return;
            }
            if (cannotConnectDialog == null || !cannotConnectDialog.isShowing()) {
                Timber.tag("TAG_UI").i("%s: Showing cannot connect dialog", motherClass);
                showCannotConnectDialog();
                if (s != null && !s.isEmpty()) {
                    Timber.tag("TAG_UI").i("ErrorMessage: " + s);
                    if (BuildConfig.DEBUG_TEST_DATA) {
                        ResourceTools.showToast(s, activity);
                    }
                }
            }
        }
    });

    /**
     * The dialog is dismissed and the listeners removed before the flag is set. Runnables already
     * queued find terminated true, except the engine-status one, which does not check it.
     */
    public void terminate() {
        dismissCannotConnectDialog();
        unregisterBluetoothEvents();
        terminated.set(true);
    }

    /**
     * No dialog in demo mode or when the activity is finishing. Once built, the dialog instance is
     * reused and only re-shown if hidden.
     */
    public void showCannotConnectDialog() {
        if (!RCApplication.getDemoMode().getDemoMode()) {
            if (activity == null || activity.isFinishing()) return;
            if (cannotConnectDialog == null) {
                cannotConnectDialog = new DialogCannotConnect(activity, R.style.PopupTheme, new DialogCannotConnect.Listener() {
                    @Override
                    public void onConnectButtonPressed() {
                        // Goes through hardReconnect, which itself returns when terminated.
                        hardReconnect(true);
                    }

                    @Override
                    public void onCancelButtonPressed() {
                        if (terminated.get()) return;
                        restartConnection();
                    }
                });
                cannotConnectDialog.show();
            }
            if (!cannotConnectDialog.isShowing()) {
                cannotConnectDialog.show();
            }
        }
    }

    /**
     * Starts a fresh handshake: clears the flags, asks permission again, registers the listeners
     * and reads the pin code. Unlike tryToEstablishConnection, it neither waits for an idle client
     * nor asks the user to turn Bluetooth on.
     */
    public void hardReconnect(boolean shouldInitView) {
        if (terminated.get()) return;
        clear();
        TorteVexBluetoothClient torteVexBluetoothClient = RCApplication.getTorteVexBluetoothClient();
        torteVexBluetoothClient.requestPermission(activity, new BluetoothClient.OnRequestPermissionGrantedListener() {
            @Override
            public void permissionGranted() {
                if (terminated.get()) return;
                if (GpsHelperV2.requestEnableLocationIfNeeded(activity)) {
                    Timber.i("Requesting to enable location");
                    return;
                } else {
                    if (shouldInitView) {
                        initView();
                    }
                    registerBluetoothEvents();
                    // The retry passed to checkBluetoothDevice re-runs this method with the same
                    // shouldInitView; when it is invoked is up to the client.
                    torteVexBluetoothClient.checkBluetoothDevice(
                            carManager.getActiveCarData() != null ?
                                    carManager.getActiveCarData().getMacAddress() : null, () -> hardReconnect(shouldInitView));
                    torteVexBluetoothClient.readValue(RCApplication.getTorteVexBluetoothClient().PinCode);
                }
            }

            @Override
            public void permissionNotGranted() {
                if (terminated.get()) return;
                // Refused permission goes back to the cannot-connect dialog, whose buttons offer
                // another attempt or the drive-settings screen.
                showCannotConnectDialog();
            }
        });
    }


    /**
     * Shows the connecting layout and hides the connected layouts; the performance listener
     * reverses this on success.
     */
    public void initView() {
        if (view == null) return;
        view.findViewById(R.id.connecting_main_lay).setVisibility(View.VISIBLE);
        if (view.findViewById(R.id.ultimate_connect_main_lay) != null)
            view.findViewById(R.id.ultimate_connect_main_lay).setVisibility(View.INVISIBLE);
        if (view.findViewById(R.id.response_control_main_lay) != null)
            view.findViewById(R.id.response_control_main_lay).setVisibility(View.INVISIBLE);
        TextTools.changeFonts(view.findViewById(R.id.uc_connect_text_big), "fonts/Roboto-MediumItalic.ttf");
        TextTools.changeFonts(view.findViewById(R.id.textView1), "fonts/Roboto-MediumItalic.ttf");
        TextTools.changeFonts(view.findViewById(R.id.textView2), "fonts/Roboto-Regular.ttf");
        ((TextView) view.findViewById(R.id.uc_connect_text_big)).setText(Html.fromHtml(
                activity.getString(R.string.ultimate_connect_connecting_text_big, "<br />")));
    }

    /**
     * Only the three handshake flags are reset; terminated and bluetoothRefused keep their values.
     */
    private void clear(){
        configSended = false;
        canContinue = false;
        connected = false;
    }

    /**
     * It keeps rescheduling itself every 100 ms for as long as the client reports a connection or
     * a disconnect in progress, until terminate is called. For example, a disconnect that takes
     * 350 ms costs about four retries.
     */
    final void tryToEstablishConnection(){
        if (terminated.get()) return;
        if(!RCApplication.getTorteVexBluetoothClient().getIsConnected() && !RCApplication.getTorteVexBluetoothClient().isDisconnectInProgress()) {
            clear();
            Timber.tag("TAG_UI").i("Activating bluetooth");
            RCApplication.getTorteVexBluetoothClient().checkBluetoothDevice(carManager.getActiveCarData() != null ? carManager.getActiveCarData().getMacAddress() : null, () -> hardReconnect(false));
            // With Bluetooth off, the user is asked to enable it unless they already refused. No
            // listeners are registered on this path, and nothing here continues after the answer.
            if (!btClient.getIsBluetoothEnabled()) {
                if (!bluetoothRefused) {
                    Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    activity.startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
                }
            } else if (btClient.getIsBluetoothEnabled()) {
                registerBluetoothEvents();
                RCApplication.getTorteVexBluetoothClient().onResume();
                // Reading the pin code starts the listener chain described above.
                btClient.readValue(btClient.PinCode);
            }
        } else {
            // Still connected or disconnecting; retry shortly
            Timber.tag("TAG_UI").i("Cannot connect yet, waiting");
            handler.postDelayed(()-> tryToEstablishConnection(), 100);
        }
    }

    /**
     * Notified through onConnectionSuccess from goNext and from the performance listener, at most
     * once per connection in the latter case.
     */
    public interface Callback{
        void onConnectionSuccess();

        void onConnectionFailure();
    }
}
