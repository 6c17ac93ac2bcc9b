/*
 * Reports network and internet as available by emitting a single true on each stream and
 * completing.
 */
package com.tortevex.app.data;

import rx.Observable;

public class ConnectivityRepositoryMock implements ConnectivityRepository {
    @Override
    public Observable<Boolean> getNetworkState() {
        return Observable.just(true);
    }

    @Override
    public Observable<Boolean> getInternetConnectionState() {
        return Observable.just(true);
    }
}
