// Stand-in for RxPermissions, RxJava 1 flavour (com.tbruyelle.rxpermissions; not served on Maven Central).
// request() answers, when subscribed, whether every permission is granted, through Android's own
// ContextCompat.checkSelfPermission (which Robolectric lets a test or a run set). Permissions not yet
// granted are also asked of the system, so that a later request can find them granted.
package com.tbruyelle.rxpermissions;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import rx.Observable;

public class RxPermissions {
    private static final int REQUEST_CODE = 0x5250;

    private final Activity activity;

    public RxPermissions(Activity activity) {
        this.activity = activity;
    }

    public Observable<Boolean> request(final String... permissions) {
        return Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                List<String> missing = new ArrayList<>();
                for (String permission : permissions) {
                    if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                        missing.add(permission);
                    }
                }
                if (!missing.isEmpty()) {
                    ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), REQUEST_CODE);
                }
                return missing.isEmpty();
            }
        });
    }
}
