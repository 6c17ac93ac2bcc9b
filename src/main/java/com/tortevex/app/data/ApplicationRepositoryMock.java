/*
 * Implements the repository by ignoring the parameter, emitting a single null car data item and
 * completing.
 */
package com.tortevex.app.data;

import com.tortevex.app.model.CarData;

import rx.Observable;

public class ApplicationRepositoryMock implements ApplicationRepository {
    @Override
    public Observable<CarData> fetchCarData(FetchCarDataParam param) {
        return Observable.just(null);
    }
}
