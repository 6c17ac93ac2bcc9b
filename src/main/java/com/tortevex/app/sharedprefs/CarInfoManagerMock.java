/*
 * Fixed-answer implementation of CarInfoManager that keeps no state: queries return 0, false or
 * null, and every mutating call does nothing.
 */
package com.tortevex.app.sharedprefs;

import android.content.Context;
import android.support.annotation.NonNull;

import com.tortevex.app.model.CarData;

import java.util.List;

public class CarInfoManagerMock implements CarInfoManager {

    @Override
    public int getCurrentActiveCardDataIndex() {
        // Reports index 0 even though no cars exist, while the real manager uses -1 for that.
        return 0;
    }

    @Override
    public CarData getActiveCarData() {
        return null;
    }

    @Override
    public List<CarData> getAllCarData() {
        // Returns null rather than an empty list, so callers that iterate the result must handle
        // null.
        return null;
    }

    @Override
    public boolean hasResponseControl() {
        return false;
    }

    @Override
    public void addCar(CarData car) {

    }

    @Override
    public CarData getAdding() {
        return null;
    }

    @Override
    public CarData getCarBySerial(String serial) {
        return null;
    }

    @Override
    public void clearAllCars(Context context) {

    }

    @Override
    public void confirmAdding() {

    }

    @Override
    public void updateData(List<CarData> cars) {

    }

    @Override
    public void updateData(CarData car) {

    }

    @Override
    public void removeCar(CarData car) {

    }

    @Override
    public void setAllCarsData(List<CarData> data) {

    }

    @Override
    public boolean hasCars() {
        return false;
    }

    @Override
    public boolean isAlreadyAdded(CarData car) {
        return false;
    }

    @Override
    public boolean isAlreadyAdded(List<CarData> cars) {
        return false;
    }

    @Override
    public CarData findCarData(@NonNull String deviceMacAddress) {
        return null;
    }

    @Override
    public void setActiveIndex(Context context, int index) {

    }

    @Override
    public void setNewAct(Context context, CarData car) {

    }

    @Override
    public void setActualCarData(Context context, CarData newData) {

    }

    @Override
    public CarData getActualCarData() {
        return null;
    }
}
