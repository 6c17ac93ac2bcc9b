/*
 * Keeps the list of known cars, the index of the active car, and one car that is staged for
 * adding, all in memory, and writes the list and index through SharedPrefsManager.saveAllCarsData
 * after each change. The active index is read from preferences once, on the first call to either
 * active-car getter. The car list itself is filled by setAllCarsData, not loaded here. Adding
 * takes two steps: addCar stages a car, and confirmAdding moves it into the list and makes it
 * active. Removal and the index setters keep actCar pointing at a list entry, or at
 * UNKNOWN_POSITION when no car is chosen.
 */
package com.tortevex.app.sharedprefs;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.annimon.stream.Stream;
import com.tortevex.app.model.CarData;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class CarInfoManagerImpl implements CarInfoManager {

    /**
     * Marks that no car is active; every read of carsData by actCar first checks against it or
     * against the list size.
     */
    private static final int UNKNOWN_POSITION = -1;

    private final Context context;

    /**
     * getAllCarData returns this same instance, so changes a caller makes to that list change this
     * manager's state.
     */
    @NonNull
    private final List<CarData> carsData = new ArrayList<>();

    /**
     * Index into carsData; it is only meaningful once areLoaded is true or after a setter has
     * assigned it.
     */
    private int actCar = UNKNOWN_POSITION;

    /**
     * Car staged by addCar and still waiting for confirmAdding, which adds it and resets this
     * field to null.
     */
    private CarData actAdding;

    /**
     * Makes the preference read of actCar happen only once; a setter that runs first is
     * overwritten by that later read.
     */
    private boolean areLoaded = false;

    public CarInfoManagerImpl(final Context context) {
        this.context = context;
    }

    @Override
    public int getCurrentActiveCardDataIndex() {
        if (!areLoaded) {
            actCar = SharedPrefsManager.loadActCarIndex(context);
            areLoaded = true;
        }
        Timber.tag("TAG_PERSISTENCE").i("Getting current data index: %d", actCar);
        return actCar;
    }

    @Nullable
    @Override
    public CarData getActiveCarData() {
        if (!areLoaded) {
            actCar = SharedPrefsManager.loadActCarIndex(context);
            areLoaded = true;
        }

        CarData carData = null;
        // Bounds check, so a saved index beyond the list yields null; for example, actCar 2 with
        // two cars returns null.
        if (actCar != UNKNOWN_POSITION && carsData.size() > actCar) {
            carData = carsData.get(actCar);
        }
        Timber.tag("TAG_PERSISTENCE").i("Getting current data: %s, index %d", carData, actCar);
        return carData;
    }

    @NonNull
    @Override
    public List<CarData> getAllCarData() {
        return carsData;
    }

    @Override
    public boolean hasResponseControl() {
        // True as soon as any stored car's type reports isResponseControl.
        return Stream.of(carsData).filter(car -> car.getTorteVexType().isResponseControl()).findFirst().isPresent();
    }

    @Override
    public void addCar(final CarData carData) {
        // Only stages the car; nothing is added to the list or persisted until confirmAdding.
        actAdding = carData;
    }

    @Nullable
    @Override
    public CarData getAdding() {
        return actAdding;
    }

    @Nullable
    @Override
    public CarData getCarBySerial(final String serial) {
        if (!carsData.isEmpty()) {
            for (CarData carData : carsData) {
                // Null entries are skipped and the first serial match is returned.
                if (carData != null && carData.getSerialNumber().equals(serial)) {
                    return carData;
                }
            }
        }
        return null;
    }

    @Override
    public void clearAllCars(final Context context) {
        Timber.tag("TAG_PERSISTENCE").i("Clearing all cars");
        actCar = UNKNOWN_POSITION;
        carsData.clear();
        // Persists the empty list together with UNKNOWN_POSITION, so the saved index no longer
        // points at a car.
        SharedPrefsManager.saveAllCarsData(context, carsData, actCar);
    }

    @Override
    public void confirmAdding() {
        // At MAX_CARS or above, the staged car is not added, yet it is still cleared and the list
        // is saved again. indexOf returns the first equal element, so an equal car that is already
        // stored becomes the active one.
        if (carsData.size() < MAX_CARS) {
            carsData.add(actAdding);
            actCar = carsData.indexOf(actAdding);
        } else if (carsData.isEmpty()) {
            carsData.add(actAdding);
            actCar = carsData.indexOf(actAdding);
        }
        Timber.tag("TAG_PERSISTENCE").i("Confirm adding car: %s", actAdding);
        actAdding = null;
        SharedPrefsManager.saveAllCarsData(context, carsData, actCar);
    }

    @Override
    public void updateData(final List<CarData> cars) {
        // Replace each stored car that has the same serial number as an incoming one
        Stream.ofNullable(cars).forEach(carData -> Stream.range(0, carsData.size())
                .filter(index -> carsData.get(index).getSerialNumber().equals(carData.getSerialNumber()))
                .findFirst()
                .ifPresent(index -> {
                    carsData.set(index, carData);
                }));

        SharedPrefsManager.saveAllCarsData(context, carsData, actCar);
    }

    @Override
    public CarData findCarData(@NonNull final String deviceMacAddress) {
        // Cars without a MAC address never match; returns null when nothing matches.
        CarData carData = Stream.of(carsData)
                .filter(data -> data.getMacAddress() != null && data.getMacAddress().equals(deviceMacAddress))
                .findFirst()
                .orElse(null);

        Timber.tag("TAG_PERSISTENCE").i("Car data for MAC %s -> %s", deviceMacAddress, carData);
        return carData;
    }

    @Override
    public void updateData(final CarData car) {
        Timber.tag("TAG_PERSISTENCE").i("Updating data for car %s", car);
        // Snapshots every field of the active car before it is overwritten, and attaches the
        // snapshot as previous data. This needs actCar to be a valid index.
        CarData carDataPrev = new CarData();

        carDataPrev.setCarId(carsData.get(actCar).getCarId());
        carDataPrev.setAutoherstekker(carsData.get(actCar).getAutoherstekker());
        carDataPrev.setCabel(carsData.get(actCar).getCabel());
        carDataPrev.setDrahmoment(carsData.get(actCar).getDrahmoment());
        carDataPrev.setDrahmomentWithChip(carsData.get(actCar).getDrahmomentWithChip());
        carDataPrev.setHebraum(carsData.get(actCar).getHebraum());
        carDataPrev.setModell(carsData.get(actCar).getModell());
        carDataPrev.setMotorisierung(carsData.get(actCar).getMotorisierung());
        carDataPrev.setMotorTechnology(carsData.get(actCar).getMotorTechnology());
        carDataPrev.setSerienleistungKW(carsData.get(actCar).getSerienleistungKW());
        carDataPrev.setSerienleistungKWChip(carsData.get(actCar).getSerienleistungKWChip());
        carDataPrev.setSerienleistungPS(carsData.get(actCar).getSerienleistungPS());
        carDataPrev.setSerienleistungPSWithChip(carsData.get(actCar).getSerienleistungPSWithChip());
        carDataPrev.setMacAddress(carsData.get(actCar).getMacAddress());

        carDataPrev.setPinCode(carsData.get(actCar).getPinCode());
        carDataPrev.setSerialNumber(carsData.get(actCar).getSerialNumber());
        carDataPrev.setRace(carsData.get(actCar).getRace());
        carDataPrev.setServiceModus(carsData.get(actCar).getServiceModus());
        carDataPrev.setSoftware(carsData.get(actCar).getSoftware());
        carDataPrev.setSport(carsData.get(actCar).getSport());
        carDataPrev.setSportPlus(carsData.get(actCar).getSportPlus());

        carsData.get(actCar).setPreviousData(carDataPrev);
        // The MAC address, pin code and serial number are not taken from car, so the stored entry
        // keeps its identity fields.
        carsData.get(actCar).setCarId(car.getCarId());
        carsData.get(actCar).setAutoherstekker(car.getAutoherstekker());
        carsData.get(actCar).setCabel(car.getCabel());
        carsData.get(actCar).setDrahmoment(car.getDrahmoment());
        carsData.get(actCar).setDrahmomentWithChip(car.getDrahmomentWithChip());
        carsData.get(actCar).setHebraum(car.getHebraum());
        carsData.get(actCar).setModell(car.getModell());
        carsData.get(actCar).setMotorisierung(car.getMotorisierung());
        carsData.get(actCar).setMotorTechnology(car.getMotorTechnology());
        carsData.get(actCar).setSerienleistungKW(car.getSerienleistungKW());
        carsData.get(actCar).setSerienleistungKWChip(car.getSerienleistungKWChip());
        carsData.get(actCar).setSerienleistungPS(car.getSerienleistungPS());
        carsData.get(actCar).setSerienleistungPSWithChip(car.getSerienleistungPSWithChip());

        carsData.get(actCar).setRace(car.getRace());
        carsData.get(actCar).setServiceModus(car.getServiceModus());
        carsData.get(actCar).setSoftware(car.getSoftware());
        carsData.get(actCar).setSport(car.getSport());
        carsData.get(actCar).setSportPlus(car.getSportPlus());

        SharedPrefsManager.saveAllCarsData(context, carsData, actCar);
    }

    @Override
    public void removeCar(final CarData car) {
        Timber.tag("TAG_PERSISTENCE").i("Removing car %s", car);
        if (!carsData.isEmpty()) {
            // Checked before removal, because removal shifts every later index.
            boolean carToRemoveBeActual = actCar != UNKNOWN_POSITION && car.equals(carsData.get(actCar));
            // Captured before removal; it is -1 when car is not in the list.
            int removedIndex = carsData.indexOf(car);
            carsData.remove(car);
            if (carToRemoveBeActual) {
                // Prefer a remaining car of the same chip type as the removed one
                if (car.getTorteVexType().isResponseControl()) {
                    // When the active car is removed, the first remaining car of the same
                    // response-control kind becomes active.
                    actCar = Stream.range(0, carsData.size())
                            .filter(index -> carsData.get(index).getTorteVexType().isResponseControl())
                            .findFirst()
                            .orElse(UNKNOWN_POSITION);
                } else {
                    actCar = Stream.range(0, carsData.size())
                            .filter(index -> !carsData.get(index).getTorteVexType().isResponseControl())
                            .findFirst()
                            .orElse(UNKNOWN_POSITION);
                }

                // With no car of that kind left, fall back to the first non-null entry, or to
                // UNKNOWN_POSITION if the list is now empty.
                if (actCar == UNKNOWN_POSITION) {
                    actCar = Stream.range(0, carsData.size())
                            .filter(index -> carsData.get(index) != null)
                            .findFirst()
                            .orElse(UNKNOWN_POSITION);
                }
            } else {
                if (actCar != UNKNOWN_POSITION) {
                    // If the removed car sat before the active one, the active car's index shifts,
                    // so the active car is reset to the first non-null entry. Example: [A,B,C]
                    // with active 2, remove A, giving [B,C] and actCar 0, which is B. A removal
                    // after the active car leaves actCar as it was.
                    if (removedIndex < actCar) {
                        actCar = Stream.range(0, carsData.size())
                                .filter(index -> carsData.get(index) != null)
                                .findFirst()
                                .orElse(UNKNOWN_POSITION);
                    }
                } else {
                    // With no active car before, the first remaining car becomes active.
                    actCar = Stream.range(0, carsData.size())
                            .filter(index -> carsData.get(index) != null)
                            .findFirst()
                            .orElse(UNKNOWN_POSITION);
                }
            }
            // Saves only when the list was non-empty on entry.
            SharedPrefsManager.saveAllCarsData(context, carsData, actCar);
        }
    }

    @Override
    public void setAllCarsData(List<CarData> data) {
        // A null list leaves the stored cars unchanged, but the current state is still saved
        // below.
        if (data != null) {
            Timber.tag("TAG_PERSISTENCE").i("Setting all car data, new list size: %d", data.size());
            carsData.clear();
            carsData.addAll(data);
        } else {
            Timber.tag("TAG_PERSISTENCE").wtf("Setting all car data, new list is null");
        }
        // actCar is saved as it stands, without being checked against the size of the new list.
        SharedPrefsManager.saveAllCarsData(context, carsData, actCar);
    }

    @Override
    public boolean hasCars() {
        // True when carsData holds at least one element.
        return Stream.ofNullable(carsData).count() > 0;
    }

    @Override
    public boolean isAlreadyAdded(final CarData car) {
        for (CarData carData : carsData) {
            // Duplicates are found by serial number only, not by equals.
            if (carData != null && carData.getSerialNumber().equals(car.getSerialNumber())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isAlreadyAdded(final List<CarData> added) {
        for (CarData carsDatum : carsData) {
            for (CarData data : added) {
                // True when any incoming car shares a serial with any stored car; null incoming
                // entries are skipped.
                if (data != null && carsDatum.getSerialNumber().equals(data.getSerialNumber())) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void setActiveIndex(Context context, int index) {
        Timber.tag("TAG_PERSISTENCE").i("Setting new active index: %d", index);
        actCar = index;
        // The index changes in memory even when it is beyond the list, but it is persisted only
        // when it is below the size.
        if (carsData.size() > actCar) {
            SharedPrefsManager.saveAllCarsData(context, carsData, actCar);
        }
    }

    @Override
    public void setNewAct(Context context, CarData car) {
        // Looked up with equals, so a car not in the list gives -1.
        actCar = carsData.indexOf(car);
        Timber.tag("TAG_PERSISTENCE").i("Setting new act car data: %s", car);
        SharedPrefsManager.saveAllCarsData(context, carsData, actCar);
    }

    @Override
    public void setActualCarData(Context context, CarData newData) {
        Timber.tag("TAG_PERSISTENCE").i("Setting actual car data: %s", newData);
        // Finds the stored car with the same carId and replaces the whole entry with newData.
        actCar = Stream.range(0, carsData.size())
                .filter(index -> carsData.get(index).getCarId().equals(newData.getCarId()))
                .findFirst()
                .orElse(UNKNOWN_POSITION);

        carsData.set(actCar, newData);
        SharedPrefsManager.saveAllCarsData(context, carsData, actCar);
    }

    @Override
    public CarData getActualCarData() {
        CarData data;
        // An active car takes precedence; if there is none, the staged car being added is
        // returned, which may be null.
        if (getActiveCarData() != null) {
            data = getActiveCarData();
        } else {
            data = getAdding();
        }
        Timber.tag("TAG_PERSISTENCE").i("Getting actual car data: %s", data);
        return data;
    }
}
