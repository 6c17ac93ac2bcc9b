/*
 * Declares the single operation that loads car data as an Rx stream built from a fetch parameter.
 */
package com.tortevex.app.data;

import com.tortevex.app.model.CarData;

import rx.Observable;

public interface ApplicationRepository {
    Observable<CarData> fetchCarData(FetchCarDataParam param);
}
