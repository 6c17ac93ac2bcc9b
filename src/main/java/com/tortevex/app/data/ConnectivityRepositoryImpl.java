/*
 * Backs both connectivity streams with ReactiveNetwork. Network state maps each connectivity
 * update to true only when its state is CONNECTED, and internet state is passed straight through
 * from ReactiveNetwork's internet check.
 */
package com.tortevex.app.data;

import android.content.Context;
import android.net.NetworkInfo;

import com.github.pwittchen.reactivenetwork.library.ReactiveNetwork;

import rx.Observable;

public class ConnectivityRepositoryImpl implements ConnectivityRepository {
    private final Context context;

    public ConnectivityRepositoryImpl(Context context) {
        this.context = context;
    }

    @Override
    public Observable<Boolean> getNetworkState() {
        // Every state other than CONNECTED, such as CONNECTING or DISCONNECTED, maps to false.
        return ReactiveNetwork.observeNetworkConnectivity(context)
                .map(connectivity -> connectivity.getState() == NetworkInfo.State.CONNECTED);
    }

    @Override
    public Observable<Boolean> getInternetConnectionState() {
        return ReactiveNetwork.observeInternetConnectivity();
    }
}
