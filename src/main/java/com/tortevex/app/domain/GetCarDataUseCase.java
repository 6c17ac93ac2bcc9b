/*
 * Fetches car data from the repository by serial number and turns each emitted record into a new
 * CarData. buildUseCaseObservable first builds a FetchCarDataParam of type GET_CAR_DATA. If the
 * builder rejects the arguments, the failure is returned as an error Observable instead of being
 * thrown. When the Param asks for an update, the identity fields and the previous record come from
 * the car that CarInfoManager currently holds, and the fetched values are copied in after them.
 */
package com.tortevex.app.domain;

import com.tortevex.app.data.ApplicationRepository;
import com.tortevex.app.data.FetchCarDataParam;
import com.tortevex.app.model.CarData;
import com.tortevex.app.sharedprefs.CarInfoManager;
import com.tortevex.app.tools.preconditions.WrongArgumentException;
import com.tortevex.app.tools.rx.SchedulerProvider;
import com.tortevex.app.tools.usecase.DefaultUseCase;

import rx.Observable;

public class GetCarDataUseCase extends DefaultUseCase<GetCarDataUseCase.Param, CarData> {
    private final ApplicationRepository repository;
    private final CarInfoManager carManager;

    public GetCarDataUseCase(ApplicationRepository repository,
                             CarInfoManager carManager,
                             SchedulerProvider schedulerProvider) {
        super(schedulerProvider);
        this.repository = repository;
        this.carManager = carManager;
    }

    @Override
    protected Observable<CarData> buildUseCaseObservable(Param parameter) {
        FetchCarDataParam param;
        try {
            param = new FetchCarDataParam.Builder()
                    .withType(FetchCarDataParam.Type.GET_CAR_DATA)
                    .withSerialNumber(parameter.serialNumber)
                    .build();
        } catch (WrongArgumentException e) {
            // The builder's WrongArgumentException goes to the subscriber's error path rather than
            // escaping from this method.
            return Observable.error(e);
        }
        return repository.fetchCarData(param)
                .map(carData -> {
                    if (carData != null) {
                        // A fresh object is built so the stored car can be linked as previous data
                        // while the fetched record is copied into a separate instance.
                        final CarData car = new CarData();
                        // When updating, keep the identity of the currently stored car
                        if (parameter.update) {
                            CarData actualCarData = carManager.getActualCarData();
                            car.setMacAddress(actualCarData.getMacAddress());
                            car.setSerialNumber(actualCarData.getSerialNumber());
                            car.setPinCode(actualCarData.getPinCode());
                            car.setBackgroundImageAddress(actualCarData.getBackgroundImageAddress());
                            car.setPreviousData(actualCarData);
                        }
                        // This runs after the identity fields are set, so any field that copy also
                        // writes ends up with the fetched value.
                        car.copy(carData);
                        return car;
                    }
                    // A null record passes through as null and does not become an error.
                    return null;
                });
    }

    public static class Param {
        private final String serialNumber;
        private final boolean update;

        public Param(String serialNumber, boolean update) {
            this.serialNumber = serialNumber;
            this.update = update;
        }
    }
}
