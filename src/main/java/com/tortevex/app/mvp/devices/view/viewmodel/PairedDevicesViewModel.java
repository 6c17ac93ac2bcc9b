/*
 * Holds the Ultimate Connect and Response Control device lists for the paired-devices screen. The
 * constructor copies each argument into a new list, so a null or empty argument becomes an empty
 * list and the getters never return null.
 */
package com.tortevex.app.mvp.devices.view.viewmodel;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

public class PairedDevicesViewModel {

    @NonNull
    private List<PairedDeviceViewModel> ultimateConnect;

    @NonNull
    private List<PairedDeviceViewModel> responseControl;

    public PairedDevicesViewModel(@Nullable final List<PairedDeviceViewModel> ultimateConnect,
                                  @Nullable final List<PairedDeviceViewModel> responseControl) {
        // New lists are created first, so the fields are set even when both arguments are null.
        this.ultimateConnect = new ArrayList<>();
        this.responseControl = new ArrayList<>();

        if (ultimateConnect != null && !ultimateConnect.isEmpty()) {
            this.ultimateConnect.addAll(ultimateConnect);
        }

        if (responseControl != null && !responseControl.isEmpty()) {
            this.responseControl.addAll(responseControl);
        }
    }

    @NonNull
    public List<PairedDeviceViewModel> getResponseControl() {
        // Returns the held list itself; changes made by callers are visible here.
        return responseControl;
    }

    @NonNull
    public List<PairedDeviceViewModel> getUltimateConnect() {
        return ultimateConnect;
    }
}
