/*
 * Fetches the ultimate data for a car, identified by car id and serial number, and maps each
 * result into a new CarData. The request type is GET_ULTIMATE_DATA, and a WrongArgumentException
 * from the parameter builder becomes an error Observable. On update, the identity fields and the
 * previous record are seeded from CarInfoManager's current car. Unlike the plain car-data use
 * case, only the race, service mode, sport, sport-plus and software values are taken from the
 * fetched record.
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

public class GetUltimateDataUseCase extends DefaultUseCase<GetUltimateDataUseCase.Param, CarData> {
    private ApplicationRepository repository;
    private CarInfoManager carManager;

    public GetUltimateDataUseCase(ApplicationRepository repository,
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
                    .withType(FetchCarDataParam.Type.GET_ULTIMATE_DATA)
                    .withCarId(parameter.carId)
                    .withSerialNumber(parameter.serialNumber)
                    .build();
        } catch (WrongArgumentException e) {
            return Observable.error(e);
        }
        return repository.fetchCarData(param)
                .map(carData -> {
                    if (carData != null) {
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
                        // Only these five fields come from the fetched record. Every other field
                        // keeps its default, or the value copied from the stored car when
                        // updating.
                        car.setRace(carData.getRace());
                        car.setServiceModus(carData.getServiceModus());
                        car.setSport(carData.getSport());
                        car.setSportPlus(carData.getSportPlus());
                        car.setSoftware(carData.getSoftware());
                        return car;
                    }
                    // A null fetched record is emitted as null.
                    return null;
                });
    }

    public static class Param {
        private String carId;
        private String serialNumber;
        private boolean update;

        /**
         * The constructor takes the serial number first and the car id second, while the request
         * builder sets the car id first. Swapping the two arguments at a call site would send the
         * wrong identifiers.
         */
        public Param(String serialNumber, String carId, boolean update) {
            this.update = update;
            this.carId = carId;
            this.serialNumber = serialNumber;
        }
    }
}
