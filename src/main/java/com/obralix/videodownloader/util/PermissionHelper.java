/*
 * Asks at runtime only for the permissions not yet granted and reports a single outcome through
 * PermissionCallback. RxPermissions does both the check and the request, while errors in the
 * request stream go to the supplied RxErrorHandler rather than to the callback.
 */
package com.obralix.videodownloader.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Provides utilities to request runtime permissions.
 */
public class PermissionHelper {

    public static void requestPermissions(final PermissionCallback callback, com.tbruyelle.rxpermissions2.RxPermissions rxPermissions,
                                             me.jessyan.rxerrorhandler.core.RxErrorHandler errorHandler, String... permissions) {
        // With nothing to ask for, it returns without calling either callback method.
        if (permissions == null || permissions.length == 0) return;
        List<String> deniedPermissions = new ArrayList<>();
        for (String permission : permissions) {
            if (!rxPermissions.isGranted(permission)) {
                deniedPermissions.add(permission);
            }
        }
        // When every permission is already held, onPermissionGranted runs at once and no dialog is
        // shown.
        if (deniedPermissions.size() == 0) {
            callback.onPermissionGranted();
            return;
        }
        // request emits one Boolean for the whole batch, true only if all of the missing
        // permissions were granted, so a single denial yields onPermissionDenied.
        rxPermissions.request(deniedPermissions.toArray(new String[deniedPermissions.size()]))
                .subscribe(new me.jessyan.rxerrorhandler.handler.ErrorHandleSubscriber(errorHandler) {
                    @Override
                    public void onNext(Object result) {
                        onResult((Boolean) result);
                    }

                    public void onResult(Boolean granted) {
                        if (granted) {
                            callback.onPermissionGranted();
                        } else {
                            callback.onPermissionDenied();
                        }
                    }
                });
    }

    public static void requestStoragePermissions(final PermissionCallback callback, com.tbruyelle.rxpermissions2.RxPermissions rxPermissions, me.jessyan.rxerrorhandler.core.RxErrorHandler errorHandler) {
        requestPermissions(callback, rxPermissions, errorHandler, "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
    }

    public interface PermissionCallback {

        void onPermissionGranted();

        void onPermissionDenied();
    }
}
