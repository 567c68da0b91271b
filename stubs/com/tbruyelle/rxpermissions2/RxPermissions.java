package com.tbruyelle.rxpermissions2;

import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

/**
 * Stand-in for RxPermissions (not served by Maven Central). requestEach(name) asks for one runtime
 * permission through the activity's permission request, made by a headless fragment, and gives
 * an Observable of one Permission with the user's answer.
 */
public class RxPermissions {
    private static final String TAG = "RxPermissionsStandIn";
    private final FragmentActivity activity;

    public RxPermissions(FragmentActivity activity) {
        this.activity = activity;
    }

    /** requestEach for one permission. */
    public Observable<Permission> requestEach(String name) {
        // This takes one name where the library takes several, and the permission dialog is
        // requested right away rather than when the Observable is subscribed to, as the library
        // does.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || activity.checkSelfPermission(name) == PackageManager.PERMISSION_GRANTED) {
            return Observable.just(new Permission(name, true));
        }
        FragmentManager manager = activity.getSupportFragmentManager();
        RequestFragment fragment = (RequestFragment) manager.findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = new RequestFragment();
            manager.beginTransaction().add(fragment, TAG).commitNow();
        }
        return fragment.request(name);
    }

    /** Headless fragment that holds the pending request and receives the answer. */
    public static class RequestFragment extends Fragment {
        private static final int REQUEST_CODE = 42;
        private final java.util.Map<String, PublishSubject<Permission>> pending =
                new java.util.HashMap<String, PublishSubject<Permission>>();

        Observable<Permission> request(String name) {
            PublishSubject<Permission> subject = pending.get(name);
            if (subject == null) {
                subject = PublishSubject.create();
                pending.put(name, subject);
                requestPermissions(new String[]{name}, REQUEST_CODE);
            }
            return subject;
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            if (requestCode != REQUEST_CODE) {
                return;
            }
            for (int i = 0; i < permissions.length; i++) {
                PublishSubject<Permission> subject = pending.remove(permissions[i]);
                if (subject != null) {
                    boolean granted = i < grantResults.length
                            && grantResults[i] == PackageManager.PERMISSION_GRANTED;
                    // Only granted is reported, whereas the library's Permission also tells
                    // whether a rationale should be shown.
                    subject.onNext(new Permission(permissions[i], granted));
                    subject.onComplete();
                }
            }
        }
    }
}
