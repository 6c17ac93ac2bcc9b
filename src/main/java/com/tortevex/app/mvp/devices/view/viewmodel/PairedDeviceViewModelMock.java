/*
 * Returns a fixed two-device sample list with the requested Type.
 */
package com.tortevex.app.mvp.devices.view.viewmodel;

import java.util.Arrays;
import java.util.List;

public final class PairedDeviceViewModelMock {
    private PairedDeviceViewModelMock() {
    }

    public static List<PairedDeviceViewModel> get(final PairedDeviceViewModel.Type type) {
        // Arrays.asList returns a fixed-size list, so adding to or removing from it fails.
        return Arrays.asList(
                new PairedDeviceViewModel("5201645001949", "Mercedes-Benz CL 500 S-Klasse", type),
                new PairedDeviceViewModel("1231543466789", "BMW M4", type));
    }
}
