/*
 * Converts a list of CarData into PairedDeviceViewModels, keeping their order; a null input list
 * yields an empty list. Response Control devices take the Autoherstekker value unchanged as their
 * name. Other devices get a name built from the non-empty Autoherstekker, Modell and Motorisierung
 * values joined by single spaces. The view model type is chosen with the same isResponseControl
 * test.
 */
package com.tortevex.app.mvp.devices.view.viewmodel;

import com.annimon.stream.Stream;
import com.tortevex.app.model.CarData;

import java.util.List;

public final class PairedDeviceViewModelMapper {

    private PairedDeviceViewModelMapper() {
    }

    public static List<PairedDeviceViewModel> map(final List<CarData> carData) {
        // Stream.ofNullable turns a null list into an empty stream; each element goes through the
        // single-item map below.
        return Stream.ofNullable(carData).map(PairedDeviceViewModelMapper::map).toList();
    }

    private static PairedDeviceViewModel map(final CarData carData) {
        final String serialNumber = carData.getSerialNumber();
        final String name;

        if (carData.getTorteVexType().isResponseControl()) {
            // Used as is, so the name can be null or empty here.
            name = carData.getAutoherstekker();
        } else {
            final StringBuilder stringBuilder = new StringBuilder();

            // Null or empty parts are skipped, and a space is added only when text is already
            // present. Example: "A", "" and "C" give "A C"; three empty parts give "".
            if (carData.getAutoherstekker() != null && !carData.getAutoherstekker().isEmpty()) {
                stringBuilder.append(carData.getAutoherstekker());
            }

            if (carData.getModell() != null && !carData.getModell().isEmpty()) {
                if (stringBuilder.length() > 0) {
                    stringBuilder.append(" ");
                }

                stringBuilder.append(carData.getModell());
            }

            if (carData.getMotorisierung() != null && !carData.getMotorisierung().isEmpty()) {
                if (stringBuilder.length() > 0) {
                    stringBuilder.append(" ");
                }

                stringBuilder.append(carData.getMotorisierung());
            }

            name = stringBuilder.toString();
        }

        return new PairedDeviceViewModel(serialNumber, name, getType(carData));
    }

    private static PairedDeviceViewModel.Type getType(final CarData carData) {
        // Uses the same isResponseControl test as the name branch, so the name format and the type
        // always agree.
        return carData.getTorteVexType().isResponseControl() ? PairedDeviceViewModel.Type.RESPONSE_CONTROL : PairedDeviceViewModel.Type.ULTIMATE_CONNECT;
    }
}
