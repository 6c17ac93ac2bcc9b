/*
 * Exposes two Boolean Rx streams, one for network connection state and one for internet
 * reachability.
 */
package com.tortevex.app.data;

import rx.Observable;

public interface ConnectivityRepository {
    Observable<Boolean> getNetworkState();

    Observable<Boolean> getInternetConnectionState();
}
