package com.tbruyelle.rxpermissions2;

import android.app.Activity;
import android.app.Fragment;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.functions.Function;
import io.reactivex.subjects.ReplaySubject;

/**
 * Stand-in for RxPermissions (not served by any registry). Granted permissions answer at once;
 * missing ones are asked of the system through a headless fragment and answered when the user
 * answers.
 */
public class RxPermissions {
    private static final String TAG = "RxPermissionsStandIn";
    private final Activity activity;

    public RxPermissions(Activity activity) {
        this.activity = activity;
    }

    /** One answer: true when every permission is granted. */
    public Observable<Boolean> request(String... permissions) {
        return requestEach(permissions).toList().map(new Function<List<Permission>, Boolean>() {
            @Override
            public Boolean apply(List<Permission> answers) {
                for (Permission p : answers) {
                    if (!p.granted) {
                        return false;
                    }
                }
                return true;
            }
        }).toObservable();
    }

    /**
     * An empty list of names gives an empty stream here, while RxPermissions throws
     * IllegalArgumentException for an empty request.
     */
    public Observable<Permission> requestEach(String... permissions) {
        List<Observable<Permission>> answers = new ArrayList<>();
        List<String> missing = new ArrayList<>();
        for (String name : permissions) {
            if (activity.checkSelfPermission(name) == PackageManager.PERMISSION_GRANTED) {
                // Granted answers come first here and each missing name is asked only once, while
                // RxPermissions answers every name in the order given.
                answers.add(Observable.just(new Permission(name, true, false)));
            } else if (!missing.contains(name)) {
                missing.add(name);
            }
        }
        if (!missing.isEmpty()) {
            RequestFragment fragment = new RequestFragment();
            activity.getFragmentManager().beginTransaction().add(fragment, TAG).commitNow();
            answers.add(fragment.answers.take(missing.size()));
            fragment.requestPermissions(missing.toArray(new String[0]), 42);
        }
        return Observable.concat(answers);
    }

    /** Receives the system's answer. */
    public static class RequestFragment extends Fragment {
        final ReplaySubject<Permission> answers = ReplaySubject.create();

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            for (int i = 0; i < permissions.length; i++) {
                answers.onNext(new Permission(permissions[i], grantResults[i] == PackageManager.PERMISSION_GRANTED,
                        shouldShowRequestPermissionRationale(permissions[i])));
            }
            answers.onComplete();
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
