/*
 * Shows the car chip's current performance mode, read over Bluetooth or taken from demo mode, as a
 * text label plus a matching colour and engine image. Listeners are built in onAttach, registered
 * by activateBluetooth once permission is granted, and unregistered on pause, destroy or
 * disconnectListeners. New readings come back through onNewPerformanceReceived, which runs
 * setModeTextAndColor and then setColors. An info overlay hosted by DriveSettingsActivity can
 * cover the screen; isHint and backFromHint track it so a key-up closes it and the opening
 * animation is not replayed. The activity background switches to the flag image while this screen
 * is resumed or started and back to the plain one on pause or destroy.
 */
package com.tortevex.app.fragment;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.Html;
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
import com.tortevex.app.bluetooth.UCBTPerformanceListener;
import com.tortevex.app.sharedprefs.CarInfoManager;
import com.tortevex.app.tools.AnimationTools;
import com.tortevex.app.tools.ResourceTools;
import com.tortevex.app.tools.UltimateConnectTool;
import com.tortevex.app.tools.gps.GPSHelper;
import com.tortevex.app.tools.gps.GpsHelperV2;
import com.tortevex.chiptuning.R;
import com.tortevex.chiptuning.databinding.FragmentUltimateConnectActiveBinding;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class UltimateConnectActiveFragment extends ChooseChipFragment implements UCBTPerformanceListener.OnNewPerformanceReceivedListener {

    /**
     * Request code that onActivityResult matches to recognise the reply from the system's
     * enable-Bluetooth dialog.
     */
    private static final int REQUEST_ENABLE_BT = 1;
    FragmentUltimateConnectActiveBinding binding;
    CarInfoManager carManager = RCApplication.getCarManager();
    TorteVexBluetoothClient bluetoothClient = RCApplication.getTorteVexBluetoothClient();
    private BluetoothClient.BluetoothCannotConnectListener bluetoothCannotConnectListener;
    private BluetoothClient.BluetoothResponseListener bluetoothEngineStatus;
    private BluetoothClient.BluetoothResponseListener bluetoothPerformanceListener;
    /**
     * Taken from the application when the fragment is constructed; unregisterBluetoothEvents
     * checks it for null, registerBluetoothEvents does not.
     */
    private GPSHelper _gpsHelper = RCApplication.getGPSHelper();

    /**
     * True from the start of closeActiveInfo until its close callback runs; while set, initView's
     * layout listener only makes the layout visible instead of running the curtain animation.
     */
    private boolean backFromHint = false;
    // Until the chip reports a performance value: the colour of an unmatched value.
    private int moduleColor = R.color.service;
    /**
     * Makes the curtain animation run at most once for this fragment instance.
     */
    private boolean isAnimated = false;
    // Set when the user refused to turn Bluetooth on; this screen does not ask again.
    private boolean bluetoothRefused = false;

    /**
     * True while the info overlay is shown; onKeyUp then closes the overlay instead of passing the
     * key on.
     */
    private boolean isHint = false;

    @Override
    public void connectToChip() {
        //deactivated function
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The listeners capture getActivity(), so they are created here, once the fragment has an
        // activity.
        initBluetoothListeners();
        Timber.tag("UI").d("Showing UltimateConnectActiveFragment");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentUltimateConnectActiveBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }

    @Override
    public void onStart() {
        super.onStart();
        // A device without Bluetooth LE only gets a toast; the screen still goes on to activate
        // Bluetooth in onResume.
        if (!getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            ResourceTools.showToast(R.string.general_bt_connected_no_data_received, getActivity());
        }
        changeBackground(R.drawable.background_flag);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        switch (requestCode) {
            case REQUEST_ENABLE_BT:
                // When the request to enable Bluetooth returns
                bluetoothRefused = resultCode != Activity.RESULT_OK;
                activateBluetooth();
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // In demo mode nothing is registered; initView shows the demo value instead.
        if (!RCApplication.getDemoMode().getDemoMode()) {
            activateBluetooth();
        }
        changeBackground(R.drawable.background_flag);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Listeners and GPS run only between onResume and onPause; onResume registers them again
        // through activateBluetooth.
        unregisterBluetoothEvents();
        changeBackground(R.drawable.background);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterBluetoothEvents();
        changeBackground(R.drawable.background);
    }


    @Override
    public View.OnClickListener getOnOpenInfoClickListener() {
        return v -> showActiveInfo();
    }

    @Override
    public void disconnectListeners() {
        unregisterBluetoothEvents();
    }

    @Override
    public void onNewPerformanceReceived() {
        // The stored value is unboxed into an int here, unlike initView, which checks it for null
        // first.
        setModeTextAndColor(bluetoothClient.PerformanceValue.getValue());
        setColors();
    }


    /**
     * All steps share one try block, so if one call throws, the steps after it are skipped and the
     * error is only logged.
     */
    public void unregisterBluetoothEvents() {
        try {
            bluetoothClient.unregisterBluetoothCannotConnectListener(bluetoothCannotConnectListener);
            bluetoothClient.unregisterResponseReceivedListener(bluetoothPerformanceListener);
            bluetoothClient.unregisterResponseReceivedListener(bluetoothEngineStatus);
            if (_gpsHelper != null && _gpsHelper.useGps()) {
                _gpsHelper.close(getActivity());
            }
        } catch (Exception e) {
            Timber.e(e, "Error while unregister bluetooth events");
        }
    }


    /**
     * The performance listener is keyed to PerformanceValue and the engine listener to
     * EngineStatus, so each hears only replies for its own value.
     */
    public void registerBluetoothEvents() {

        bluetoothClient.registerBluetoothCannotConnectListener(bluetoothCannotConnectListener);
        bluetoothClient.registerResponseReceivedListener(bluetoothPerformanceListener, bluetoothClient.PerformanceValue);
        bluetoothClient.registerResponseReceivedListener(bluetoothEngineStatus, bluetoothClient.EngineStatus);

        if (_gpsHelper.useGps()) {
            _gpsHelper.start(getActivity());
        }
    }

    /**
     * A key-up while the overlay is shown is consumed and closes it; otherwise the key goes to the
     * host activity.
     */
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (isHint) {
            closeActiveInfo();
            return true;
        }
        return getActivity().onKeyUp(keyCode, event);
    }

    /**
     * One title and one content view id are passed to showInfo; the overlay appears only in a
     * DriveSettingsActivity that is not finishing, yet isHint is set in every case.
     */
    public void showActiveInfo() {
        isHint = true;
        List<Integer> contentFieldsList = new ArrayList<>();
        contentFieldsList.add(R.id.uc_info_engine_on_1content);

        List<Integer> titleFieldsList = new ArrayList<>();
        titleFieldsList.add(R.id.uc_info_engine_on_1title);

        if (getActivity() instanceof DriveSettingsActivity) {
            if (!getActivity().isFinishing()) {
                ((DriveSettingsActivity) getActivity()).showInfo(R.layout.info_uc_engine_on, R.id.info_uc_engine_on_main, contentFieldsList, titleFieldsList,
                        view -> closeActiveInfo(), null);

            }
        }

    }

    /**
     * backFromHint is set before closeInfo runs so the relayout does not replay the curtain
     * animation; the first callback clears both flags, the second restores the flag background.
     */
    public void closeActiveInfo() {
        backFromHint = true;
        if (getActivity() instanceof DriveSettingsActivity) {
            if (!getActivity().isFinishing()) {
                ((DriveSettingsActivity) getActivity()).closeInfo(R.layout.fragment_ultimate_connect_active,
                        R.id.info_uc_engine_on_main,
                        () -> {
                            isHint = false;
                            backFromHint = false;
                            // The text views are invalidated once, after the next layout pass, and
                            // the listener then removes itself.
                            binding.mainLay.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                                @Override
                                public void onGlobalLayout() {
                                    try {
                                        binding.ucActiveModule.invalidate();
                                        binding.ucActiveText.invalidate();
                                        binding.ucActiveTitle.invalidate();
                                        binding.mainLay.postInvalidate();
                                    } catch (Exception e) {
                                        Timber.e(e, "Error on invalidate textviews");
                                    }
                                    binding.mainLay.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                }
                            });
                            return null;
                        },
                        () -> {
                            changeBackground(R.drawable.background_flag);
                            return null;
                        });
            }
        }

    }

    /**
     * Flow after permission: register listeners, check the active car's device by MAC address,
     * then either ask for location, ask to enable Bluetooth, or resume the client and request a
     * performance read, whose reply reaches this fragment through the performance listener.
     */
    private void activateBluetooth() {
        Timber.d("Activating bluetooth");
        bluetoothClient.requestPermission(getActivity(), new BluetoothClient.OnRequestPermissionGrantedListener() {
            @Override
            public void permissionGranted() {
                registerBluetoothEvents();
                RCApplication.getTorteVexBluetoothClient().checkBluetoothDevice(carManager.getActiveCarData().getMacAddress(),
                            () -> Timber.i("No rediscover from %s available", getClass().getSimpleName()));

                // When location must first be enabled, the Bluetooth steps below are skipped until
                // activateBluetooth runs again, for example on the next onResume.
                if (GpsHelperV2.requestEnableLocationIfNeeded(getContext())) {
                    Timber.i("Requesting to enable location");
                } else {
                    if (bluetoothClient.getIsBluetoothEnabled()) {
                            RCApplication.getTorteVexBluetoothClient().onResume();
                            bluetoothClient.readValue(bluetoothClient.PerformanceValue);
                    } else if (!bluetoothRefused) {
                        // Bluetooth is not enabled :)
                        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                        // The result comes back through onActivityResult, which runs
                        // activateBluetooth again whatever the result code is; after a refusal it
                        // does not ask again.
                        startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
                    }
                }
            }

            // Without permission nothing is registered and the screen keeps whatever value it
            // already shows.
            @Override
            public void permissionNotGranted() {
            }
        });
    }

    /**
     * moduleColor is both the text colour resource and the key for the engine image: race gives
     * engine_race, while the initial service colour falls to the default and gives
     * engine_inactive.
     */
    private void setColors() {
            int color = ContextCompat.getColor(getContext(), moduleColor);
            binding.ucActiveText.setTextColor(color);
            binding.ucActiveModule.setTextColor(color);

            switch (moduleColor) {
                case R.color.efficiency:
                    binding.ucActiveEngine.setImageResource(R.drawable.engine_efficiency);
                    break;
                case R.color.sport:
                    binding.ucActiveEngine.setImageResource(R.drawable.engine_sport);
                    break;
                case R.color.race:
                    binding.ucActiveEngine.setImageResource(R.drawable.engine_race);
                    break;
                default:
                    binding.ucActiveEngine.setImageResource(R.drawable.engine_inactive);
                    break;
            }
    }


    /**
     * The label from uc_countdown_settings is forced white through a font tag; the mode text after
     * it keeps the view's text colour, which setColors sets.
     */
    private void fillModeTextView(String text) {
        String tvContent= "<font color=#FFFFFF>"
                + getResources().getString(R.string.uc_countdown_settings)
                +"</font> "+ text;
        binding.ucActiveModule.setText(Html.fromHtml(tvContent));
    }

    private void initView(View view) {
        // Hidden until the first layout pass so the curtain animation can start from a laid-out
        // view.
        binding.mainLay.setVisibility(View.INVISIBLE);
        binding.mainLay.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // In the else branch the listener is not removed, so it keeps making the layout
                // visible on every later layout pass.
                if (!backFromHint && !isAnimated) {
                    isAnimated = true;
                    binding.mainLay.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    binding.mainLay.setVisibility(View.VISIBLE);
                    AnimationTools.curtainsOpen(getActivity(), R.id.main_lay, null);
                } else {
                    binding.mainLay.setVisibility(View.VISIBLE);
                }
            }
        });

        if (RCApplication.getDemoMode().getDemoMode()) {
            binding.ucCountdownSimulationBenden.setVisibility(View.VISIBLE);
            // In demo mode this button is shown and leaves demo mode through the activity.
            binding.ucCountdownSimulationBenden.setOnClickListener(v -> getActivityBase().demoModeExit());
        } else {
            binding.ucCountdownSimulationBenden.setVisibility(View.INVISIBLE);
        }

        if (RCApplication.getDemoMode().getDemoMode()) {
            fakePerformanceListener();
        } else {
            // The stored value is shown only if one has already been read; getValue is unboxed
            // into setModeTextAndColor's int parameter.
            if (bluetoothClient != null && bluetoothClient.PerformanceValue != null && bluetoothClient.PerformanceValue.getValue() != null) {
                setModeTextAndColor(bluetoothClient.PerformanceValue.getValue());
            }
            setColors();
        }
    }
    /**
     * UltimateConnectTool maps the chip's numeric value, together with the active car data, to the
     * mode text and to one of the colour resources that setColors switches on.
     */
    private void setModeTextAndColor(int value) {

        String actMode = UltimateConnectTool.getText(getContext(), carManager, value);
        // Only computes the text and moduleColor. The colors are applied by setColors, so callers
        // run setModeTextAndColor first and then setColors.
        moduleColor = UltimateConnectTool.getColor(carManager, value);

        fillModeTextView(actMode);

    }


    /**
     * Demo mode has no chip, so the performance comes from the demo's currently selected mode.
     */
    private void fakePerformanceListener() {

        setModeTextAndColor(RCApplication.getDemoMode().getActualMode().getPerformance());
        setColors();
    }

    private void changeBackground(@DrawableRes int drawableId) {
        // getActivityBase may return null, for example once the fragment is no longer attached,
        // and then the background is left unchanged.
        if (getActivityBase() != null) {
            getActivityBase().changeBackground(drawableId);
        }
    }

    private void initBluetoothListeners() {
        // Each listener holds the activity through a WeakReference, which does not keep the
        // activity from being garbage-collected.
        bluetoothEngineStatus = new UCActiveBTEngineListener(new WeakReference<>(getActivity()), bluetoothClient);
        bluetoothPerformanceListener = new UCBTPerformanceListener(new WeakReference<>(getActivity()), this);
        bluetoothCannotConnectListener = new UCBTCannotConnectListener(new WeakReference<>(getActivity()), null, null);
    }
}
