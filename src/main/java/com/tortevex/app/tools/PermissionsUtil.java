/*
 * Asks at runtime for the camera permission and the external storage read and write permissions
 * through RxPermissions, and returns its Observable so the caller can subscribe to the grant
 * result.
 */
package com.tortevex.app.tools;

import android.Manifest;
import android.content.Context;

import com.tbruyelle.rxpermissions.RxPermissions;

import rx.Observable;

public class PermissionsUtil {
    private PermissionsUtil() {

    }

    public static Observable<Boolean> requestCameraStoragePermissions(Context context) {
        return RxPermissions.getInstance(context).request(Manifest.permission.CAMERA,
                                                         Manifest.permission.READ_EXTERNAL_STORAGE,
                                                         Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }
}
