/*
 * Drives the paired-devices screen. On create it drops any Bluetooth connection, maps all stored
 * car data into view models, and hands the view a click listener plus two lists split by type. A
 * delete click removes the selected device from storage and then from the view, and an add click
 * opens configuration. Close first writes the names shown for response-control devices back into
 * storage, then picks how drive settings open based on the active car.
 */
package com.tortevex.app.mvp.devices.presenter;

import com.annimon.stream.Stream;
import com.tortevex.app.RCApplication;
import com.tortevex.app.model.CarData;
import com.tortevex.app.mvp.RCPresenter;
import com.tortevex.app.mvp.devices.view.PairedDevicesView;
import com.tortevex.app.mvp.devices.view.viewmodel.PairedDeviceViewModel;
import com.tortevex.app.mvp.devices.view.viewmodel.PairedDeviceViewModelMapper;
import com.tortevex.app.mvp.devices.view.viewmodel.PairedDevicesViewModel;
import com.tortevex.app.sharedprefs.CarInfoManager;

import java.util.List;

import timber.log.Timber;

public class PairedDevicesPresenter implements RCPresenter {

    private final PairedDevicesView view;
    private final CarInfoManager carInfoManager;
    /**
     * Every stored car, mapped once in onCreate; getDevicesForType filters this list, and
     * deletions do not change it.
     */
    private List<PairedDeviceViewModel> pairedDevices;

    public PairedDevicesPresenter(PairedDevicesView view, CarInfoManager carInfoManager) {
        this.view = view;
        this.carInfoManager = carInfoManager;
    }

    @Override
    public void onCreate() {
        RCApplication.getTorteVexBluetoothClient().disconnect();
        pairedDevices = PairedDeviceViewModelMapper.map(carInfoManager.getAllCarData());
        // The view model has to be in place before the pager pages report ready, because
        // PairedDevicesViewImpl dereferences it in onFirstViewReady and onSecondViewReady.
        view.setListener(getListener());
        view.setViewModel(
                new PairedDevicesViewModel(
                        getDevicesForType(PairedDeviceViewModel.Type.ULTIMATE_CONNECT),
                        getDevicesForType(PairedDeviceViewModel.Type.RESPONSE_CONTROL)
                )
        );
    }

    @Override
    public void onDestroy() {
        view.onDestroy();
    }

    public void closeView() {
        saveResponseControlDevices();
        // There are three outcomes: no active car gives (false, false), an active response-control
        // car gives (true, true), and any other active car gives (false, true).
        if (RCApplication.getCarManager().getActiveCarData() != null) {
            if (RCApplication.getCarManager().getActiveCarData().getTorteVexType().isResponseControl()) {
                view.openDriveSettings(true, true);
            } else {
                view.openDriveSettings(false, true);
            }
        } else {
            view.openDriveSettings(false, false);
        }
    }

    private void saveResponseControlDevices() {
        // Takes the list the view currently holds for response-control devices, copies each
        // displayed name onto the stored car with the same serial number, and writes the batch
        // back; a null list from the view becomes an empty stream, so an empty list is passed to
        // updateData.
        List<CarData> carList = Stream.ofNullable(view.getAllDevices(PairedDeviceViewModel.Type.RESPONSE_CONTROL))
                .map(model -> {
                    CarData data = carInfoManager.getCarBySerial(model.getSerialNumber());
                    data.setAutoherstekker(model.getName());
                    return data;
                })
                .toList();
        carInfoManager.updateData(carList);
    }

    private List<PairedDeviceViewModel> getDevicesForType(PairedDeviceViewModel.Type type) {
        return Stream.ofNullable(pairedDevices)
                .filter(model -> model.getType() == type)
                .toList();
    }

    private void deleteDevice(CarInfoManager carInfoManager, PairedDeviceViewModel item) {
        // A null item means nothing is selected on the current page, so storage is left alone.
        if (item != null) {
            CarData data = carInfoManager.getCarBySerial(item.getSerialNumber());
            Timber.d("Deleting car with serial: %s", data.getSerialNumber());
            carInfoManager.removeCar(data);
        }
    }

    private PairedDevicesView.Listener getListener() {
        return new PairedDevicesView.Listener() {
            @Override
            public void onDeleteClicked() {
                PairedDeviceViewModel item = view.getSelectedDevice();
                deleteDevice(carInfoManager, item);
                view.removeDevice(item);
            }

            @Override
            public void onAddClicked() {
                view.openConfiguration();
            }

            @Override
            public void onCloseClicked() {
                closeView();
            }
        };
    }
}
