/*
 * Describes one fetch request, for either car data or ultimate data, and turns it into the full
 * request URL. Callers fill a Builder, call build(), then call getUrl with a public key. Type and
 * serial number must be set, while carId is read only on the ultimate-data path.
 */
package com.tortevex.app.data;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.tortevex.app.serverconnection.ServerConnectionSecurity;
import com.tortevex.app.tools.LocaleUtil;
import com.tortevex.app.tools.preconditions.TorteVexPreconditions;
import com.tortevex.app.tools.preconditions.WrongArgumentException;

public class FetchCarDataParam {

    public enum Type {
        GET_CAR_DATA, GET_ULTIMATE_DATA
    }

    @NonNull
    private Type type;
    @NonNull
    private String serialNumber;
    @Nullable
    private String carId;

    /**
     * Type and serial number are checked before any field is assigned, so a half-filled instance
     * is never created. carId is copied without a check.
     */
    private FetchCarDataParam(Builder builder) throws WrongArgumentException {
        TorteVexPreconditions.checkNotNull(builder.type);
        TorteVexPreconditions.checkNotNull(builder.serialNumber);

        this.type = builder.type;
        this.serialNumber = builder.serialNumber;
        this.carId = builder.carId;
    }

    @NonNull
    public String getUrl(@NonNull final String pubKey) {
        // For example, a GET_CAR_DATA request for serial S1 with key K yields
        // .../GetCarData/ver/2/SerNum/S1/Locale/<current locale>/UserID/.../AppKey/<app
        // key>/PubKey/K. GET_ULTIMATE_DATA takes the GetUltimateData path and puts /CarID/ where
        // the locale segment would be.
        return isGetCarData() ? getCarDataAddress(serialNumber, pubKey) : getUltimateDataAddress(serialNumber, carId, pubKey);
    }

    public boolean isGetCarData() {
        return type.equals(Type.GET_CAR_DATA);
    }

    private String getCarDataAddress(final String serialNumber, final String pubKey) {
        return "https://api.tuning-app.example/webservice/GetCarData/ver/2/SerNum/" + serialNumber + "/Locale/" + LocaleUtil.getCurrentLocaleString()
                + "/UserID/user%40mail.example/AppKey/" + ServerConnectionSecurity.getAppKey() + "/PubKey/" + pubKey;
    }

    private String getUltimateDataAddress(final String serialNumber, final String carId, final String pubKey) {
        return "https://api.tuning-app.example/webservice/GetUltimateData/ver/2/SerNum/" + serialNumber + "/CarID/" + carId
                + "/UserID/user%40mail.example/AppKey/" + ServerConnectionSecurity.getAppKey() + "/PubKey/" + pubKey;
    }

    /**
     * The builder stores values without checks and can be reused. Each build() creates a new
     * instance and runs the constructor's checks again.
     */
    public static class Builder {
        private Type type;
        private String serialNumber;
        private String carId;

        public Builder withType(final Type type) {
            this.type = type;
            return this;
        }

        public Builder withSerialNumber(final String serialNumber) {
            this.serialNumber = serialNumber;
            return this;
        }

        public Builder withCarId(final String carId) {
            this.carId = carId;
            return this;
        }

        public FetchCarDataParam build() throws WrongArgumentException {
            return new FetchCarDataParam(this);
        }

    }

}
