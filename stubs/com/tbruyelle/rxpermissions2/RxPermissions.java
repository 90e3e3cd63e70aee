package com.tbruyelle.rxpermissions2;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

/**
 * Stands in for RxPermissions 0.9.x (not served): asks Android's runtime permission API through
 * a headless fragment and emits whether all the requested permissions were granted.
 */
public class RxPermissions {

    static final String TAG = "RxPermissions";

    private final Activity activity;
    private final RxPermissionsFragment rxPermissionsFragment;

    public RxPermissions(Activity activity) {
        this.activity = activity;
        rxPermissionsFragment = getRxPermissionsFragment(activity);
    }

    private RxPermissionsFragment getRxPermissionsFragment(Activity activity) {
        FragmentManager fragmentManager = activity.getFragmentManager();
        RxPermissionsFragment fragment = (RxPermissionsFragment) fragmentManager.findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = new RxPermissionsFragment();
            fragmentManager.beginTransaction().add(fragment, TAG).commitAllowingStateLoss();
            fragmentManager.executePendingTransactions();
        }
        return fragment;
    }

    /**
     * checkSelfPermission is asked at every API level, whereas the library counts every permission
     * as granted below Android 6.0.
     */
    public boolean isGranted(String permission) {
        return activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Emits one Boolean once every permission is answered: true only if all were granted.
     */
    public Observable<Boolean> request(final String... permissions) {
        // An empty request emits true here, whereas the library throws IllegalArgumentException.
        return Observable.defer(() -> {
            List<Observable<Boolean>> results = new ArrayList<>();
            List<String> unrequested = new ArrayList<>();
            for (String permission : permissions) {
                if (isGranted(permission)) {
                    results.add(Observable.just(true));
                    continue;
                }
                PublishSubject<Boolean> subject = rxPermissionsFragment.getSubject(permission);
                if (subject == null) {
                    subject = PublishSubject.create();
                    rxPermissionsFragment.setSubject(permission, subject);
                    unrequested.add(permission);
                }
                results.add(subject);
            }
            if (!unrequested.isEmpty()) {
                rxPermissionsFragment.requestPermissions(unrequested.toArray(new String[0]), RxPermissionsFragment.PERMISSIONS_REQUEST_CODE);
            }
            return Observable.merge(results).all(granted -> granted).toObservable();
        });
    }
}
