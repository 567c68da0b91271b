/*
 * Logs each broadcast with the current time in milliseconds. For package-added and package-removed
 * actions it reads the package part of the intent's data URI and then calls the matching notify
 * method on the shared PackageChangeDispatcher singleton. A null intent is only logged.
 */
package com.dranonor.muslim.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dranonor.muslim.util.Logger;

public class InstallRecevier extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.log("InstallRecevier", ":" + System.currentTimeMillis());
        context.getApplicationContext();
        // The dispatcher is fetched before the intent is checked, so the singleton is created on
        // the first broadcast even if the intent is null.
        PackageChangeDispatcher packageChangeDispatcher = PackageChangeDispatcher.getInstance();

        if (intent != null) {
            String action = intent.getAction();
            
            if (action.equals(Intent.ACTION_PACKAGE_ADDED)){
                intent.getData().getSchemeSpecificPart();

                packageChangeDispatcher.notifyPackageAdded();

            } else if (action.equals(Intent.ACTION_PACKAGE_REMOVED)){
                intent.getData().getSchemeSpecificPart();
                packageChangeDispatcher.notifyPackageRemoved();
            }
        }
    }

}
