/*
 * Contract for the stored set of cars: adding, removing, looking up by serial number, bulk
 * replacement and updates, and tracking which car is active, plus a separate step for confirming
 * an add.
 */
package com.tortevex.app.sharedprefs;

import android.content.Context;
import android.support.annotation.NonNull;

import com.tortevex.app.model.CarData;

import java.util.List;

public interface CarInfoManager {

    /**
     * Interface fields are implicitly public static final; nothing in this interface enforces the
     * value 5.
     */
    int MAX_CARS = 5;

    void addCar(CarData car);

    void removeCar(CarData car);

    List<CarData> getAllCarData();

    CarData getCarBySerial(String serialnumber);

    boolean hasCars();

    void setAllCarsData(List<CarData> list);

    boolean isAlreadyAdded(CarData car);

    boolean isAlreadyAdded(List<CarData> carDataList);

    void clearAllCars(Context context);

    void setActualCarData(Context context, CarData actual);

    CarData getActualCarData();

    int getCurrentActiveCardDataIndex();

    void setActiveIndex(Context context, int position);

    boolean hasResponseControl();

    CarData getActiveCarData();


    void updateData(CarData car);

    void updateData(List<CarData> carlist);

    CarData findCarData(@NonNull String serialnumber);

    void setNewAct(Context context, CarData car);

    void confirmAdding();

    CarData getAdding();
}
