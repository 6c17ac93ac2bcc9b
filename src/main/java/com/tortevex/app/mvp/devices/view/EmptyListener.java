/*
 * Default PairedDevicesView.Listener that only logs each click, so the view can forward clicks
 * before a real listener is set.
 */
package com.tortevex.app.mvp.devices.view;

import timber.log.Timber;

public class EmptyListener implements PairedDevicesView.Listener {

    @Override
    public void onDeleteClicked() {
        Timber.d("On delete clicked");
    }

    @Override
    public void onAddClicked() {
        Timber.d("On add clicked");
    }

    @Override
    public void onCloseClicked() {
        Timber.d("On close clicked");
    }
}
