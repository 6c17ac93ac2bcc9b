/*
 * Contract between the paired-devices presenter and its Android view. The presenter pushes the
 * view model and listener, queries the current selection and device lists, and asks the view to
 * remove items or navigate.
 */
package com.tortevex.app.mvp.devices.view;

import com.tortevex.app.mvp.RCView;
import com.tortevex.app.mvp.devices.view.viewmodel.PairedDeviceViewModel;
import com.tortevex.app.mvp.devices.view.viewmodel.PairedDevicesViewModel;

import java.util.List;

public interface PairedDevicesView extends RCView {

    interface Listener {

        /**
         * Shared logging-only default, used until setListener supplies a real one.
         */
        Listener INSTANCE = new EmptyListener();

        void onDeleteClicked();

        void onAddClicked();

        void onCloseClicked();
    }

    void setViewModel(PairedDevicesViewModel viewModel);

    void setListener(Listener listener);

    void removeDevice(PairedDeviceViewModel viewModel);

    List<PairedDeviceViewModel> getAllDevices(PairedDeviceViewModel.Type type);

    PairedDeviceViewModel getSelectedDevice();

    void openDriveSettings(boolean isResponseControl, boolean hasActiveCar);

    void closeView();

    void openConfiguration();
}
