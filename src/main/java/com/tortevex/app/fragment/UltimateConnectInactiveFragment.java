/*
 * Shows a status screen for an unreachable module and drives Bluetooth activation through the
 * fragment lifecycle. onAttach builds activity-bound listeners. Outside demo mode, onResume calls
 * activateBluetooth, which requests permission, registers the listeners and then either asks for
 * location, asks to enable Bluetooth, or resumes the client and reads a value. onPause and
 * onDestroy unregister the listeners again. The info button opens a hint overlay through the
 * hosting DriveSettingsActivity. isHint lets onKeyUp close that overlay, and backFromHint with
 * isAnimated stop the opening curtain animation from replaying after the hint closes.
 */
package com.tortevex.app.fragment;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.tortevex.app.RCApplication;
import com.tortevex.app.activity.DriveSettingsActivity;
import com.tortevex.app.bluetooth.BluetoothClient;
import com.tortevex.app.bluetooth.TorteVexBluetoothClient;
import com.tortevex.app.bluetooth.UCActiveBTEngineListener;
import com.tortevex.app.bluetooth.UCBTCannotConnectListener;
import com.tortevex.app.sharedprefs.CarInfoManager;
import com.tortevex.app.tools.AnimationTools;
import com.tortevex.app.tools.ResourceTools;
import com.tortevex.app.tools.gps.GPSHelper;
import com.tortevex.app.tools.gps.GpsHelperV2;
import com.tortevex.chiptuning.R;
import com.tortevex.chiptuning.databinding.FragmentUltimateConnectInactiveBinding;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import timber.log.Timber;

/**
 * Class for showing "waiting for UC is available" hint to customer.
 */
public class UltimateConnectInactiveFragment extends ChooseChipFragment {
    /**
     * Both fields are read from application singletons when the fragment is constructed.
     */
    CarInfoManager carManager = com.tortevex.app.RCApplication.getCarManager();
    /**
     * closeInactiveInfo reassigns this from RCApplication.
     */
    TorteVexBluetoothClient bluetoothClient = RCApplication.getTorteVexBluetoothClient();

    /**
     * Request code for the enable-Bluetooth prompt; onActivityResult only reacts to this value.
     */
    private static final int REQUEST_ENABLE_BT = 1;

    private FragmentUltimateConnectInactiveBinding binding;

    private GPSHelper _gpsHelper = com.tortevex.app.RCApplication.getGPSHelper();


    /**
     * Set when the hint closes; while it is true, the layout listener in initView skips the
     * curtain animation.
     */
    private boolean backFromHint = false;
    /**
     * Makes the curtain animation run at most once per fragment instance; initView also reads it
     * to show the layout immediately when the view is recreated.
     */
    private boolean isAnimated = false;
    // Set when the user refused to turn Bluetooth on; this screen does not ask again.
    private boolean bluetoothRefused = false;

    // Replaced with activity-bound listeners in onAttach
    private BluetoothClient.BluetoothResponseListener bluetoothEngineStatus = new UCActiveBTEngineListener(new WeakReference<>(getActivity()), bluetoothClient);
    /**
     * Field initializers run before the fragment is attached, so getActivity() returns null here
     * and these weak references hold nothing until onAttach replaces them.
     */
    private BluetoothClient.BluetoothCannotConnectListener bluetoothCannotConnectListener = new UCBTCannotConnectListener(new WeakReference<>(getActivity()), null, null);

    /**
     * True while the hint overlay is open; onKeyUp uses it to close the hint instead of passing
     * the key on.
     */
    private boolean isHint = false;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Built here because the activity is now available; this must happen before onResume
        // registers the listeners with the client.
        initBluetoothListeners();

