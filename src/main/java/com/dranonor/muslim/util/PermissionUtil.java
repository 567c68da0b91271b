/*
 * Checks and requests a single Android runtime permission, using RxPermissions to ask the user and
 * Bugly crash reporting to record failures of the check. requestPermission consults hasPermission
 * first and prompts only when it returns false, so every branch hands back an Observable of
 * Permission results.
 */
package com.dranonor.muslim.util;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.tencent.bugly.crashreport.CrashReport;

public final class PermissionUtil {

    /**
     * An empty name emits one denied Permission with an empty name. A permission already held
     * emits one granted result without prompting. Otherwise requestEach asks the user and emits
     * the answer. The RxPermissions instance is created from the activity before any branch is
     * chosen.
     */
    public static Observable<Permission> requestPermission(
            FragmentActivity activity, String permissionName) {
        RxPermissions rxPermissions = new RxPermissions(activity);
        Observable<Permission> requestObservable;
        if (TextUtils.isEmpty(permissionName)) {
            requestObservable = Observable.just(new Permission("", false));
        } else if (hasPermission(activity, permissionName)) {
            requestObservable = Observable.just(new Permission(permissionName, true));
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                activity.shouldShowRequestPermissionRationale(permissionName);
            }
            requestObservable = rxPermissions
                    .requestEach(permissionName)
                    .doOnNext(new Consumer<Object>() {
                        @Override
                        public void accept(Object result)
                                throws Exception {
                            // Each result is passed on unchanged.
                        }
                    });
        }
        return requestObservable;
    }

    /**
     * Below Android M, permissions are granted at install, so any non-empty name counts as held
     * there. An empty name or a null context gives false, and an exception from the check is
     * reported to Bugly and also gives false.
     */
    public static boolean hasPermission(Context context, String permissionName) {
        boolean hasPermission = false;
        if (!TextUtils.isEmpty(permissionName) && context != null) {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (context.checkSelfPermission(permissionName) ==
                            PackageManager.PERMISSION_GRANTED) {
                        hasPermission = true;
                    }
                } else {
                    hasPermission = true;
                }
            } catch (Exception e) {
                CrashReport.postCatchedException(new RuntimeException(
                        "CustomException", e));
            }
        }
        return hasPermission;
    }
}
