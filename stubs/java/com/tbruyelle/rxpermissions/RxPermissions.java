/*
 * Stand-in for com.tbruyelle.rxpermissions.RxPermissions, the old RxJava 1 version with the
 * static getInstance(Context), used because no registry serves that version. Only the called
 * members are here. Granted permissions are read from the context; missing ones are asked for
 * through a small headless support Fragment added to the Activity, which receives
 * onRequestPermissionsResult itself, so the Activity need not forward it.
 */
package com.tbruyelle.rxpermissions;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import rx.Observable;
import rx.subjects.AsyncSubject;

public class RxPermissions {
    private static final String TAG = "RxPermissions";

    private final Context context;

    private RxPermissions(Context context) {
        this.context = context;
    }

    /**
     * Permissions can only be asked for when the context is (or wraps) a FragmentActivity.
     */
    public static RxPermissions getInstance(Context context) {
        return new RxPermissions(context);
    }

    /**
     * Emits true if all permissions are granted, else false, then completes. Runs on subscribe:
     * when all are granted already it emits at once, on the subscribing thread; otherwise the
     * user is asked and the answer is emitted on the main thread. Without an Activity to ask
     * through, missing permissions give false.
     */
    public Observable<Boolean> request(final String... permissions) {
        return Observable.defer(() -> {
            if (isGranted(permissions)) {
                return Observable.just(true);
            }
            final FragmentActivity activity = findActivity(context);
            if (activity == null) {
                Log.w(TAG, "No FragmentActivity to request permissions through");
                return Observable.just(false);
            }
            final AsyncSubject<Boolean> subject = AsyncSubject.create();
            final PermissionsFragment fragment = new PermissionsFragment();
            fragment.permissions = permissions;
            fragment.subject = subject;
            Runnable add = () -> activity.getSupportFragmentManager().beginTransaction()
                    .add(fragment, PermissionsFragment.TAG + "." + System.identityHashCode(fragment))
                    .commitAllowingStateLoss();
            if (Looper.myLooper() == Looper.getMainLooper()) {
                add.run();
            } else {
                new Handler(Looper.getMainLooper()).post(add);
            }
            return subject;
        });
    }

    private boolean isGranted(String... permissions) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    private static FragmentActivity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return context instanceof FragmentActivity ? (FragmentActivity) context : null;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /**
     * Asks for its permissions once it is attached, emits the answer and removes itself. It is
     * retained, so a configuration change keeps the pending answer; one recreated without a
     * pending request just removes itself.
     */
    public static class PermissionsFragment extends Fragment {
        static final String TAG = "RxPermissionsFragment";
        private static final int REQUEST_CODE = 42;

        String[] permissions;
        AsyncSubject<Boolean> subject;
        private boolean done = false;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setRetainInstance(true);
            if (subject == null) {
                remove();
                return;
            }
            requestPermissions(permissions, REQUEST_CODE);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            if (requestCode != REQUEST_CODE) {
                return;
            }
            // An empty result means the request was cancelled.
            boolean granted = grantResults.length > 0;
            for (int result : grantResults) {
                granted &= result == PackageManager.PERMISSION_GRANTED;
            }
            finish(granted);
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            // Leaving without an answer completes without a value.
            if (!done && subject != null) {
                done = true;
                subject.onCompleted();
            }
        }

        private void finish(boolean granted) {
            if (done) {
                return;
            }
            done = true;
            subject.onNext(granted);
            subject.onCompleted();
            remove();
        }

        private void remove() {
            if (getFragmentManager() != null) {
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            }
        }
    }
}