        Timber.tag("UI").d("Showing UltimateConnectInactiveFragment");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentUltimateConnectInactiveBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Only warns when the device lacks Bluetooth LE; activation in onResume still proceeds.
        if (!getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            ResourceTools.showToast(R.string.general_bt_connected_no_data_received, getActivity());
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Activation runs again whether the user enabled Bluetooth or declined, and the current
        // adapter state picks the next step; a refusal is not asked again.
        if(requestCode == REQUEST_ENABLE_BT) {
            bluetoothRefused = resultCode != Activity.RESULT_OK;
            activateBluetooth();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // In demo mode no Bluetooth work starts; initView shows an exit-demo button instead.
        if(!RCApplication.getDemoMode().getDemoMode()) {
            activateBluetooth();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration that activateBluetooth performs on every resume.
        unregisterBluetoothEvents();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // A second unregister after onPause is tolerated because unregisterBluetoothEvents logs
        // and swallows any exception.
        unregisterBluetoothEvents();

        binding.unbind();
    }

    @Override
    public View.OnClickListener getOnOpenInfoClickListener() {
        return view -> showInactiveInfo();
    }

    @Override
    public void disconnectListeners() {
        unregisterBluetoothEvents();
    }

    @Override
    public void connectToChip() {
        //Nothing to do
    }

    /**
     * Removing listener for bluetooth events.
     */
    public void unregisterBluetoothEvents() {
        // Any exception from the client or the GPS helper is logged and ignored, so lifecycle
        // callbacks are never interrupted.
        try {
            bluetoothClient.unregisterBluetoothCannotConnectListener(bluetoothCannotConnectListener);
            bluetoothClient.unregisterResponseReceivedListener(bluetoothEngineStatus);

            // Mirrors the start condition in registerBluetoothEvents, so GPS is closed only when
            // it could have been started.
            if(_gpsHelper != null && _gpsHelper.useGps()) {
                _gpsHelper.close(getActivity());
            }
        } catch (Exception e) {
            Timber.e(e, "Error when unregister bluetooth events");
        }
    }

    /**
     * Set listener for bluetooth events i.e. EngineStatus.
     */
    public void registerBluetoothEvents() {
        bluetoothClient.registerBluetoothCannotConnectListener(bluetoothCannotConnectListener);
        // The response listener is subscribed only to EngineStatus responses.
        bluetoothClient.registerResponseReceivedListener(bluetoothEngineStatus, bluetoothClient.EngineStatus);

        if(_gpsHelper != null && _gpsHelper.useGps()) {
            _gpsHelper.start(getActivity());
        }

    }

    /**
     * This is not a framework override, so it only runs when called. While the hint is open, any
     * key-up closes it and is consumed; otherwise the event goes to the activity.
     */
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        if(isHint) {
            closeInactiveInfo();
            return true;
        }

        return getActivity().onKeyUp(keyCode, event);
    }

    /**
     * Shows the hint text box on the current screen
     */
    public void showInactiveInfo() {

        isHint = true;

        List<Integer> content = new ArrayList<>();
        content.add(R.id.uc_info_engine_on_1content);

        List<Integer> header = new ArrayList<>();
        header.add(R.id.uc_info_engine_on_1title);

        // The overlay appears only inside a live DriveSettingsActivity; its close action routes
        // back to closeInactiveInfo.
        if (getActivity() instanceof DriveSettingsActivity && !getActivity().isFinishing()) {
            ((DriveSettingsActivity)getActivity()).showInfo(R.layout.info_uc_engine_on, R.id.info_uc_engine_on_main, content, header, view -> closeInactiveInfo(), null);
        }
    }

    /**
     * Close the hint text box on the current screen
     */
    public void closeInactiveInfo() {
        bluetoothClient = RCApplication.getTorteVexBluetoothClient();

        // The Callable clears the hint state and schedules a single redraw of the screen's text
        // views.
        AnimationTools.createHelpdeskCloseAnimation(getActivityBase(), getActivity(), R.layout.fragment_ultimate_connect_inactive, R.id.info_uc_engine_on_main, new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                // Stops the initView layout listener from replaying the curtain animation when the
                // layout changes after the hint closes.
                backFromHint = true;

                isHint = false;
                binding.mainLay.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        try {
                            binding.ucInactiveTitle.invalidate();
                            binding.ucInactiveStatus.invalidate();
                            binding.ucInactiveSmall.invalidate();

                            binding.mainLay.postInvalidate();
                        } catch (Exception e) {
                            Timber.e(e, "error while invalidating textviews");
                        }

                        // Removed after the first call so the invalidation does not repeat on
                        // every later layout pass.
                        binding.mainLay.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                });


                return null;
            }
        }, null).start();
    }

    /**
     * Asks the customer for runtime permissions and activates bluetooth functionality
     */
    private void activateBluetooth() {
        // All activation steps run only in permissionGranted; a refusal leaves the screen waiting.
        bluetoothClient.requestPermission(getActivity(), new BluetoothClient.OnRequestPermissionGrantedListener() {
            @Override
            public void permissionGranted() {

                Timber.d("Activating bluetooth");

                registerBluetoothEvents();

                // Checks the active car's stored MAC address; the fallback callback only logs.
                RCApplication.getTorteVexBluetoothClient().checkBluetoothDevice(carManager.getActiveCarData().getMacAddress(), () -> {
                    Timber.i("No rediscover from %s available", getClass().getSimpleName());
                });

                // The checks run in order: location comes first, then enabling Bluetooth, and the
                // value is read only when neither prompt is needed. After a location prompt this
                // call ends, and the next onResume runs the checks again.
                if(GpsHelperV2.requestEnableLocationIfNeeded(getContext())) {
                    Timber.i("Requesting to enable location");
                }
                else if (!bluetoothClient.getIsBluetoothEnabled()) {
                    // After a refusal, nothing further happens here and the screen keeps waiting.
                    if (!bluetoothRefused) {
                        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                        startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
                    }
                }
                else {
                    RCApplication.getTorteVexBluetoothClient().onResume();
                    // The client is resumed before PerformanceValue is requested.
                    bluetoothClient.readValue(bluetoothClient.PerformanceValue);
                }
            }

            @Override
            public void permissionNotGranted() {
                // nothing to do here
            }
        });


    }

    /**
     * Init view with animation to set this fragment.
     */
    private void initView() {
        // Hidden until the first layout pass so the curtain animation starts from an invisible
        // layout.
        binding.mainLay.setVisibility(View.INVISIBLE);
        binding.mainLay.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // On first display both flags are false, so the animation runs once and
                        // the listener removes itself. If backFromHint is true, the listener stays
                        // attached and does nothing.
                        if (!backFromHint && !isAnimated) {
                            isAnimated = true;
                            binding.mainLay.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            binding.mainLay.setVisibility(View.VISIBLE);
                            AnimationTools.curtainsOpen(getActivity(), R.id.main_lay,  null);
                        }
                    }
                });

        if (RCApplication.getDemoMode().getDemoMode()) {
            binding.ucCountdownSimulationBenden.setVisibility(View.VISIBLE);
            binding.ucCountdownSimulationBenden.setOnClickListener(view -> {
                if (getActivityBase() != null) {
                    getActivityBase().demoModeExit();
                }
            });
        } else {
            binding.ucCountdownSimulationBenden.setVisibility(View.INVISIBLE);
        }

        // When the view is recreated after the animation has already run, the layout is shown at
        // once and backFromHint is reset.
        if(isAnimated) {
            binding.mainLay.setVisibility(View.VISIBLE);
            backFromHint = false;
        }

    }

    /**
     * Init bluetooth listener
     */
    private void initBluetoothListeners() {
        // Weak references keep the listeners from holding the activity alive after it is
        // destroyed.
        bluetoothEngineStatus = new UCActiveBTEngineListener(new WeakReference<>(getActivity()), bluetoothClient);
        bluetoothCannotConnectListener = new UCBTCannotConnectListener(new WeakReference<>(getActivity()), null, null);
    }
}
